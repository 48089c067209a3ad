/*
 * Shows a list of strings passed in by the caller and returns the tapped row's position, so the
 * caller can have the user pick an operator or a circle. The caller supplies "list" and "number"
 * extras. The result comes back with result code 2, carrying "number" and "index". Back is blocked
 * with a hint instead of closing. While the screen is in the foreground, a broadcast receiver
 * listens for "JUST_PAGE" broadcasts and bumps unread counters kept as decimal strings in shared
 * preferences. "CURRENT_PAGE" is set to "JUST_PAGE" while the screen is shown and cleared when it
 * pauses.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syrevia.shargeon.util.OperatorCircleAdapter;

import li.android.gcm.SharedPreferencesManager;

public class OperatorCircle extends AppCompatActivity {

    /**
     * Items shown in the list, read from the "list" extra; the index returned on a tap is a
     * position in this array.
     */
    String[] operatorCircleList;
    ListView listView;
    /**
     * Read from the "number" extra; echoed back unchanged in the result, and 1 selects the
     * operator hint on back press.
     */
    int number ;


    /**
     * Turns each incoming message type code into an increment of one or two counters; a code
     * matching none of the checks below changes no counter but still sets "CURRENT_PAGE".
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            String onlyTextShareCode = "701" ;
            String textWithLinkShareCode = "702";
            String onlyLinkShareCode = "703";
            String onlyImageShareCode = "704";
            String imageWithLinkShareCode = "705";
            String voucherReceivedCode = "900";
            String newRegisteredCode = "501";
            String pigeonAddedToGroupCode = "500";
            String freePigeonAgain = "505";
            String leftYourGroup = "401";

            // The broadcast must carry extras with a "type" string, since every check below calls
            // equals on it.
            String type = bundle.getString("type");
            String msg = bundle.getString("msg");

            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());

            editor.putString("CURRENT_PAGE", "JUST_PAGE");
            editor.commit();

            // Code 401 bumps both the registered-member and group-member counters at once.
            if(type.equals(leftYourGroup)){
                int newRegisteredMemberCountInt = 0;
                int newGroupMemberCountInt = 0;

                // A missing counter reads as the empty default and counts as 0; otherwise the
                // stored text must be a decimal integer, or parseInt throws NumberFormatException,
                // e.g. "4" is read as 4 and "5" is written back.
                if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                    newRegisteredMemberCountInt = 0;
                }
                else{
                    newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                }

                if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0) {
                    newGroupMemberCountInt = 0;
                }
                else{
                    newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
                }
                Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));

                SharedPreferences.Editor editorForCount =  SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                editorForCount.putString("NEW_GROUP_MEMBER", "" + (newGroupMemberCountInt + 1));
                editorForCount.commit();
            }


            // Code 505 bumps the registered-member counter unless the message names the user or
            // the group the user is in.
            if(type.equals(freePigeonAgain)){
                // A match on either stored value counts nothing, so the empty branch is what skips
                // the increment.
                if(prefs.getString("IN_THE_GROUP_OF","").equals(msg) || prefs.getString("USER_NAME", "").equals(msg)){

                }
                else{
                    int newRegisteredMemberCountInt = 0;

                    if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                        newRegisteredMemberCountInt = 0;
                    }
                    else{
                        newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                    }


                    Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));

                    SharedPreferences.Editor editorForCount =  SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editorForCount.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                    editorForCount.commit();
                }
            }


            // Code 501 adds one to the registered-member counter only.
            if(type.equals(newRegisteredCode)){


                int newRegisteredMemberCountInt = 0;

                if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                    newRegisteredMemberCountInt = 0;
                }
                else{
                    newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                }


                Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));

                SharedPreferences.Editor editorForCount =  SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                editorForCount.commit();
            }

            // Code 500 adds one to the group-member counter only.
            if(type.equals(pigeonAddedToGroupCode)){

                int newGroupMemberCountInt = 0;

                if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0) {
                    newGroupMemberCountInt = 0;
                }
                else{
                    newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
                }


                Log.d("IN MY _GROUP", "" + (newGroupMemberCountInt + 1));

                SharedPreferences.Editor editorForCount =  SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_GROUP_MEMBER", "" + (newGroupMemberCountInt + 1));
                editorForCount.commit();
            }

            // Code 900 adds one to the voucher counter.
            if(type.equals(voucherReceivedCode)){

                int newVouchersCountInt = 0;

                if (prefs.getString("NEW_VOUCHERS", "").length() == 0) {
                    newVouchersCountInt = 0;
                }
                else{
                    newVouchersCountInt = Integer.parseInt(prefs.getString("NEW_VOUCHERS", ""));
                }


                Log.d("IN MY _GROUP", "" + (newVouchersCountInt + 1));

                SharedPreferences.Editor editorForCount =  SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_VOUCHERS", "" + (newVouchersCountInt + 1));
                editorForCount.commit();
            }


            // The five share codes 701 to 705 all feed the single "NEW_SHARES" counter; these are
            // the same codes PostYourOwnAd assigns to ad types.
            if(type.equals(onlyTextShareCode) || type.equals(textWithLinkShareCode) || type.equals(onlyLinkShareCode) ||
                    type.equals(onlyImageShareCode) || type.equals(imageWithLinkShareCode)){

                int newSharesCountInt = 0;

                if (prefs.getString("NEW_SHARES", "").length() == 0) {
                    newSharesCountInt = 0;
                }
                else{
                    newSharesCountInt = Integer.parseInt(prefs.getString("NEW_SHARES", ""));
                }


                Log.d("IN MY _GROUP", "" + (newSharesCountInt + 1));

                SharedPreferences.Editor editorForCount =  SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_SHARES", "" + (newSharesCountInt + 1));
                editorForCount.commit();
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_circle);
        getSupportActionBar().hide();



        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "JUST_PAGE");
        editor.commit();

        Intent intent = getIntent();

        // The starting intent must carry extras; a missing "number" yields 0, which makes back
        // press show the circle hint.
        operatorCircleList = intent.getExtras().getStringArray("list");
        number = intent.getExtras().getInt("number");


        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(new OperatorCircleAdapter(getApplicationContext(), operatorCircleList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent resultIntent = new Intent();
                resultIntent.putExtra("number",number);
                resultIntent.putExtra("index", position);
                // Result code 2 with the caller's number and the tapped position, e.g. tapping the
                // third row returns index 2; finish closes the screen so the caller receives it.
                setResult(2,resultIntent);
                finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only senders holding the permission named by Manifest.permission.C2D_MESSAGE can reach
        // the receiver, and it listens only between onResume and onPause.
        registerReceiver(broadcastReceiver, new IntentFilter("JUST_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "JUST_PAGE");
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // catching it lets onPause still clear "CURRENT_PAGE".
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (IllegalArgumentException e){

        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // An empty value marks that this screen is no longer in the foreground.
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back never closes the screen; the only way out
        // is tapping a row, e.g. number 1 shows "Select Operator" and any other value shows
        // "Select Circle".
        if(number == 1) {
            Toast.makeText(getApplicationContext(), "Select Operator", Toast.LENGTH_SHORT).show();
        }

        else {
            Toast.makeText(getApplicationContext(), "Select Circle", Toast.LENGTH_SHORT).show();
        }
    }
}
