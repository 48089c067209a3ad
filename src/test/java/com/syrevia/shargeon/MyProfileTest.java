/*
 * Checks that the profile screen reads its points and share count from preferences at launch, and
 * that one delivered push later resets both views in place and stores a minimum share count.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

/** MyProfile, started directly by the host, shows the points and shares; push 504 updates them. */
public class MyProfileTest extends ServerTestCase {

    @Test
    public void showsPointsAndSharesAndPush504UpdatesThem() throws Exception {
        thisPhone("9000000001", "Asha");
        setPrefs("CURRENT_POINTS", "7.50", "CURRENT_SHARE", "3");
        MyProfile screen = launch(MyProfile.class);
        TextView points = screen.findViewById(R.id.yourTotalPointsText);
        TextView shares = screen.findViewById(R.id.yourTotalShareText);
        assertEquals("7.50", points.getText().toString());
        assertEquals("3", shares.getText().toString());

        // The assertions after this push read the same TextView objects found before it, so the
        // test passes only if the open screen updates them without being relaunched.
        deliver("9000000001");
        assertEquals("0.00", points.getText().toString());
        assertEquals("0", shares.getText().toString());
        assertEquals("5", prefs().getString("MINIMUM_SHARE", ""));
    }
}
