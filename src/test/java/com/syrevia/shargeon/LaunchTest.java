/*
 * Each test seeds prefs, launches Splash, and checks the one activity it starts. Each successive
 * test adds one key to the previous set (USER_NAME, then REFERRAL_CODE, then INVITE_PAGE_LOADED as
 * DONE), which pins down the screen Splash picks at each stage.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** Splash, the launcher, sends each kind of user on to the right screen. */
public class LaunchTest extends AppTestCase {

    @Test
    public void newUserSeesTheSplashThenRegisters() throws Exception {
        launch(Splash.class);
        // Nothing has started yet, because Splash waits before moving on; nextStarted then waits
        // through that delay.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        nextStarted(RegisterYourself.class);
    }

    @Test
    public void registeredUserWithoutReferralCodeFillsTheProfile() throws Exception {
        setPrefs("USER_NAME", "9876543210");
        launch(Splash.class);
        Intent next = nextStarted(UpdateProfile.class);
        // In this case Splash passes status 1 on to UpdateProfile.
        assertEquals(1, next.getIntExtra("status", 0));
    }

    @Test
    public void userWhoseInvitesAreNotLoadedSeesInvites() throws Exception {
        setPrefs("USER_NAME", "9876543210", "REFERRAL_CODE", "AB12");
        launch(Splash.class);
        nextStarted(InvitesPage.class);
    }

    @Test
    public void userFullySetUpSeesTodaysShares() throws Exception {
        setPrefs("USER_NAME", "9876543210", "REFERRAL_CODE", "AB12", "INVITE_PAGE_LOADED", "DONE");
        launch(Splash.class);
        nextStarted(TodaysShare.class);
    }
}
