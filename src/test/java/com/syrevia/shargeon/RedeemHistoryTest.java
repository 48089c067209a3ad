/*
 * Checks the redeem history list: the first launch waits for the server's list, later launches
 * show the stored rows, and the push sent for each new redeem adds a row at the top. recharge
 * posts a redeem straight to the server in the form the recharge page sends, so the history can be
 * tested without that page. rows collects each row's name and amount text joined by a space, for
 * example "Recharge of 9000011111 70".
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.PushHost;

/** RedeemHistory, started directly, lists the server's redeems, then its own; push 800 adds a row. */
public class RedeemHistoryTest extends ServerTestCase {

    private static final String ME = "9876543210";

    /** A recharge as RechargePhone sends it; its push 800 waits in the outbox. */
    private void recharge(String number, String amount) throws Exception {
        PushHost.post("/sendRedeem", "mobileno", ME, "name", "Recharge of " + number,
                "data", "Redeem Request \nRecharge of :- " + number, "amount", amount);
    }

    @Test
    public void listsTheServersRedeemsThenItsOwnWithEachNewOne() throws Exception {
        String code = thisPhone(ME, "Asha");
        earn(ME, code, "9123400001", 60);
        recharge("9000011111", "70");
        ListView list = launch(RedeemHistory.class).findViewById(R.id.listView);
        // The first launch sets the adapter only once the server answers, so the test polls until
        // it exists.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Recharge of 9000011111 70"), rows(list, R.id.redeemNameText, R.id.redeemAmountText));
        assertBindsQuietly(list);

        earn(ME, code, "9123400002", 60);
        recharge("9000022222", "50");
        deliver(ME);
        List<String> both = List.of("Recharge of 9000022222 50", "Recharge of 9000011111 70");
        // The newest redeem is listed first.
        assertEquals(both, rows(list, R.id.redeemNameText, R.id.redeemAmountText));

        // With no network the second launch must still show both rows and raise no toast, so after
        // the first load the page does not need the server.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView again = launch(RedeemHistory.class).findViewById(R.id.listView);
        assertEquals(both, rows(again, R.id.redeemNameText, R.id.redeemAmountText));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRedeemMadeWhileThePageIsPausedIsListedWithTheNextOne() throws Exception {
        String code = thisPhone(ME, "Asha");
        setPrefs("REDEEM_PAGE_LOADED", "DONE");
        // The page starts with REDEEM_PAGE_LOADED already DONE and is paused at once.
        ActivityController<RedeemHistory> page = Robolectric.buildActivity(RedeemHistory.class).setup().pause();
        earn(ME, code, "9123400001", 60);
        recharge("9000011111", "70");
        // The push for this redeem arrives while the page is paused.
        deliver(ME);

        page.resume();
        earn(ME, code, "9123400002", 60);
        recharge("9000022222", "50");
        deliver(ME);
        // After resuming, the next push must bring both rows, newest first, so the redeem missed
        // while paused is not lost.
        assertEquals(List.of("Recharge of 9000022222 50", "Recharge of 9000011111 70"),
                rows(page.get().findViewById(R.id.listView), R.id.redeemNameText, R.id.redeemAmountText));
    }
}
