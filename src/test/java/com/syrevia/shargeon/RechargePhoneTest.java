/*
 * Tests the recharge page: its wallet and total lines, the operator and circle picker whose choice
 * comes back as an activity result, the order of its input checks, and the redeem requests it
 * posts. pick replays by hand what the system does when one activity starts another for a result.
 * recharge fills both fields, taps the button and waits for the request to finish. The wallet is
 * read from the same page object throughout, so every balance change must reach the open page
 * through pushes.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.PushHost;

/** Phone recharges through RechargePhone and its operator / circle picker, and their checks. */
public class RechargePhoneTest extends ServerTestCase {

    private static final String ME = "9876543210";

    /** Opens the picker from the layout and taps its row; the page pauses meanwhile, as on a phone. */
    private void pick(ActivityController<RechargePhone> page, int layout, int row) {
        // The click must call startActivityForResult, and the captured intent both launches the
        // picker and matches the result back to the page.
        page.get().findViewById(layout).performClick();
        Intent request = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        // The page is paused while the picker is open, and it gets the result before it resumes,
        // which is the order Android uses.
        page.pause();
        ActivityController<OperatorCircle> picker = Robolectric.buildActivity(OperatorCircle.class, request).setup();
        ListView list = picker.get().findViewById(R.id.listView);
        // populateItems creates the row views so the item click has a row to act on.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        picker.pause();
        shadowOf(page.get()).receiveResult(request, shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
        page.resume();
    }

    private void recharge(RechargePhone page, String number, String amount) throws Exception {
        ((EditText) page.findViewById(R.id.enterPhoneNumberEditText)).setText(number);
        ((EditText) page.findViewById(R.id.enterAmountEditText)).setText(amount);
        page.findViewById(R.id.rechargeNowButton).performClick();
        // The request's dialog closes when the server answers, and only then are this phone's
        // pushes, including the balance change, delivered.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        deliver(ME);
    }

    private static String text(RechargePhone page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRechargeSendsItsOwnRequest() throws Exception {
        String code = thisPhone(ME, "Asha");
        earn(ME, code, "9123400001", 40);
        ActivityController<RechargePhone> controller = Robolectric.buildActivity(RechargePhone.class).setup();
        RechargePhone page = controller.get();
        // earn with 40 gives a wallet of 200.00.
        assertEquals("Wallet Balance : \u20B9 200.00", text(page, R.id.walletBalance));
        ((EditText) page.findViewById(R.id.enterAmountEditText)).setText("50");
        assertEquals(" Amt \u20B9 50", text(page, R.id.rechargeAmtText));
        // The total adds 20 to the amount, so 50 gives 70.0; with no amount it reads 20, as the
        // other test checks.
        assertEquals("Total \u20B9 70.0", text(page, R.id.totalAmtText));
        pick(controller, R.id.selectOperatorLayout, 0);
        // Row 0 of the operator list and row 13 of the circle list are the choices named in the
        // two assertions below.
        pick(controller, R.id.selectCircleLayout, 13);
        assertEquals("Airtel", text(page, R.id.selectOperatorText));
        assertEquals("Mumbai", text(page, R.id.selectCircleText));

        recharge(page, "9000011111", "50");
        // The wallet drops by the total rather than the amount: 200.00 - 70 = 130.00.
        assertEquals("Wallet Balance : \u20B9 130.00", text(page, R.id.walletBalance));
        earn(ME, code, "9123400002", 40);
        // Another earn of 40 adds 200, so 130.00 + 200 = 330.00; then 30 plus the 20 takes it down
        // to 280.00.
        assertEquals("Wallet Balance : \u20B9 330.00", text(page, R.id.walletBalance));
        recharge(page, "9000022222", "30");
        assertEquals("Wallet Balance : \u20B9 280.00", text(page, R.id.walletBalance));

        // The server holds one redeem per recharge, and the second must name only its own number,
        // so no request may carry the earlier number over.
        JSONArray redeems = new JSONArray(PushHost.post("/getRedeem", "mobileno", ME));
        assertEquals(2, redeems.length());
        String second = redeems.getJSONObject(1).getString("data");
        assertTrue(second.contains("9000022222"));
        assertFalse(second.contains("9000011111"));
    }

    @Test
    public void checksStopTheRechargeInTurn() throws Exception {
        String code = thisPhone(ME, "Asha");
        deliver(ME);
        ActivityController<RechargePhone> controller = Robolectric.buildActivity(RechargePhone.class).setup();
        RechargePhone page = controller.get();
        EditText phone = page.findViewById(R.id.enterPhoneNumberEditText);
        EditText amount = page.findViewById(R.id.enterAmountEditText);
        // Each tap stops at the first failing check, in this order: empty phone, invalid phone,
        // empty amount, zero amount, too few shares, balance, then operator and circle.
        page.findViewById(R.id.rechargeNowButton).performClick();
        assertEquals("Enter the Phone number", phone.getError().toString());
        // A five-digit number is rejected as invalid.
        phone.setText("98765");
        page.findViewById(R.id.rechargeNowButton).performClick();
        assertEquals("Enter the Valid number", phone.getError().toString());
        phone.setText("9000011111");
        page.findViewById(R.id.rechargeNowButton).performClick();
        assertEquals("Enter the amount", amount.getError().toString());
        assertEquals("Total \u20B9 20", text(page, R.id.totalAmtText));
        amount.setText("0");
        page.findViewById(R.id.rechargeNowButton).performClick();
        assertEquals("Enter the valid amount", amount.getError().toString());
        amount.setText("50");
        page.findViewById(R.id.rechargeNowButton).performClick();
        // With nothing earned yet, the share-count check blocks the recharge before the balance is
        // looked at.
        assertEquals("Make atleast 5 shares to redeem", ShadowToast.getTextOfLatestToast());

        earn(ME, code, "9123400001", 60);
        // After earning with 60, an amount of 300 is refused as insufficient while 50 gets past
        // the balance check.
        amount.setText("300");
        page.findViewById(R.id.rechargeNowButton).performClick();
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());
        amount.setText("50");
        page.findViewById(R.id.rechargeNowButton).performClick();
        assertEquals("Select the operator and circle", ShadowToast.getTextOfLatestToast());
        // None of the refused taps reached the server.
        assertEquals(0, new JSONArray(PushHost.post("/getRedeem", "mobileno", ME)).length());

        pick(controller, R.id.selectOperatorLayout, 0);
        pick(controller, R.id.selectCircleLayout, 13);
        // Every check passes now, so the error toast can only come from the failed request itself.
        server.stop();
        page.findViewById(R.id.rechargeNowButton).performClick();
        waitFor(() -> "Error At server Please TRY AGIAN!!!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
