/*
 * Each test seeds phones, opens InvitesPage or InvitesPageAfterLoading, and then waits on view
 * visibility or prefs, because the page applies its results through the main looper. Outcomes are
 * checked in three places: the next started activity, the IN_THE_GROUP_OF and INVITE_PAGE_LOADED
 * prefs, and the local contacts database.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import database.DatabaseHandler;
import host.PushHost;

/** Invites by push, accepting one, and joining by referral code. */
public class InvitesTest extends ServerTestCase {

    @Test
    public void anInviteArrivesByPushAndIsAcceptedIntoTheGroup() throws Exception {
        thisPhone("9100000001", "Bina");
        otherPhone("9100000002", "Arun");
        InvitesPage invites = launch(InvitesPage.class);
        // createGroupLayout becoming visible marks the end of the page's first load.
        waitFor(() -> invites.findViewById(R.id.createGroupLayout).getVisibility() == View.VISIBLE);

        // The number ending 0002 invites this phone; the invite reaches this phone only through
        // deliver.
        PushHost.post("/createGroup", "mobileno", "9100000002", "inviteto", "9100000001");
        deliver("9100000001");
        ListView list = invites.findViewById(R.id.invitesListView);
        // The test waits until the list is both shown and bound, since the adapter arrives only
        // after the push is handled.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertBindsQuietly(list);

        accept(list);
        nextStarted(CreateYourGroup.class);
        assertEquals("9100000002", prefs().getString("IN_THE_GROUP_OF", ""));
        assertEquals("DONE", prefs().getString("INVITE_PAGE_LOADED", ""));
        // In the local database, the inviter's contact row is expected to hold this phone's number
        // as its in-the-group-of value.
        assertEquals("9100000001", new DatabaseHandler(app()).getSingleRegisteredContact("9100000002").getInTheGroupOf());
    }

    @Test
    public void withNoInvitesTheCreateGroupChoiceOpensCreateYourGroup() throws Exception {
        thisPhone("9100000003", "Chitra");
        InvitesPage invites = launch(InvitesPage.class);
        View createGroup = invites.findViewById(R.id.createGroupLayout);
        waitFor(() -> createGroup.getVisibility() == View.VISIBLE);
        // The first argument is the failure message, and the expected value is the empty string.
        assertEquals("No invites", "", prefs().getString("IN_THE_GROUP_OF", ""));
        createGroup.performClick();
        nextStarted(CreateYourGroup.class);
    }

    @Test
    public void aReferralCodeIsSearchedThenJoined() throws Exception {
        String code = otherPhone("9100000004", "Dev");
        thisPhone("9100000005", "Esha");
        InvitesPage invites = launch(InvitesPage.class);
        TextView referredBy = invites.findViewById(R.id.referradByText);

        // An unknown code is searched first: the referred-by text shows the error and the OK
        // button stays GONE.
        search(invites, "NOSUCH");
        waitFor(() -> "Wrong referral code!!!".equals(referredBy.getText().toString()));
        assertEquals(View.GONE, invites.findViewById(R.id.okReferralButton).getVisibility());

        // The same page then searches the real code from otherPhone, and the referred-by text
        // naming Dev shows the lookup succeeded.
        search(invites, code);
        waitFor(() -> referredBy.getText().toString().contains("Dev"));
        invites.findViewById(R.id.okReferralButton).performClick();
        nextStarted(CreateYourGroup.class);
        assertEquals("9100000004", prefs().getString("IN_THE_GROUP_OF", ""));
    }

    @Test
    public void aMemberOfAGroupIsToldToLeaveItFirst() throws Exception {
        String code = otherPhone("9100000006", "Farah");
        thisPhone("9100000007", "Gopal");
        // A non-empty IN_THE_GROUP_OF is what marks this phone as already in a group.
        setPrefs("IN_THE_GROUP_OF", "9100000008");
        InvitesPage invites = launch(InvitesPage.class);
        search(invites, code);
        waitFor(() -> invites.findViewById(R.id.okReferralButton).getVisibility() == View.VISIBLE);
        invites.findViewById(R.id.okReferralButton).performClick();

        assertEquals("You are already in someone else group, first leave that group and then accept this invite.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal leaves the pref unchanged.
        assertEquals("9100000008", prefs().getString("IN_THE_GROUP_OF", ""));
    }

    @Test
    public void invitesLaterEndInMyGroupAndCountBadges() throws Exception {
        thisPhone("9100000009", "Hari");
        // With INVITE_PAGE_LOADED already DONE, the later page is used, and the badge starts at 0
        // so the push can be seen raising it to 1.
        setPrefs("INVITE_PAGE_LOADED", "DONE", "NEW_REGISTERED_MEMBER", "0");
        InvitesPageAfterLoading invites = launch(InvitesPageAfterLoading.class);
        otherPhone("9100000010", "Indu");
        PushHost.post("/createGroup", "mobileno", "9100000010", "inviteto", "9100000009");
        deliver("9100000009");
        assertEquals("1", prefs().getString("NEW_REGISTERED_MEMBER", ""));

        ListView list = invites.findViewById(R.id.invitesListView);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        accept(list);
        // Accepting from the later page leads to MyGroup rather than CreateYourGroup.
        nextStarted(MyGroup.class);
        assertEquals("9100000010", prefs().getString("IN_THE_GROUP_OF", ""));
    }

    @Test
    public void invitesLaterStopListeningWhenClosed() throws Exception {
        thisPhone("9100000011", "Jaya");
        // The whole lifecycle down to destroy runs in one chain.
        Robolectric.buildActivity(InvitesPageAfterLoading.class).setup().pause().stop().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            // After destroy, no registered receiver may still listen for INVITES_AFTER_PAGE.
            assertFalse(receiver.getIntentFilter().hasAction("INVITES_AFTER_PAGE"));
        }
    }

    private void search(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.enterReferralCodeEditeText)).setText(code);
        screen.findViewById(R.id.searchReferalButton).performClick();
    }

    private void accept(ListView list) {
        // Row 0 is the first, and here the only, invite.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.acceptInvite).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button, so the caller's nextStarted and pref
        // checks see its results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
