/*
 * Drives the app's shared dialogs under Robolectric: the one-button and two-button alerts, the
 * confirm dialog, and the searchable pick list in single-pick and multi-pick form. The alerts and
 * the confirm dialog all report to one recorder, so the first test can check the order of every
 * callback at the end. The second test types a filter, picks a row and checks the text written
 * back and the listener calls. The third recreates the registration screen while a pick list is
 * open, then checks that the list does not come back and that picking still works.
 */
package com.valletia.covid.dialogs;

import static com.valletia.covid.Phone.alert;
import static com.valletia.covid.Phone.press;
import static com.valletia.covid.Phone.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;
import com.valletia.covid.activities.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.andrew.wow.AlertListener;
import test.andrew.wow.BaseFragment;
import test.andrew.wow.ConfirmDialog;
import test.andrew.wow.ServicesDashboardFragment;
import test.andrew.wow.DialogHelper;
import test.andrew.wow.SelectionDialogFragment;
import test.andrew.wow.SpinnerItem;

/** DialogHelper's alerts, ConfirmDialog and the pick list, each reporting under onDialogOk / onDialogCancel. */
@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {

    /**
     * Holds callbacks in the order they arrive, as "ok N" or "cancel N", where N is the request
     * code passed when the dialog was shown. The final assertEquals compares the whole list, so an
     * extra, missing or reordered callback fails the test.
     */
    private final List<String> heard = new ArrayList<>();
    private final AlertListener recorder = new AlertListener() {
        @Override
        public void onDialogOk(int code) {
            heard.add("ok " + code);
        }

        @Override
        public void onDialogCancel(int code) {
            heard.add("cancel " + code);
        }
    };

    @Test
    public void alertsAndTheYesNoDialogReportUnderTheOnePairOfNames() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        // The one-button alert hides its negative button. Pressing its only button is expected to
        // be heard as "cancel 7", not "ok 7", as the list at the end shows.
        DialogHelper.showAlertDialog(phone.main, "Covid", "Saved", "OK", recorder, 7);     // one button
        assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        // "Dismiss" is the negative button and "Claim" the positive one. Pressing positive gives
        // "ok 8"; the second showing, closed with negative, gives "cancel 8".
        DialogHelper.showDialog(phone.main, "Covid", "Claim it?", "Dismiss", "Claim", recorder, 8);
        assertEquals("Claim", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        DialogHelper.showDialog(phone.main, "Covid", "Claim it?", "Dismiss", "Claim", recorder, 8);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Shows a fresh ConfirmDialog for each button. DialogFragment.show only commits a
        // transaction, so the idle lets it run before the press. isAdded being false proves that
        // each button also dismisses the fragment.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            ConfirmDialog confirm = new ConfirmDialog("Covid", "Sure?", "Yes", "No", 9, recorder, true);
            confirm.show(phone.main.getSupportFragmentManager(), "confirm");
            AppHost.idleFor(100);
            press(which);
            assertFalse(confirm.isAdded());
        }
        assertEquals(Arrays.asList("cancel 7", "ok 8", "cancel 8", "ok 9", "cancel 9"), heard);
    }

    @Test
    public void thePickListFiltersAsTypedWritesTheChoiceBackAndTellsTheListener() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        ProfileDialogTest.form(phone);                              // the profile form it opens, once loaded
        ServicesDashboardFragment dashboard = phone.dashboard(true);
        // A detached EditText that only serves as the target the chosen name is written into.
        EditText field = new EditText(phone.main);
        List<String> picked = new ArrayList<>();
        // Records both callbacks so the test can check their order: the index call comes before
        // the item call.
        BaseFragment.OnSpinnerSelectListener listener = new BaseFragment.OnSpinnerSelectListener() {
            @Override
            public void onSpinnerItemSelected(String title, SpinnerItem item) {
                picked.add(title + ": " + item.getName());
            }

            @Override
            public void onSpinnerItemIndex(String title, int id) {
                picked.add(title + " id " + id);
            }
        };
        dashboard.showSpinnerDialogWithOption("Town", items("Gulberg", "Model Town", "Johar Town"), field, 0, listener, true);
        SelectionDialogFragment picker = phone.dialog(SelectionDialogFragment.class);
        RecyclerView rows = picker.getDialog().findViewById(R.id.recyclerView);
        ((EditText) picker.getDialog().findViewById(R.id.etSearch)).setText("TOWN");
        AppHost.idleFor(100);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(row(rows, "Gulberg") == null);
        row(rows, "Johar Town").performClick();                  // 2nd row shown, 3rd of the list
        AppHost.idleFor(100);
        assertEquals("Johar Town", field.getText().toString());
        // "Town id 2" is Johar Town's index in the full list. items() gives it index 2 and id "3",
        // and the filtered list shows it at position 1. So the number reported is the full-list
        // index, not the id or the visible position.
        assertEquals(Arrays.asList("Town id 2", "Town: Johar Town"), picked);
        assertFalse(picker.isAdded());

        List<String> chosen = new ArrayList<>();
        // A multi-pick list built directly. Two rows are tapped, then tvUpdate delivers them
        // together through onItemsSelected, under the key "towns" and in list order. The empty
        // "single" part of the expected list shows onItemSelected is not called.
        SelectionDialogFragment multi = new SelectionDialogFragment(phone.main, "Towns", "towns", "OK", "Cancel", false,
                items("Gulberg", "Model Town", "Johar Town"), new SelectionDialogFragment.SelectionListener() {
                    @Override
                    public void onItemsSelected(String key, ArrayList<SpinnerItem> selected) {
                        for (SpinnerItem item : selected) {
                            chosen.add(key + ": " + item.getName());
                        }
                    }

                    @Override
                    public void onItemSelected(String key, SpinnerItem item) {
                        chosen.add("single " + item.getName());
                    }
                }, "left");
        multi.show(phone.main.getSupportFragmentManager(), "multi");
        AppHost.idleFor(100);
        RecyclerView list = multi.getDialog().findViewById(R.id.recyclerView);
        row(list, "Gulberg").performClick();
        row(list, "Johar Town").performClick();
        multi.getDialog().findViewById(R.id.tvUpdate).performClick();
        AppHost.idleFor(100);
        assertEquals(Arrays.asList("towns: Gulberg", "towns: Johar Town"), chosen);
    }

    @Test
    public void aPickListShownWhenTheScreenIsRecreatedCloses() throws Exception {
        // The server and online state are set before the screen starts, so that the province list
        // can load.
        AppHost.server();
        AppHost.setOnline(true);
        ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class).setup();
        // Waits for the provinces before tapping the province field, so that the pick list has
        // rows to show.
        AppHost.idleUntil(() -> !screen.get().getProvinces().isEmpty());
        screen.get().findViewById(R.id.etProvince).performClick();
        AppHost.idleFor(100);
        // Recreation builds a new activity instance, so the provinces are awaited again before the
        // fragment manager is checked.
        screen.recreate();
        assertTrue(AppHost.idleUntil(() -> !screen.get().getProvinces().isEmpty()));
        assertNull(Phone.showing(screen.get().getSupportFragmentManager(), SelectionDialogFragment.class));
        // Picking still works on the recreated screen, which shows the field's click handler is
        // wired up again.
        Phone.pick(screen.get(), screen.get().findViewById(R.id.etProvince), "Punjab");
    }

    /**
     * Builds pick-list rows with 1-based string ids and 0-based indexes. For example,
     * items("Gulberg", "Model Town", "Johar Town") gives Johar Town id "3" and index 2.
     */
    static ArrayList<SpinnerItem> items(String... names) {
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            SpinnerItem item = new SpinnerItem();
            item.setName(names[i]);
            item.setId(String.valueOf(i + 1));
            item.setIndex(i);
            list.add(item);
        }
        return list;
    }
}
