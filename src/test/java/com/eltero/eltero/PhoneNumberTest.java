/*
 * Drives the two places a typed phone number enters the app: the register screen's continue button
 * and the call manager's call start. A valid number must reach a confirmation dialog or a dial
 * intent, and an invalid one must only raise a toast.
 */
package com.eltero.eltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.ui.activity.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The libphonenumber lines: registration validates the typed number, the call code formats it to E.164 digits. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {

    @Test
    public void registrationConfirmsValidNumberAndRejectsInvalidOne() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText number = (EditText) activity.findViewById(R.id.txt_number);

        number.setText("123456789"); // region MY (the default): +60 12-345 6789
        activity.findViewById(R.id.btn_continue).performClick();
        // Read back as the last dialog shown; its title holds the number as formatted, not as
        // typed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("+60123456789", ((TextView) confirm.findViewById(R.id.txt_title)).getText().toString());
        confirm.dismiss();

        number.setText("12345");
        activity.findViewById(R.id.btn_continue).performClick();
        // The toast joins the invalid-number text with the number already prefixed by the country
        // code, so 12345 shows as +6012345.
        assertEquals(activity.getString(R.string.invalid_phone_number) + "+6012345", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callFormatsValidNumberAndRejectsInvalidOne() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings singleton is set directly so that the call path sees region MY, the user's
        // own number and the offline state.
        AppSettings settings = AppSettings.getInstance();
        settings.regionCode = "MY";
        settings.phoneNumber = "60198765432";
        settings.online = false; // auto call option (the default) while offline dials the call-through number

        SipCallManager.getInstance().readyToMakeCall(caller, "012-345 6789", "yp");
        // The dial URI is the call-through number, a comma pause, then the dialed number as
        // 60123456789 (the leading 0 dropped and 60 added), then %23, the URL-encoded #.
        assertEquals("tel:1800555000,60123456789%23", shadowOf(caller).getNextStartedActivity().getDataString());

        SipCallManager.getInstance().readyToMakeCall(caller, "0123", "yp");
        // No dial intent is started for 0123.
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertEquals(caller.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
    }
}
