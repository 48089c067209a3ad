/*
 * Covers reading a share from today's list on this phone. Tapping a row's hidden layout asks the
 * server to open the share; on success the row shows its content, and the phone that passed the
 * share on gets a credit push. Two tests cover failures that come before any credit: a stopped
 * server and a missing network. todaysSharesWith builds the shared state for the last three tests,
 * which is a share published to everyone and already shown in the list.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.PushHost;

/** A share is read from its row; the server's 714 uncovers it and credits who passed it. */
public class ReadShareTest extends ServerTestCase {

    /**
     * ME is this phone, and OWNER is the phone whose group it joins and from which it receives the
     * share.
     */
    static final String ME = "9000000001";
    static final String OWNER = "9000000002";

    @Test
    public void aTextShareOpensOnATapAndCreditsTheOwnerWhoPassedIt() throws Exception {
        String ownerCode = otherPhone(OWNER, "Ravi");
        String id = publish("701", "Hello", "0.50", "1.00", "2", "4");
        thisPhone(ME, "Asha");
        join(ME, ownerCode);
        readAndPass(OWNER, id);
        PushHost.post("/outbox", "mobileno", OWNER);
        TodaysShare screen = launch(TodaysShare.class);
        deliver(ME);
        ListView list = screen.findViewById(R.id.todaysShareListView);
        // Before the read, the row's text view is empty and the message stays hidden.
        assertEquals("", text(row(list, 0), R.id.textToPostTextView));

        row(list, 0).findViewById(R.id.textToPostHideLayout).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        deliver(ME);

        View row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.textToPostHideLayout).getVisibility());
        assertEquals("Hello", text(row, R.id.textToPostTextView));
        // The last push in the owner's outbox is the credit for this read: type 711, with this
        // phone's number and the 0.50 that was published as the per-read amount.
        JSONArray pushes = new JSONArray(PushHost.post("/outbox", "mobileno", OWNER));
        JSONObject credit = pushes.getJSONObject(pushes.length() - 1);
        assertEquals("711", credit.getString("type"));
        assertEquals(ME, credit.getString("msg"));
        assertEquals("0.50", credit.getString("count"));
        assertEquals("0.50", credit.getString("perread"));
    }

    @Test
    public void aReadThatReachesNoServerIsReported() throws Exception {
        ListView list = todaysSharesWith("701", "Hello");
        // Stopping the server makes the read request fail, and the toast text is matched exactly
        // as the app shows it.
        server.stop();

        row(list, 0).findViewById(R.id.textToPostHideLayout).performClick();
        // The toast appears only after the request ends, so the test polls for it.
        waitFor(() -> "Error At server Please TRY AGIAN!!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anImageShareIsReadOnceItsImageHasLoaded() throws Exception {
        ListView list = todaysSharesWith("704", "Picture");
        ImageView image = row(list, 0).findViewById(R.id.imageToPostTextView);
        // Showing the row does not load the image; only the tap loads it.
        assertNull(image.getDrawable());

        row(list, 0).findViewById(R.id.imageToPostHideLayout).performClick();
        // The wait covers both the bitmap being set and the dialog closing, because either one may
        // finish first.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        // the stand-in serves a plain green PNG
        assertEquals(0xFF2E7D32, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        deliver(ME);

        View row = row(list, 0);
        // The row's hide layout is polled until it is gone, after which the share button must be
        // enabled.
        waitFor(() -> row.findViewById(R.id.imageToPostHideLayout).getVisibility() == View.GONE);
        assertTrue(row.findViewById(R.id.imageToPostShareButton).isEnabled());
    }

    @Test
    public void anImageShareIsNotLoadedWithoutANetwork() throws Exception {
        ListView list = todaysSharesWith("704", "Picture");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity check fails before any dialog is shown or any
        // request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        row(list, 0).findViewById(R.id.imageToPostHideLayout).performClick();
        PushHost.idle();

        assertEquals("Not Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // deliver returns the number of pushes that reached this phone, and none means no read was
        // recorded.
        assertFalse(deliver(ME) > 0);
    }

    /** My phone's list of today's shares, once a share of this type, published to everyone, has reached it. */
    private ListView todaysSharesWith(String type, String msg) throws Exception {
        thisPhone(ME, "Asha");
        publish(type, msg, "0.25", "2.00", "0", "3");
        // The screen is launched before deliver, so the share arrives as a push to the open list.
        TodaysShare screen = launch(TodaysShare.class);
        deliver(ME);
        return screen.findViewById(R.id.todaysShareListView);
    }
}
