/*
 * A full-screen pause that reads the status extra once, waits two seconds on the main thread, then
 * opens the next screen and finishes itself, so Back never lands here again.
 */
package com.syrevia.shargeon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Shown once the number and profile are through. After a short wait it goes on by the "status"
 * extra: 1 (a new user) to Congratulation, 110 and 111 (a known user, its group restored) to
 * TodaysShare, where Splash sends that user from then on.
 */
public class WaitPage extends AppCompatActivity {

    int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate and setContentView, so the window is laid out
        // without the status bar from the first frame.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_page);
        getSupportActionBar().hide();

        // When the extra is absent the default 1 is used; that value, and any value other than 110
        // or 111 (for example 0 or 2), takes the Congratulation branch.
        status = getIntent().getIntExtra("status", 1);

        // The Handler is created on the UI thread, so run() executes there after the 2000 ms
        // delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i;
                if (status == 110 || status == 111) {
                    i = new Intent(getApplicationContext(), TodaysShare.class);
                } else {
                    i = new Intent(getApplicationContext(), Congratulation.class);
                }
                startActivity(i);
                // Finishing drops this page from the back stack, so Back from the next screen does
                // not return to the wait.
                finish();
            }
        }, 2000);
    }
}
