/*
 * Shows the user's current points and share values from preferences and keeps them up to date
 * while the screen is resumed. A receiver for the MY_PROFILE_PAGE broadcast stores the msg, link
 * and total extras as CURRENT_POINTS, CURRENT_SHARE and MINIMUM_SHARE, then displays the first
 * two. CURRENT_PAGE is set to MY_PROFILE_PAGE on create and resume and cleared on pause.
 */
package com.syrevia.shargeon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import li.android.gcm.SharedPreferencesManager;

public class MyProfile extends AppCompatActivity {
    TextView totalPointsTextView,totalSharesTextView;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {       // This part is called when the notification arrives

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bund=intent.getExtras();
            String msg =bund.getString("msg");
            String link =bund.getString("link");
            String total =bund.getString("total");

            // The extras are committed before being read back, so the views show exactly what was
            // stored. MINIMUM_SHARE is saved but not displayed on this screen.
            SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            editor.putString("CURRENT_POINTS",msg);
            editor.putString("CURRENT_SHARE",link);
            editor.putString("MINIMUM_SHARE",total);
            editor.commit();


            Log.d("points and shares","Points "+msg+"\n link "+link);

            SharedPreferences sharedPreferences=SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            totalPointsTextView.setText(sharedPreferences.getString("CURRENT_POINTS",""));
            totalSharesTextView.setText(sharedPreferences.getString("CURRENT_SHARE",""));

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        totalPointsTextView=(TextView) findViewById(R.id.yourTotalPointsText);
        totalSharesTextView=(TextView) findViewById(R.id.yourTotalShareText);

        // Shows the last stored values at once. They are empty until a broadcast has been
        // received.
        SharedPreferences sharedPreferences=SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        totalPointsTextView.setText(sharedPreferences.getString("CURRENT_POINTS",""));
        totalSharesTextView.setText(sharedPreferences.getString("CURRENT_SHARE",""));


        SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","MY_PROFILE_PAGE");
        editor.commit();
    }
    @Override
    public void onResume(){
        super.onResume();
        // The receiver is live only between onResume and onPause, and only senders holding
        // C2D_MESSAGE can reach it.
        registerReceiver(broadcastReceiver, new IntentFilter("MY_PROFILE_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","MY_PROFILE_PAGE");
        editor.commit();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The IllegalArgumentException thrown when the receiver is not registered is ignored.
        try
        {
            unregisterReceiver(broadcastReceiver);
        }catch(IllegalArgumentException e)
        {

        }
        SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","");
        editor.commit();
    }

}
