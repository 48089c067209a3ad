/*
 * Checks the TodaysShare list as pushes arrive. Shares published on the backend reach the screen
 * only after deliver, and each type gets its own row layout with the share left in percent and the
 * rates: 701 is text, 704 is an image, 705 is an image with a link. Also covers a share completed
 * before it is read, rows reused between shares, and pushes delivered while the screen is paused.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Today's shares as they are pushed, with their rates, and the bottom bar's badges. */
public class TodaysShareTest extends ServerTestCase {

    static final String ME = "9000000001";

    @Test
    public void pushedSharesAreListedNewestFirstWithTheirRates() throws Exception {
        thisPhone(ME, "Asha");
        TodaysShare screen = launch(TodaysShare.class);
        // The empty-state view shows before any share arrives.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noSharesForToday).getVisibility());

        publish("701", "Hello", "0.50", "1.00", "2", "4");
        publish("704", "Picture", "0.25", "2.00", "0", "1");
        publish("705", "Visit", "1.00", "3.00", "5", "2");
        // Ravi registers after the shares are published, and publish targets only the users
        // registered at that moment, so the three shares go to this phone alone.
        otherPhone("9000000002", "Ravi");
        deliver(ME);

        ListView list = screen.findViewById(R.id.todaysShareListView);
        assertEquals(View.GONE, screen.findViewById(R.id.noSharesForToday).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Newest first: the last published share (705) is at position 0 and the first (701) at
        // position 2.
        View link = row(list, 0);
        View image = row(list, 1);
        View text = row(list, 2);
        assertEquals("Share Left 100%", text(link, R.id.viewsLeftInPercentageForImageWithLink));
        // The 705 row adds its fifth publish argument as rupees per link visit (count "5" gives
        // "5₹ on link visit"). The 704 and 701 rows show only the two rates.
        assertEquals("1.00\u20b9 Per Read\n3.00\u20b9 Per Share\n5\u20b9 on link visit",
                text(link, R.id.imageWithLinkToPostShareDetails));
        assertEquals("Share Left 100%", text(image, R.id.viewsLeftInPercentageForOnlyImage));
        assertEquals("0.25\u20b9 Per Read\n2.00\u20b9 Per Share", text(image, R.id.imageToPostShareDetails));
        assertEquals("Share Left 100%", text(text, R.id.viewsLeftInPercentageForOnlyText));
        assertEquals("0.50\u20b9 Per Read\n1.00\u20b9 Per Share", text(text, R.id.textToPostShareDetails));
        assertEquals(View.VISIBLE, text.findViewById(R.id.textToPostHideLayout).getVisibility());
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.groupCountText));
    }

    @Test
    public void aTextShareCompletedBeforeItIsReadSaysSoAndKeepsItsRates() throws Exception {
        thisPhone(ME, "Asha");
        otherPhone("9000000002", "Ravi");
        // With budget "1", Ravi's single read and pass is expected to leave this share at 0%
        // before Asha reads it.
        String id = publish("701", "Hello", "0.50", "1.00", "2", "1");
        readAndPass("9000000002", id);
        // A second text share puts the completed one at position 1, so both rows use the text
        // layout that the reuse checks need.
        publish("701", "Again", "0.50", "1.00", "2", "4");
        TodaysShare screen = launch(TodaysShare.class);
        // Launched before delivery, so both shares arrive on a live screen.
        deliver(ME);

        ListView list = screen.findViewById(R.id.todaysShareListView);
        View row = row(list, 1);
        assertEquals("Share Left 0%", text(row, R.id.viewsLeftInPercentageForOnlyText));
        assertEquals("Oops, You are late, share has been already completed.", text(row, R.id.textToPostShareTitle));
        assertEquals("0.50\u20b9 Per Read\n1.00\u20b9 Per Share", text(row, R.id.textToPostShareDetails));
        assertBindsQuietly(list);

        // A row reused from one share for the other shows and does only the new share's part.
        ListAdapter shares = list.getAdapter();
        // A row first bound to the completed share and then reused for the open share must show
        // the open share's title.
        assertEquals("Tap to read the share", text(shares.getView(0, shares.getView(1, null, list), list), R.id.textToPostShareTitle));
        // The reverse reuse: a row of the open share rebound to the completed one must open no
        // dialog when tapped.
        shares.getView(1, shares.getView(0, null, list), list).findViewById(R.id.textToPostHideLayout).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sharesThatArriveWhileItIsPausedAreListedWhenItResumes() throws Exception {
        thisPhone(ME, "Asha");
        // setup runs the activity through create, start and resume. It is paused before the shares
        // are published and delivered, so they arrive while it is paused.
        ActivityController<TodaysShare> controller = Robolectric.buildActivity(TodaysShare.class).setup();
        controller.pause();
        publish("701", "Hello", "0.50", "1.00", "2", "4");
        publish("701", "Again", "0.50", "1.00", "2", "4");
        deliver(ME);

        // The list must show both shares once the activity resumes.
        controller.resume();
        ListView list = controller.get().findViewById(R.id.todaysShareListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
    }
}
