/*
 * These tests drive CreateYourGroup and CreateNewGroup against the push host. Phones and groups
 * are set up through the ServerTestCase helpers. deliver(ME) runs after each server change and
 * before any check that expects the list to change. rows() turns the list into text. Invites are
 * checked from the invitee's side by posting to /outbox for that number and searching the reply.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.PushHost;

/** The registered contacts in no group, the invite, sharing the app, CreateNewGroup's way back and badges. */
public class CreateGroupTest extends ServerTestCase {

    private static final String ME = "9000000001", BINA = "9000000002", CHETAN = "9000000003";

    @Test
    public void freeContactsAreListedAndAddSendsTheInvite() throws Exception {
        thisPhone(ME, "Asha");
        otherPhone(BINA, "Bina");
        otherPhone(CHETAN, "Chetan");
        // Afterwards only BINA is expected in the list; CHETAN, now grouped, is left out.
        joinGroup(BINA, CHETAN);
        ListView list = launch(CreateYourGroup.class).findViewById(R.id.createGroupListView);
        // Before any delivery, the adapter shows only its empty-state title.
        assertEquals(List.of("No Pigeons Registered"), rows(list));

        deliver(ME);
        // Row 0 is a title row, and each contact row reads as number, space and button text.
        assertEquals(List.of("Add Pigeon's", BINA + " Add"), rows(list));

        // getView is called directly, so the click works without a layout pass; position 1 is the
        // first contact because row 0 is the title.
        list.getAdapter().getView(1, null, list).findViewById(R.id.addToGroupButton).performClick();
        // The dialog shown by the click is taken as finished sending once it is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // BINA's outbox must hold a type 600 message whose msg is my number.
        assertTrue(PushHost.post("/outbox", "mobileno", BINA).contains("{\"type\":\"600\",\"msg\":\"" + ME + "\"}"));
        deliver(ME);
        // After another delivery the same contact's row reads Request Sent.
        assertEquals(List.of("Add Pigeon's", BINA + " Request Sent"), rows(list));
    }

    @Test
    public void aRequestSentRowReusedForAFreeContactCanAddAgain() throws Exception {
        thisPhone(ME, "Asha");
        otherPhone(BINA, "Bina");
        otherPhone(CHETAN, "Chetan");
        ListView list = launch(CreateYourGroup.class).findViewById(R.id.createGroupListView);
        // The invite is posted straight to the server instead of through the button, so only the
        // state arriving by push is under test.
        PushHost.post("/createGroup", "mobileno", ME, "inviteto", BINA);
        deliver(ME);
        assertEquals(List.of("Add Pigeon's", BINA + " Request Sent", CHETAN + " Add"), rows(list));
        assertBindsQuietly(list);

        // Binding row 2 into the view that row 1 produced mimics ListView recycling. The button
        // must come back enabled, so the adapter has to undo whatever a Request Sent row changed.
        View sent = list.getAdapter().getView(1, null, list);
        View reused = list.getAdapter().getView(2, sent, list);
        assertTrue(reused.findViewById(R.id.addToGroupButton).isEnabled());
    }

    @Test
    public void addWithoutNetworkSendsNothing() throws Exception {
        thisPhone(ME, "Asha");
        otherPhone(BINA, "Bina");
        ListView list = launch(CreateYourGroup.class).findViewById(R.id.createGroupListView);
        deliver(ME);
        // With no active network, the app's connectivity check fails before any request is made.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        list.getAdapter().getView(1, null, list).findViewById(R.id.addToGroupButton).performClick();
        assertEquals("Please Check Your Network Connection and Try Again !!!", ShadowToast.getTextOfLatestToast());
        // No type 600 message may have reached BINA's outbox.
        assertFalse(PushHost.post("/outbox", "mobileno", BINA).contains("\"600\""));
    }

    @Test
    public void shareTheAppWhatsAppMissingAndNext() throws Exception {
        // Only prefs are seeded; the sharing path makes no server calls.
        setPrefs("USER_NAME", ME, "REFERRAL_CODE", "AB12CD");
        CreateYourGroup screen = launch(CreateYourGroup.class);

        screen.findViewById(R.id.shareIcon).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is matched exactly as the app writes it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Use mmy referral code :- AB12CD"));

        screen.findViewById(R.id.whatsappIcon).performClick();
        // Robolectric's package manager has no WhatsApp installed, so the app takes its
        // not-installed branch.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.nextButton).performClick();
        // This also consumes the chooser's place in the queue; the Next click's TodaysShare start
        // is the one checked here.
        nextStarted(TodaysShare.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactFreedByALeaveIsListedAgainAndBadgesRise() throws Exception {
        thisPhone(ME, "Asha");
        otherPhone(BINA, "Bina");
        otherPhone(CHETAN, "Chetan");
        joinGroup(BINA, CHETAN);
        // MyGroupTest shows that leaving is refused while either side has under five rupees, so
        // both get five before the leave below.
        earnFiveRupees(BINA, CHETAN);
        // from 0 is passed explicitly here; backGoesToMyGroupOrToRedeemByFrom covers what that
        // extra changes.
        CreateNewGroup screen = launch(CreateNewGroup.class, new Intent(app(), CreateNewGroup.class).putExtra("from", 0));
        ListView list = screen.findViewById(R.id.createGroupListView);
        deliver(ME);
        assertEquals(List.of("Add Pigeon's", BINA + " Add"), rows(list));

        // CHETAN leaves BINA's group and so becomes free, which returns CHETAN to the list after
        // delivery.
        PushHost.post("/leaveGroup", "mobileno", CHETAN, "inthegroupof", BINA);
        deliver(ME);
        assertEquals(List.of("Add Pigeon's", BINA + " Add", CHETAN + " Add"), rows(list));
        // Both badges are expected at 1 once this test's pushes have been delivered.
        assertEquals("1", ((TextView) screen.findViewById(R.id.sharesCountText)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.groupCountText)).getText().toString());
    }

    @Test
    public void backGoesToMyGroupOrToRedeemByFrom() throws Exception {
        setPrefs("USER_NAME", ME);
        // As the 501/400/505 notification opens it: no extras.
        launch(CreateNewGroup.class).onBackPressed();
        nextStarted(MyGroup.class);

        // With from 1, the logo click rather than Back leads to Redeem.
        launch(CreateNewGroup.class, new Intent(app(), CreateNewGroup.class).putExtra("from", 1))
                .findViewById(R.id.sharegeonLogo).performClick();
        nextStarted(Redeem.class);
    }

    /** The title row, then each contact's number and its button's text, as the adapter draws them. */
    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Row 0's layout has only a title field, while contact rows have a number and a button,
        // hence the separate read.
        rows.add(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titleText)).getText().toString());
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each contact row flattens to its number, a space and the button text, for example
            // "9000000002 Add".
            rows.add(((TextView) row.findViewById(R.id.registeredContactNumber)).getText() + " "
                    + ((TextView) row.findViewById(R.id.addToGroupButton)).getText());
        }
        return rows;
    }
}
