/*
 * Stand-in for the image-picker library's entry point (PickImage's PickImageDialog.build), under
 * the second name the claim and profile dialogs use.
 */
package test.andrew.wow;

public final class ImagePickerLauncher {

    private ImagePickerLauncher() {
    }

    public static ImagePickerDialog build(ImagePickerBuilder builder) {
        return ImagePicker.build(builder);
    }
}
