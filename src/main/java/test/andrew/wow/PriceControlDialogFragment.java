/*
 * A dialog fragment that shows a title, a RecyclerView listing the supplied price items and a
 * submit button. onCreateDialog inflates the layout, and setupViews binds the list adapter and
 * title and then attaches the click listener, so views must be found before listeners are set.
 * Once shown, the dialog is centered and can't be cancelled by back or by an outside touch. It
 * closes only when submit is pressed, which reports selectedIndex to the AlertListener, or when
 * the fragment pauses.
 */
package test.andrew.wow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletia.covid.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PriceControlDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    @SuppressLint("ValidFragment")
    public PriceControlDialogFragment(String title, String subtitle, String description, String unit, int selectedIndex, AlertListener alertListener, boolean allowsEdit, ArrayList<PriceControlItem> priceControlItemList) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.unit = unit;
        this.listener = alertListener;
        this.selectedIndex = selectedIndex;
        allowEdit = allowsEdit;
        this.priceItems = priceControlItemList;
    }

    public String title, subtitle, description,unit;
    public int selectedIndex;
    public AlertListener listener;
    public boolean allowEdit = false;
    public AlertDialog.Builder builder;

    public Button submitButton;
    public RecyclerView priceList;
    public TextView titleView, subtitleView;
    /**
     * The constructor replaces this default list with the caller's list, and the adapter is handed
     * that same reference.
     */
    public ArrayList<PriceControlItem> priceItems = new ArrayList<>();

    private void setupViews(View view) {

        priceList       = view.findViewById(R.id.rvPriceControl);
        priceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        PriceControlViewAdapter priceControlAdapter = new PriceControlViewAdapter(getActivity(), priceItems);
        priceList.setAdapter(priceControlAdapter);

        titleView       = view.findViewById(R.id.tvTitle);

        submitButton    = view.findViewById(R.id.btnSubmit);



        titleView.setText(title);

        setupListeners();
    }

    private void setupListeners() {
        // Needs submitButton to be set already, which setupViews does just before calling this.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog never outlives the screen going to the background,
        // so its state doesn't have to survive.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // There are no window settings to apply when no dialog exists.
        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        getDialog().setCanceledOnTouchOutside(false);
        // With both off, back and outside touches can't close the dialog; only submit or pause
        // does.
        getDialog().setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.price_control_view_dialog_fragment_layout, null);
        setupViews(v);

        // A plain Dialog is built here instead of one from the builder, so the inflated view fills
        // the window and nothing else is added.
        Dialog dialog = new Dialog(getActivity(), R.style.AppCompatAlertDialogStylePrimary);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        // The transparent background lets the layout's own shape show, with no default window
        // frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // The listener is called before dismiss, so it runs while the dialog is still
            // attached; a null listener would throw here.
            listener.onDialogOk(selectedIndex);
            dismiss();
            return;
        }

    }

}
