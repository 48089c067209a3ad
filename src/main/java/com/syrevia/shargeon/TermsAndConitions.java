/*
 * Shows a full-screen page whose only control is the logo, which closes it, and while the page is
 * in the foreground it counts incoming push broadcasts in shared-preference counters. onCreate
 * builds the receiver, onResume registers it for the "JUST_PAGE" action and sets CURRENT_PAGE to
 * "JUST_PAGE", and onPause or the back key unregisters it and clears CURRENT_PAGE. Each broadcast
 * carries a "type" code and a "msg". The type selects which stored counter is read, incremented
 * and written back as a decimal string.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import database.DatabaseHandler;

import li.android.gcm.SharedPreferencesManager;

public class TermsAndConitions extends AppCompatActivity {

    ImageView sharegeonLogo;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conitions);
        getSupportActionBar().hide();

        sharegeonLogo = (ImageView)findViewById(R.id.sharegeonLogo);
        // The receiver is only created here and handles nothing until onResume registers it. It is
        // built once per activity instance, so the same object can be unregistered later.
        broadcastReceiver  = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle pushNotification = intent.getExtras();

                // The type codes are compared as strings because "type" is read from the extras as
                // a String. The values are all distinct, so at most one of the branches below runs
                // for a given broadcast.
                String onlyTextShareCode = "701";
                String textWithLinkShareCode = "702";
                String onlyLinkShareCode = "703";
                String onlyImageShareCode = "704";
                String imageWithLinkShareCode = "705";
                String voucherReceivedCode = "900";
                String newRegisteredCode = "501";
                String pigeonAddedToGroupCode = "500";
                String freePigeonAgain = "505";
                String leftYourGroup = "401";

                String type = pushNotification.getString("type");
                String msg = pushNotification.getString("msg");

                SharedPreferences sp = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                // Writing CURRENT_PAGE on every broadcast keeps the flag at "JUST_PAGE" while this
                // page is receiving, the same value onResume sets.
                editor.putString("CURRENT_PAGE", "JUST_PAGE");
                editor.commit();

                DatabaseHandler db = new DatabaseHandler(getApplicationContext());

                // Type "401" increments two counters at once, NEW_REGISTERED_MEMBER and
                // NEW_GROUP_MEMBER. An absent or empty stored value counts as 0, so with nothing
                // stored for the first counter and "3" stored for the group counter, the results
                // are "1" and "4".
                if(type.equals(leftYourGroup)){
                    int newRegisteredMemberCountInt = 0;
                    if(sp.getString("NEW_REGISTERED_MEMBER","").length() == 0){
                        newRegisteredMemberCountInt = 0;
                    }else{
                        newRegisteredMemberCountInt = Integer.parseInt(sp.getString("NEW_REGISTERED_MEMBER",""));
                    }
                    int newGroupMemberCountInt = 0;
                    if(sp.getString("NEW_GROUP_MEMBER","").length() == 0){
                        newGroupMemberCountInt = 0;
                    }else{
                        newGroupMemberCountInt = Integer.parseInt(sp.getString("NEW_GROUP_MEMBER",""));
                    }
                    Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                    // Both counters go into one editor and one commit, so they are written
                    // together.
                    SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editor1.putString("NEW_REGISTERED_MEMBER", ""+(newRegisteredMemberCountInt+1));
                    editor1.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                    editor1.commit();
                }

                // Type "505" counts only when msg names neither the group this user is in
                // (IN_THE_GROUP_OF) nor the user itself (USER_NAME). A message about either of
                // those leaves NEW_REGISTERED_MEMBER unchanged.
                if(type.equals(freePigeonAgain)){
                    if(!sp.getString("IN_THE_GROUP_OF","").equals(msg)) {
                        if (!sp.getString("USER_NAME", "").equals(msg)) {
                            int newRegisteredMemberCountInt = 0;
                            if(sp.getString("NEW_REGISTERED_MEMBER","").length() == 0){
                                newRegisteredMemberCountInt = 0;
                            }else{
                                newRegisteredMemberCountInt = Integer.parseInt(sp.getString("NEW_REGISTERED_MEMBER",""));
                            }
                            Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                            SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                            editor1.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                            editor1.commit();
                        }
                    }
                }

                // Type "501" touches only NEW_REGISTERED_MEMBER. It uses the same steps as the
                // branches above: read an empty value as 0, add one, and store the result as a
                // string.
                if(type.equals(newRegisteredCode)){
                    int newRegisteredMemberCountInt = 0;
                    if(sp.getString("NEW_REGISTERED_MEMBER","").length() == 0){
                        newRegisteredMemberCountInt = 0;
                    }else{
                        newRegisteredMemberCountInt = Integer.parseInt(sp.getString("NEW_REGISTERED_MEMBER",""));
                    }
                    Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                    SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editor1.putString("NEW_REGISTERED_MEMBER", ""+(newRegisteredMemberCountInt+1));
                    editor1.commit();
                }

                // Type "500" touches only NEW_GROUP_MEMBER and leaves the registered-member
                // counter alone.
                if(type.equals(pigeonAddedToGroupCode)){
                    int newGroupMemberCountInt = 0;
                    if(sp.getString("NEW_GROUP_MEMBER","").length() == 0){
                        newGroupMemberCountInt = 0;
                    }else{
                        newGroupMemberCountInt = Integer.parseInt(sp.getString("NEW_GROUP_MEMBER",""));
                    }
                    Log.d("IN MY _GROUP",""+(newGroupMemberCountInt+1));
                    SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editor1.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                    editor1.commit();
                }

                // Type "900" counts received vouchers in NEW_VOUCHERS.
                if(type.equals(voucherReceivedCode)){
                    int newVouchersCountInt = 0;
                    if(sp.getString("NEW_VOUCHERS","").length() == 0){
                        newVouchersCountInt = 0;
                    }else{
                        newVouchersCountInt = Integer.parseInt(sp.getString("NEW_VOUCHERS",""));
                    }
                    Log.d("IN MY _GROUP",""+(newVouchersCountInt+1));
                    SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editor1.putString("NEW_VOUCHERS", ""+(newVouchersCountInt+1));
                    editor1.commit();
                }

                // All five share codes, "701" through "705", feed the single NEW_SHARES counter,
                // so text, link and image shares are not told apart here. A stored "4" becomes
                // "5".
                if(type.equals(onlyTextShareCode) || type.equals(textWithLinkShareCode) || type.equals(onlyLinkShareCode) || type.equals(onlyImageShareCode) || type.equals(imageWithLinkShareCode)){
                    int newSharesCountInt = 0;
                    if(sp.getString("NEW_SHARES","").length() == 0){
                        newSharesCountInt = 0;
                    }else{
                        newSharesCountInt = Integer.parseInt(sp.getString("NEW_SHARES",""));
                    }
                    Log.d("IN MY _GROUP",""+(newSharesCountInt+1));
                    SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editor1.putString("NEW_SHARES", ""+(newSharesCountInt+1));
                    editor1.commit();
                }
            }
        };

        // CURRENT_PAGE is set here as well as in onResume. onResume runs right after onCreate, so
        // both writes store the same value.
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "JUST_PAGE");
        editor.commit();

        // Tapping the logo closes the page, and finish leads to onPause, which unregisters the
        // receiver and clears CURRENT_PAGE.
        sharegeonLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        // Registering with the app's C2D_MESSAGE permission means only senders holding that
        // permission can deliver "JUST_PAGE" broadcasts to this receiver. Registering here and
        // unregistering in onPause limits the counting to the time the page is in the foreground.
        registerReceiver(broadcastReceiver, new IntentFilter("JUST_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "JUST_PAGE");
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That happens here after onBackPressed has already unregistered it, and ignoring the
        // exception lets the pause complete.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // An empty CURRENT_PAGE records that this page no longer holds the foreground.
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        SharedPreferences sp = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        try {
            // Unregistering and clearing CURRENT_PAGE before finish mirrors onPause. When finish
            // then triggers onPause, that method's second unregister call is absorbed by its
            // catch.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
        finish();
    }

}
