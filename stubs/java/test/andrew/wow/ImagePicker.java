/*
 * Stand-in for the image-picker library (PickImage): build(...) makes the source-choice dialog;
 * the static helpers turn a camera / gallery activity result into a bitmap, as the forms'
 * onActivityResult expect.
 */
package test.andrew.wow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class ImagePicker {

    private ImagePicker() {
    }

    public static ImagePickerDialog build(ImagePickerBuilder builder) {
        return ImagePickerDialog.newInstance(builder);
    }

    /** The camera intent; its result carries the photo as the "data" extra. */
    public static Intent createCameraIntent(Context context, int requestCode) {
        return ImagePickerHelper.intentFor(ImageSource.CAMERA);
    }

    /**
     * The picture of a camera or gallery result: the camera's "data" bitmap, else the picture at
     * the returned Uri. Null when the result is not OK or holds no picture.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Bundle extras = data.getExtras();
        if (extras != null && extras.get("data") instanceof Bitmap) {
            return (Bitmap) extras.get("data");
        }
        Uri uri = data.getData();
        if (uri == null || context == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.e("ImagePicker", "could not read " + uri, e);
            return null;
        }
    }
}
