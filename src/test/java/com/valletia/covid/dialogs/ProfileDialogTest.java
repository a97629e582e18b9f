package com.valletia.covid.dialogs;

import static com.valletia.covid.dialogs.Phone.alert;
import static com.valletia.covid.dialogs.Phone.message;
import static com.valletia.covid.dialogs.Phone.press;
import static com.valletia.covid.dialogs.Phone.tapForAlert;
import static com.valletia.covid.dialogs.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.valletia.covid.AppHost;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valletia.covid.activities.LoginActivity;

import test.andrew.wow.AlertDialogFragment;
import test.andrew.wow.HomeLocationDialog;
import test.andrew.wow.SelectionDialogFragment;
import test.andrew.wow.UpdateUserInfoDialog;
import test.andrew.wow.UserMainObject;

/** Profile completion (UpdateUserInfoDialog) from the dashboard, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {

    @Test
    public void aProfileWithoutPictureIsCompletedAndTheFormDoesNotComeBack() throws Exception {
        Phone phone = new Phone();
        phone.dashboard();
        Dialog form = form(phone);
        assertEquals("Student", ((EditText) form.findViewById(R.id.etOccupation)).getText().toString());
        assertEquals("Male", ((EditText) form.findViewById(R.id.etGender)).getText().toString());
        assertFalse(form.findViewById(R.id.etCNIC).isEnabled());

        phone.takePhoto(form.findViewById(R.id.ivProfilePic));
        androidx.appcompat.app.AlertDialog reply = tapForAlert(form.findViewById(R.id.btnSubmit));
        assertEquals("Your profile has been updated.", message(reply));
        press(reply, DialogInterface.BUTTON_POSITIVE);

        assertFalse(phone.showing(UpdateUserInfoDialog.class));
        phone.dialog(HomeLocationDialog.class);                 // profile status 0: "I am home" comes next
        UserMainObject stored = Phone.storedUser();
        assertTrue(stored.data.profile_infos.user_picture.startsWith(AppHost.server().baseUrl() + "pictures/"));
        assertFalse(stored.data.mobile_access_token.isEmpty());

        Phone again = new Phone(phone.username);
        again.dashboard();
        again.dialog(HomeLocationDialog.class);
        assertFalse(again.showing(UpdateUserInfoDialog.class));
    }

    /** Empty fields are checked in the code's order; a CNIC another user holds opens the claim form. */
    @Test
    public void aTakenCnicOpensTheClaimFormWhoseAnswerClosesBothForms() throws Exception {
        Phone phone = new Phone("tiger0005");                  // seeded with no CNIC, phone, occupation, gender, address, picture
        phone.dashboard();
        Dialog form = form(phone);
        assertRefused(form, R.id.btnSubmit, R.string.please_take_picutre);
        phone.takePhoto(form.findViewById(R.id.ivProfilePic));
        assertRefused(form, R.id.btnSubmit, R.string.please_enter_cnic);
        type(form, R.id.etCNIC, "3520276");
        assertRefused(form, R.id.btnSubmit, R.string.enter_valid_cnic);
        type(form, R.id.etCNIC, "3520276543212");                // tiger0002's CNIC
        assertEquals("35202-7654321-2", ((EditText) form.findViewById(R.id.etCNIC)).getText().toString());
        type(form, R.id.etMobile, "03005550001");
        assertRefused(form, R.id.btnSubmit, R.string.please_select_occupation);
        form.findViewById(R.id.etOccupation).performClick();
        SelectionDialogFragment picker = phone.dialog(SelectionDialogFragment.class);
        SharedDialogsTest.row(picker.getDialog().findViewById(R.id.recyclerView), "Teacher").performClick();
        AppHost.idleFor(100);
        assertEquals("Teacher", ((EditText) form.findViewById(R.id.etOccupation)).getText().toString());
        assertRefused(form, R.id.btnSubmit, R.string.please_select_gender);
        form.findViewById(R.id.etGender).performClick();
        SharedDialogsTest.row(phone.dialog(SelectionDialogFragment.class).getDialog().findViewById(R.id.recyclerView),
                "Female").performClick();
        AppHost.idleFor(100);
        assertRefused(form, R.id.btnSubmit, R.string.enter_address_1);
        type(form, R.id.etAddress, "9 Mall Road");

        androidx.appcompat.app.AlertDialog prompt = tapForAlert(form.findViewById(R.id.btnSubmit));
        assertTrue(message(prompt).contains("already registered"));
        assertTrue(message(prompt).endsWith(text(R.string.claim_your_cnic)));
        press(prompt, DialogInterface.BUTTON_POSITIVE);        // Claim
        Dialog claim = phone.dialog(AlertDialogFragment.class).getDialog();
        assertRefused(claim, R.id.btnSubmit, R.string.please_enter_full_name);
        type(claim, R.id.etFullName, "Dialog Tester");
        type(claim, R.id.etMobile, "03005550001");
        type(claim, R.id.etCNIC, "3520276543212");
        type(claim, R.id.etAddress, "9 Mall Road");
        type(claim, R.id.etEmail, "tester@mail");
        assertRefused(claim, R.id.btnSubmit, R.string.enter_valid_email_address);
        type(claim, R.id.etEmail, "tester@mail.pk");
        phone.takePhoto(claim.findViewById(R.id.btnCaptureImage));
        androidx.appcompat.app.AlertDialog reply = tapForAlert(claim.findViewById(R.id.btnSubmit));
        assertTrue(message(reply).startsWith("Your claim has been received."));
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertFalse(phone.showing(AlertDialogFragment.class));
        assertFalse(phone.showing(UpdateUserInfoDialog.class));
        phone.dialog(HomeLocationDialog.class);
    }

    /** A refused claim keeps the form open with the server's message; a session ended elsewhere (422) logs out. */
    @Test
    public void refusalsKeepTheFormsOpenAndAnEndedSessionLogsOut() throws Exception {
        Phone phone = new Phone();
        String own = Phone.storedUser().data.profile_infos.user_cnic;
        Phone.editStoredProfile("user_cnic", "");
        phone.dashboard();
        Dialog form = form(phone);
        phone.takePhoto(form.findViewById(R.id.ivProfilePic));
        type(form, R.id.etCNIC, "3520212345671");                // tiger0001's CNIC
        press(tapForAlert(form.findViewById(R.id.btnSubmit)), DialogInterface.BUTTON_POSITIVE);
        Dialog claim = phone.dialog(AlertDialogFragment.class).getDialog();
        type(claim, R.id.etFullName, "Dialog Tester");
        type(claim, R.id.etMobile, "03005550002");
        type(claim, R.id.etCNIC, own);                            // the server holds it as this user's
        type(claim, R.id.etAddress, "9 Mall Road");
        type(claim, R.id.etEmail, "tester@mail.pk");
        androidx.appcompat.app.AlertDialog refused = tapForAlert(claim.findViewById(R.id.btnSubmit));
        assertTrue(message(refused).endsWith("is already yours."));
        press(refused, DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.showing(AlertDialogFragment.class));

        AppHost.login(phone.username, AppHost.server().passwordOf(phone.username));   // a login elsewhere ends this session
        androidx.appcompat.app.AlertDialog ended = tapForAlert(claim.findViewById(R.id.btnSubmit));
        press(ended, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted(phone.main).getComponent().getClassName());
        assertTrue(phone.main.isFinishing());
    }

    /** The profile form once the occupation and gender lists have come and its fields are filled. */
    static Dialog form(Phone phone) {
        Dialog form = phone.dialog(UpdateUserInfoDialog.class).getDialog();
        TextView name = form.findViewById(R.id.tvUserName);
        assertTrue("lists loaded", AppHost.idleUntil(() -> phone.username.contentEquals(name.getText())));
        return form;
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void assertRefused(Dialog dialog, int buttonId, int messageRes) {
        androidx.appcompat.app.AlertDialog alert = tapForAlert(dialog.findViewById(buttonId));
        assertEquals(text(messageRes), message(alert));
        press(alert, DialogInterface.BUTTON_POSITIVE);
    }
}
