/*
 * Lists the locally stored shares whose share status is 0 and shows badge counts on a bottom tab
 * bar, taking the counts from string counters kept in shared preferences. onCreate marks this page
 * as current, resets the share and notification counters, builds the tab bar and loads the list.
 * onResume registers a receiver for the "TODAYS_SHARE_PAGE" broadcast and reloads the list. The
 * receiver acts on the "type" extra: group, registration and voucher codes bump preference
 * counters and refresh the badges, while share codes insert or update database rows and then
 * rebuild the list. The per-share arrays are shared state, always rebuilt together so they stay
 * index-aligned with shareList before they reach TodaysShareAdapter.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevia.shargeon.util.GetMobileNumber;
import com.syrevia.shargeon.util.GetShares;
import com.syrevia.shargeon.util.TodaysShareAdapter;

import database.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import li.android.gcm.SharedPreferencesManager;

public class TodaysShare extends AppCompatActivity {

    ListView todaysShareListView;

    TextView noShareForTodayTextView;


    /**
     * Holds only the rows with share status 0. getAllShares and updateAllShares clear and refill
     * it, and its size alone decides whether the empty-state text or the list is shown.
     */
    ArrayList<GetShares> shareList = new ArrayList<GetShares>();
    /**
     * Created only in the non-empty branch of displayAllShares, so it stays null until a non-empty
     * list has been shown once. updateAllShares reuses it whenever it is non-null.
     */
    TodaysShareAdapter todaysShareAdapter;
    /**
     * Parallel arrays: index i of every array describes shareList.get(i). Each reload replaces
     * them with new arrays of the current size instead of resizing them, and the new arrays are
     * passed to the adapter.
     */
    String[] shareID,perShare;
    String [] shareType;
    String [] shareMsg;
    String [] remainingCount;
    String [] shareLink;
    String [] totalCount;
    /**
     * The only int array. It is copied from getReadOrNot, which the receiver sets to 1 when a
     * read-success broadcast arrives.
     */
    int [] readOrNot;
    String [] perRead;
    RelativeLayout sharesRelativeLayout,groupsRelativeLayout,redeemRelativeLayout,moreRelativeLayout;
    Typeface arial_font;
    TextView shareText,groupText,redeemText,moreText,sharesCountText,moreCountText,groupCountText,createPigeonText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The fullscreen flag is added before super.onCreate and setContentView, so the window is
        // laid out without the status bar from the start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_share);

        // commit writes synchronously, so the updateBottom call below already reads NEW_SHARES as
        // "0". That string is non-empty, parses to 0 and hides the shares badge.
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "TODAYS_SHARE_PAGE");
        editor.putString("NEW_SHARES", "0");
        editor.putString("NEW_NOTIFICATION", "0");
        editor.commit();



        getSupportActionBar().hide();

        noShareForTodayTextView =(TextView) findViewById(R.id.noSharesForToday);
        todaysShareListView = (ListView) findViewById(R.id.todaysShareListView);

        sharesRelativeLayout = (RelativeLayout) findViewById(R.id.sharesLayout);
        groupsRelativeLayout = (RelativeLayout) findViewById(R.id.groupLayout);
        redeemRelativeLayout = (RelativeLayout) findViewById(R.id.redeemLayout);
        moreRelativeLayout = (RelativeLayout) findViewById(R.id.moreLayout);

        createPigeonText= (TextView) findViewById(R.id.createPigeonText);
        shareText= (TextView) findViewById(R.id.shareText);
        groupText= (TextView) findViewById(R.id.groupText);
        redeemText= (TextView) findViewById(R.id.redeemText);
        moreText= (TextView) findViewById(R.id.moreText);

        sharesCountText= (TextView) findViewById(R.id.sharesCountText);
        moreCountText= (TextView) findViewById(R.id.moreCountText);
        groupCountText= (TextView) findViewById(R.id.groupCountText);

        // Must run after the count TextViews are looked up above, because updateBottom
        // dereferences sharesCountText, moreCountText and groupCountText.
        updateBottom();

        arial_font = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");

        noShareForTodayTextView.setTypeface(arial_font,Typeface.BOLD);
        createPigeonText.setTypeface(arial_font);
        shareText.setTypeface(arial_font);
        groupText.setTypeface(arial_font);
        redeemText.setTypeface(arial_font);
        moreText.setTypeface(arial_font);



        // Both views start hidden, and getAllShares then makes exactly one of them visible
        // depending on whether any status-0 share exists.
        todaysShareListView.setVisibility(View.GONE);
        noShareForTodayTextView.setVisibility(View.GONE);

        // This first load always builds a fresh adapter. onResume, which follows onCreate, loads
        // the list again using its own rule.
        getAllShares();

        // Each tab opens its screen and then finishes this activity, so the activity does not stay
        // behind it. The shares tab gets no listener here.
        redeemRelativeLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent redeemIntent = new Intent(getApplicationContext(), Redeem.class);
                        startActivity(redeemIntent);
                        finish();

                    }
                });
        groupsRelativeLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent redeemIntent = new Intent(getApplicationContext(), MyGroup.class);
                        startActivity(redeemIntent);
                        finish();

                    }
                });

        moreRelativeLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent redeemIntent = new Intent(getApplicationContext(), More.class);
                        startActivity(redeemIntent);
                        finish();

                    }
                });

    }
    /**
     * Refreshes the three badges from preference strings. A missing or empty key counts as 0 and
     * hides its badge. Any other value goes through Integer.parseInt, so a non-numeric stored
     * string throws NumberFormatException. The shares and more badges display the stored string
     * itself, while the group badge displays a computed sum.
     */
    public void updateBottom(){

        int newVouchersCountInt,newSharesCountInt,newGroupMemberCountInt,newRegisteredMemberCountInt;
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        if(prefs.getString("NEW_SHARES","").length()==0){
            newSharesCountInt=0;
        }

        else
        {
            newSharesCountInt=Integer.parseInt(prefs.getString("NEW_SHARES",""));
        }

        if(newSharesCountInt==0)
        {
            sharesCountText.setVisibility(View.GONE);
        }
        else
        {
            sharesCountText.setVisibility(View.VISIBLE);
            sharesCountText.setText(prefs.getString("NEW_SHARES",""));
        }


        if(prefs.getString("NEW_VOUCHERS","").length()==0){
            newVouchersCountInt=0;
        }

        else
        {
            newVouchersCountInt=Integer.parseInt(prefs.getString("NEW_VOUCHERS",""));
        }

        if(newVouchersCountInt==0)
        {
            moreCountText.setVisibility(View.GONE);
        }
        else
        {

            Log.d("IN MY_GROUP_UPDATE", "" + (newVouchersCountInt + 1));
            moreCountText.setVisibility(View.VISIBLE);
            moreCountText.setText(prefs.getString("NEW_VOUCHERS", ""));
        }

        if(prefs.getString("NEW_GROUP_MEMBER","").length()==0){
            newGroupMemberCountInt=0;
        }

        else
        {

            newGroupMemberCountInt=Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
        }
        if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
            newRegisteredMemberCountInt=0;
        }

        else
        {

            newRegisteredMemberCountInt=Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
        }
        // The group badge merges two counters. For example, NEW_REGISTERED_MEMBER "2" and
        // NEW_GROUP_MEMBER "3" give the text "5", and both empty gives 0 and a hidden badge.
        int totalCount = newRegisteredMemberCountInt + newGroupMemberCountInt;
        if(totalCount==0)
        {
            groupCountText.setVisibility(View.GONE);
        }
        else
        {

            Log.d("IN MY_GROUP_UPDATE", "" + (totalCount + 1));
            groupCountText.setVisibility(View.VISIBLE);
            groupCountText.setText(""+totalCount);
        }


    }

    /**
     * Full reload: reads every row from the database, keeps those with share status 0, rebuilds
     * all parallel arrays and then calls displayAllShares, which always makes a new adapter. For
     * example, rows with statuses 0, 1 and 0 give arrays of length 2, holding the first and third
     * rows in database order.
     */
    public void getAllShares(){

        shareList.clear();
        // A new DatabaseHandler is created on each call instead of keeping one as a field.
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        List<GetShares> shares = db.getAllShares();

        for (GetShares sh : shares) {

            if(sh.getShareStatus()==0){
                shareList.add(sh);
                String log = sh.getShare_id()+"  "+sh.getReadOrNot();
                Log.d("Name: ", log);
            }

        }
        shareID=null;
        shareType=null;
        shareMsg=null;
        shareLink=null;
        totalCount=null;
        remainingCount=null;
        readOrNot=null;
        perRead=null;
        perShare=null;
        // The arrays are sized from shareList after filtering, not from the raw database list, so
        // no slot is left unfilled.
        shareID=new String[shareList.size()];
        shareType=new String[shareList.size()];
        shareMsg=new String[shareList.size()];
        shareLink=new String[shareList.size()];
        totalCount=new String[shareList.size()];
        remainingCount=new String[shareList.size()];
        readOrNot=new int[shareList.size()];
        perRead=new String[shareList.size()];
        perShare=new String[shareList.size()];
        int todaysShareIndex=0;

        // todaysShareIndex advances once per kept row, so array order follows the order
        // db.getAllShares returned.
        for (GetShares getShares : shareList){
            shareID[todaysShareIndex]=getShares.getShareIdFromServer();
            shareType[todaysShareIndex]=getShares.getShareType();
            shareMsg[todaysShareIndex]=getShares.getShareMessage();
            shareLink[todaysShareIndex]=getShares.getShareLink();
            remainingCount[todaysShareIndex]=getShares.getRemainingCount();
            totalCount[todaysShareIndex]=getShares.getTotalCount();
            readOrNot[todaysShareIndex]=getShares.getReadOrNot();
            perRead[todaysShareIndex]=getShares.getPerRead();
            perShare[todaysShareIndex]=getShares.getPerShare();
            Log.d("share id in getall", shareID[todaysShareIndex]);
            todaysShareIndex++;

        }

        displayAllShares();
    }
    /**
     * Chooses between the empty-state text and the list. In the non-empty case it always replaces
     * the adapter with a new one built from the current arrays, passing this activity for the
     * first two constructor arguments.
     */
    public void displayAllShares(){
        if(shareList.size()==0){
            todaysShareListView.setVisibility(View.GONE);
            noShareForTodayTextView.setVisibility(View.VISIBLE);
        }
        else{
            noShareForTodayTextView.setVisibility(View.GONE);
            todaysShareListView.setVisibility(View.VISIBLE);

            todaysShareAdapter = new TodaysShareAdapter(TodaysShare.this,TodaysShare.this,shareType,shareID,shareMsg,shareLink,totalCount,remainingCount,readOrNot,perRead,perShare);
            todaysShareListView.setAdapter(todaysShareAdapter);

        }

    }
    /**
     * Uses the same filtering and array rebuild as getAllShares. The difference is that it hands
     * the new arrays to the existing adapter through updateTodaysShareAdapter instead of replacing
     * it, and it toggles the visibility of the two views itself.
     */
    public void updateAllShares(){

        shareList.clear();
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        List<GetShares> shares = db.getAllShares();

        for (GetShares sh : shares) {

           if(sh.getShareStatus()==0){
                shareList.add(sh);
                String log = sh.getShare_id()+" "+sh.getReadOrNot();
                Log.d("Name: ", log);
            }

        }
        shareID=null;
        shareType=null;
        shareMsg=null;
        shareLink=null;
        totalCount=null;
        remainingCount=null;
        readOrNot=null;
        perRead=null;
        perShare=null;
        shareID=new String[shareList.size()];
        shareType=new String[shareList.size()];
        shareMsg=new String[shareList.size()];
        shareLink=new String[shareList.size()];
        totalCount=new String[shareList.size()];
        remainingCount=new String[shareList.size()];
        readOrNot=new int[shareList.size()];
        perRead=new String[shareList.size()];
        perShare=new String[shareList.size()];
        int todaysShareIndex=0;
        for (GetShares getShares : shareList){
            shareID[todaysShareIndex]=getShares.getShareIdFromServer();
            shareType[todaysShareIndex]=getShares.getShareType();
            shareMsg[todaysShareIndex]=getShares.getShareMessage();
            shareLink[todaysShareIndex]=getShares.getShareLink();
            remainingCount[todaysShareIndex]=getShares.getRemainingCount();
            totalCount[todaysShareIndex]=getShares.getTotalCount();
            readOrNot[todaysShareIndex]=getShares.getReadOrNot();
            perRead[todaysShareIndex]=getShares.getPerRead();
            perShare[todaysShareIndex]=getShares.getPerShare();
            Log.d("share id in update",getShares.getShare_id()+" "+getShares.getReadOrNot());
            todaysShareIndex++;

        }

        if(shareList.size()==0){
            todaysShareListView.setVisibility(View.GONE);
            noShareForTodayTextView.setVisibility(View.VISIBLE);
        }
        else{
            noShareForTodayTextView.setVisibility(View.GONE);
            todaysShareListView.setVisibility(View.VISIBLE);
            // The adapter is still null if every earlier load found no status-0 rows. In that case
            // this falls back to displayAllShares, which creates it.
            if(todaysShareAdapter == null){
                displayAllShares();
            }
            else{
                todaysShareAdapter.updateTodaysShareAdapter(shareType,shareID,shareMsg,shareLink,totalCount,remainingCount,readOrNot,perRead,perShare);
            }
        }

    }

    /**
     * Receives broadcasts only between onResume and onPause/onBackPressed. It expects the intent
     * to carry extras with a non-null "type", because both are dereferenced without checks. Inside
     * onReceive, totalCount and perRead are local strings from the extras and shadow the
     * activity's array fields of the same names.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Codes are compared as strings against the "type" extra. The branches below are
            // separate ifs, not else-ifs, but the codes are all distinct, so at most one branch
            // runs per broadcast.
            String postedSuccessfullyCOde="713",onlyTextShareCode="701",textWithLinkShareCode="702",onlyLinkShareCode="703",onlyImageShareCode="704",imageWithLinkShareCode="705",freePigeonAgain="505",readSuccessfullyCode="714",voucherReceivedCode="900",remainingCountCode="717",newRegisteredCode="501",pigeonAddedToGroupCode="500",leftYourGroup="401";
            Bundle bundle = intent.getExtras();
            String msg = bundle.getString("msg");
            String type = bundle.getString("type");
            String link = bundle.getString("link");
            String shareId = bundle.getString("shareid");
            String count = bundle.getString("count");
            String totalCount = bundle.getString("total");
            String perRead= bundle.getString("perread");
            String perShare = bundle.getString("pershare");
            // prefs is read before any of the branch editors below commit, so each branch
            // increments the value that was stored when the broadcast arrived.
            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            editor.putString("CURRENT_PAGE", "TODAYS_SHARE_PAGE");
            editor.commit();

            DatabaseHandler db = new DatabaseHandler(getApplicationContext());

            // Bumps both group counters by one. For example, NEW_REGISTERED_MEMBER empty and
            // NEW_GROUP_MEMBER "2" become "1" and "3", and updateBottom then shows 4 on the group
            // badge.
            if(type.equals(leftYourGroup)){

                int newGroupMemberCountInt,newRegisteredMemberCountInt;

                if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
                    newRegisteredMemberCountInt=0;
                }

                else
                {

                    newRegisteredMemberCountInt=Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                }

                if(prefs.getString("NEW_GROUP_MEMBER","").length()==0){
                    newGroupMemberCountInt=0;
                }

                else
                {

                    newGroupMemberCountInt=Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
                }



                Log.d("IN MY _GROUP","" + (newRegisteredMemberCountInt +1));

                SharedPreferences.Editor sharePrefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                sharePrefsEditor.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt +1));
                sharePrefsEditor.putString("NEW_GROUP_MEMBER", "" + (newGroupMemberCountInt + 1));
                sharePrefsEditor.commit();

                updateBottom();
            }

            if(type.equals(freePigeonAgain)){

                // Counts the event only when msg matches neither the stored IN_THE_GROUP_OF value
                // nor the stored USER_NAME value. Otherwise the broadcast changes nothing beyond
                // CURRENT_PAGE.
                if(!prefs.getString("IN_THE_GROUP_OF", "").equals(msg) && !prefs.getString("USER_NAME", "").equals(msg)) {
                    int newRegisteredMemberCountInt;


                    if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                        newRegisteredMemberCountInt = 0;
                    } else {

                        newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                    }


                    Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));

                    SharedPreferences.Editor sharePrefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    sharePrefsEditor.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                    sharePrefsEditor.commit();

                    updateBottom();
                }
            }

            if(type.equals(newRegisteredCode)){

                int newRegisteredMemberCountInt;

                if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
                    newRegisteredMemberCountInt=0;
                }

                else
                {

                    newRegisteredMemberCountInt=Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                }

                Log.d("IN MY _GROUP","" + (newRegisteredMemberCountInt +1));
                SharedPreferences.Editor sharePrefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                sharePrefsEditor.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt +1));
                sharePrefsEditor.commit();
                updateBottom();
            }

            if(type.equals(pigeonAddedToGroupCode)){

                int newGroupMemberCountInt;


                if(prefs.getString("NEW_GROUP_MEMBER","").length()==0){
                    newGroupMemberCountInt=0;
                }

                else
                {

                    newGroupMemberCountInt=Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
                }


                Log.d("IN MY _GROUP","" + (newGroupMemberCountInt + 1));

                SharedPreferences.Editor sharePrefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                sharePrefsEditor.putString("NEW_GROUP_MEMBER", "" + (newGroupMemberCountInt + 1));
                sharePrefsEditor.commit();

                updateBottom();
            }

            // Increments NEW_VOUCHERS, which updateBottom shows on the more tab badge, not on a
            // redeem badge.
            if(type.equals(voucherReceivedCode)){

                int newVouchersCountInt;

                if(prefs.getString("NEW_VOUCHERS","").length()==0){
                    newVouchersCountInt=0;
                }

                else
                {

                    newVouchersCountInt=Integer.parseInt(prefs.getString("NEW_VOUCHERS", ""));
                }

                Log.d("IN MY _GROUP","" + (newVouchersCountInt + 1));

                SharedPreferences.Editor sharePrefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                sharePrefsEditor.putString("NEW_VOUCHERS", "" + (newVouchersCountInt + 1));
                sharePrefsEditor.commit();

                updateBottom();
            }

            // Any of the five share codes inserts a new row. The "count" extra goes into the
            // remaining-count position, read-or-not and share status both start at 0, and earned
            // starts at "0.0", so the new share appears in the list on reload.
            if (type.equals(onlyTextShareCode) || type.equals(textWithLinkShareCode) || type.equals(onlyLinkShareCode) || type.equals(onlyImageShareCode) || type.equals(imageWithLinkShareCode)) {
                db.addShares(new GetShares(shareId,type,msg,link,totalCount,count,0,0,perRead,perShare,"0.0"));
                Log.d("Data of " + textWithLinkShareCode,"" + shareId +"\n type: "+type+"\nmsg: "+msg+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount"+count);

                // Counts the status-0 rows after the insert. Exactly one, which is typically the
                // first share arriving on an empty screen, triggers a full getAllShares rebuild
                // with a new adapter. Any other count, including zero, goes through
                // updateAllShares. The same rule is repeated after every database-changing branch
                // and in onResume.
                int i=0;
                List<GetShares> shares = db.getAllShares();
                for (GetShares sh : shares) {

                    if(sh.getShareStatus()==0){
                        i++;
                    }
                }
                if(i==1){
                    getAllShares();
                }
                else
                {
                    updateAllShares();
                }

            }
            if(type.equals(postedSuccessfullyCOde)){

                // Requires the row for shareId to exist, because the result is dereferenced
                // directly. The row is rewritten with share status 1 and every other field is
                // kept, so the reload below drops it from the list.
                GetShares share = db.getSingleShares(shareId);
                db.updateShares(new GetShares(shareId,share.getShareType(),share.getShareMessage(),share.getShareLink(),share.getTotalCount(),share.getRemainingCount(),share.getReadOrNot(),1,share.getPerRead(),share.getPerShare(),share.getEarned()));
                Log.d("Updated Data of "+postedSuccessfullyCOde,shareId +"\n type: "+type+"\nmsg: "+msg+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount"+count);

                // Adds one per-contact record for this share for every contact in the group list,
                // using the four-argument GetShares constructor with a trailing 0.
                List<GetMobileNumber> contacts = db.getAllMyGroupContacts();
                for (GetMobileNumber md : contacts) {
                    String log = "contact Name: "+md.getContactName()+" ,contact number: "+md.getMobileNumber();
                    // Writing Contacts to log
                    Log.d("Name: ", log);
                    db.addMyShares(new GetShares(shareId,md.getContactName(),md.getMobileNumber(),0));

                }
                SharedPreferences.Editor sharePrefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                // Stores the "total" extra of this broadcast under MINIMUM_SHARE, not the total
                // count saved in the row.
                sharePrefsEditor.putString("MINIMUM_SHARE",totalCount);
                sharePrefsEditor.commit();

                int i=0;
                List<GetShares> shares = db.getAllShares();
                for (GetShares sh : shares) {

                    if(sh.getShareStatus()==0){
                        i++;
                    }
                }

                if(i==1){
                    getAllShares();
                }
                else
                {
                    updateAllShares();
                }

            }

            if(type.equals(readSuccessfullyCode)){
                GetShares share = db.getSingleShares(shareId);
                // Sets read-or-not to 1 and forces share status to 0, so a read share stays in the
                // list, unlike a posted one.
                db.updateShares(new GetShares(shareId,share.getShareType(),share.getShareMessage(),share.getShareLink(),share.getTotalCount(),share.getRemainingCount(),1,0,share.getPerRead(),share.getPerShare(),share.getEarned()));
                Log.d("Updated Data of "+readSuccessfullyCode,shareId +"\n type: "+share.getShareType()+"\nmsg: "+share.getShareMessage()+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount"+count);
                GetShares upadatedShare = db.getSingleShares(shareId);
                Log.d("after updated share "+readSuccessfullyCode,shareId +"\n type: "+upadatedShare.getShareType()+"\nmsg: "+upadatedShare.getShareMessage()+"\nlink: "+link+"\nread or not: "+upadatedShare.getReadOrNot()+"\nshare or not"+upadatedShare.getShareStatus());
                int i=0;
                List<GetShares> shares = db.getAllShares();
                for (GetShares sh : shares) {

                    if(sh.getShareStatus()==0){
                        i++;
                    }
                }
                if(i==1){
                    getAllShares();
                }
                else
                {
                    updateAllShares();
                }

            }
            if(type.equals(remainingCountCode)){
                GetShares share = db.getSingleShares(shareId);
                // Replaces only the total-count position with the "total" extra and keeps the
                // stored remaining count, read flag and status. The "count" extra is only logged
                // here.
                db.updateShares(new GetShares(shareId,share.getShareType(),share.getShareMessage(),share.getShareLink(),totalCount,share.getRemainingCount(),share.getReadOrNot(),share.getShareStatus(),share.getPerRead(),share.getPerShare(),share.getEarned()));
                Log.d("Updated Data of "+remainingCountCode,shareId +"\n type: "+share.getShareType()+"\nmsg: "+share.getShareMessage()+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount"+count);
                // Reads the row back after the update so the log shows what the database actually
                // holds.
                GetShares upadatedShare = db.getSingleShares(shareId);
                Log.d("Updated Data of "+remainingCountCode,shareId +"\n type: "+upadatedShare.getShareType()+"\nmsg: "+upadatedShare.getShareMessage()+"\nlink: "+link+"\nread or not: "+upadatedShare.getReadOrNot()+"\nshare or not"+upadatedShare.getShareStatus());

                int i=0;
                List<GetShares> shares = db.getAllShares();
                for (GetShares sh : shares) {

                    if(sh.getShareStatus()==0){
                        i++;
                    }
                }
                if(i==1){
                    getAllShares();
                }
                else
                {
                    updateAllShares();
                }


            }

    }
    };
    /**
     * Reloads on every resume so the list reflects database changes made while the receiver was
     * unregistered.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Manifest is not imported from android, so this resolves to the app's own Manifest class
        // in this package. Android delivers the broadcast only from senders holding that
        // permission.
        registerReceiver(broadcastReceiver, new IntentFilter("TODAYS_SHARE_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "TODAYS_SHARE_PAGE");
        editor.commit();
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        // Uses the same rule as the receiver: exactly one status-0 row forces a full rebuild with
        // a new adapter, and any other count goes through updateAllShares.
        int i=0;
        List<GetShares> shares = db.getAllShares();
        for (GetShares sh : shares) {

            if(sh.getShareStatus()==0){
                i++;
            }
        }
        if(i==1){
            getAllShares();
        }
        else
        {
            updateAllShares();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That happens after onBackPressed has already unregistered it and the activity then
        // pauses, so the exception is swallowed.
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (IllegalArgumentException e){

        }

        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // Cleared to empty so the stored CURRENT_PAGE no longer names this screen while it is not
        // in front.
        editor.putString("CURRENT_PAGE", "");
        editor.commit();

    }

    /**
     * Replaces the normal back behaviour: it does not call super. Instead it unregisters the
     * receiver, clears CURRENT_PAGE, sends the user to the home screen with a new-task home intent
     * and finishes this activity. The onPause that follows tolerates the receiver already being
     * unregistered.
     */
    @Override
    public void onBackPressed() {

        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {

        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
    }


}
