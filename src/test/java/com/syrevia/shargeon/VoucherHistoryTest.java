/*
 * Checks VoucherHistory opened from the notification raised by the 900 push and from More. The
 * first open asks the server for the list; later opens show what the app already holds, even
 * offline. earn at 60 a link credits 300 each round, enough for one 250 voucher. A failed first
 * load leaves VOUCHER_PAGE_LOADED empty, so the next open asks again.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.PushHost;

/** VoucherHistory from the 900 notification and from More: the server's list once, then its own. */
public class VoucherHistoryTest extends ServerTestCase {

    private static final String ME = "9876543210";

    /** A voucher request as Vouchers sends it; its pushes 800 and 900 wait in the outbox. */
    private void voucher(String title) throws Exception {
        // Posted directly instead of through Vouchers. The name and data carry the "Voucher Name:-
        // " prefix that the list shows.
        PushHost.post("/sendRedeem", "mobileno", ME, "name", "Voucher Name:- " + title,
                "data", "Voucher Request:\nVoucher Name:- " + title, "amount", "250");
    }

    @Test
    public void opensFromTheNotificationAndFromMore() throws Exception {
        String code = thisPhone(ME, "Asha");
        earn(ME, code, "9123400001", 60);
        voucher("Amazon Gift Voucher");
        deliver(ME);
        Intent open = null;
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Picks the notification with the text "Voucher Received"; its content intent shows where
        // a tap leads.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if ("Voucher Received".equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                open = shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        assertEquals(VoucherHistory.class.getName(), open.getComponent().getClassName());
        ListView list = launch(VoucherHistory.class, open).findViewById(R.id.listView);
        // The adapter is set only after the first load completes, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Voucher Name:- Amazon Gift Voucher 250\u20B9"), rows(list, R.id.voucherNameText, R.id.voucherAmountText));
        assertBindsQuietly(list);

        // A second round needs a new member number, because earn registers the member as a new
        // phone.
        earn(ME, code, "9123400002", 60);
        voucher("Dominos Gift Voucher");
        deliver(ME);
        List<String> both = List.of("Voucher Name:- Dominos Gift Voucher 250\u20B9",
                "Voucher Name:- Amazon Gift Voucher 250\u20B9");
        // The list that is already open is expected to update on delivery, newest first, without
        // being reopened.
        assertEquals(both, rows(list, R.id.voucherNameText, R.id.voucherAmountText));

        // With no active network, the open from More must still show both vouchers and raise no
        // toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(More.class).findViewById(R.id.giftVoucherLayout).performClick();
        ListView again = launch(VoucherHistory.class, nextStarted(VoucherHistory.class)).findViewById(R.id.listView);
        assertEquals(both, rows(again, R.id.voucherNameText, R.id.voucherAmountText));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFirstLoadThatReachesNoServerIsAskedForAgainNextTime() throws Exception {
        thisPhone(ME, "Asha");
        // Stopped before launch so that the first load fails; the test then waits for the progress
        // dialog to close.
        server.stop();
        launch(VoucherHistory.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", prefs().getString("VOUCHER_PAGE_LOADED", ""));
    }
}
