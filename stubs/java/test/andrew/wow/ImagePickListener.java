/*
 * Stand-in for the image-picker library's result listener (PickImage's IPickResult).
 */
package test.andrew.wow;

public interface ImagePickListener {
    void onPickResult(PictureResult result);
}
