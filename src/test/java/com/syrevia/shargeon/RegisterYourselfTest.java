/*
 * Drives the registration screen under Robolectric: each test launches RegisterYourself through
 * the AppTestCase helpers, clicks its views, and checks field errors, toasts and which activity
 * the screen asked to start. This class does not extend ServerTestCase, so it starts no
 * BackendServer, and a well-formed number is expected to end in the server-error toast.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The number's errors, a request that fails, and the terms reached from its link and closed by the logo. */
public class RegisterYourselfTest extends AppTestCase {

    @Test
    public void emptyAndShortNumbersAreRefused() {
        RegisterYourself screen = launch(RegisterYourself.class);
        EditText number = screen.findViewById(R.id.enterYourMobileNumber);

        // With the field still empty, the click must produce the empty-number message rather than
        // the invalid-number one.
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals("Please Enter Your Mobile Number!!!", number.getError().toString());

        // Nine digits and a space, ten characters in all; the field is not empty, so the screen
        // refuses it with the invalid-number message instead.
        number.setText("98765 4321");
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter a valid Mobile Number !!!", number.getError().toString());
        // Neither refusal may start another activity, so the next started activity is expected to
        // be null.
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void aRequestThatReachesNoServerIsReported() throws Exception {
        RegisterYourself screen = launch(RegisterYourself.class);
        ((EditText) screen.findViewById(R.id.enterYourMobileNumber)).setText("9876543210");
        screen.findViewById(R.id.submitButton).performClick();

        // The request completes asynchronously, so waitFor polls until the error toast appears
        // instead of checking right after the click.
        waitFor(() -> "Error At server Please TRY AGIAN!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void termsOpenFromTheLinkAndCloseOnTheLogo() throws Exception {
        RegisterYourself screen = launch(RegisterYourself.class);
        screen.findViewById(R.id.termsAndConditions).performClick();
        // nextStarted only checks that the link asked for TermsAndConitions; Robolectric does not
        // start it, so the test launches that screen itself.
        nextStarted(TermsAndConitions.class);

        TermsAndConitions terms = launch(TermsAndConitions.class);
        terms.findViewById(R.id.sharegeonLogo).performClick();
        // Tapping the logo must finish the terms screen.
        assertEquals(true, terms.isFinishing());
    }
}
