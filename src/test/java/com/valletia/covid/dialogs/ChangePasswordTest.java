/*
 * Drives the change-password dialog end to end. Cancel closes it. Submit is refused, in turn, for
 * a missing old password and for new passwords that differ. A wrong old password gets the server's
 * alert while the form stays open, and the right one closes the form. The change is then confirmed
 * against the server: a login with the new password succeeds, and one with the old password must
 * throw IOException.
 */
package com.valletia.covid.dialogs;

import static com.valletia.covid.dialogs.ProfileDialogTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;

import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import test.andrew.wow.ChangePasswordDialog;

/** Change password (ChangePasswordDialog) from the toolbar icon, on both dashboards. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void theNewPasswordIsCheckedSentAndWorksAtTheNextLogin() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        // The current password is read from the server before any change, so it can be typed into
        // the form and later shown to fail.
        String old = AppHost.server().passwordOf(phone.username);
        phone.click(R.id.ivResetPwd);            // on the first dashboard
        Dialog form = phone.dialog(ChangePasswordDialog.class).getDialog();
        form.findViewById(R.id.btnCancel).performClick();
        assertFalse(phone.isShowing(ChangePasswordDialog.class));

        // The same toolbar icon is tried again after dashboard(true), so the dialog is checked on
        // both dashboards.
        phone.dashboard(true);
        phone.click(R.id.ivResetPwd);
        form = phone.dialog(ChangePasswordDialog.class).getDialog();
        Phone.assertRefused(form.findViewById(R.id.btnSubmit), R.string.enter_old_password);
        type(form, R.id.etOldPassword, "wrong-one");
        type(form, R.id.etNewPassword, "fresh123");
        type(form, R.id.etRepeatPassword, "fresh124");
        Phone.assertRefused(form.findViewById(R.id.btnSubmit), R.string.password_not_match);
        type(form, R.id.etRepeatPassword, "fresh123");
        // The new passwords now match, so the form's own checks pass and the refusal comes from
        // the server; the dialog must stay open for another try.
        assertEquals("The old password is incorrect.", Phone.tapForAlert(form.findViewById(R.id.btnSubmit)));
        Phone.ok();
        assertTrue(phone.isShowing(ChangePasswordDialog.class));

        type(form, R.id.etOldPassword, old);
        assertEquals("Your password has been changed.", Phone.tapForAlert(form.findViewById(R.id.btnSubmit)));
        Phone.ok();
        assertFalse(phone.isShowing(ChangePasswordDialog.class));
        // This login must succeed with the new password; the one that follows must fail with the
        // old password.
        AppHost.login(phone.username, "fresh123");
        try {
            AppHost.login(phone.username, old);
            fail("the old password still works");
        } catch (IOException refusedLogin) {
            // expected
        }
    }
}
