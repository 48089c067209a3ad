/*
 * Checks YourProfile: its fields prefilled from preferences, Save shown only after an edit, each
 * field's error, and a save sent to the server. A successful update rewrites the PROFILE_
 * preferences and the server's record; a failed one shows a toast and leaves the preferences as
 * they were.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.PushHost;

/** The profile, prefilled; Save shows on a change; each field's error; the server's update kept. */
public class YourProfileTest extends ServerTestCase {

    private static final String ME = "9000000001";

    @Test
    public void saveShowsOnAChangeAndRefusesEmptyOrInvalidFields() {
        // Preferences only, with no server registration; validation refuses the save before any
        // request is made.
        setPrefs("USER_NAME", ME, "PROFILE_NAME", "Asha", "PROFILE_EMAIL", "asha@example.com",
                "PROFILE_DOB", "1/2/1990 ", "PROFILE_CITY", "Pune", "PROFILE_PINCODE", "411001");
        YourProfile screen = launch(YourProfile.class);
        EditText name = screen.findViewById(R.id.profileNameEditText);
        EditText email = screen.findViewById(R.id.emailEditText);
        EditText city = screen.findViewById(R.id.cityEditText);
        EditText pin = screen.findViewById(R.id.pinCodeEditText);
        View save = screen.findViewById(R.id.submitButton);
        assertEquals("Asha", name.getText().toString());
        // Save stays hidden until a field changes.
        assertEquals(View.GONE, save.getVisibility());

        name.setText("");
        email.setText("");
        city.setText("");
        pin.setText("");
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals("Please enter your name", name.getError().toString());
        // An empty email gets a different message from an invalid one (see the check below).
        assertEquals("Please enter your email address", email.getError().toString());
        assertEquals("Please enter your City", city.getError().toString());
        assertEquals("Please enter your Pin code", pin.getError().toString());

        email.setText("asha@");
        save.performClick();
        assertEquals("Please enter valid email address", email.getError().toString());
        // No progress dialog means nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSaveThatReachesNoServerIsReported() throws Exception {
        setPrefs("USER_NAME", ME, "PROFILE_NAME", "Asha", "PROFILE_EMAIL", "asha@example.com",
                "PROFILE_DOB", "1/2/1990 ", "PROFILE_CITY", "Pune", "PROFILE_PINCODE", "411001");
        // Stopped before launch, so the save cannot reach the server.
        server.stop();
        YourProfile screen = launch(YourProfile.class);
        ((EditText) screen.findViewById(R.id.cityEditText)).setText("Mumbai");
        screen.findViewById(R.id.submitButton).performClick();

        waitFor(() -> "Error At server Please TRY AGIAN!!!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save must leave the stored city unchanged.
        assertEquals("Pune", prefs().getString("PROFILE_CITY", ""));
    }

    @Test
    public void changedProfileGoesToTheServerAndIsKept() throws Exception {
        // Registers the number so the server holds a record to update; the profile preferences are
        // set afterwards.
        thisPhone(ME, "Asha");
        setPrefs("PROFILE_NAME", "Asha", "PROFILE_EMAIL", "asha@example.com", "PROFILE_DOB", "1990-01-01",
                "PROFILE_CITY", "Pune", "PROFILE_PINCODE", "411001");
        YourProfile screen = launch(YourProfile.class);
        ((EditText) screen.findViewById(R.id.cityEditText)).setText("Mumbai");
        screen.findViewById(R.id.submitButton).performClick();

        waitFor(() -> "Profile Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mumbai", prefs().getString("PROFILE_CITY", ""));
        // The mobileno1 register reply returns the stored profile and is used here to read back
        // the server's city.
        JSONObject known = new JSONObject(PushHost.post("/register", "mobileno1", ME, "gcmid", "push-" + ME));
        assertEquals("Mumbai", known.getString("city"));
    }
}
