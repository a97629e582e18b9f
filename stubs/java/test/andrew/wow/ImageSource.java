/*
 * Stand-in for the image-picker library behind the app's renamed picker types (PickImage's
 * EPickType): where a picture may come from.
 */
package test.andrew.wow;

public enum ImageSource {
    /** A new photo from the camera (MediaStore.ACTION_IMAGE_CAPTURE). */
    CAMERA,
    /** An existing picture (Intent.ACTION_GET_CONTENT, image/*). */
    GALLERY
}
