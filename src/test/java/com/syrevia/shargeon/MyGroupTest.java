/*
 * Tests set up phones, joins and earnings through the ServerTestCase helpers, then call
 * deliver(ME) so my phone receives the resulting pushes before MyGroup's list, badges and prefs
 * are checked. members() reads the list as number and points text, and leave() taps Leave and
 * confirms. Leaving is covered both ways: this phone leaving BINA's group, and BINA leaving this
 * phone's group.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.PushHost;

/** The group's members and their points, leaving a group and its outcomes, a member who leaves. */
public class MyGroupTest extends ServerTestCase {

    private static final String ME = "9000000001", BINA = "9000000002", CHETAN = "9000000003";

    @Test
    public void contactWhoAcceptsShowsWithThePointsEarned() throws Exception {
        thisPhone(ME, "Asha");
        // The share id is read from the server's JSON reply. The perread of 2 is the amount later
        // expected on BINA's row.
        String share = new JSONObject(PushHost.post("/publishShare", "type", "701", "msg", "Ad",
                "perread", "2", "pershare", "1", "budget", "10")).getString("shareid");
        otherPhone(BINA, "Bina");
        MyGroup screen = launch(MyGroup.class);
        ListView list = screen.findViewById(R.id.myGroupListView);
        // With no group yet, both the accept-invite and the create-group choices are shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.acceptInviteLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.createGroupLayout).getVisibility());

        // The first argument is the owner, so here BINA becomes my member, while
        // leavingClearsTheGroupAndSetsTheWallet uses the opposite order.
        joinGroup(ME, BINA);
        deliver(ME);
        assertEquals(List.of(BINA + " 0.00"), members(list));
        assertBindsQuietly(list);
        // a new registration (501) and a new member (500)
        assertEquals("2", ((TextView) screen.findViewById(R.id.groupCountText)).getText().toString());

        PushHost.post("/postShare", "shareid", share, "mobileno", ME, "shareresult", "3");
        PushHost.post("/seenSuccessful", "shareid", share, "mobileno", BINA, "shareresult", "2");
        deliver(ME);
        assertEquals(List.of(BINA + " 2.00"), members(list));
    }

    @Test
    public void leavingClearsTheGroupAndSetsTheWallet() throws Exception {
        otherPhone(BINA, "Bina");
        thisPhone(ME, "Asha");
        joinGroup(BINA, ME);
        // Both sides get the five rupees that leaving needs, as
        // leavingIsRefusedWhileEitherHasUnderFiveRupees shows.
        earnFiveRupees(BINA, ME);
        deliver(ME);
        MyGroup screen = launch(MyGroup.class);
        assertEquals(BINA, ((TextView) screen.findViewById(R.id.groupOwnerContactNumber)).getText().toString());

        leave(screen);
        // The leave completes off the main thread, so the test waits for the pref to clear rather
        // than asserting at once.
        waitFor(() -> prefs().getString("IN_THE_GROUP_OF", "").isEmpty());
        assertEquals("0.00", prefs().getString("CURRENT_POINTS", ""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.acceptInviteLayout).getVisibility());
        // Once no longer in a group, accept-invite opens the later invites page.
        screen.findViewById(R.id.acceptInvite).performClick();
        nextStarted(InvitesPageAfterLoading.class);
    }

    @Test
    public void leavingIsRefusedWhileEitherHasUnderFiveRupees() throws Exception {
        otherPhone(BINA, "Bina");
        thisPhone(ME, "Asha");
        joinGroup(BINA, ME);
        deliver(ME);
        MyGroup screen = launch(MyGroup.class);

        // Neither side has earned anything, and the refusal names my own balance first.
        leave(screen);
        waitFor(() -> "You have less than 5 Rs.\n You Can't Leave this group".equals(ShadowToast.getTextOfLatestToast()));
        // Only ME earns, so the second refusal is about the owner, and the pref still holds BINA.
        earnFiveRupees(ME);
        leave(screen);
        waitFor(() -> "Your group owner have less than 5 Rs.\n You Can't Leave this group".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BINA, prefs().getString("IN_THE_GROUP_OF", ""));
    }

    @Test
    public void memberWhoLeavesIsTakenOffTheOwnersList() throws Exception {
        thisPhone(ME, "Asha");
        otherPhone(BINA, "Bina");
        joinGroup(ME, BINA);
        earnFiveRupees(ME, BINA);
        deliver(ME);
        MyGroup screen = launch(MyGroup.class);
        ListView list = screen.findViewById(R.id.myGroupListView);
        assertEquals(List.of(BINA + " 0.00"), members(list));

        PushHost.post("/leaveGroup", "mobileno", BINA, "inthegroupof", ME);
        deliver(ME);
        // With no members left, the list hides and the create-group choice returns.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.createGroupLayout).getVisibility());
        assertEquals("0.00", prefs().getString("CURRENT_POINTS", ""));
        // After the leave, CURRENT_POINTS is expected at 0.00 and the registered-member badge at
        // 1.
        assertEquals("1", ((TextView) screen.findViewById(R.id.registeredMemberCountText)).getText().toString());
    }

    @Test
    public void membersWhoJoinWhileThePageIsPausedShowOnResume() throws Exception {
        thisPhone(ME, "Asha");
        otherPhone(BINA, "Bina");
        otherPhone(CHETAN, "Chetan");
        // The page is paused before the joins, so the pushes arrive while it is in the background,
        // and resume must load both new members.
        ActivityController<MyGroup> page = Robolectric.buildActivity(MyGroup.class).setup().pause();
        joinGroup(ME, BINA);
        joinGroup(ME, CHETAN);
        deliver(ME);

        page.resume();
        assertEquals(List.of(BINA + " 0.00", CHETAN + " 0.00"), members(page.get().findViewById(R.id.myGroupListView)));
    }

    private void leave(MyGroup screen) {
        screen.findViewById(R.id.leaveGroup).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm message must name BINA as the owner, so leave() fits only tests in which
        // BINA owns my group.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Are you sure, you want to Leave the nest of " + BINA));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Each member's number and points, as the adapter draws them. */
    private List<String> members(ListView list) {
        List<String> members = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row flattens to number, space and points, for example "9000000002 0.00".
            members.add(((TextView) row.findViewById(R.id.myGroupContactNumber)).getText() + " "
                    + ((TextView) row.findViewById(R.id.pointsEarned)).getText());
        }
        return members;
    }
}
