/*
 * Follows the link of a 705 share. Tapping the row reads the share, and after delivered pushes the
 * row shows the link, which opens WebViewForLink. The visit is credited only when the page
 * finishes loading, and Back is blocked until then. When the visit cannot be reported, a toast
 * says so and Back still closes the page.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The link of an image-with-link share, visited from its row, credits the visit. */
public class WebViewForLinkTest extends ServerTestCase {

    static final String ME = "9000000001";

    @Test
    public void theVisitIsCreditedWhenThePageHasLoadedAndOnlyThenBackClosesIt() throws Exception {
        thisPhone(ME, "Asha");
        String id = publish("705", "Visit", "1.00", "3.00", "5", "2");
        // A controller is kept so that TodaysShare can be paused and resumed around the web page.
        ActivityController<TodaysShare> shares = Robolectric.buildActivity(TodaysShare.class).setup();
        ListView list = shares.get().findViewById(R.id.todaysShareListView);
        // Delivered after the list exists, so the share arrives on the live screen.
        deliver(ME);
        row(list, 0).findViewById(R.id.imageWithLinkToPostHideLayout).performClick();
        // Tapping the hidden layout sends the read behind a progress dialog; the test waits until
        // that dialog closes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // A second delivery passes on whatever the read queued, after which the row is expected to
        // show the link.
        deliver(ME);
        View row = row(list, 0);
        // The URL is built from the server's port 18086 and the share id.
        String url = "http://127.0.0.1:18086/link/" + id;
        waitFor(() -> text(row, R.id.imageWithLinkToPostLink).equals(url));
        row.findViewById(R.id.imageWithLinkToPostShareButton).performClick();
        // Sharing is refused until the link has been visited.
        assertEquals("Click on link and visit the website to share", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.imageWithLinkToPostLink).performClick();
        Intent visit = nextStarted(WebViewForLink.class);
        // Paused, as Android would pause it when the web page covers it.
        shares.pause();
        WebViewForLink page = launch(WebViewForLink.class, visit);
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertEquals("Wait while website gets loaded!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // Robolectric's WebView loads nothing, so onPageFinished is called by hand to mark the
        // page as loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The credit equals the share's 5 rupees per link visit.
        waitFor(() -> "5.00".equals(prefs().getString("CURRENT_POINTS", "")));
        page.onBackPressed();
        assertTrue(page.isFinishing());

        shares.resume();
        // After resume, the share button gets past the visit check and is refused for the empty
        // group instead.
        row(list, 0).findViewById(R.id.imageWithLinkToPostShareButton).performClick();
        assertEquals("You have no Pigeon's in your group, You Must have atleast one pigeon to share",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVisitThatCannotBeReportedIsToldAndBackStillClosesThePage() throws Exception {
        thisPhone(ME, "Asha");
        String id = publish("705", "Visit", "1.00", "3.00", "5", "2");
        String url = "http://127.0.0.1:18086/link/" + id;
        WebViewForLink page = launch(WebViewForLink.class,
                new Intent(app(), WebViewForLink.class).putExtra("url", url).putExtra("shareId", id));
        // Stopped after launch, so the page opens but the visit report fails.
        server.stop();

        WebView web = page.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        waitFor(() -> "Error At server Please TRY AGIAN!!!".equals(ShadowToast.getTextOfLatestToast()));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
