package test.andrew.wow;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.valletia.covid.R;

/**
 * Intents for picking a picture.
 */
public final class IntentHelper {

    private IntentHelper() {
    }

    /**
     * A chooser between the gallery and the camera; the result comes back to the caller's
     * onActivityResult under {@code requestCode} (the camera's photo as the "data" extra, a
     * gallery picture as the data Uri).
     */
    public static Intent getPickImageIntent(Context context, int requestCode) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooser = Intent.createChooser(gallery, context.getString(R.string.choosePicture));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        return chooser;
    }
}
