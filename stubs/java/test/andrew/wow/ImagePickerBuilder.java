/*
 * Stand-in for the image-picker library's settings (PickImage's PickSetup): the sources offered
 * and the size of the bitmap handed back.
 */
package test.andrew.wow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePickerBuilder {

    private final List<ImageSource> pickTypes = new ArrayList<>(Arrays.asList(ImageSource.CAMERA, ImageSource.GALLERY));
    private int maxSize;
    private int width;
    private int height;

    public ImagePickerBuilder setPickTypes(ImageSource[] types) {
        pickTypes.clear();
        pickTypes.addAll(Arrays.asList(types));
        return this;
    }

    public ImagePickerBuilder setPickTypes(ImageSource type, ImageSource... more) {
        pickTypes.clear();
        pickTypes.add(type);
        pickTypes.addAll(Arrays.asList(more));
        return this;
    }

    /** The longest side, in pixels, of the result bitmap when no width and height are set. */
    public ImagePickerBuilder setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** Width, in pixels, the result bitmap is scaled to fit (with {@link #setHeight(int)}). */
    public ImagePickerBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImagePickerBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public List<ImageSource> getPickTypes() {
        return pickTypes;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
