/*
 * Follows sign-up from end to end against the backend. Splash waits for a push registration id,
 * RegisterYourself posts the number, VerifyNumber checks the OTP carried in its intent,
 * UpdateProfile sends the profile and stores the referral code, and WaitPage moves on after a
 * delay. Each step is checked through the intent it starts and then launched from that intent,
 * because Robolectric starts no activity by itself. Other tests cover returning numbers, where the
 * status extras 111 and 110 choose WaitPage or UpdateProfile, and the OTP and profile field
 * errors.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import li.android.gcm.GCMRegisterManager;

/** A new user from the launcher to the invites, and a known user back to the shares. */
public class SignUpTest extends ServerTestCase {

    @Test
    public void newNumberRegistersVerifiesFillsTheProfileAndReachesInvites() throws Exception {
        launch(Splash.class);
        // The registration id arrives asynchronously after Splash starts. RegisterYourself is
        // expected only once the id is non-empty.
        waitFor(() -> GCMRegisterManager.getRegistrationId(app()).length() > 0);
        RegisterYourself register = launch(RegisterYourself.class, nextStarted(RegisterYourself.class));

        ((EditText) register.findViewById(R.id.enterYourMobileNumber)).setText("+91 90000 00001");
        // The number is typed with a "+91" prefix and spaces; the expected extra shows the screen
        // reducing it to the ten digits 9000000001.
        register.findViewById(R.id.submitButton).performClick();
        Intent toVerify = nextStarted(VerifyNumber.class);
        assertEquals("9000000001", toVerify.getStringExtra("mobileNumberInResponse"));

        VerifyNumber verify = launch(VerifyNumber.class, toVerify);
        // The confirmation masks everything except the last three digits.
        assertTrue(((TextView) verify.findViewById(R.id.otpIsSent)).getText().toString().contains("*******001"));
        ((EditText) verify.findViewById(R.id.enterOtp)).setText(toVerify.getStringExtra("otpInResponse"));
        // No verify click is made: entering the matching OTP alone is expected to start
        // UpdateProfile.
        Intent toProfile = nextStarted(UpdateProfile.class);
        // Status 1 is the value a brand-new number carries into the profile screen.
        assertEquals(1, toProfile.getIntExtra("status", 0));
        assertEquals("9000000001", prefs().getString("USER_NAME", ""));

        UpdateProfile profile = launch(UpdateProfile.class, toProfile);
        ((EditText) profile.findViewById(R.id.profileNameEditText)).setText("Asha");
        ((EditText) profile.findViewById(R.id.emailEditText)).setText("asha@example.com");
        ((EditText) profile.findViewById(R.id.cityEditText)).setText("Pune");
        ((EditText) profile.findViewById(R.id.pinCodeEditText)).setText("411001");
        profile.findViewById(R.id.dobSelectText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1995, 2, 5) is 5 March 1995. The screen stores it
        // as "3/5/1995 ", with a trailing space, as checked below.
        picker.updateDate(1995, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback before submit reads the field.
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.submitButton).performClick();
        Intent toWait = nextStarted(WaitPage.class);
        assertEquals(1, toWait.getIntExtra("status", 0));
        assertNotEquals("", prefs().getString("REFERRAL_CODE", ""));
        assertEquals("3/5/1995 ", prefs().getString("PROFILE_DOB", ""));

        launch(WaitPage.class, toWait);
        // Advancing the main looper's clock by three seconds runs WaitPage's delayed step, which
        // starts Congratulation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Congratulation congratulation = launch(Congratulation.class, nextStarted(Congratulation.class));
        congratulation.findViewById(R.id.continueButtonLay).performClick();
        nextStarted(InvitesPage.class);
    }

    @Test
    public void knownNumberGetsItsProfileAndGroupBack() throws Exception {
        // Meena joins the group of Ravi through his referral code. Her own code is kept to compare
        // with what verification restores.
        String ownerCode = otherPhone("9000000002", "Ravi");
        String code = otherPhone("9000000003", "Meena");
        host.PushHost.post("/acceptReferral", "inviteto", "9000000003", "mobileno", ownerCode);
        // This push id differs from the "push-9000000003" that otherPhone registered.
        setPrefs("GCM_REGISTRATION_ID", "push-new-install");

        verify(launch(VerifyNumber.class, verifyIntent("9000000003")));
        Intent toWait = nextStarted(WaitPage.class);
        // Status 111 belongs to a known number with a profile. It goes to WaitPage with the name,
        // the group owner and the code restored, and from there to TodaysShare rather than
        // Congratulation.
        assertEquals(111, toWait.getIntExtra("status", 0));
        assertEquals("Meena", prefs().getString("PROFILE_NAME", ""));
        assertEquals("9000000002", prefs().getString("IN_THE_GROUP_OF", ""));
        assertEquals(code, prefs().getString("REFERRAL_CODE", ""));

        launch(WaitPage.class, toWait);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        nextStarted(TodaysShare.class);
    }

    @Test
    public void knownNumberWithoutAProfileFillsItIn() throws Exception {
        // The number is registered but sendProfile is never called. Verification then yields
        // status 110 and sends the user to UpdateProfile.
        host.PushHost.post("/register", "mobileno", "9000000004");
        host.PushHost.post("/register", "mobileno1", "9000000004", "gcmid", "push-old");
        setPrefs("GCM_REGISTRATION_ID", "push-new-install");

        verify(launch(VerifyNumber.class, verifyIntent("9000000004")));
        assertEquals(110, nextStarted(UpdateProfile.class).getIntExtra("status", 0));
    }

    @Test
    public void otpErrorsAndResendAfterTheTimer() throws Exception {
        VerifyNumber verify = launch(VerifyNumber.class, verifyIntent("9000000005"));
        EditText otp = verify.findViewById(R.id.enterOtp);

        verify.findViewById(R.id.verifyOtp).performClick();
        assertEquals("Please Enter the OTP Sent to you!!!", otp.getError().toString());
        // The mismatch error appears on setText, with no click, so the OTP is checked as it is
        // typed.
        otp.setText("0000");
        assertEquals("OTP Mismatch!!!", otp.getError().toString());

        // Resend stays disabled until a timer runs out; five minutes of looper time is enough for
        // it to become enabled.
        assertFalse(verify.findViewById(R.id.resendOTPLay).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(verify.findViewById(R.id.resendOTPLay).isEnabled());
        verify.findViewById(R.id.resendOTPLay).performClick();
        nextStarted(RegisterYourself.class);
    }

    @Test
    public void profileFieldsAreChecked() {
        // Status 1, as after a new registration, with every field left empty.
        UpdateProfile profile = launch(UpdateProfile.class, new Intent(app(), UpdateProfile.class).putExtra("status", 1));
        ((EditText) profile.findViewById(R.id.emailEditText)).setText("not-an-email");
        // Only the email is filled, and with an invalid value, so each of the five fields reports
        // its own error from a single click.
        profile.findViewById(R.id.submitButton).performClick();

        assertEquals("Please enter your name", ((EditText) profile.findViewById(R.id.profileNameEditText)).getError().toString());
        assertEquals("Please enter valid email address", ((EditText) profile.findViewById(R.id.emailEditText)).getError().toString());
        assertEquals("Please select your DOB", ((TextView) profile.findViewById(R.id.dobSelectText)).getError().toString());
        assertEquals("Please enter your City", ((EditText) profile.findViewById(R.id.cityEditText)).getError().toString());
        assertEquals("Please enter your Pin code", ((EditText) profile.findViewById(R.id.pinCodeEditText)).getError().toString());
        // A refused submit must keep the screen open.
        assertFalse(profile.isFinishing());
    }

    /**
     * Types the OTP carried in the screen's own intent, which alone triggers the check.
     */
    private void verify(VerifyNumber screen) {
        ((EditText) screen.findViewById(R.id.enterOtp)).setText(screen.getIntent().getStringExtra("otpInResponse"));
    }

    private Intent verifyIntent(String number) throws Exception {
        // The first register post's message holds the OTP. The intent carries the extras
        // RegisterYourself would pass, so VerifyNumber opens without the earlier screens.
        String otp = new org.json.JSONObject(host.PushHost.post("/register", "mobileno", number)).getString("message");
        return new Intent(app(), VerifyNumber.class).putExtra("mobileNumberInResponse", number).putExtra("otpInResponse", otp);
    }
}
