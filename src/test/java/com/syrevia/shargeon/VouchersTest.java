/*
 * Drives Vouchers for an Amazon voucher: the wallet balance earned through earn, the amount and
 * quantity steppers, the how-to-use and terms toggles, and the refusals. A successful request
 * spends 250 from the wallet. After deliver, the voucher is in DatabaseHandler and shown by
 * VoucherHistory.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrevia.shargeon.util.GetRedeem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import database.DatabaseHandler;

/** A voucher request through Vouchers, its steppers and toggles, and its refusals. */
public class VouchersTest extends ServerTestCase {

    private static final String ME = "9876543210";

    private Vouchers amazon() {
        // Opens Vouchers with the extras it reads: a title and an image value of 1.
        return launch(Vouchers.class, new Intent(app(), Vouchers.class)
                .putExtra("title", "Amazon Gift Voucher").putExtra("image", 1));
    }

    @Test
    public void requestPaysFromTheWalletAndBringsTheVoucher() throws Exception {
        earn(ME, thisPhone(ME, "Asha"), "9123400001", 60);
        Vouchers page = amazon();
        View view = page.getWindow().getDecorView();
        // earn at 60 per link gives 5 × 60 = 300.
        assertEquals("\u20B9300.00", text(view, R.id.walletBalance));

        // Quantity 2 at the lowest amount of 250 costs 500, which is more than 300, so the request
        // is refused.
        page.findViewById(R.id.plusButtonForSelectQuantity).performClick();
        page.findViewById(R.id.getVoucherNowButton).performClick();
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());

        // Back to quantity 1: 250 is no more than 300, so the request goes through.
        page.findViewById(R.id.minusButtonForSelectQuantity).performClick();
        page.findViewById(R.id.getVoucherNowButton).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        deliver(ME);
        // 300 − 250 leaves 50 once the pushes are delivered.
        assertEquals("\u20B950.00", text(view, R.id.walletBalance));
        assertTrue(text(view, R.id.voucherDescriptionText).contains("(5 left)"));
        // The delivered pushes are stored locally: one redeem row with its name and amount, and
        // one voucher.
        GetRedeem redeem = new DatabaseHandler(app()).getAllRedeem().get(0);
        assertEquals("Voucher Name:- Amazon Gift Voucher", redeem.getRedeemName());
        assertEquals("250", redeem.getRedeemAmount());
        assertEquals(1, new DatabaseHandler(app()).getAllVouchers().size());

        VoucherHistory history = launch(VoucherHistory.class);
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Voucher Name:- Amazon Gift Voucher", text(row, R.id.voucherNameText));
        assertEquals("250\u20B9", text(row, R.id.voucherAmountText));
    }

    @Test
    public void steppersStopAtTheirEndsAndTogglesOpenAndClose() {
        Vouchers page = amazon();
        View view = page.getWindow().getDecorView();
        // Three presses of each plus button are expected to reach 1000 and 3. The three minus
        // presses below return to 250 and 1, the lowest values.
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.plusButtonForSelectAmount).performClick();
            page.findViewById(R.id.plusButtonForSelectQuantity).performClick();
        }
        assertEquals("1000", text(view, R.id.selectAmountDisplayText));
        assertEquals("3", text(view, R.id.selectQuantityDisplayText));
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.minusButtonForSelectAmount).performClick();
            page.findViewById(R.id.minusButtonForSelectQuantity).performClick();
        }
        assertEquals("250", text(view, R.id.selectAmountDisplayText));
        assertEquals("1", text(view, R.id.selectQuantityDisplayText));

        // Each pair is a header and the scroll it opens: one click shows the scroll, a second
        // click hides it again.
        for (int[] toggle : new int[][] {{R.id.howToUseLayout, R.id.howToUseScroll},
                {R.id.termsAndConditionsLayout, R.id.termsAndConditionsScroll}}) {
            page.findViewById(toggle[0]).performClick();
            assertEquals(View.VISIBLE, page.findViewById(toggle[1]).getVisibility());
            page.findViewById(toggle[0]).performClick();
            assertEquals(View.GONE, page.findViewById(toggle[1]).getVisibility());
        }
    }

    @Test
    public void tooFewSharesAreRefusedBeforeTheBalance() throws Exception {
        // Registered without earn, so no shares have been passed on. The share-count refusal is
        // expected before any balance check.
        thisPhone(ME, "Asha");
        deliver(ME);
        Vouchers page = amazon();
        page.findViewById(R.id.getVoucherNowButton).performClick();
        assertEquals("Make atleast 5 shares to redeem", ShadowToast.getTextOfLatestToast());
        // No progress dialog means no request was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
