/*
 * Shows a menu screen whose bottom bar carries badge counters for new shares, vouchers and group
 * activity, all stored as numeric strings in shared preferences. While the screen is resumed, a
 * receiver for the MORE_PAGE broadcast picks a counter by the message's type code, adds one to it
 * and calls updateBottom to redraw the badges. CURRENT_PAGE is set to MORE_PAGE on create, on
 * resume and on every broadcast, and cleared on pause and on back. Menu rows open other
 * activities. The four bottom tabs also finish this one.
 */
package com.syrevia.shargeon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DatabaseHandler;

import li.android.gcm.SharedPreferencesManager;

public class More extends AppCompatActivity {
    RelativeLayout myProfileLayout,myShareLayout,giftVoucherLayout;
    RelativeLayout faqLayout,rateUsLayout,likeUsLayout;
    RelativeLayout termsLayout,helpLayout;

    RelativeLayout groupsRelativeLayout,moreRelativeLayout ;
    RelativeLayout sharesRelativeLayout,redeemRelativeLayout;

    /**
     * Badge views filled by updateBottom. moreCountText and vouchersCountText both show the same
     * voucher count.
     */
    TextView sharesCountText,moreCountText,vouchersCountText,groupCountText;


    /**
     * Registered only between onResume and onPause, with the C2D_MESSAGE permission, so it runs
     * only while this screen is resumed and only for senders holding that permission. Each branch
     * reads a counter, treats an empty or missing value as 0, writes back the count plus one as a
     * string, commits it and then redraws the badges.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {       // This part is called when the notification arrives

        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra selects which counters to raise. msg is compared only in the 505
            // branch.
            Bundle bund=intent.getExtras();
            String type = bund.getString("type");
            String msg =bund.getString("msg");

            SharedPreferences sharedPreferences=SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            // Marks MORE_PAGE as the current page again on every delivery, whatever the type.
            editor.putString("CURRENT_PAGE","MORE_PAGE");
            editor.commit();

            DatabaseHandler databaseHandler=new DatabaseHandler(getApplicationContext());
            // Type 401 raises both NEW_REGISTERED_MEMBER and NEW_GROUP_MEMBER, so the group badge,
            // which is their sum, grows by two. For example, stored "3" and "1" become "4" and
            // "2", and the badge shows 6.
            if(type.equals("401")){
                int count=0;
                // An empty string means the key was never set and counts as zero. Any other stored
                // text is parsed as an int.
                if(sharedPreferences.getString("NEW_REGISTERED_MEMBER","").length()==0)
                    count=0;
                else
                    count=Integer.parseInt(sharedPreferences.getString("NEW_REGISTERED_MEMBER",""));

                int newGroupCount=0;
                if(sharedPreferences.getString("NEW_GROUP_MEMBER","").length()==0)
                    newGroupCount=0;
                else
                    newGroupCount=Integer.parseInt(sharedPreferences.getString("NEW_GROUP_MEMBER",""));





                Log.d("IN MY _GROUP",""+(count+1));
                // Both puts go through one editor and one commit, so updateBottom reads the two
                // new values together.
                editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_REGISTERED_MEMBER",""+(count+1));

                editor.putString("NEW_GROUP_MEMBER",""+(newGroupCount+1));

                editor.commit();

                updateBottom();
            }

            // Type 505 adds one to NEW_REGISTERED_MEMBER only when msg matches neither the stored
            // IN_THE_GROUP_OF nor USER_NAME. If it matches either one, nothing is written and the
            // badges are not redrawn.
            if(type.equals("505")){
                if(!sharedPreferences.getString("IN_THE_GROUP_OF","").equals(msg)&&!sharedPreferences.getString("USER_NAME","").equals(msg))
                {
                    int count=0;
                    if(sharedPreferences.getString("NEW_REGISTERED_MEMBER","").length()==0)
                        count=0;
                    else
                        count=Integer.parseInt(sharedPreferences.getString("NEW_REGISTERED_MEMBER",""));

                    Log.d("IN MY _GROUP",""+(count+1));
                    editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editor.putString("NEW_REGISTERED_MEMBER",""+(count+1));
                    editor.commit();
                    updateBottom();
                }

            }
            // Type 501 adds one to NEW_REGISTERED_MEMBER with no further check.
            if(type.equals("501")){
                int count=0;
                if(sharedPreferences.getString("NEW_REGISTERED_MEMBER","").length()==0)
                    count=0;
                else
                    count=Integer.parseInt(sharedPreferences.getString("NEW_REGISTERED_MEMBER",""));

                Log.d("IN MY _GROUP",""+(count+1));
                editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_REGISTERED_MEMBER",""+(count+1));
                editor.commit();

                updateBottom();
            }
            // Type 500 adds one to NEW_GROUP_MEMBER only. The group badge still grows by one,
            // because it sums both member counters.
            if(type.equals("500")){

                int newGroupCount=0;
                if(sharedPreferences.getString("NEW_GROUP_MEMBER","").length()==0)
                    newGroupCount=0;
                else
                    newGroupCount=Integer.parseInt(sharedPreferences.getString("NEW_GROUP_MEMBER",""));

                Log.d("IN MY _GROUP",""+(newGroupCount+1));
                editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_GROUP_MEMBER",""+(newGroupCount+1));
                editor.commit();

                updateBottom();
            }

            // Type 900 adds one to NEW_VOUCHERS, which drives two badges at once.
            if(type.equals("900")){
                int newVouchers=0;
                if(sharedPreferences.getString("NEW_VOUCHERS","").length()==0)
                    newVouchers=0;
                else
                    newVouchers=Integer.parseInt(sharedPreferences.getString("NEW_VOUCHERS",""));



                Log.d("IN MY _GROUP",""+(newVouchers+1));
                editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_VOUCHERS",""+(newVouchers+1));
                editor.commit();
                updateBottom();

            }

            // Types 701 through 705 all add one to the single NEW_SHARES counter. The five codes
            // are not told apart.
            if(type.equals("701")||type.equals("702")||type.equals("703")||type.equals("704")||type.equals("705")){

                int newShares=0;
                if(sharedPreferences.getString("NEW_SHARES","").length()==0)
                    newShares=0;
                else
                    newShares=Integer.parseInt(sharedPreferences.getString("NEW_SHARES",""));



                Log.d("IN MY _GROUP",""+(newShares+1));
                editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_SHARES",""+(newShares+1));
                editor.commit();
                updateBottom();

            }


        }
    };


    /**
     * Reads each counter from preferences and shows its badge only when the count is nonzero,
     * otherwise hiding it with GONE. It must run after onCreate has bound the four TextViews,
     * since it touches them directly.
     */
    public  void updateBottom(){
        SharedPreferences sharedPreferences=SharedPreferencesManager.getSharedPreferences(getApplicationContext());


        int sharesCount=0;
        if(sharedPreferences.getString("NEW_SHARES","").length()==0)
            sharesCount=0;
        else
            sharesCount=Integer.parseInt(sharedPreferences.getString("NEW_SHARES",""));

        if(sharesCount==0)
            sharesCountText.setVisibility(View.GONE);
        else
        {
            sharesCountText.setVisibility(View.VISIBLE);
            // Shows the stored string itself, not the parsed int, so the text matches exactly what
            // the receiver wrote.
            sharesCountText.setText(sharedPreferences.getString("NEW_SHARES",""));
        }


        int vouchersCount=0;
        if(sharedPreferences.getString("NEW_VOUCHERS","").length()==0)
            vouchersCount=0;
        else
            vouchersCount=Integer.parseInt(sharedPreferences.getString("NEW_VOUCHERS",""));

        // The voucher count controls both moreCountText and vouchersCountText, which appear and
        // hide together.
        if(vouchersCount==0){
            moreCountText.setVisibility(View.GONE);
            vouchersCountText.setVisibility(View.GONE);
        }
        else
        {
            Log.d("IN MY_GROUP_UPDATE",""+(vouchersCount+1));
            moreCountText.setVisibility(View.VISIBLE);
            vouchersCountText.setVisibility(View.VISIBLE);
            moreCountText.setText(sharedPreferences.getString("NEW_VOUCHERS",""));
            vouchersCountText.setText(sharedPreferences.getString("NEW_VOUCHERS",""));
        }

        int groupCount=0;
        if(sharedPreferences.getString("NEW_GROUP_MEMBER","").length()==0)
            groupCount=0;
        else
            groupCount=Integer.parseInt(sharedPreferences.getString("NEW_GROUP_MEMBER",""));

        int newMemberCount=0;
        if(sharedPreferences.getString("NEW_REGISTERED_MEMBER","").length()==0)
            newMemberCount=0;
        else
            newMemberCount=Integer.parseInt(sharedPreferences.getString("NEW_REGISTERED_MEMBER",""));

        // The group badge is the sum of both member counters. For example, NEW_GROUP_MEMBER "2"
        // and NEW_REGISTERED_MEMBER "" give 2 + 0 = 2, so the badge shows "2".
        int totalGroup=groupCount+newMemberCount;

        if(totalGroup==0)
            groupCountText.setVisibility(View.GONE);
        else
        {
            Log.d("IN MY_GROUP_UPDATE",""+(totalGroup+1));
            groupCountText.setVisibility(View.VISIBLE);
            groupCountText.setText(""+(totalGroup));
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and setContentView, so the window is
        // laid out without the status bar from the start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        myProfileLayout=(RelativeLayout) findViewById(R.id.myProfileLayout);
        myShareLayout=(RelativeLayout) findViewById(R.id.myShareLayout);
        giftVoucherLayout=(RelativeLayout) findViewById(R.id.giftVoucherLayout);
        faqLayout=(RelativeLayout) findViewById(R.id.faqLayout);
        rateUsLayout=(RelativeLayout) findViewById(R.id.rateUsLayout);
        likeUsLayout=(RelativeLayout) findViewById(R.id.likeUsLayout);
        helpLayout=(RelativeLayout) findViewById(R.id.helpLayout);
        termsLayout=(RelativeLayout) findViewById(R.id.termsLayout);
        getSupportActionBar().hide();

        sharesRelativeLayout=(RelativeLayout) findViewById(R.id.sharesLayout);
        groupsRelativeLayout=(RelativeLayout) findViewById(R.id.groupLayout);
        redeemRelativeLayout=(RelativeLayout) findViewById(R.id.redeemLayout);
        moreRelativeLayout=(RelativeLayout) findViewById(R.id.moreLayout);

        sharesCountText=(TextView)findViewById(R.id.sharesCountText);
        moreCountText=(TextView)findViewById(R.id.moreCountText);
        vouchersCountText=(TextView)findViewById(R.id.voucherCountText);
        groupCountText=(TextView)findViewById(R.id.groupCountText);
        // Badges are drawn from stored counts right after the TextViews are bound, before any
        // broadcast can arrive.
        updateBottom();

        // Marks this screen as the current page. onResume repeats this, because onPause clears it.
        SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","MORE_PAGE");
        editor.commit();
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),HelpVideo.class);
                startActivity(i);
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),TermsAndConitions.class);
                startActivity(i);
            }
        });
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store listing through a market: URI. The flags launch it as a
                // separate task that is not kept in history.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.syrevia.shargeon"));
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(goToMarket);
            }
        });
        myShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),MyShares.class);
                startActivity(i);
                // Tab-style navigation finishes this screen so it does not stay behind the target.
                // The profile, voucher, help and terms rows leave it on the back stack instead.
                finish();
            }
        });

        myProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),YourProfile.class);
                startActivity(i);
            }
        });
        giftVoucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),VoucherHistory.class);
                startActivity(i);
            }
        });


        // The bottom tabs follow, each starting its screen and finishing this one.
        redeemRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redeemIntent=new Intent(getApplicationContext(),Redeem.class);
                startActivity(redeemIntent);
                finish();
            }
        });

        groupsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redeemIntent=new Intent(getApplicationContext(),MyGroup.class);
                startActivity(redeemIntent);
                finish();
            }
        });

        sharesRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redeemIntent=new Intent(getApplicationContext(),TodaysShare.class);
                startActivity(redeemIntent);
                finish();
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // Registering here and unregistering in onPause means broadcasts are handled only while
        // the screen is resumed. The permission argument accepts only senders holding C2D_MESSAGE.
        registerReceiver(broadcastReceiver, new IntentFilter("MORE_PAGE"), Manifest.permission.C2D_MESSAGE, null);

        SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","MORE_PAGE");
        editor.commit();
        // Redraws to pick up counter changes made while the receiver was not registered.
        updateBottom();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That happens here after onBackPressed has already unregistered it and finish leads to
        // onPause. The exception is ignored.
        try
        {
            unregisterReceiver(broadcastReceiver);
        }catch(IllegalArgumentException e)
        {
        }

        SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // An empty CURRENT_PAGE records that this screen is no longer in front.
        editor.putString("CURRENT_PAGE","");
        editor.commit();
    }
    @Override
    public void onBackPressed()
    {
        SharedPreferences sharedPreferences=SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        try
        {
            // Unregisters early, so the later onPause call reaches the ignored exception path.
            unregisterReceiver(broadcastReceiver);
        }catch(IllegalArgumentException e)
        {
        }

        SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","");
        editor.commit();

        // Back does not return to the previous activity. It sends the user to the launcher home
        // screen and then finishes this screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // This will call onPause()
        finish();
    }
}
