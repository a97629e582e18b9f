package test.andrew.wow;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns the pictures the forms take into the Base64 text the server receives in the request JSON.
 */
public final class UIHelper {

    private static UIHelper instance;

    private UIHelper() {
    }

    public static synchronized UIHelper getInstance() {
        if (instance == null) {
            instance = new UIHelper();
        }
        return instance;
    }

    /** JPEG at full quality, Base64 (DEFAULT flags); "" when there is no picture. */
    public String encodeTobase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return ImageUtils.encodeBase64(stream.toByteArray());
    }
}
