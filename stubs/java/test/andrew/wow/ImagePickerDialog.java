/*
 * Stand-in for the image-picker library's dialog (PickImage's PickImageDialog): it offers the
 * builder's sources (camera / gallery) and, once one is chosen, hands over to ImagePickerHelper,
 * which starts the system intent and brings the picture back to the listener.
 */
package test.andrew.wow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class ImagePickerDialog extends DialogFragment {

    /** Receives the picked picture (the claim and profile dialogs' listener). */
    public interface OnImageResultListener {
        void onImageResult(PictureResult imageResult);
    }

    static final String TAG = "image_picker_dialog";

    private ImagePickerBuilder builder = new ImagePickerBuilder();
    private ImagePickListener listener;

    public ImagePickerDialog() {
    }

    static ImagePickerDialog newInstance(ImagePickerBuilder builder) {
        ImagePickerDialog dialog = new ImagePickerDialog();
        dialog.builder = builder;
        return dialog;
    }

    public ImagePickerDialog setOnPickResult(ImagePickListener listener) {
        this.listener = listener;
        return this;
    }

    public ImagePickerDialog show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<ImageSource> sources = builder.getPickTypes();
        String[] labels = new String[sources.size()];
        for (int i = 0; i < sources.size(); i++) {
            labels[i] = sources.get(i) == ImageSource.CAMERA ? "Camera" : "Gallery";
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Choose picture")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImagePickerHelper.start(getParentFragmentManager(), sources.get(which), builder, listener);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
