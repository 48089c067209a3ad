/*
 * Shows a congratulation screen in the Arial font from the app's assets, with the action bar
 * hidden, and leads only forward. Tapping the continue layout opens InvitesPage and finishes this
 * activity, while Back just finishes it without starting anything.
 */
package com.syrevia.shargeon;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Congratulation extends AppCompatActivity {
    Typeface arial_font;
    TextView congratulationText_TextView,
            congratulate_text_one_TextView,
            congratulate_text_two_TextView,
            continueText;
    RelativeLayout continueButtonLay_RelativeLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulation);
        congratulationText_TextView=(TextView)findViewById(R.id.congratulationText);
        congratulate_text_one_TextView=(TextView)findViewById(R.id.congratulate_text_one);
        congratulate_text_two_TextView=(TextView)findViewById(R.id.congratulate_text_two);
        continueText=(TextView)findViewById(R.id.continueText);

        continueButtonLay_RelativeLayout=(RelativeLayout)findViewById(R.id.continueButtonLay);
        getSupportActionBar().hide();

        // The font is loaded from the assets once per creation and then applied to all four text
        // views below.
        arial_font = Typeface.createFromAsset(getAssets(),
                "fonts/arial.ttf");

        congratulationText_TextView.setTypeface(arial_font);
        congratulate_text_one_TextView.setTypeface(arial_font);
        congratulate_text_two_TextView.setTypeface(arial_font);
        continueText.setTypeface(arial_font);
        continueButtonLay_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),InvitesPage.class);
                startActivity(i);
                // finish() after starting InvitesPage takes this screen off the back stack, so
                // Back from InvitesPage does not come back here.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and opens no other page.
        finish();
    }
}
