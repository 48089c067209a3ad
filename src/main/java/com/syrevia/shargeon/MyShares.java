/*
 * Shows the locally stored shares whose status is 1 in a list, keeps the bottom-bar badge counts
 * in step with shared preferences, and reacts live to pushed broadcasts while the screen is in
 * front. onCreate wires the views and navigation, then getAllShares loads rows from
 * DatabaseHandler into parallel arrays, and displayAllShares hands those arrays to a
 * MySharesAdapter. While resumed, a receiver for the "MY_SHARES_PAGE" action raises badge
 * counters, rewrites share or contact rows, and calls updateAllShares to refresh the list in
 * place. The "CURRENT_PAGE" preference is set while this screen is active and blanked on pause or
 * back, and every badge change is drawn by updateBottom, which only reads preferences.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevia.shargeon.util.GetMobileNumber;
import com.syrevia.shargeon.util.GetShares;
import com.syrevia.shargeon.util.MySharesAdapter;

import database.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import li.android.gcm.SharedPreferencesManager;

public class MyShares extends AppCompatActivity {

    TextView noShareForTodayTextView;
    ListView todaysShareListView;
    MySharesAdapter mySharesAdapter;
    /**
     * Parallel arrays rebuilt on each load. Index i in every array describes the i-th entry of
     * shareList, and all of them have the same length, which the adapter relies on when it is
     * given them together.
     */
    String[] shareType,shareID,shareMsg,readPer,sharePer,shareLink,totalCount,remainingCount,earned;
    int[] readOrNot;
    /**
     * Holds only rows whose share status is 1. getAllShares and updateAllShares clear and refill
     * it, and its size decides whether the list or the empty message is shown.
     */
    ArrayList<GetShares> shareList = new ArrayList<GetShares>();
    RelativeLayout sharesRelativeLayout,groupsRelativeLayout,redeemRelativeLayout,moreRelativeLayout;
    ImageView sharegeonLogoBack;
    TextView sharesCountText,moreCountText,groupCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window flag is added before super.onCreate and setContentView, so the screen is laid
        // out full screen from the start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shares);

        noShareForTodayTextView = (TextView) findViewById(R.id.noSharesForToday);
        todaysShareListView = (ListView) findViewById(R.id.todaysShareListView);
        getSupportActionBar().hide();
        sharesRelativeLayout = (RelativeLayout) findViewById(R.id.sharesLayout);
        groupsRelativeLayout = (RelativeLayout) findViewById(R.id.groupLayout);
        redeemRelativeLayout = (RelativeLayout) findViewById(R.id.redeemLayout);
        moreRelativeLayout = (RelativeLayout) findViewById(R.id.moreLayout);
        sharegeonLogoBack = (ImageView) findViewById(R.id.sharegeonLogo);
        // The list and the empty message both start hidden; displayAllShares later shows exactly
        // one of them.
        todaysShareListView.setVisibility(View.GONE);
        noShareForTodayTextView.setVisibility(View.GONE);
        sharesCountText = (TextView) findViewById(R.id.sharesCountText);
        moreCountText = (TextView) findViewById(R.id.moreCountText);
        groupCountText = (TextView) findViewById(R.id.groupCountText);

        // Must run after the three badge TextViews above are found, since updateBottom writes to
        // them directly.
        updateBottom();

        // Each bottom-bar target finishes this activity after starting the next one, so tabs
        // replace each other instead of piling up on the back stack.
        redeemRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redeemIntent = new Intent(getApplicationContext(), Redeem.class);
                startActivity(redeemIntent);
                finish();
            }
        });

        groupsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redeemIntent = new Intent(getApplicationContext(), MyGroup.class);
                startActivity(redeemIntent);
                finish();
            }
        });
        sharesRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redeemIntent = new Intent(getApplicationContext(), TodaysShare.class);
                startActivity(redeemIntent);
                finish();
            }
        });

        // The logo acts as a back link to More, the same destination onBackPressed uses.
        sharegeonLogoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myGroupIntent = new Intent(getApplicationContext(), More.class);
                startActivity(myGroupIntent);
                finish();
            }
        });

        // Loads and shows the list once; later changes arrive through the receiver and
        // updateAllShares.
        getAllShares();

        // Marks this page as current in shared preferences. onResume repeats the write because
        // onPause blanks the value.
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","MY_SHARES_PAGE");
        editor.commit();
    }
    public void onResume() {

        super.onResume();

        // Only broadcasts with the "MY_SHARES_PAGE" action, from senders holding the app's
        // C2D_MESSAGE permission, reach the receiver. Passing a null handler makes onReceive run
        // on the main thread, so it can update the views directly.
        registerReceiver(broadcastReceiver, new IntentFilter("MY_SHARES_PAGE"), Manifest.permission.C2D_MESSAGE, null);

        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","MY_SHARES_PAGE");
        editor.commit();
        // Badges are refreshed on every return, since the counters may have changed in preferences
        // while another screen was in front.
        updateBottom();
    }
    protected void onPause() {
        super.onPause();
        // onBackPressed may already have unregistered the receiver before this pause.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is swallowed.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }

        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // A blank value means this page is no longer the one in front.
        editor.putString("CURRENT_PAGE","");
        editor.commit();
    }
    @Override
    public void onBackPressed() {
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        try {
            // The receiver is unregistered here as well as in onPause. The onPause call that
            // follows finish() is then absorbed by its catch.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {

        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","");
        editor.commit();
        // Back always goes to More instead of the previous activity, and this activity is
        // finished.
        Intent myGroupIntent = new Intent(getApplicationContext(), More.class);
        startActivity(myGroupIntent);
        finish();
    }

    /**
     * Reads the badge counters, which are stored as decimal integer strings, and shows each badge
     * only when its count is non-zero. A missing or empty value counts as 0. Any other value goes
     * through Integer.parseInt, so it must be a plain integer.
     */
    public void updateBottom(){
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());

        int newSharesCountInt;

        if (prefs.getString("NEW_SHARES","").length()==0){
            newSharesCountInt = 0;
        }
        else {
            newSharesCountInt = Integer.parseInt(prefs.getString("NEW_SHARES", ""));
        }
        if (newSharesCountInt == 0) {
            sharesCountText.setVisibility(View.GONE);
        } else {
            sharesCountText.setVisibility(View.VISIBLE);
            // The badge shows the stored string itself, not the parsed number.
            sharesCountText.setText(prefs.getString("NEW_SHARES", ""));
        }
        int newVouchersCountInt;

        if (prefs.getString("NEW_VOUCHERS","").length()==0){
            newVouchersCountInt = 0;
        }
        else {
            newVouchersCountInt = Integer.parseInt(prefs.getString("NEW_VOUCHERS", ""));
        }
        if (newVouchersCountInt == 0) {
            moreCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", "" + (newVouchersCountInt + 1));
            moreCountText.setVisibility(View.VISIBLE);
            moreCountText.setText(prefs.getString("NEW_VOUCHERS", ""));
        }

        int newGroupMemberCountInt;

        if (prefs.getString("NEW_GROUP_MEMBER","").length()==0){
            newGroupMemberCountInt = 0;
        }
        else {
            newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
        }
        int newRegisteredMemberCountInt;

        if (prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
            newRegisteredMemberCountInt = 0;
        }
        else{
            newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
        }
        // The group badge combines two counters. For example, NEW_GROUP_MEMBER "2" and
        // NEW_REGISTERED_MEMBER "3" show "5", and two empty counters hide the badge.
        int groupCount = newGroupMemberCountInt + newRegisteredMemberCountInt;
        if (groupCount == 0) {
            groupCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", "" + (groupCount + 1));
            groupCountText.setVisibility(View.VISIBLE);
            groupCountText.setText(groupCount + "");
        }
    }
    /**
     * Rebuilds shareList and the parallel arrays from the database, then builds a new adapter
     * through displayAllShares.
     */
    public void getAllShares(){
        // Clearing first keeps repeated calls from appending the same rows twice.
        shareList.clear();
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        List<GetShares> shares = db.getAllShares();
        for (GetShares cn : shares) {
            // Rows with any other status stay in the database but are left out of this screen.
            if (cn.getShareStatus() == 1) {
                String log = cn.getShare_id() + "  " + cn.getReadOrNot();

                shareList.add(cn);
                Log.d("Name: ", log);
            }
        }
        shareID = null;
        shareType = null;
        shareMsg = null;
        shareLink = null;
        totalCount = null;
        remainingCount = null;
        readOrNot = null;
        readPer = null;
        sharePer= null;
        earned = null;
        // Arrays are sized to the filtered list, not to the database result. Five stored rows with
        // three at status 1 give arrays of length 3, filled at indexes 0 to 2 below.
        shareID = new String [shareList.size()];
        shareType = new String[shareList.size()];
        shareMsg = new String[shareList.size()];
        shareLink = new String[shareList.size()];
        totalCount = new String[shareList.size()];
        remainingCount = new String[shareList.size()];
        readOrNot = new int [shareList.size()];
        readPer = new String [shareList.size()];
        sharePer = new String [shareList.size()];
        earned = new String [shareList.size()];

        // The index advances once per kept share, so after the loop it equals shareList.size() and
        // every slot is filled.
        int todaysShareIndex = 0;

        for (GetShares cn : shareList) {

            // The id given to the adapter comes from getShareIdFromServer, while the log above
            // prints getShare_id.
            shareID[todaysShareIndex] = cn.getShareIdFromServer();
            shareType[todaysShareIndex] = cn.getShareType();
            shareMsg[todaysShareIndex] = cn.getShareMessage();
            shareLink[todaysShareIndex] = cn.getShareLink();
            remainingCount[todaysShareIndex] = cn.getRemainingCount();
            totalCount[todaysShareIndex] = cn.getTotalCount();
            readOrNot[todaysShareIndex] = cn.getReadOrNot();
            readPer[todaysShareIndex] = cn.getPerRead();
            sharePer[todaysShareIndex] = cn.getPerShare();
            earned[todaysShareIndex] = cn.getEarned();

            Log.d("share id in getall", shareID[todaysShareIndex]);

            todaysShareIndex++;
        }

        displayAllShares();
    }
    /**
     * Chooses between the empty message and the list by shareList size. On the non-empty path it
     * creates a fresh adapter from the current arrays every time, replacing any earlier one.
     */
    public void displayAllShares(){
        if(shareList.size() == 0){
            todaysShareListView.setVisibility(View.GONE);
            noShareForTodayTextView.setVisibility(View.VISIBLE);
        }else{
            noShareForTodayTextView.setVisibility(View.GONE);
            todaysShareListView.setVisibility(View.VISIBLE);
            mySharesAdapter = new MySharesAdapter(MyShares.this,MyShares.this,shareType,shareID,shareMsg,shareLink,totalCount,remainingCount,readOrNot,readPer,sharePer,earned);
            todaysShareListView.setAdapter(mySharesAdapter);
        }
    }
    /**
     * Performs the same load as getAllShares but keeps an existing adapter and feeds it the new
     * arrays, so a visible list refreshes in place when the receiver changes data.
     */
    public void updateAllShares()
    {
        shareList.clear();
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        List<GetShares> shares = db.getAllShares();
        for (GetShares cn : shares) {
            if (cn.getShareStatus() == 1) {
                String log = cn.getShare_id() + "  " + cn.getReadOrNot();

                shareList.add(cn);
                Log.d("Name: ", log);
            }
        }
        shareID = null;
        shareType = null;
        shareMsg = null;
        shareLink = null;
        totalCount = null;
        remainingCount = null;
        readOrNot = null;
        readPer = null;
        sharePer= null;
        earned = null;

        shareID = new String [shareList.size()];
        shareType = new String[shareList.size()];
        shareMsg = new String[shareList.size()];
        shareLink = new String[shareList.size()];
        totalCount = new String[shareList.size()];
        remainingCount = new String[shareList.size()];
        readOrNot = new int [shareList.size()];
        readPer = new String [shareList.size()];
        sharePer = new String [shareList.size()];
        earned = new String [shareList.size()];

        int todaysShareIndex = 0;

        for (GetShares cn : shareList) {

            shareID[todaysShareIndex] = cn.getShareIdFromServer();
            shareType[todaysShareIndex] = cn.getShareType();
            shareMsg[todaysShareIndex] = cn.getShareMessage();
            shareLink[todaysShareIndex] = cn.getShareLink();
            remainingCount[todaysShareIndex] = cn.getRemainingCount();
            totalCount[todaysShareIndex] = cn.getTotalCount();
            readOrNot[todaysShareIndex] = cn.getReadOrNot();
            readPer[todaysShareIndex] = cn.getPerRead();
            sharePer[todaysShareIndex] = cn.getPerShare();
            earned[todaysShareIndex] = cn.getEarned();

            Log.d("share id in getall",shareID[todaysShareIndex]);

            todaysShareIndex++;
        }

        if(shareList.size() == 0){
            todaysShareListView.setVisibility(View.GONE);
            noShareForTodayTextView.setVisibility(View.VISIBLE);
        }else{
            noShareForTodayTextView.setVisibility(View.GONE);
            todaysShareListView.setVisibility(View.VISIBLE);
            // No adapter exists yet if the list was empty when the screen was created, so
            // displayAllShares must create and attach one. Otherwise the existing adapter is
            // handed the rebuilt arrays.
            if(mySharesAdapter == null){
                displayAllShares();
            }else{
                mySharesAdapter.updateMySharesAdapter(shareType,shareID,shareMsg,shareLink,totalCount,remainingCount,readOrNot,readPer,sharePer,earned);
            }
        }
    }
    /**
     * Created with the activity and registered only between onResume and onPause. It acts on the
     * "type" extra, compared against the local codes below.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            // Each branch below is a separate if, but the codes are distinct strings, so a single
            // message takes at most one branch.
            String onlyTextShareCode = "701";
            String textWithLinkShareCode = "702";
            String onlyLinkShareCode = "703";
            String onlyImageShareCode = "704";
            String imageWithLinkShareCode = "705";
            String reachedMinimumShareCode = "716";
            String memberReadSuccessfullyCode = "711";
            String memberSharedSuccessfullyCode = "712";
            String voucherReceivedCode = "900";
            String newRegisteredCode = "501";
            String pigeonAddedToGroupCode = "500";
            String freePigeonAgain ="505";
            String leftYourGroup = "401";

            // All payload fields arrive as string extras, and their meaning depends on type. For
            // example, in the member branches msg is used as the contact key and link is stored as
            // the earned value.
            String msg = extras.getString("msg");
            String type = extras.getString("type");
            String link = extras.getString("link");
            String shareId = extras.getString("shareid");
            String count = extras.getString("count");
            String totalCount = extras.getString("total");
            String perRead = extras.getString("perread");
            String perShare = extras.getString("pershare");

            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            // Rewritten on each delivery so the page stays marked as current.
            editor.putString("CURRENT_PAGE","MY_SHARES_PAGE");
            editor.commit();
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());

            // This branch raises both member counters by one, so the group badge grows by two.
            // From empty counters it stores "1" and "1", and updateBottom shows 2.
            if (type.equals(leftYourGroup)){
                int newRegisteredMemberCountInt;

                if (prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
                    newRegisteredMemberCountInt = 0;
                }
                else{
                    newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                }
                int newGroupMemberCountInt;

                if (prefs.getString("NEW_GROUP_MEMBER","").length()==0){
                    newGroupMemberCountInt = 0;
                }
                else{
                    newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
                }
                Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER",""+(newRegisteredMemberCountInt+1));
                editorForCount.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                editorForCount.commit();
                updateBottom();
            }
            // Counts the event only when msg matches neither the stored IN_THE_GROUP_OF value nor
            // the stored USER_NAME.
            if (type.equals(freePigeonAgain)){
                if(!(prefs.getString("IN_THE_GROUP_OF","").equals(msg) || prefs.getString("USER_NAME","").equals(msg))){
                    int newRegisteredMemberCountInt;

                    if (prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
                        newRegisteredMemberCountInt = 0;
                    }
                    else{
                        newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                    }
                    Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                    SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editorForCount.putString("NEW_REGISTERED_MEMBER",""+(newRegisteredMemberCountInt+1));
                    editorForCount.commit();
                    updateBottom();
                }
            }

            // Adds one to NEW_REGISTERED_MEMBER, so "4" becomes "5", then redraws the badges.
            if (type.equals(newRegisteredCode)){
                int newRegisteredMemberCountInt;

                if (prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
                    newRegisteredMemberCountInt = 0;
                }
                else{
                    newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                }
                Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER",""+(newRegisteredMemberCountInt+1));
                editorForCount.commit();
                updateBottom();
            }
            // Adds one to NEW_GROUP_MEMBER only; the group badge shows it summed with
            // NEW_REGISTERED_MEMBER.
            if (type.equals(pigeonAddedToGroupCode)){
                int newGroupMemberCountInt;

                if (prefs.getString("NEW_GROUP_MEMBER","").length()==0){
                    newGroupMemberCountInt = 0;
                }
                else{
                    newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
                }
                Log.d("IN MY _GROUP",""+(newGroupMemberCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                editorForCount.commit();
                updateBottom();
            }
            // Adds one to NEW_VOUCHERS, which updateBottom shows on the More badge.
            if (type.equals(voucherReceivedCode)){
                int newVouchersCountInt;

                if (prefs.getString("NEW_VOUCHERS","").length()==0){
                    newVouchersCountInt = 0;
                }
                else{
                    newVouchersCountInt = Integer.parseInt(prefs.getString("NEW_VOUCHERS", ""));
                }
                Log.d("IN MY _GROUP",""+(newVouchersCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_VOUCHERS",""+(newVouchersCountInt+1));
                editorForCount.commit();
                updateBottom();
            }
            // Any of the five share-kind codes adds one to NEW_SHARES; the list itself is not
            // reloaded here.
            if (type.equals(onlyTextShareCode) || type.equals(textWithLinkShareCode) || type.equals(onlyLinkShareCode) || type.equals(onlyImageShareCode) || type.equals(imageWithLinkShareCode)){

                int newSharesCountInt;

                if (prefs.getString("NEW_SHARES","").length()==0){
                    newSharesCountInt = 0;
                }
                else{
                    newSharesCountInt = Integer.parseInt(prefs.getString("NEW_SHARES", ""));
                }
                Log.d("IN MY _GROUP",""+(newSharesCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_SHARES",""+(newSharesCountInt+1));
                editorForCount.commit();
                updateBottom();
            }
            // Copies the stored share, looked up by the shareid extra, with its remaining count
            // set to "0" and every other field kept. It then reloads so the list shows the change.
            if(type.equals(reachedMinimumShareCode)){
                GetShares sharesToUpdate = db.getSingleShares(shareId);
                db.updateShares(new GetShares(shareId,sharesToUpdate.getShareType(),sharesToUpdate.getShareMessage(),sharesToUpdate.getShareLink(),
                        sharesToUpdate.getTotalCount(),"0",sharesToUpdate.getReadOrNot(),sharesToUpdate.getShareStatus(),sharesToUpdate.getPerRead(),sharesToUpdate.getPerShare(),sharesToUpdate.getEarned()));
                Log.d("Updated Data of " + reachedMinimumShareCode,shareId + "\n type: "+type+"\nmsg: "+msg+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount" + count );
                updateAllShares();

            }
            // Marks this contact's entry for the share with status 2, stores the new count on the
            // contact, and rewrites the share with the link extra in its last (earned) position.
            // It saves perread and pershare as CURRENT_POINTS and CURRENT_SHARE before reloading
            // the list.
            if(type.equals(memberReadSuccessfullyCode)){
                db.updateMyShares(new GetShares(shareId,db.getSingleMyGroupContact(msg).getContactName(),msg,2));
                Log.d("Updated Data of " + memberReadSuccessfullyCode,shareId + "\n type: "+type+"\nmsg: "+msg+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount" + count );

                GetMobileNumber myGroupContactUpdate = db.getSingleMyGroupContact(msg);
                db.updateMyGroupContact(new GetMobileNumber(myGroupContactUpdate.getContactName(),msg,count));

                GetShares shareToUpdateEarned = db.getSingleShares(shareId);
                db.updateShares(new GetShares(shareToUpdateEarned.getShareIdFromServer(),shareToUpdateEarned.getShareType(),shareToUpdateEarned.getShareMessage(),
                        shareToUpdateEarned.getShareLink(),shareToUpdateEarned.getTotalCount(),shareToUpdateEarned.getRemainingCount(),
                        shareToUpdateEarned.getReadOrNot(),shareToUpdateEarned.getShareStatus(),shareToUpdateEarned.getPerRead(),shareToUpdateEarned.getPerShare(),link));

                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE",perShare);
                editorForShares.commit();

                updateAllShares();
            }
            // Follows the same steps as the read branch, except that the contact's entry for the
            // share is given status 3.
            if(type.equals(memberSharedSuccessfullyCode)){
                db.updateMyShares(new GetShares(shareId,db.getSingleMyGroupContact(msg).getContactName(),msg,3));
                Log.d("Updated Data of " + memberSharedSuccessfullyCode,shareId + "\n type: "+type+"\nmsg: "+msg+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount" + count );

                GetMobileNumber myGroupContactUpdate = db.getSingleMyGroupContact(msg);
                db.updateMyGroupContact(new GetMobileNumber(myGroupContactUpdate.getContactName(),msg,count));

                GetShares shareToUpdateEarned = db.getSingleShares(shareId);
                db.updateShares(new GetShares(shareToUpdateEarned.getShareIdFromServer(),shareToUpdateEarned.getShareType(),shareToUpdateEarned.getShareMessage(),
                        shareToUpdateEarned.getShareLink(),shareToUpdateEarned.getTotalCount(),shareToUpdateEarned.getRemainingCount(),
                        shareToUpdateEarned.getReadOrNot(),shareToUpdateEarned.getShareStatus(),shareToUpdateEarned.getPerRead(),shareToUpdateEarned.getPerShare(),link));

                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE",perShare);
                editorForShares.commit();

                updateAllShares();

            }
        }
    };
}
