package test.andrew.wow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.valletia.covid.constants.Globals;

import java.io.File;

/**
 * The picture side of a form: the camera intent that writes the photo to a known file, and the
 * Base64 text of a picture as the server receives it (the same text as UIHelper's).
 */
public final class Base64ImageEncoder {

    private static Base64ImageEncoder instance;

    private Base64ImageEncoder() {
    }

    public static synchronized Base64ImageEncoder getInstance() {
        if (instance == null) {
            instance = new Base64ImageEncoder();
        }
        return instance;
    }

    /** JPEG Base64 of the picture; "" when there is none. */
    public String encodeToBase64(Bitmap bitmap) {
        return UIHelper.getInstance().encodeTobase64(bitmap);
    }

    /**
     * A camera intent that writes the photo to the file {@code fileName} in the app's picture
     * folder; that file becomes Globals.imageFile / Globals.imagePath.
     */
    public Intent createCaptureIntent(String fileName, Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        File file = new File(dir, fileName);
        Globals.imageFile = file;
        Globals.imagePath = file.getAbsolutePath();
        // A file:// output Uri is refused by the default VM policy, as in the app's other camera launches.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }
}
