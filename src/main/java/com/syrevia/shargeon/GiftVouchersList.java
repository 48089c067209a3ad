/*
 * Shows a page of gift voucher tiles above a bottom navigation bar whose badges show unread counts
 * of shares, vouchers and group events. The counts live in shared preferences as decimal strings,
 * where an empty string means zero. The broadcast receiver raises them as push broadcasts arrive,
 * and updateBottom reads them back into the three badge views. onResume registers the receiver and
 * sets CURRENT_PAGE, and onPause unregisters it and clears that key, so counting here only happens
 * while the page is in the foreground. Tile and tab clicks start other activities, and the tabs,
 * the logo and back navigation also finish this one.
 */
package com.syrevia.shargeon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import li.android.gcm.SharedPreferencesManager;

/**
 * View references are kept as fields so that updateBottom, called from the receiver and the
 * lifecycle methods, can reach the badge views bound in onCreate.
 */
public class GiftVouchersList extends AppCompatActivity {

    /**
     * Only sharesCountText, moreCountText and groupCountText are badges updated at runtime; the
     * other labels just get the font set in onCreate.
     */
    TextView minBalAmazonText,minBalFlipkartText,minBalDominosText,amazonText,flipkartText,dominosText,moreVouchersComingSoon,sharesCountText,moreCountText,groupCountText;
    Typeface arial_font;
    RelativeLayout amazonLayout,flipkartLayout,dominosLayout,moreRelativeLayout,sharesRelativeLayout,groupsRelativeLayout,redeemRelativeLayout;
    ImageView sharegeonLogoBack;

    // Counts incoming push notifications by type and refreshes the bottom bar badges
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Matches the type extra against fixed code strings; each matching branch reads one or two
        // counters, adds one, commits them and redraws the badges. The branches are separate ifs,
        // but the codes are all distinct, so at most one branch runs per broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            String type = "",msg = "";
            String onlyTextShareCode = "701";
            String textWithLinkShareCode = "702";
            String onlyLinkShareCode = "703";
            String onlyImageShareCode  = "704";
            String imageWithLinkShareCode = "705";
            String voucherReceivedCode = "900";
            String newRegisteredCode = "501";
            String pigeonAddedToGroupCode = "500";
            String freePigeonAgain = "505";
            String leftYourGroup = "401";
            type = b.getString("type");
            msg = b.getString("msg");
            SharedPreferences sharedPreferences = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            // Writes CURRENT_PAGE again on every delivery, with the same value that onResume
            // writes.
            editor.putString("CURRENT_PAGE","VOUCHER_LIST_PAGE");
            editor.commit();

            // leftYourGroup raises both member counters, so the group badge, which shows their
            // sum, grows by two. Example: NEW_REGISTERED_MEMBER "2" and NEW_GROUP_MEMBER "" become
            // "3" and "1", and the badge then shows 4.
            if(type.equals(leftYourGroup)){
                int newRegisteredMemberCountInt,newGroupMemberCountInt;
                // A missing or empty value counts as zero; any other value goes through parseInt,
                // so a non-numeric stored string would throw NumberFormatException here and in
                // every similar read below.
                if(sharedPreferences.getString("NEW_REGISTERED_MEMBER","").length()==0 ) {
                    newRegisteredMemberCountInt = 0;
                }else{
                    newRegisteredMemberCountInt = Integer.parseInt(sharedPreferences.getString("NEW_REGISTERED_MEMBER",""));
                }
                if(sharedPreferences.getString("NEW_GROUP_MEMBER","").length()==0 ) {
                    newGroupMemberCountInt = 0;
                }else{
                    newGroupMemberCountInt = Integer.parseInt(sharedPreferences.getString("NEW_GROUP_MEMBER",""));
                }
                Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                // commit stores the new counts before updateBottom rereads the same keys, so the
                // badges show the incremented values.
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER",""+(newRegisteredMemberCountInt+1));
                editorForCount.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                editorForCount.commit();
                updateBottom();
            }

            if(type.equals(freePigeonAgain)) {
                // freePigeonAgain is counted only when msg differs from both the stored
                // IN_THE_GROUP_OF and USER_NAME values; a broadcast carrying either of those
                // leaves the counter unchanged.
                if(!sharedPreferences.getString("IN_THE_GROUP_OF","").equals(msg) && !sharedPreferences.getString("USER_NAME","").equals(msg)) {
                    int newRegisteredMemberCountInt;
                    if (sharedPreferences.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                        newRegisteredMemberCountInt = 0;
                    } else {
                        newRegisteredMemberCountInt = Integer.parseInt(sharedPreferences.getString("NEW_REGISTERED_MEMBER", ""));
                    }
                    Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));
                    SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editorForCount.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                    editorForCount.commit();
                    updateBottom();
                }
            }

            // newRegisteredCode raises only NEW_REGISTERED_MEMBER, which the group badge adds to
            // NEW_GROUP_MEMBER.
            if(type.equals(newRegisteredCode)) {
                int newRegisteredMemberCountInt;
                if(sharedPreferences.getString("NEW_REGISTERED_MEMBER","").length()==0 ) {
                    newRegisteredMemberCountInt = 0;
                }else{
                    newRegisteredMemberCountInt = Integer.parseInt(sharedPreferences.getString("NEW_REGISTERED_MEMBER",""));
                }
                Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER",""+(newRegisteredMemberCountInt+1));
                editorForCount.commit();
                updateBottom();
            }

            // pigeonAddedToGroupCode raises only NEW_GROUP_MEMBER; the group badge still shows the
            // sum of both member counters.
            if(type.equals(pigeonAddedToGroupCode)) {
                int newGroupMemberCountInt;
                if(sharedPreferences.getString("NEW_GROUP_MEMBER","").length()==0 ) {
                    newGroupMemberCountInt = 0;
                }else{
                    newGroupMemberCountInt = Integer.parseInt(sharedPreferences.getString("NEW_GROUP_MEMBER",""));
                }
                Log.d("IN MY _GROUP",""+(newGroupMemberCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                editorForCount.commit();
                updateBottom();
            }

            // voucherReceivedCode raises NEW_VOUCHERS, which updateBottom shows on the
            // moreCountText badge of the bottom bar, not on any voucher tile.
            if(type.equals(voucherReceivedCode)) {
                int newVouchersCountInt;
                if(sharedPreferences.getString("NEW_VOUCHERS","").length()==0 ) {
                    newVouchersCountInt = 0;
                }else{
                    newVouchersCountInt = Integer.parseInt(sharedPreferences.getString("NEW_VOUCHERS",""));
                }
                Log.d("IN MY _GROUP",""+(newVouchersCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_VOUCHERS",""+(newVouchersCountInt+1));
                editorForCount.commit();
                updateBottom();
            }

            // All five share codes feed the single NEW_SHARES counter, and the kind of share is
            // not kept. Example: a text share and then an image share, starting from an empty
            // value, leave "2".
            if(type.equals(onlyTextShareCode) || type.equals(textWithLinkShareCode) || type.equals(onlyLinkShareCode) || type.equals(onlyImageShareCode) || type.equals(imageWithLinkShareCode)) {
                int newSharesCountInt;
                if(sharedPreferences.getString("NEW_SHARES","").length()==0 ) {
                    newSharesCountInt = 0;
                }else{
                    newSharesCountInt = Integer.parseInt(sharedPreferences.getString("NEW_SHARES",""));
                }
                Log.d("IN MY _GROUP",""+(newSharesCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_SHARES",""+(newSharesCountInt+1));
                editorForCount.commit();
                updateBottom();
            }
        }
    };

    /**
     * Redraws the three badges from the stored counts, hiding a badge whose count is zero and
     * showing it otherwise. It needs the count views already bound, which is why onCreate calls it
     * only after their findViewById lines.
     */
    public void updateBottom(){
        int newSharesCountInt,newVouchersCountInt,newGroupMemberCountInt,newRegisteredMemberCountInt;
        SharedPreferences sharedPreferences = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        if(sharedPreferences.getString("NEW_SHARES","").length()==0 ) {
            newSharesCountInt = 0;
        }else{
            newSharesCountInt = Integer.parseInt(sharedPreferences.getString("NEW_SHARES",""));
        }
        if(newSharesCountInt==0){
            sharesCountText.setVisibility(View.GONE);
        }else{
            sharesCountText.setVisibility(View.VISIBLE);
            // The badge shows the stored string itself rather than the parsed int, so it shows
            // exactly what the receiver committed.
            sharesCountText.setText(sharedPreferences.getString("NEW_SHARES",""));
        }
        if(sharedPreferences.getString("NEW_VOUCHERS","").length()==0) {
            newVouchersCountInt = 0;
        }else{
            newVouchersCountInt = Integer.parseInt(sharedPreferences.getString("NEW_VOUCHERS",""));
        }
        if(newVouchersCountInt==0){
            moreCountText.setVisibility(View.GONE);
        }else{
            Log.d("IN MY_GROUP_UPDATE",""+(newVouchersCountInt+1));
            moreCountText.setVisibility(View.VISIBLE);
            moreCountText.setText(sharedPreferences.getString("NEW_VOUCHERS",""));
        }
        if(sharedPreferences.getString("NEW_GROUP_MEMBER","").length()==0) {
            newGroupMemberCountInt = 0;
        }else{
            newGroupMemberCountInt = Integer.parseInt(sharedPreferences.getString("NEW_GROUP_MEMBER",""));
        }
        if(sharedPreferences.getString("NEW_REGISTERED_MEMBER","").length()==0) {
            newRegisteredMemberCountInt = 0;
        }else{
            newRegisteredMemberCountInt = Integer.parseInt(sharedPreferences.getString("NEW_REGISTERED_MEMBER",""));
        }
        // The group badge combines two counters and hides only when both are zero. Example:
        // NEW_REGISTERED_MEMBER "3" and NEW_GROUP_MEMBER "1" show 4.
        if((newRegisteredMemberCountInt+newGroupMemberCountInt)==0){
            groupCountText.setVisibility(View.GONE);
        }else{
            Log.d("IN MY_GROUP_UPDATE",""+((newRegisteredMemberCountInt+newGroupMemberCountInt)+1));
            groupCountText.setVisibility(View.VISIBLE);
            groupCountText.setText(""+(newRegisteredMemberCountInt+newGroupMemberCountInt));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flag and the hidden action bar leave the whole screen to this
        // layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers_list);
        getSupportActionBar().hide();
        amazonLayout = (RelativeLayout) findViewById(R.id.amazonLayout);
        flipkartLayout = (RelativeLayout) findViewById(R.id.flipkartLayout);
        dominosLayout = (RelativeLayout) findViewById(R.id.dominosLayout);
        sharesRelativeLayout = (RelativeLayout) findViewById(R.id.sharesLayout);
        groupsRelativeLayout = (RelativeLayout) findViewById(R.id.groupLayout);
        redeemRelativeLayout = (RelativeLayout) findViewById(R.id.redeemLayout);
        moreRelativeLayout = (RelativeLayout) findViewById(R.id.moreLayout);
        sharegeonLogoBack = (ImageView) findViewById(R.id.sharegeonLogo);
        sharesCountText = (TextView) findViewById(R.id.sharesCountText);
        moreCountText = (TextView) findViewById(R.id.moreCountText);
        groupCountText = (TextView) findViewById(R.id.groupCountText);
        // Runs before onResume registers the receiver, so the badges show the stored counts as
        // soon as the page appears.
        updateBottom();
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "VOUCHER_LIST_PAGE");
        editor.commit();
        amazonText = (TextView) findViewById(R.id.amazonText);
        minBalAmazonText = (TextView) findViewById(R.id.minBalAmazonText);
        flipkartText = (TextView) findViewById(R.id.flipkartText);
        minBalFlipkartText = (TextView) findViewById(R.id.minBalFlipkartText);
        dominosText = (TextView) findViewById(R.id.dominosText);
        minBalDominosText = (TextView) findViewById(R.id.minBalDominosText);
        moreVouchersComingSoon = (TextView) findViewById(R.id.moreVouchersComingSoon);

        // One typeface loaded from assets is shared by all seven labels; six get the bold style
        // and the coming-soon label keeps the regular style.
        arial_font = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        amazonText.setTypeface(arial_font, Typeface.BOLD);
        minBalAmazonText.setTypeface(arial_font, Typeface.BOLD);
        flipkartText.setTypeface(arial_font, Typeface.BOLD);
        minBalFlipkartText.setTypeface(arial_font, Typeface.BOLD);
        dominosText.setTypeface(arial_font, Typeface.BOLD);
        minBalDominosText.setTypeface(arial_font, Typeface.BOLD);
        moreVouchersComingSoon.setTypeface(arial_font);

        // Each voucher tile opens Vouchers with a title and an image value of 1, 2 or 3. Tiles do
        // not finish this activity, so going back from Vouchers returns here.
        amazonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myGroupIntent = new Intent(getApplicationContext(), Vouchers.class);
                myGroupIntent.putExtra("title","Amazon Gift Voucher");
                myGroupIntent.putExtra("image",1);
                startActivity(myGroupIntent);
            }
        });
        flipkartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myGroupIntent = new Intent(getApplicationContext(), Vouchers.class);
                myGroupIntent.putExtra("title","Flipkart Gift Voucher");
                myGroupIntent.putExtra("image",2);
                startActivity(myGroupIntent);
            }
        });
        dominosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myGroupIntent = new Intent(getApplicationContext(), Vouchers.class);
                myGroupIntent.putExtra("title","Dominos Gift Voucher");
                myGroupIntent.putExtra("image",3);
                startActivity(myGroupIntent);
            }
        });
        // The logo works as a back control: it opens Redeem and finishes this page, the same route
        // onBackPressed takes.
        sharegeonLogoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myGroupIntent = new Intent(getApplicationContext(), Redeem.class);
                startActivity(myGroupIntent);
                finish();
            }
        });
        // Each bottom bar tab opens its page and finishes this one, so these pages do not pile up
        // on the back stack.
        moreRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent redeemIntent = new Intent(getApplicationContext(), More.class);
                startActivity(redeemIntent);
                finish();
            }
        });
        sharesRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent redeemIntent = new Intent(getApplicationContext(), TodaysShare.class);
                startActivity(redeemIntent);
                finish();
            }
        });
        groupsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent redeemIntent = new Intent(getApplicationContext(), MyGroup.class);
                startActivity(redeemIntent);
                finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registering with the C2D_MESSAGE permission means only senders that hold it reach the
        // receiver. The action string matches the CURRENT_PAGE value written below.
        registerReceiver(broadcastReceiver, new IntentFilter("VOUCHER_LIST_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","VOUCHER_LIST_PAGE");
        editor.commit();
        // Redraws the badges to pick up counts that changed while the receiver was unregistered.
        updateBottom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That happens when onBackPressed has already unregistered it and finish then
        // leads here, so the exception is ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {

        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // An empty CURRENT_PAGE marks that this page is no longer in the foreground.
        editor.putString("CURRENT_PAGE","");
        editor.commit();
    }

    @Override
    public void onBackPressed(){
        // Unregisters before leaving, so the onPause that follows finish() hits the ignored
        // exception above.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {

        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","");
        editor.commit();
        // Back always goes to Redeem rather than to whatever is below on the stack, and this page
        // is finished.
        Intent myGroupIntent = new Intent(getApplicationContext(), Redeem.class);
        startActivity(myGroupIntent);
        finish();
    }
}
