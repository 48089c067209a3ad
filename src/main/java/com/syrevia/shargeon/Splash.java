/*
 * Launch screen that registers with GCM when no registration ID is stored, then routes the user by
 * three saved preferences. USER_NAME, REFERRAL_CODE and INVITE_PAGE_LOADED pick the screen:
 * today's shares, profile update, invites or registration. Only a user with no saved name sees the
 * splash layout, for three seconds.
 */
package com.syrevia.shargeon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import li.android.gcm.GCMRegisterManager;
import li.android.gcm.SharedPreferencesManager;

public class Splash extends AppCompatActivity {

    static String regid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        regid = GCMRegisterManager.getRegistrationId(getApplicationContext());
        Log.d("GCM ID", "gcm " + regid);
        // A null or empty stored ID starts registration with the sender ID from resources; the
        // result is not awaited before routing.
        if (regid == null || regid.isEmpty()) {
            GCMRegisterManager.registerToGCM(getApplicationContext(), getResources().getString(R.string.gcm_sender_id));
        }
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        String user = prefs.getString("USER_NAME", "");
        String invitesLoaded = prefs.getString("INVITE_PAGE_LOADED","");
        String referralCode = prefs.getString("REFERRAL_CODE", "");

        Log.d("username_in preference", "user " + user);
        Log.d("invite Page Loaded",invitesLoaded);
        Log.d("Referral Code", referralCode);

        // All three preferences set sends the user straight to TodaysShare.
        if (user.length() != 0 && invitesLoaded.length() != 0 && referralCode.length() != 0) {
            Intent i = new Intent(getApplicationContext(), TodaysShare.class);
            startActivity(i);
            finish();

        }
        else if (user.length() != 0 && referralCode.length() == 0) {
            int status = 1;

            Intent i = new Intent(getApplicationContext(), UpdateProfile.class);
            i.putExtra("status", status);
            startActivity(i);
            finish();

        }

         else if (user.length() != 0 && invitesLoaded.length() == 0) {
            Intent i = new Intent(getApplicationContext(), InvitesPage.class);
            startActivity(i);
            finish();

        } else {

            setContentView(R.layout.activity_splash);
            getSupportActionBar().hide();
            Thread timerThread = new Thread() {
                public void run() {
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        Intent i = new Intent(getApplicationContext(), RegisterYourself.class);
                        startActivity(i);
                        finish();
                    }
                }
            };
            timerThread.start();
        }

    }


}
