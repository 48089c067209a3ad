/*
 * Shows the group contacts that one share went to, with each contact's result, for a share id
 * taken from the launching intent, and keeps the bottom badge counters in step with push events.
 * getAllShareDetails reads rows from DatabaseHandler into parallel arrays and binds them to a
 * MyShareDetailsAdapter, while updateAllShareDetails re-reads them into the adapter already in
 * place. updateBottom turns counters kept as strings in shared preferences into badge visibility
 * and text. While the screen is resumed, broadcastReceiver bumps those counters or rewrites share
 * rows, then calls one of the refresh methods.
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
import com.syrevia.shargeon.util.MyShareDetailsAdapter;

import database.DatabaseHandler;

import java.util.List;

import li.android.gcm.SharedPreferencesManager;

public class MyShareDetails extends AppCompatActivity {

    ImageView sharegeonLogoBack;
    /**
     * Key passed to getAllMyShares on every load; it is assigned only in onCreate from the
     * "shareId" extra, so every refresh reads the same share.
     */
    String shareIdFromIntent;

    ListView myShareDetailsListView;
    TextView noGroupMemberText;
    RelativeLayout sharesRelativeLayout, redeemRelativeLayout, moreRelativeLayout, groupsRelativeLayout;


    /**
     * The four arrays here and below are parallel: index i of each holds the name, number, first
     * letter and result of the i-th row from getAllMyShares, and every load replaces all four with
     * arrays sized to the new row count.
     */
    String[] myGroupContactName;
    String[] myGroupContactNumber;

    String[] firstLetter;
    int shareStatus[];

    /**
     * Created only by getAllShareDetails when at least one row exists, so it stays null while
     * every load so far was empty; updateAllShareDetails uses that null to choose between building
     * and refreshing.
     */
    MyShareDetailsAdapter myShareDetailsAdapter;

    /**
     * Badge labels on the bottom navigation items; updateBottom hides each one when its counter is
     * zero.
     */
    TextView sharesCountText, moreCountText, groupCountText;

    /**
     * Rebuilds the arrays from the database and always attaches a new adapter, so it serves the
     * first load and also the fallback when no adapter exists yet.
     */
    public void getAllShareDetails(){
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        List<GetShares> shareDetails = db.getAllMyShares(shareIdFromIntent);

        myGroupContactName = null;
        myGroupContactNumber = null;
        shareStatus = null;
        firstLetter = null;

        // counter advances in step with the list order, so row k of the query lands at index k in
        // all four arrays.
        int counter = 0;
        myGroupContactName = new String[shareDetails.size()];
        myGroupContactNumber = new String[shareDetails.size()];
        shareStatus = new int[shareDetails.size()];
        firstLetter = new String[shareDetails.size()];

        for(GetShares share : shareDetails){
            String log = share.getContactNumber() + "  " + share.getShareResult() ;
            // Writing share entries to log
            Log.d("Name: ", log);

            myGroupContactName[counter] = share.getContactName();
            myGroupContactNumber[counter] = share.getContactNumber();
            shareStatus[counter] = share.getShareResult();

            // Keeps only the uppercased first character for the adapter, so a name "delta" gives
            // "D".
            firstLetter[counter] = myGroupContactName[counter].substring(0,1).toUpperCase();

            counter++;
        }
        // An empty result hides and disables the list and shows the placeholder text instead; no
        // adapter is created in this branch.
        if(shareDetails.size() == 0){

            myShareDetailsListView.setVisibility(View.GONE);
            myShareDetailsListView.setEnabled(false);
            noGroupMemberText.setVisibility(View.VISIBLE);

        } else {
            noGroupMemberText.setVisibility(View.GONE);
            myShareDetailsListView.setVisibility(View.VISIBLE);
            myShareDetailsListView.setEnabled(true);
            // The adapter receives the activity, the application context and the four arrays built
            // above, in that order.
            myShareDetailsAdapter = new MyShareDetailsAdapter(MyShareDetails.this, getApplicationContext(),myGroupContactName, myGroupContactNumber, firstLetter, shareStatus);
            myShareDetailsListView.setAdapter(myShareDetailsAdapter);
        }
    }
    /**
     * Same read and array build as getAllShareDetails, but pushes the new arrays into the existing
     * adapter instead of replacing it, so the ListView keeps one adapter across broadcasts.
     */
    public void updateAllShareDetails(){

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        List<GetShares> shareDetails = db.getAllMyShares(shareIdFromIntent);

        myGroupContactName = null;
        myGroupContactNumber = null;
        shareStatus = null;
        firstLetter = null;

        int counter = 0;
        myGroupContactName = new String[shareDetails.size()];
        myGroupContactNumber = new String[shareDetails.size()];
        shareStatus = new int[shareDetails.size()];
        firstLetter = new String[shareDetails.size()];

        for(GetShares share : shareDetails){
            String log = share.getContactNumber() + "  " + share.getShareResult() ;
            // Writing share entries to log
            Log.d("Name: ", log);

            myGroupContactName[counter] = share.getContactName();
            myGroupContactNumber[counter] = share.getContactNumber();
            shareStatus[counter] = share.getShareResult();

            firstLetter[counter] = myGroupContactName[counter].substring(0,1).toUpperCase();

            counter++;
        }
        if(shareDetails.size() == 0){

            myShareDetailsListView.setVisibility(View.GONE);
            myShareDetailsListView.setEnabled(false);
            noGroupMemberText.setVisibility(View.VISIBLE);

        } else {
            noGroupMemberText.setVisibility(View.GONE);
            myShareDetailsListView.setVisibility(View.VISIBLE);
            myShareDetailsListView.setEnabled(true);
            // A null adapter means every earlier load was empty; getAllShareDetails then queries
            // again and creates one, replacing the arrays just built here.
            if(myShareDetailsAdapter == null){
                getAllShareDetails();
            }else{
                myShareDetailsAdapter.updateMyShareDetailsAdapter(myGroupContactName, myGroupContactNumber, firstLetter, shareStatus);
            }
        }

    }
    /**
     * Recomputes the three badges from shared preferences; it runs on create, on resume and after
     * each counter change in the receiver, so the badges also follow values written while this
     * screen was away.
     */
    public void updateBottom(){

        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        int sharesCount;
        // A missing key reads as the empty default and counts as zero, which hides the badge;
        // otherwise the stored string is parsed.
        if(prefs.getString("NEW_SHARES","").length() == 0){
            sharesCount = 0;
        } else {
            sharesCount = Integer.parseInt(prefs.getString("NEW_SHARES",""));
        }
        if(sharesCount == 0) {
            sharesCountText.setVisibility(View.GONE);
        } else {
            sharesCountText.setVisibility(View.VISIBLE);
            // The badge shows the stored string itself rather than the parsed number.
            sharesCountText.setText(prefs.getString("NEW_SHARES",""));
        }

        int vouchersCount;
        if(prefs.getString("NEW_VOUCHERS","").length() == 0){
            vouchersCount = 0;
        } else {
            vouchersCount = Integer.parseInt(prefs.getString("NEW_VOUCHERS",""));
        }
        if(vouchersCount == 0) {
            moreCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", "" + (vouchersCount + 1));
            moreCountText.setVisibility(View.VISIBLE);
            moreCountText.setText(prefs.getString("NEW_VOUCHERS",""));
        }

        int groupCount;

        int groupMemberCount, registeredMemberCount;
        // The group badge sums two counters: NEW_GROUP_MEMBER "2" with NEW_REGISTERED_MEMBER unset
        // gives groupCount 2 and the text "2", while both at zero hide the badge.
        if(prefs.getString("NEW_GROUP_MEMBER","").length() == 0){
            groupMemberCount = 0;
        } else {
            groupMemberCount = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER",""));
        }
        if(prefs.getString("NEW_REGISTERED_MEMBER","").length() == 0){
            registeredMemberCount = 0;
        } else {
            registeredMemberCount = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER",""));
        }
        groupCount = groupMemberCount+registeredMemberCount;
        if(groupCount == 0) {
            groupCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", "" + (groupCount + 1));
            groupCountText.setVisibility(View.VISIBLE);
            groupCountText.setText(""+groupCount);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests a fullscreen window before the content view is set; the action bar is hidden
        // right after.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share_details);

        getSupportActionBar().hide();

        // These lookups come before updateBottom, which writes into the three badge TextViews and
        // needs them assigned.
        myShareDetailsListView = (ListView) findViewById(R.id.myShareDetailsListView);
        noGroupMemberText = (TextView) findViewById(R.id.noGroupMemberText);
        sharegeonLogoBack = (ImageView) findViewById(R.id.sharegeonLogo);

        sharesCountText = (TextView)findViewById(R.id.sharesCountText);
        moreCountText = (TextView)findViewById(R.id.moreCountText);
        groupCountText = (TextView) findViewById(R.id.groupCountText);

        updateBottom();

        sharesRelativeLayout = (RelativeLayout) findViewById(R.id.sharesLayout);
        groupsRelativeLayout = (RelativeLayout)findViewById(R.id.groupLayout);
        redeemRelativeLayout = (RelativeLayout) findViewById(R.id.redeemLayout);
        moreRelativeLayout = (RelativeLayout) findViewById(R.id.moreLayout);

        groupCountText = (TextView) findViewById(R.id.groupCountText);

        Intent in = getIntent();
        // The share id has to be read before getAllShareDetails, since it is the query key for the
        // list.
        shareIdFromIntent = in.getExtras().getString("shareId");

        getAllShareDetails();


        // Records this screen as the current page in shared preferences; onResume and every
        // received broadcast write the same value, and onPause and onBackPressed clear it.
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "MY_SHARE_DETAILS_PAGE");
        editor.commit();

        // Each navigation handler starts its target activity and then finishes this one, so back
        // from the target does not return here.
        sharegeonLogoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myGroupIntent = new Intent(getApplicationContext(), MyShares.class);
                startActivity(myGroupIntent);
                finish();
            }
        });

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
    }

    /**
     * The receiver is registered only while the activity is resumed, so events arriving in the
     * background leave these views alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Delivers only broadcasts with the action "MY_SHARE_DETAILS_PAGE" from senders holding
        // the Manifest.permission.C2D_MESSAGE permission; the null handler makes onReceive run on
        // the main thread, where it can touch the views.
        registerReceiver(broadcastReceiver, new IntentFilter("MY_SHARE_DETAILS_PAGE"), Manifest.permission.C2D_MESSAGE, null);

        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "MY_SHARE_DETAILS_PAGE");
        editor.commit();

        // Refreshes the badges on return, since counters may have changed while the receiver was
        // not registered.
        updateBottom();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The catch covers a receiver that is already unregistered, which is the case when
        // onBackPressed ran first.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            //Ignore
        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
    }

    @Override
    public void onBackPressed() {

        // Unregisters here because this override does not call super and finishes the activity
        // itself; the later onPause then hits the already-unregistered case and ignores it.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            //Ignore
        }

        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();

        // Back always leads to MyShares rather than whatever entry sits below this one on the back
        // stack.
        Intent myGroupIntent = new Intent(getApplicationContext(), MyShares.class);
        startActivity(myGroupIntent);
        finish();

    }

    /**
     * Handles push events for this screen: the type extra picks which block runs, counter types
     * bump a string counter in shared preferences and refresh the badges, and status types rewrite
     * rows in the database and refresh the list.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            Bundle extras = intent.getExtras();

            // Message type codes sent with the broadcast
            String onlyTextShare = "701";
            String textWithLinkShare = "702";
            String onlyLinkShare = "703";
            String onlyImageShare = "704";
            String imageWithLinkShare = "705";
            String successfulDelivered = "710";
            String memberReadSuccessfully = "711";
            String memberSharedSuccessfully = "712";
            String memberAlreadyReceived = "715";
            String voucherReceived = "900";
            String newRegistered = "501";
            String pigeonAddedToGroup = "500";
            String freePigeonAgain = "505";
            String leftYourGroup = "401";

            // In the status branches msg holds the contact number, used both to look up the
            // contact and as the number stored in the share row.
            String msg = extras.getString("msg");
            String type = extras.getString("type");
            String link = extras.getString("link");
            String shareId = extras.getString("shareid");
            String count = extras.getString("count");
            String totalCount = extras.getString("total");
            String points = extras.getString("perread");
            String share = extras.getString("pershare");

            SharedPreferences prefs1 = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor1;

            // Sets this screen as the current page again each time an event arrives.
            editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            editor1.putString("CURRENT_PAGE", "MY_SHARE_DETAILS_PAGE");
            editor1.commit();

            DatabaseHandler db = new DatabaseHandler(getApplicationContext());

            // Each check is a separate if rather than else-if, but the codes are distinct strings,
            // so one event matches at most one block; an unknown type only rewrites CURRENT_PAGE.
            if(type.equals(leftYourGroup)) {
                int newRegisteredMember, newGroupMember;
                if(prefs1.getString("NEW_REGISTERED_MEMBER","").length() == 0){
                    newRegisteredMember = 0;
                } else {
                    newRegisteredMember = Integer.parseInt(prefs1.getString("NEW_REGISTERED_MEMBER",""));
                }
                if(prefs1.getString("NEW_GROUP_MEMBER","").length() == 0){
                    newGroupMember = 0;
                } else {
                    newGroupMember = Integer.parseInt(prefs1.getString("NEW_GROUP_MEMBER",""));
                }

                // This type raises both member counters by one, so the group badge sum rises by
                // two: stored "1" and unset become "2" and "1", giving a badge of 3.
                newRegisteredMember += 1;

                Log.d("IN MY _GROUP", "" + newRegisteredMember);
                SharedPreferences.Editor editor;
                editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_REGISTERED_MEMBER", "" + newRegisteredMember);

                newGroupMember += 1;
                editor.putString("NEW_GROUP_MEMBER", "" + newGroupMember);
                editor.commit();

                updateBottom();
            }
            // When msg equals either stored value, nothing is written and the badges are not
            // refreshed.
            if(type.equals(freePigeonAgain)) {
                // the group owner's and the user's own number are not counted
                if(!prefs1.getString("IN_THE_GROUP_OF","").equals(msg)
                        && !prefs1.getString("USER_NAME","").equals(msg)) {
                    int newRegisteredMember;
                    if(prefs1.getString("NEW_REGISTERED_MEMBER","").length() == 0){
                        newRegisteredMember = 0;
                    } else {
                        newRegisteredMember = Integer.parseInt(prefs1.getString("NEW_REGISTERED_MEMBER",""));
                    }

                    newRegisteredMember += 1;

                    Log.d("IN MY _GROUP", "" + newRegisteredMember);
                    SharedPreferences.Editor editor;
                    editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editor.putString("NEW_REGISTERED_MEMBER", "" + newRegisteredMember);
                    editor.commit();

                    updateBottom();
                }
            }
            // Counters are stored as decimal strings, so each branch reads, parses, adds one and
            // writes back, treating an unset key as zero.
            if(type.equals(newRegistered)) {

                int newRegisteredMember;
                if(prefs1.getString("NEW_REGISTERED_MEMBER","").length() == 0){
                    newRegisteredMember = 0;
                } else {
                    newRegisteredMember = Integer.parseInt(prefs1.getString("NEW_REGISTERED_MEMBER",""));
                }

                newRegisteredMember += 1;

                Log.d("IN MY _GROUP", "" + newRegisteredMember);
                SharedPreferences.Editor editor;
                editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_REGISTERED_MEMBER", "" + newRegisteredMember);
                editor.commit();

                updateBottom();
            }
            if(type.equals(pigeonAddedToGroup)) {

                int newGroupMember;
                if(prefs1.getString("NEW_GROUP_MEMBER","").length() == 0){
                    newGroupMember = 0;
                } else {
                    newGroupMember = Integer.parseInt(prefs1.getString("NEW_GROUP_MEMBER",""));
                }

                newGroupMember += 1;

                Log.d("IN MY _GROUP", "" + newGroupMember);
                SharedPreferences.Editor editor;
                editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_GROUP_MEMBER", "" + newGroupMember);
                editor.commit();

                updateBottom();
            }
            // Raises NEW_VOUCHERS, which updateBottom shows on the moreCountText badge.
            if(type.equals(voucherReceived)) {

                int newVouchers;
                if(prefs1.getString("NEW_VOUCHERS","").length() == 0){
                    newVouchers = 0;
                } else {
                    newVouchers = Integer.parseInt(prefs1.getString("NEW_VOUCHERS",""));
                }

                newVouchers += 1;

                Log.d("IN MY _GROUP", "" + newVouchers);
                SharedPreferences.Editor editor;
                editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_VOUCHERS", "" + newVouchers);
                editor.commit();

                updateBottom();
            }
            // The five share-content types all feed the one NEW_SHARES counter shown on the shares
            // badge.
            if(type.equals(onlyTextShare) ||
                    type.equals(textWithLinkShare) ||
                    type.equals(onlyLinkShare ) ||
                    type.equals(onlyImageShare) ||
                    type.equals(imageWithLinkShare)) {

                int newShares;
                if(prefs1.getString("NEW_SHARES","").length() == 0){
                    newShares = 0;
                } else {
                    newShares = Integer.parseInt(prefs1.getString("NEW_SHARES",""));
                }

                newShares += 1;

                Log.d("IN MY _GROUP", "" + newShares);
                SharedPreferences.Editor editor;
                editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_SHARES", "" + newShares);
                editor.commit();

                updateBottom();

            }

            // The status branches write a per-contact result for the event's share: this one
            // stores 1, memberReadSuccessfully 2, memberSharedSuccessfully 3 and
            // memberAlreadyReceived 4, and the adapter later receives that value through
            // shareStatus.
            if(type.equals(successfulDelivered)) {

                // The contact name comes from the group contact row keyed by msg, so the row
                // written pairs shareId with that contact and the new result.
                db.updateMyShares(new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(), msg, 1));

                Log.d("Updated Data of " + successfulDelivered,
                        shareId + "\n " +
                                "type: " + type + "\n" +
                                "msg: " + msg + "\n" +
                                "link: " + link + "\n" +
                                "total count: " + totalCount + "\n" +
                                "count" + count);


                // Re-reads the rows for shareIdFromIntent, so the list shows a change only when
                // the event's shareId matches the share on this screen.
                updateAllShareDetails();
            }
            if(type.equals(memberReadSuccessfully)) {

                db.updateMyShares(new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(), msg, 2));

                Log.d("Updated Data of " + memberReadSuccessfully,
                        shareId + "\n " +
                                "type: " + type + "\n" +
                                "msg: " + msg + "\n" +
                                "link: " + link + "\n" +
                                "total count: " + totalCount + "\n" +
                                "count" + count);

                // Stores the event's count extra on the group contact keyed by msg, keeping that
                // contact's existing name.
                GetMobileNumber myGroupContact = db.getSingleMyGroupContact(msg);
                db.updateMyGroupContact(new GetMobileNumber(myGroupContact.getContactName(), msg, count));
                // Rebuilds the stored share with every field copied from the current record except
                // the final constructor argument, which takes the event's link extra.
                GetShares shareToUpdate = db.getSingleShares(shareId);
                db.updateShares(new GetShares(shareToUpdate.getShareIdFromServer(),
                        shareToUpdate.getShareType(),
                        shareToUpdate.getShareMessage(),
                        shareToUpdate.getShareLink(),
                        shareToUpdate.getTotalCount(),
                        shareToUpdate.getRemainingCount(),
                        shareToUpdate.getReadOrNot(),
                        shareToUpdate.getShareStatus(),
                            shareToUpdate.getPerRead(),
                            shareToUpdate.getPerShare(),
                        link));

                // Saves the perread and pershare extras as the current points and share values.
                SharedPreferences.Editor editor;
                editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("CURRENT_POINTS", points);
                editor.putString("CURRENT_SHARE", share);
                editor.commit();

                updateAllShareDetails();
            }
            // Follows the same steps as the read branch, but writes result 3 for this contact.
            if(type.equals(memberSharedSuccessfully)) {

                db.updateMyShares(new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(), msg, 3));

                Log.d("Updated Data of " + successfulDelivered,
                        shareId + "\n " +
                                "type: " + type + "\n" +
                                "msg: " + msg + "\n" +
                                "link: " + link + "\n" +
                                "total count: " + totalCount + "\n" +
                                "count" + count);

                GetMobileNumber myGroupContact = db.getSingleMyGroupContact(msg);
                db.updateMyGroupContact(new GetMobileNumber(myGroupContact.getContactName(), msg, count));
                GetShares shareToUpdate = db.getSingleShares(shareId);
                db.updateShares(new GetShares(shareToUpdate.getShareIdFromServer(),
                        shareToUpdate.getShareType(),
                        shareToUpdate.getShareMessage(),
                        shareToUpdate.getShareLink(),
                        shareToUpdate.getTotalCount(),
                        shareToUpdate.getRemainingCount(),
                        shareToUpdate.getReadOrNot(),
                        shareToUpdate.getShareStatus(),
                        shareToUpdate.getPerRead(),
                        shareToUpdate.getPerShare(),
                        link));

                SharedPreferences.Editor editor;
                editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor.putString("CURRENT_POINTS", points);
                editor.putString("CURRENT_SHARE", share);
                editor.commit();

                updateAllShareDetails();
            }
            // Writes result 4 and refreshes the list without touching the contact, the share
            // record or the stored points.
            if(type.equals(memberAlreadyReceived)) {

                db.updateMyShares(new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(), msg, 4));

                Log.d("Updated Data of " + successfulDelivered,
                        shareId + "\n " +
                                "type: " + type + "\n" +
                                "msg: " + msg + "\n" +
                                "link: " + link + "\n" +
                                "total count: " + totalCount + "\n" +
                                "count" + count);

                updateAllShareDetails();
            }

        }
    };
}
