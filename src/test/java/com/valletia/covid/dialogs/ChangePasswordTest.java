package com.valletia.covid.dialogs;

import static com.valletia.covid.dialogs.Phone.message;
import static com.valletia.covid.dialogs.Phone.press;
import static com.valletia.covid.dialogs.Phone.tapForAlert;
import static com.valletia.covid.dialogs.ProfileDialogTest.assertRefused;
import static com.valletia.covid.dialogs.ProfileDialogTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.DialogInterface;

import com.valletia.covid.AppHost;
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
        Phone phone = new Phone();
        String old = AppHost.server().passwordOf(phone.username);
        phone.main.findViewById(R.id.ivResetPwd).performClick();            // on the first dashboard
        Dialog form = phone.dialog(ChangePasswordDialog.class).getDialog();
        form.findViewById(R.id.btnCancel).performClick();
        assertFalse(phone.showing(ChangePasswordDialog.class));

        phone.dashboard();
        phone.main.findViewById(R.id.ivResetPwd).performClick();
        form = phone.dialog(ChangePasswordDialog.class).getDialog();
        assertRefused(form, R.id.btnSubmit, R.string.enter_old_password);
        type(form, R.id.etOldPassword, "wrong-one");
        type(form, R.id.etNewPassword, "fresh123");
        type(form, R.id.etRepeatPassword, "fresh124");
        assertRefused(form, R.id.btnSubmit, R.string.password_not_match);
        type(form, R.id.etRepeatPassword, "fresh123");
        androidx.appcompat.app.AlertDialog refused = tapForAlert(form.findViewById(R.id.btnSubmit));
        assertEquals("The old password is incorrect.", message(refused));
        press(refused, DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.showing(ChangePasswordDialog.class));

        type(form, R.id.etOldPassword, old);
        androidx.appcompat.app.AlertDialog done = tapForAlert(form.findViewById(R.id.btnSubmit));
        assertEquals("Your password has been changed.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertFalse(phone.showing(ChangePasswordDialog.class));
        AppHost.login(phone.username, "fresh123");
        try {
            AppHost.login(phone.username, old);
            fail("the old password still works");
        } catch (IOException refusedLogin) {
            // expected
        }
    }
}
