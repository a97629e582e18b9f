/*
 * Stand-in for the image-picker library's result (PickImage's PickResult): the picked picture as a
 * bitmap, the file it was saved to and that file's Uri.
 */
package test.andrew.wow;

import android.graphics.Bitmap;
import android.net.Uri;

public class PictureResult {

    private final Bitmap bitmap;
    private final Uri uri;
    private final String path;

    public PictureResult(Bitmap bitmap, Uri uri, String path) {
        this.bitmap = bitmap;
        this.uri = uri;
        this.path = path;
    }

    /** The picture, scaled to the builder's width and height when they are set. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The file:// Uri of {@link #getPath()}. */
    public Uri getUri() {
        return uri;
    }

    /** The absolute path of the full-size copy of the picture. */
    public String getPath() {
        return path;
    }
}
