/*
 * Three tests cover More and HelpVideo. The first checks each item's click in turn against the
 * started-activity queue. The second checks that a registration pushed to my phone raises the
 * group badge live. The third reads the help page's text from its inflated layout and checks that
 * Back finishes it.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** More opens each of its items and raises its badges; Help shows its placeholder and closes. */
public class MoreTest extends ServerTestCase {

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        More more = launch(More.class);
        more.findViewById(R.id.helpLayout).performClick();
        // nextStarted consumes each intent, so the next check sees the following click's start.
        nextStarted(HelpVideo.class);
        more.findViewById(R.id.termsLayout).performClick();
        nextStarted(TermsAndConitions.class);
        more.findViewById(R.id.rateUsLayout).performClick();
        // Rate Us starts a VIEW intent on a market URI rather than an app activity, so its intent
        // is read directly instead of through nextStarted.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.syrevia.shargeon", store.getDataString());
        more.findViewById(R.id.myProfileLayout).performClick();
        nextStarted(YourProfile.class);
        more.findViewById(R.id.giftVoucherLayout).performClick();
        nextStarted(VoucherHistory.class);
        more.findViewById(R.id.myShareLayout).performClick();
        nextStarted(MyShares.class);
        // Checked only at the end, this assertion shows that at least one of the clicks finishes
        // More.
        assertTrue(more.isFinishing());
    }

    @Test
    public void newRegistrationRaisesTheGroupBadge() throws Exception {
        thisPhone("9000000001", "Asha");
        More more = launch(More.class);
        // The other phone registers after More is already open, so the badge has to update from
        // the delivered push.
        otherPhone("9000000002", "Bina");
        deliver("9000000001");
        assertEquals("1", ((TextView) more.findViewById(R.id.groupCountText)).getText().toString());
    }

    @Test
    public void helpShowsItsPlaceholderAndBackClosesIt() {
        HelpVideo help = launch(HelpVideo.class);
        // android.R.id.content holds the layout's root, and the root's second child is the text
        // under test.
        ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Help video", ((TextView) page.getChildAt(1)).getText().toString());
        // HelpVideo does not override Back, so the default behaviour finishes it.
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }
}
