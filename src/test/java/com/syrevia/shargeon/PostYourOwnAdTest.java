/*
 * Checks the first page of ad creation: the next button validates the name, then the city, then
 * the ad type, and starts nothing until all three are set. Once they are, it starts the final page
 * with the name and a type code, and that page shows only the text input and the post button for
 * the text-only choice.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The ad's name, city and type are checked, then the final page shows the type's field. */
public class PostYourOwnAdTest extends AppTestCase {

    @Test
    public void theAdNeedsANameACityAndATypeThenShowsTheFieldForTheType() throws Exception {
        PostYourOwnAd screen = launch(PostYourOwnAd.class);
        EditText name = screen.findViewById(R.id.enterYourName);
        EditText city = screen.findViewById(R.id.enterCity);
        View next = screen.findViewById(R.id.nextButton);

        // Each click stops at the first empty input, so filling fields one at a time brings up the
        // errors in the order name, city, type.
        next.performClick();
        assertEquals("Please Enter your Name!!!", name.getError().toString());
        name.setText("Asha");
        next.performClick();
        assertEquals("Please Enter Your City!!!", city.getError().toString());
        city.setText("Pune");
        next.performClick();
        assertEquals("Please Select Your Ad Type!!!", ShadowToast.getTextOfLatestToast());
        // The type check reports through a toast rather than a field error, and no activity may be
        // started while it fails.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        screen.findViewById(R.id.radioOnlyText).performClick();
        next.performClick();
        Intent finalPage = nextStarted(PostYourOwnAdFinalPage.class);
        assertEquals("Asha", finalPage.getStringExtra("name"));
        // Choosing radioOnlyText is expected to put type 701 in the intent.
        assertEquals("701", finalPage.getStringExtra("type"));
        // The captured intent is used to launch the final page, so the page reads exactly the
        // extras the first page sent.
        PostYourOwnAdFinalPage page = launch(PostYourOwnAdFinalPage.class, finalPage);
        assertEquals(View.VISIBLE, page.findViewById(R.id.enterTheTextYouWantToPostEditText).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.enterTheLinkYouWantToPostEditText).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.selectTheImageYouWantToPostImageView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.postButton).getVisibility());
    }
}
