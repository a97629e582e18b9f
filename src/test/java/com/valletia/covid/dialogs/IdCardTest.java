/*
 * Tests the ID card that opens when the volunteer id on the dashboard is tapped. The card's fields
 * must match the stored user and the server's seed data. Its QR code is read back from the image
 * view's background bitmap, decoded with ZXing, and must be the server's volunteer link for the
 * user, whose page must contain the user's name. Dismiss closes the card, and recreating the
 * activity while it shows must bring back the main screen.
 */
package com.valletia.covid.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;
import com.valletia.covid.constants.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import test.andrew.wow.IdCardDialog;
import test.andrew.wow.ProfileInfo;

/** The ID card (IdCardDialog), opened from the volunteer id on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest {

    @Test
    public void theCardShowsTheStoredUserAndAQrCodeOfTheVolunteerLink() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", false);
        TextView volunteerId = phone.dashboard(true).getView().findViewById(R.id.tvTigerId);
        // The dashboard label is the tiger_force_id text, " : ", then the volunteer id.
        assertEquals(Phone.string(R.string.tiger_force_id) + " : TF-000001", volunteerId.getText().toString());
        volunteerId.performClick();
        IdCardDialog card = phone.dialog(IdCardDialog.class);
        Dialog shown = card.getDialog();
        ProfileInfo profile = Phone.storedUser().data.profile_infos;
        assertEquals(profile.user_cnic, text(shown, R.id.etCNIC));
        assertEquals(profile.user_phone, text(shown, R.id.etMobile));
        assertEquals(profile.user_address, text(shown, R.id.etAddress));
        assertEquals("TF-000001", text(shown, R.id.etTigerForceId));
        assertEquals("Deputy Commissioner Lahore", text(shown, R.id.etDistrcitOfficerName));
        assertEquals("2020-04-10", text(shown, R.id.etIssuanceDate));
        assertEquals(Phone.storedUser().data.u_name, text(shown, R.id.tvUserName));

        // The QR code is taken from the view's background, not its image drawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.ivQrCode)).getBackground()).getBitmap();
        // The pixels are copied into one int array of width × height ARGB values, the form
        // RGBLuminanceSource takes; HybridBinarizer turns them into the black-and-white matrix
        // QRCodeReader decodes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded link is SERVER_URL + "volunteer/" + user_id.
        assertEquals(Globals.SERVER_URL + "volunteer/" + Phone.storedUser().data.user_id, link);
        // The link is fetched over the network, and the page it returns must contain the user's
        // name.
        try (InputStream page = new URL(link).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains(Phone.storedUser().data.u_name));
        }

        shown.findViewById(R.id.btnDismis).performClick();
        assertFalse(phone.isShowing(IdCardDialog.class));

        volunteerId.performClick();
        phone.dialog(IdCardDialog.class);
        // The main screen's fragment must still be in the container after the recreate.
        phone.controller.recreate();                              // the system recreates the card, which closes
        AppHost.idleFor(500);
        assertNotNull(phone.controller.get().getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * The assertion turns a missing view id into a clear test failure rather than a
     * NullPointerException.
     */
    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
