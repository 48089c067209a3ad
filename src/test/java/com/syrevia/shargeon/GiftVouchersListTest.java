/*
 * One test walks the three brand rows in order. The three arrays are parallel, so index i pairs a
 * row id with its expected title and drawable.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/** Each brand opens Vouchers with its title and picture. */
public class GiftVouchersListTest extends AppTestCase {

    @Test
    public void eachBrandOpensVouchersWithItsTitleAndPicture() throws Exception {
        GiftVouchersList list = launch(GiftVouchersList.class);
        int[] rows = {R.id.amazonLayout, R.id.flipkartLayout, R.id.dominosLayout};
        String[] titles = {"Amazon Gift Voucher", "Flipkart Gift Voucher", "Dominos Gift Voucher"};
        int[] pictures = {R.drawable.amazon_voucher, R.drawable.flipkart_voucher, R.drawable.dominos_voucher};
        for (int i = 0; i < rows.length; i++) {
            // nextStarted consumes each intent, so every click is checked against its own start.
            list.findViewById(rows[i]).performClick();
            // The recorded intent is launched as a real Vouchers activity, because Robolectric
            // only records starts and does not create the activity.
            Vouchers page = launch(Vouchers.class, nextStarted(Vouchers.class));
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.createPigeonText)).getText().toString());
            ImageView picture = page.findViewById(R.id.voucherIcon);
            // getCreatedFromResId reports which drawable resource the ImageView was given.
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }
}
