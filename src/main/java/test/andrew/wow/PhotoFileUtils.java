package test.andrew.wow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the pictures the forms take: save a bitmap to a file, make the smaller copy
 * that is sent, and turn a landscape capture upright.
 */
public final class PhotoFileUtils {

    /** The longest side, in pixels, of the copy made by {@link #saveSmallerCopy(Context, String)}. */
    private static final int MAX_SIDE = 1024;
    private static final String TAG = "PhotoFileUtils";

    private PhotoFileUtils() {
    }

    private static File pictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Saves the bitmap as a JPEG file of the app and returns its file:// Uri. */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        File file = new File(pictureDir(context), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "could not save " + file, e);
        }
        return Uri.fromFile(file);
    }

    /**
     * Writes a copy of the picture at {@code path} whose longest side is at most 1024 pixels, as a
     * JPEG of quality 80, and returns the copy's path. The path is returned unchanged when it holds
     * no readable picture.
     */
    public static String saveSmallerCopy(Context context, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File out = new File(pictureDir(context), "CMP_" + new File(path).getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            Log.e(TAG, "could not write " + out, e);
            return path;
        }
        return out.getAbsolutePath();
    }

    /** The bitmap turned clockwise by {@code degrees}; null stays null. */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
