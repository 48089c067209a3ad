/*
 * Checks the Redeem page against pushes to this phone: the wallet and the share and group counters
 * update in place as credits arrive, the three buttons start their pages, and a member leaving the
 * group takes away the points earned with that member.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import database.DatabaseHandler;
import host.PushHost;

/** The wallet and badges follow this phone's pushes; the buttons open vouchers, recharge and invite. */
public class RedeemTest extends ServerTestCase {

    private static final String ME = "9876543210", MEMBER = "9123400001";

    @Test
    public void walletFollowsCreditsAndButtonsOpenTheirPages() throws Exception {
        String code = thisPhone(ME, "Asha");
        deliver(ME);
        Redeem redeem = launch(Redeem.class);
        TextView wallet = redeem.findViewById(R.id.amountText);
        assertEquals("\u20B90.00", wallet.getText().toString());

        List<String> shares = earn(ME, code, MEMBER, 60);
        // earn with 60 gives a wallet of 300.00, five shares and a group count of 2.
        assertEquals("\u20B9300.00", wallet.getText().toString());
        assertEquals("5", ((TextView) redeem.findViewById(R.id.sharesCountText)).getText().toString());
        assertEquals("2", ((TextView) redeem.findViewById(R.id.groupCountText)).getText().toString());

        PushHost.post("/seenSuccessful", "shareid", shares.get(0), "mobileno", MEMBER, "shareresult", "2");
        deliver(ME);
        // A seen report adds 1.00 and a pass-on adds 2.00, taking the wallet from 300.00 to 301.00
        // to 303.00.
        assertEquals("\u20B9301.00", wallet.getText().toString());
        PushHost.post("/postShare", "shareid", shares.get(0), "mobileno", MEMBER, "shareresult", "3");
        deliver(ME);
        assertEquals("\u20B9303.00", wallet.getText().toString());

        redeem.findViewById(R.id.vouchersLayout).performClick();
        nextStarted(GiftVouchersList.class);
        redeem.findViewById(R.id.rechargeLayout).performClick();
        nextStarted(RechargePhone.class);
        redeem.findViewById(R.id.inviteButton).performClick();
        // The invite button starts CreateNewGroup with the int extra from set to 1.
        assertEquals(1, nextStarted(CreateNewGroup.class).getIntExtra("from", 0));
    }

    @Test
    public void aMemberWhoLeavesWhileTheOwnerIsOnRedeemLeavesTheGroup() throws Exception {
        thisPhone(ME, "Asha");
        otherPhone(MEMBER, "Mira");
        earnFiveRupees(ME, MEMBER);
        earnFiveRupees(ME);
        joinGroup(ME, MEMBER);
        deliver(ME);
        // Two earnFiveRupees calls give 10.00 points.
        assertEquals("10.00", prefs().getString("CURRENT_POINTS", ""));
        launch(Redeem.class);

        PushHost.post("/leaveGroup", "mobileno", MEMBER, "inthegroupof", ME);
        deliver(ME);
        assertEquals("", new DatabaseHandler(app()).getSingleMyGroupContact(MEMBER).getMobileNumber());
        // The member's my-group row is gone, so the lookup returns an empty number, and the 5.00
        // earned with that member is taken off.
        assertEquals("5.00", prefs().getString("CURRENT_POINTS", ""));
    }
}
