/*
 * Drives the registration form against the server from AppHost.server(). It covers filling every
 * field, the dependent province, district and tehsil lists, and the client checks in the order the
 * submit button reports them. Each test first waits in openForm for the province list, because the
 * pick helpers need the lists the form loads at its start. Text fields are set directly, list
 * fields through Phone.pick, and the date through the date-picker fragment. A successful submit
 * ends in an alert and LoginActivity, and the server's stored password then lets the new user log
 * in.
 */
package com.valletia.covid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.RegistrationActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import test.andrew.wow.DatePickerHelper;

/** Job 4: the registration form, its lists, masks and checks, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void online() throws Exception {
        // The server is obtained and the network set online before any form is built, so the lists
        // the form requests at its start have someone to answer.
        AppHost.server();
        AppHost.setOnline(true);
    }

    private static RegistrationActivity openForm() {
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Waits for a non-empty province list; without it the first pick would find nothing to
        // offer.
        AppHost.idleUntil(() -> !form.getProvinces().isEmpty());       // AdminInfo (-10) answered
        return form;
    }

    private static void type(RegistrationActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String field(RegistrationActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /** Taps a pick field; the labels of the list that opens (then closed again), or null when none opens. */
    private static List<String> open(RegistrationActivity form, int id) {
        // A null result means the tap opened no list, as happens for the district field when no
        // province is chosen.
        return Phone.offered(form, form.findViewById(id));
    }

    private static void pick(RegistrationActivity form, int id, String label) {
        Phone.pick(form, form.findViewById(id), label);
    }

    private static void fill(RegistrationActivity form, String username, String cnic) {
        type(form, R.id.etFullName, "Hina Aslam");
        type(form, R.id.etFatherName, "Aslam Pervez");
        type(form, R.id.etUserName, username);
        type(form, R.id.etMobile, "03001234567");
        type(form, R.id.etCNIC, cnic);
        type(form, R.id.etAddress, "12 Canal Road");
        type(form, R.id.etNationalAssembly, "NA-125");
        type(form, R.id.etProvincialAssembly, "PP-150");
        pick(form, R.id.etProvince, "Punjab");
        pick(form, R.id.etDistrict, "Lahore");
        pick(form, R.id.etTehsil, "Gulberg");
        pick(form, R.id.etGender, "Female");
        pick(form, R.id.etOccupation, "Teacher");
        form.findViewById(R.id.etDob).performClick();
        AppHost.idleFor(10);
        // The date field opens its picker as a fragment tagged "Date Picker Dialog"; the 10 ms
        // idle above lets that fragment be added before this lookup.
        DatePickerHelper picker = (DatePickerHelper) form.getSupportFragmentManager()
                .findFragmentByTag("Date Picker Dialog");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Months are zero-based here: (1992, 2, 5) is 5 March 1992, which the field shows as
        // "1992-03-05".
        dialog.updateDate(1992, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(10);
    }

    @Test
    public void aNewUserRegistersAndIsSentToLogin() throws Exception {
        RegistrationActivity form = openForm();
        String username = "hina" + Phone.unique();
        fill(form, username, "35202" + Phone.unique() + "1");
        assertEquals("1992-03-05", field(form, R.id.etDob));
        // The mobile mask puts a dash after the fourth digit: the typed "03001234567" reads back
        // as "0300-1234567".
        assertEquals("0300-1234567", field(form, R.id.etMobile));
        // The alert greets by the full name typed in fill, followed by the registered message;
        // LoginActivity is expected only after Phone.ok() closes it.
        assertEquals("Hi Hina Aslam\n" + form.getString(R.string.registered_mesage),
                Phone.tapForAlert(form.findViewById(R.id.btnSubmit)));
        Phone.ok();
        assertEquals(LoginActivity.class.getName(), Phone.started(form));
        assertTrue(form.isFinishing());

        // The server created this password for the new user; logging in with it and then opening
        // LoginActivity hides the register button.
        String password = AppHost.server().passwordOf(username);     // the stand-in's "SMS"
        assertNotNull(password);
        AppHost.login(username, password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.btnRegister).getVisibility());
    }

    @Test
    public void pickListsFollowTheChosenParentAndServeOnlyOfferedOccupations() {
        RegistrationActivity form = openForm();
        assertNull(open(form, R.id.etDistrict));                          // no province yet: nothing to pick
        pick(form, R.id.etProvince, "Sindh");
        // Sindh offers one district and Karachi two tehsils, so each list is filled from the
        // parent just picked.
        assertEquals(List.of("Karachi"), open(form, R.id.etDistrict));
        pick(form, R.id.etDistrict, "Karachi");
        List<String> towns = open(form, R.id.etTehsil);
        assertEquals(2, towns.size());
        assertTrue(towns.containsAll(List.of("Saddar", "Clifton")));
        pick(form, R.id.etTehsil, "Clifton");

        pick(form, R.id.etProvince, "Punjab");                           // clears district and tehsil
        assertEquals("", field(form, R.id.etDistrict));
        assertEquals("", field(form, R.id.etTehsil));
        // With the district cleared, the tehsil field again opens no list.
        assertNull(open(form, R.id.etTehsil));
        List<String> districts = open(form, R.id.etDistrict);
        assertEquals(2, districts.size());
        assertTrue(districts.containsAll(List.of("Lahore", "Rawalpindi")));

        List<String> occupations = open(form, R.id.etOccupation);
        // Six occupation labels remain once the entries that are not offered are dropped.
        assertEquals(6, occupations.size());
        assertTrue(!occupations.contains("Retired"));                    // status 0: not offered
        assertEquals(3, open(form, R.id.etGender).size());
    }

    @Test
    public void everyCheckShowsItsMessageInTurnAndTheServerRefusesATakenUsername() {
        RegistrationActivity form = openForm();
        // Each row holds a message id, the field that clears that message, and the value to enter.
        // The rows must follow the order in which the form checks its fields, because each submit
        // reports only the first failing check. The username appears twice: "tiger00" passes the
        // presence check but fails validity, while "tiger0001" passes both. The same holds for
        // mobile and CNIC, where a short value fails first and an overlong one fails second.
        Object[][] steps = {
                {R.string.please_enter_full_name, R.id.etFullName, "Hina Aslam"},
                {R.string.please_enter_father_name, R.id.etFatherName, "Aslam Pervez"},
                {R.string.please_enter_user_name_1, R.id.etUserName, "tiger00"},
                {R.string.enter_valid_user_name, R.id.etUserName, "tiger0001"},
                {R.string.please_enter_dob, R.id.etDob, "1992-03-05"},
                {R.string.please_select_gender, R.id.etGender, "Female"},
                {R.string.please_select_occupation, R.id.etOccupation, "Teacher"},
                {R.string.please_enter_mobile, R.id.etMobile, "0300123"},
                {R.string.enter_valid_contact_no, R.id.etMobile, "030012345678"},   // the mask stops at 12
                {R.string.please_enter_cnic, R.id.etCNIC, "35202123"},
                {R.string.enter_valid_cnic, R.id.etCNIC, "35202-9876543-21"},
                {R.string.plaese_enter_address, R.id.etAddress, "12 Canal Road"},
                {R.string.please_enter_na_no, R.id.etNationalAssembly, "NA-125"},
                {R.string.please_enter_pp_no, R.id.etProvincialAssembly, "PP-150"},
                {R.string.please_enter_province, R.id.etProvince, "Punjab"},
                {R.string.please_select_district, R.id.etDistrict, "Lahore"},
                {R.string.please_enter_tehsil, R.id.etTehsil, "Gulberg"},
        };
        for (Object[] step : steps) {
            // The submit is asserted refused with this row's message before the field is filled,
            // so the next pass reaches the following check.
            Phone.assertRefused(form.findViewById(R.id.btnSubmit), (int) step[0]);
            int id = (int) step[1];
            // Only the three location fields are treated as lists here; every other field, gender
            // and occupation included, is set as plain text.
            if (id == R.id.etProvince || id == R.id.etDistrict || id == R.id.etTehsil) {
                pick(form, id, (String) step[2]);
            } else {
                type(form, id, (String) step[2]);
            }
        }
        // The mask kept "0300-1234567" from the 12 digits "030012345678": four digits, a dash,
        // then seven more, with the final 8 cut off.
        assertEquals("0300-1234567", field(form, R.id.etMobile));
        // The CNIC mask keeps 15 characters, five digits, dash, seven digits, dash, one digit, so
        // "35202-9876543-21" loses its trailing 1.
        assertEquals("35202-9876543-2", field(form, R.id.etCNIC));
        // Gender and occupation were only typed in the loop; here they are picked from their lists
        // before the submit that reaches the server.
        pick(form, R.id.etGender, "Female");
        pick(form, R.id.etOccupation, "Teacher");
        // Every client check now passes, so this refusal comes from the server, which already
        // holds tiger0001.
        assertEquals("The username tiger0001 is already taken.", Phone.tapForAlert(form.findViewById(R.id.btnSubmit)));
        Phone.ok();
        // The form stays open after the refusal so another username can be entered.
        assertTrue(!form.isFinishing());
    }
}
