/*
 * Tests profile completion in UpdateUserInfoDialog from the dashboard. Submit refuses empty or
 * invalid fields in a fixed order. A CNIC that another user holds leads to the claim form, and the
 * claim's answer, cancel or refusal decides which forms stay open. A completed profile moves the
 * user on to the home-location dialog, and a stored picture is sent again when the form reopens.
 * The helpers form, openClaimForm and type are shared: form waits until the dialog is filled in,
 * openClaimForm gets as far as the claim form, and type sets a field's text.
 */
package com.valletia.covid.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import test.andrew.wow.CnicClaimDialog;
import test.andrew.wow.HomeLocationDialog;
import test.andrew.wow.UIHelper;
import test.andrew.wow.UpdateUserInfoDialog;
import test.andrew.wow.UserMainObject;

/** Profile completion (UpdateUserInfoDialog) from the dashboard, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {

    @Test
    public void aProfileWithoutPictureIsCompletedAndTheFormDoesNotComeBack() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        Dialog form = form(phone);
        // The occupation and gender come filled in from registration, and a CNIC that is already
        // stored cannot be edited.
        assertEquals("Student", ((EditText) form.findViewById(R.id.etOccupation)).getText().toString());
        assertEquals("Male", ((EditText) form.findViewById(R.id.etGender)).getText().toString());
        assertFalse(form.findViewById(R.id.etCNIC).isEnabled());

        // A profile without a picture needs one taken before submit is accepted.
        phone.takePhoto(form.findViewById(R.id.ivProfilePic));
        String cnic = Phone.storedUser().data.profile_infos.user_cnic;
        assertEquals("Your profile has been updated.", Phone.tapForAlert(form.findViewById(R.id.btnSubmit)));
        Phone.ok();
        // No log line may contain the user's CNIC.
        for (ShadowLog.LogItem logged : ShadowLog.getLogs()) {
            assertFalse(logged.msg, logged.msg.contains(cnic));
        }

        assertFalse(phone.isShowing(UpdateUserInfoDialog.class));
        // The profile form closes and the home-location dialog opens next, because the profile
        // status is still 0.
        phone.dialog(HomeLocationDialog.class);                 // profile status 0: "I am home" comes next
        UserMainObject stored = Phone.storedUser();
        // The picture is now held as a URL under the server's "pictures/" path, and the stored
        // access token is not empty.
        assertTrue(stored.data.profile_infos.user_picture.startsWith(AppHost.server().baseUrl() + "pictures/"));
        assertFalse(stored.data.mobile_access_token.isEmpty());

        // Signing in again goes straight to the home-location dialog; the completed profile form
        // is not shown.
        Phone again = Phone.signedIn(phone.username, false);
        again.dashboard(true);
        again.dialog(HomeLocationDialog.class);
        assertFalse(again.isShowing(UpdateUserInfoDialog.class));

        // Emptying the stored address makes the profile incomplete, so the form opens again, this
        // time with the picture already stored.
        Phone.editStoredProfile("user_address", "");             // the form comes back with the stored picture, which is sent again
        Dialog withPicture = form(new Phone(phone.username, null));
        ImageView picture = withPicture.findViewById(R.id.ivProfilePic);
        // the stored picture has loaded (Glide keeps its request on the view)
        assertTrue(AppHost.idleUntil(() -> ((Request) picture.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isComplete()));
        type(withPicture, R.id.etAddress, "9 Mall Road");
        assertEquals("Your profile has been updated.", Phone.tapForAlert(withPicture.findViewById(R.id.btnSubmit)));
        // The user_picture sent to updateUserInfo must be the base64 of the bitmap shown, as made
        // by UIHelper.encodeTobase64.
        assertEquals(UIHelper.getInstance().encodeTobase64(((BitmapDrawable) picture.getDrawable()).getBitmap()),
                AppHost.server().lastRequest("updateUserInfo").get("user_picture").getAsString());
    }

    /** Empty fields are checked in the code's order; a CNIC another user holds opens the claim form. */
    @Test
    public void aTakenCnicOpensTheClaimFormWhoseAnswerClosesBothForms() throws Exception {
        Phone phone = Phone.signedIn("tiger0005", false);      // seeded with no CNIC, phone, occupation, gender, address, picture
        Dialog form = form(phone);
        // Each refusal names the first field that is still missing: the picture, the CNIC, a valid
        // CNIC, occupation, gender, then address.
        Phone.assertRefused(form.findViewById(R.id.btnSubmit), R.string.please_take_picutre);
        phone.takePhoto(form.findViewById(R.id.ivProfilePic));
        Phone.assertRefused(form.findViewById(R.id.btnSubmit), R.string.please_enter_cnic);
        type(form, R.id.etCNIC, "3520276");
        // A seven-digit CNIC is refused as invalid.
        Phone.assertRefused(form.findViewById(R.id.btnSubmit), R.string.enter_valid_cnic);
        type(form, R.id.etCNIC, "3520276543212");                // tiger0002's CNIC
        // The 13 digits are shown grouped 5-7-1 with dashes: 3520276543212 becomes
        // 35202-7654321-2.
        assertEquals("35202-7654321-2", ((EditText) form.findViewById(R.id.etCNIC)).getText().toString());
        type(form, R.id.etMobile, "03005550001");
        Phone.assertRefused(form.findViewById(R.id.btnSubmit), R.string.please_select_occupation);
        Phone.pick(phone.main, form.findViewById(R.id.etOccupation), "Teacher");
        Phone.assertRefused(form.findViewById(R.id.btnSubmit), R.string.please_select_gender);
        Phone.pick(phone.main, form.findViewById(R.id.etGender), "Female");
        Phone.assertRefused(form.findViewById(R.id.btnSubmit), R.string.enter_address_1);
        type(form, R.id.etAddress, "9 Mall Road");

        // The server's refusal mentions "already registered" and ends with the claim_your_cnic
        // text.
        String prompt = Phone.tapForAlert(form.findViewById(R.id.btnSubmit));
        assertTrue(prompt.contains("already registered"));
        assertTrue(prompt.endsWith(Phone.string(R.string.claim_your_cnic)));
        Phone.ok();                                               // Claim
        Dialog claim = phone.dialog(CnicClaimDialog.class).getDialog();
        Phone.assertRefused(claim.findViewById(R.id.btnSubmit), R.string.please_enter_full_name);
        type(claim, R.id.etFullName, "Dialog Tester");
        type(claim, R.id.etMobile, "03005550001");
        type(claim, R.id.etCNIC, "3520276543212");
        type(claim, R.id.etAddress, "9 Mall Road");
        type(claim, R.id.etEmail, "tester@mail");
        Phone.assertRefused(claim.findViewById(R.id.btnSubmit), R.string.enter_valid_email_address);
        type(claim, R.id.etEmail, "tester@mail.pk");
        phone.takePhoto(claim.findViewById(R.id.btnCaptureImage));
        assertTrue(Phone.tapForAlert(claim.findViewById(R.id.btnSubmit)).startsWith("Your claim has been received."));
        Phone.ok();
        assertFalse(phone.isShowing(CnicClaimDialog.class));
        // After the claim is received, both the claim form and the profile form have closed, and
        // the home-location dialog follows.
        assertFalse(phone.isShowing(UpdateUserInfoDialog.class));
        phone.dialog(HomeLocationDialog.class);
    }

    /** The volunteer enters a CNIC that another user holds, so the claim form opens over the profile form. */
    static void openClaimForm(Phone phone) throws Exception {
        // The stored CNIC is emptied so that the form's CNIC field starts empty and one can be
        // typed in.
        Phone.editStoredProfile("user_cnic", "");
        Dialog form = form(phone);
        phone.takePhoto(form.findViewById(R.id.ivProfilePic));
        type(form, R.id.etCNIC, "3520212345671");                // tiger0001's CNIC
        // The alert's text is not checked here; Ok on it opens the claim form.
        Phone.tapForAlert(form.findViewById(R.id.btnSubmit));
        Phone.ok();
    }

    @Test
    public void theClaimFormsCancelClosesItAndTheProfileForm() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        openClaimForm(phone);
        phone.dialog(CnicClaimDialog.class).getDialog().findViewById(R.id.btnCancel).performClick();
        // The idle lets both dialogs finish closing before they are checked.
        AppHost.idleFor(100);
        assertFalse(phone.isShowing(CnicClaimDialog.class));
        assertFalse(phone.isShowing(UpdateUserInfoDialog.class));
    }

    @Test
    public void recreatedWhileTheFormsShowTheMainScreenComesBack() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        openClaimForm(phone);
        phone.dialog(CnicClaimDialog.class);
        // Recreating with both dialogs showing must bring back the container fragment.
        phone.controller.recreate();
        AppHost.idleFor(500);
        assertNotNull(phone.controller.get().getSupportFragmentManager().findFragmentById(R.id.container));   // the main screen, no crash
    }

    /** A refused claim keeps the form open with the server's message; a session ended elsewhere (422) logs out. */
    @Test
    public void refusalsKeepTheFormsOpenAndAnEndedSessionLogsOut() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        String own = Phone.storedUser().data.profile_infos.user_cnic;
        openClaimForm(phone);
        Dialog claim = phone.dialog(CnicClaimDialog.class).getDialog();
        type(claim, R.id.etFullName, "Dialog Tester");
        type(claim, R.id.etMobile, "03005550002");
        // The claimed CNIC is the user's own, so the server refuses it with a message ending "is
        // already yours."
        type(claim, R.id.etCNIC, own);                            // the server holds it as this user's
        type(claim, R.id.etAddress, "9 Mall Road");
        type(claim, R.id.etEmail, "tester@mail.pk");
        assertTrue(Phone.tapForAlert(claim.findViewById(R.id.btnSubmit)).endsWith("is already yours."));
        Phone.ok();
        assertTrue(phone.isShowing(CnicClaimDialog.class));

        // A 422 reply, for a session ended by a login elsewhere, logs the user out and finishes
        // MainActivity.
        phone.loggedOutByALoginElsewhere(claim.findViewById(R.id.btnSubmit));
        assertTrue(phone.main.isFinishing());
    }

    /** The profile form the covid dashboard opens, once the occupation and gender lists have come and its fields are filled. */
    static Dialog form(Phone phone) {
        phone.dashboard(true);
        Dialog form = phone.dialog(UpdateUserInfoDialog.class).getDialog();
        TextView name = form.findViewById(R.id.tvUserName);
        // The name field shows the username only once the occupation and gender lists have come,
        // so the helper waits for that before returning.
        assertTrue("lists loaded", AppHost.idleUntil(() -> phone.username.contentEquals(name.getText())));
        return form;
    }

    /**
     * The text is set directly on the EditText, with no key events; other test classes use this
     * helper through a static import.
     */
    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
