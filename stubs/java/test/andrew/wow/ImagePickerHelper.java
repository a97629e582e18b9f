/*
 * Stand-in for the image-picker library's result handling (inside PickImage's PickImageDialog):
 * a view-less fragment that starts the system intent (MediaStore.ACTION_IMAGE_CAPTURE or
 * Intent.ACTION_GET_CONTENT), saves the picture it gets back to a file and hands bitmap, Uri and
 * path to the ImagePickListener, then removes itself.
 */
package test.andrew.wow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePickerHelper extends Fragment {

    static final int REQUEST_PICK = 7301;
    private static final String TAG = "image_picker_helper";
    private static final String KEY_SOURCE = "source";

    private ImagePickerBuilder builder = new ImagePickerBuilder();
    private ImagePickListener listener;
    private boolean started;

    public ImagePickerHelper() {
    }

    static void start(FragmentManager fragmentManager, ImageSource source, ImagePickerBuilder builder,
                      ImagePickListener listener) {
        ImagePickerHelper helper = new ImagePickerHelper();
        Bundle args = new Bundle();
        args.putString(KEY_SOURCE, source.name());
        helper.setArguments(args);
        helper.builder = builder;
        helper.listener = listener;
        fragmentManager.beginTransaction().add(helper, TAG).commitAllowingStateLoss();
    }

    /** The intent that takes a picture from {@code source}. */
    static Intent intentFor(ImageSource source) {
        if (source == ImageSource.CAMERA) {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            started = savedInstanceState.getBoolean("started");
        }
        if (!started) {
            started = true;
            ImageSource source = ImageSource.valueOf(requireArguments().getString(KEY_SOURCE, ImageSource.CAMERA.name()));
            startActivityForResult(intentFor(source), REQUEST_PICK);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("started", started);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && listener != null) {
            PictureResult result = toResult(requireContext(), data, builder);
            if (result != null) {
                listener.onPickResult(result);
            }
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /** Saves the returned picture to a file and builds the result; null when there is no picture. */
    static PictureResult toResult(Context context, Intent data, ImagePickerBuilder builder) {
        Bitmap full = ImagePicker.getImageFromResult(context, Activity.RESULT_OK, data);
        if (full == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            full.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "could not save the picked picture", e);
            return null;
        }
        return new PictureResult(scaled(full, builder), Uri.fromFile(file), file.getAbsolutePath());
    }

    /** Fits the bitmap into width x height, or its longest side into maxSize; never enlarges. */
    private static Bitmap scaled(Bitmap bitmap, ImagePickerBuilder builder) {
        int boxWidth = builder.getWidth();
        int boxHeight = builder.getHeight();
        if (boxWidth <= 0 || boxHeight <= 0) {
            boxWidth = builder.getMaxSize();
            boxHeight = builder.getMaxSize();
        }
        if (boxWidth <= 0 || boxHeight <= 0
                || (bitmap.getWidth() <= boxWidth && bitmap.getHeight() <= boxHeight)) {
            return bitmap;
        }
        float scale = Math.min(boxWidth / (float) bitmap.getWidth(), boxHeight / (float) bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
