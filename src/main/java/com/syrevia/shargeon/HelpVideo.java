/*
 * Inflates the help layout and hides the action bar; with no Back override, Back takes the
 * activity's default path and finishes it.
 */
package com.syrevia.shargeon;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Help, opened from More. The project holds no help video: a placeholder stands where it would
 * play. Back closes the screen.
 */
public class HelpVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_video);
        // getSupportActionBar() returns null when the theme supplies no action bar, so this call
        // relies on a theme that has one.
        getSupportActionBar().hide();
    }
}
