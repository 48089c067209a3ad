/*
 * Exercises the pass button on a row of today's shares: the checks that refuse a pass, and what
 * follows a successful one on this phone, in the member's server outbox, and on the details and
 * my-shares screens. The field list holds the list view from the latest showTodaysShares call, and
 * read and clickShare always act on its first row, so showTodaysShares must run before either.
 * Every step that makes the app contact the server waits for its progress dialog to close and then
 * delivers this phone's pushes.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.PushHost;

/** Passing a share on from its row, and what the members' phones and the budget send back. */
public class PassShareTest extends GroupShareTestCase {

    /**
     * Set by showTodaysShares and null until then.
     */
    ListView list;

    @Test
    public void aShareIsPassedOnlyOnceReadAndWithAGroup() throws Exception {
        thisPhone(ME, "Asha");
        publish("701", "Hello", "0.50", "1.00", "2", "2");
        showTodaysShares();

        // The checks run in order: an unread share is refused first, and only after it has been
        // read does the empty-group toast appear.
        clickShare();
        assertEquals("You have to open the share first to share", ShadowToast.getTextOfLatestToast());
        read();
        clickShare();
        assertEquals("You have no Pigeon's in your group, You Must have atleast one pigeon to share",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCompletedShareIsNotPassed() throws Exception {
        String mine = thisPhone(ME, "Asha");
        otherPhone(HOLDER, "Ravi");
        String id = publish("701", "Hello", "0.50", "1.00", "2", "1");
        join(HOLDER, mine);
        showTodaysShares();
        read();
        readAndPass(HOLDER, id);
        deliver(ME);

        // The holder's pass leaves 0% of the share, so the button refuses with the late toast
        // instead of the empty-group one.
        assertEquals("Share Left 0%", text(row(list, 0), R.id.viewsLeftInPercentageForOnlyText));
        clickShare();
        assertEquals("OOPS.. You are late share is completed....!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePassMovesTheShareToMySharesAndReachesEachMember() throws Exception {
        String id = passToMyGroup();

        // After the pass the row leaves today's list, so the empty placeholder shows again; the
        // share is then listed by MyShares.
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.noSharesForToday).getVisibility());
        // MINIMUM_SHARE is expected to be 4 after this single pass.
        assertEquals("4", prefs().getString("MINIMUM_SHARE", ""));
        // The member's server outbox must hold a push carrying this share's id, which shows the
        // pass reached the member.
        assertTrue(PushHost.post("/outbox", "mobileno", MEMBER).contains("\"shareid\":\"" + id + "\""));
        PushHost.post("/deliveredSuccessful", "shareid", id, "mobileno", MEMBER, "shareresult", "1");
        deliver(ME);

        ListView details = launch(MyShareDetails.class, new Intent(app(), MyShareDetails.class).putExtra("shareId", id))
                .findViewById(R.id.myShareDetailsListView);
        assertEquals("Already Received", text(row(details, 0), R.id.shareStatus));
        assertEquals("Delivered", text(row(details, 1), R.id.shareStatus));
    }

    @Test
    public void aMemberPassingItOnEarnsMeItsRateAndSpendsTheBudget() throws Exception {
        String id = passToMyGroup();
        memberPassesItOn(id);

        assertEquals("1.50", prefs().getString("CURRENT_POINTS", ""));
        ListView mine = launch(MyShares.class).findViewById(R.id.todaysShareListView);
        assertEquals("Share completed", text(row(mine, 0), R.id.viewsLeftInPercentageForOnlyText));
        assertEquals("1.5Rs Earned", text(row(mine, 0), R.id.textToPostShareDetails));
    }

    /** I pass the share to my group from its row. */
    private String passToMyGroup() throws Exception {
        String id = groupHoldingAShare();
        showTodaysShares();
        read();
        clickShare();
        // Waiting for the dialog to close means the pass request has finished before this phone's
        // pushes are delivered.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        deliver(ME);
        return id;
    }

    private void showTodaysShares() throws Exception {
        list = launch(TodaysShare.class).findViewById(R.id.todaysShareListView);
        deliver(ME);
    }

    private void read() throws Exception {
        row(list, 0).findViewById(R.id.textToPostHideLayout).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        deliver(ME);
    }

    private void clickShare() {
        row(list, 0).findViewById(R.id.textToPostShareButton).performClick();
    }
}
