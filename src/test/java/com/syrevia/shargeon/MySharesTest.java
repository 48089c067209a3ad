/*
 * Drives the screen listing shares this phone has passed on, and the per-member details screen for
 * one share, checking what each row shows as server pushes arrive. Each test builds its share
 * through the base class helpers, then calls deliver(ME) after every server post so the pushes
 * queued for this phone reach the screen in front. Rows are read back with row and text from the
 * live ListView, so each assertion after a push checks that the list refreshed itself without a
 * relaunch.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import host.PushHost;

/** The shares I passed on, their earnings and completion, and each member's status. */
public class MySharesTest extends GroupShareTestCase {

    @Test
    public void mySharesShowWhatTheyEarnedUntilTheyComplete() throws Exception {
        String id = passedToMyGroup();
        MyShares screen = launch(MyShares.class);
        ListView list = screen.findViewById(R.id.todaysShareListView);
        assertEquals("Hello", text(row(list, 0), R.id.textToPostTextView));
        // Before any member acts, the row carries no earnings and reads as still running.
        assertEquals("Share still running", text(row(list, 0), R.id.viewsLeftInPercentageForOnlyText));
        assertBindsQuietly(list);

        memberPassesItOn(id);

        // Once the member passes it on, the row shows 1.5 earned and completed, and CURRENT_POINTS
        // holds the matching 1.50, so the list and the preference must agree.
        assertEquals("1.5Rs Earned", text(row(list, 0), R.id.textToPostShareDetails));
        assertEquals("Share completed", text(row(list, 0), R.id.viewsLeftInPercentageForOnlyText));
        assertEquals("1.50", prefs().getString("CURRENT_POINTS", ""));
        // The row's share button must start the details screen with this share's id under the
        // extra key shareId.
        row(list, 0).findViewById(R.id.textToPostShareButton).performClick();
        assertEquals(id, nextStarted(MyShareDetails.class).getStringExtra("shareId"));
    }

    @Test
    public void aSharePassedWhileItIsPausedIsListedWhenNewsOfItArrives() throws Exception {
        // setup() runs create, start and resume, so the empty-list placeholder is checked before
        // any share exists.
        ActivityController<MyShares> controller = Robolectric.buildActivity(MyShares.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.noSharesForToday).getVisibility());
        // The pass happens while the screen is paused, and the screen is resumed before the next
        // report about this share is delivered.
        controller.pause();
        String id = passedToMyGroup();
        controller.resume();
        PushHost.post("/seenSuccessful", "shareid", id, "mobileno", MEMBER, "shareresult", "2");
        deliver(ME);

        ListView list = controller.get().findViewById(R.id.todaysShareListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A seen report alone gives the row 0.5 earned, less than the 1.5 shown after a member
        // passes it on.
        assertEquals("0.5Rs Earned", text(row(list, 0), R.id.textToPostShareDetails));
    }

    @Test
    public void detailsMoveOnAsTheMembersPhonesReport() throws Exception {
        String id = passedToMyGroup();
        MyShareDetails screen = launch(MyShareDetails.class, new Intent(app(), MyShareDetails.class).putExtra("shareId", id));
        ListView list = screen.findViewById(R.id.myShareDetailsListView);
        // Row 0 is the phone that held the share before this one and reads as already received,
        // and row 1 is the member it was passed to.
        assertEquals(HOLDER, text(row(list, 0), R.id.myGroupContactNumber));
        assertEquals("Already Received", text(row(list, 0), R.id.shareStatus));
        assertEquals("Sent", text(row(list, 1), R.id.shareStatus));
        assertBindsQuietly(list);

        // Each report moves row 1 one step: result 1 gives Delivered, result 2 gives Seen, and
        // result 3 gives Shared.
        PushHost.post("/deliveredSuccessful", "shareid", id, "mobileno", MEMBER, "shareresult", "1");
        deliver(ME);
        assertEquals("Delivered", text(row(list, 1), R.id.shareStatus));
        PushHost.post("/seenSuccessful", "shareid", id, "mobileno", MEMBER, "shareresult", "2");
        deliver(ME);
        assertEquals("Seen", text(row(list, 1), R.id.shareStatus));
        // A new phone joins with the member's code before the member posts result 3.
        otherPhone("9000000004", "Neel");
        join("9000000004", memberCode);
        PushHost.post("/postShare", "shareid", id, "mobileno", MEMBER, "shareresult", "3");
        deliver(ME);
        assertEquals("Shared", text(row(list, 1), R.id.shareStatus));
    }

    @Test
    public void detailsOpenedBeforeThePassFillInWithTheFirstReports() throws Exception {
        // Here the details screen is open before this phone reads and passes the share, so its
        // list must fill in from the first delivery report.
        String id = groupHoldingAShare();
        deliver(ME);
        MyShareDetails screen = launch(MyShareDetails.class, new Intent(app(), MyShareDetails.class).putExtra("shareId", id));
        readAndPass(ME, id);
        PushHost.post("/deliveredSuccessful", "shareid", id, "mobileno", MEMBER, "shareresult", "1");
        deliver(ME);

        ListView list = screen.findViewById(R.id.myShareDetailsListView);
        assertEquals("Already Received", text(row(list, 0), R.id.shareStatus));
        assertEquals("Delivered", text(row(list, 1), R.id.shareStatus));
    }

    /** My phone reads the share and passes it on to its group (as its row would), then gets the server's pushes. */
    private String passedToMyGroup() throws Exception {
        // The first deliver brings the held share to this phone so it can be read, and the second
        // brings the pushes that the pass produces.
        String id = groupHoldingAShare();
        deliver(ME);
        readAndPass(ME, id);
        deliver(ME);
        return id;
    }
}
