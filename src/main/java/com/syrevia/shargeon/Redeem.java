/*
 * Shows a redeem screen with the wallet balance from shared preferences, badge counts on the
 * bottom tabs, and entry points to the recharge, vouchers, shares, group, more and invite screens.
 * onCreate binds the views, fills the badges and wallet, and wires click handlers that each start
 * another activity and finish this one. While the activity is resumed, a broadcast receiver on the
 * REDEEM_PAGE action handles push-message types. It raises the NEW_* counters in preferences,
 * writes contacts and shares through DatabaseHandler, and overwrites CURRENT_POINTS and
 * CURRENT_SHARE before refreshing the views. The CURRENT_PAGE preference holds REDEEM_PAGE while
 * the screen is active and is cleared on pause or back.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevia.shargeon.util.GetMobileNumber;
import com.syrevia.shargeon.util.GetShares;

import database.DatabaseHandler;

import li.android.gcm.SharedPreferencesManager;

/**
 * Single-screen activity whose state lives in the view fields below and in the shared preferences
 * from SharedPreferencesManager, so badge counters and the balance persist across instances of the
 * screen.
 */
public class Redeem extends AppCompatActivity {

    /**
     * Row and tab containers bound in onCreate; the click listeners set there on them start the
     * matching screens.
     */
    RelativeLayout rechargeLayout, vouchersLayout, sharesRelativeLayout, groupsRelativeLayout, redeemRelativeLayout,
            moreRelativeLayout;
    /**
     * Labels bound in onCreate; amountTextView shows the wallet, and sharesCountText,
     * groupCountText and moreCountText are the badges that updateBottom shows or hides.
     */
    TextView totalEarningText, inviteFriendsText, rupeesFivePerFriendsText, rechargeText, minBalHundredText,
            vouchersText, minBalTwoHundredFiftyText, amountTextView, inviteButtonTextView, shareText, groupText,
            redeemText, moreText, sharesCountText, groupCountText, moreCountText;

    /**
     * Loaded once in onCreate from the app assets and applied to every label, some with the bold
     * style.
     */
    Typeface arial_font;

    /**
     * Copies CURRENT_POINTS from preferences into amountTextView behind a fixed prefix; with no
     * stored value the empty default leaves only the prefix. It needs amountTextView already
     * bound, so it only works after onCreate's lookups.
     */
    public void updateWallet() {

        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());

        amountTextView.setText("\u20B9" + prefs.getString("CURRENT_POINTS", ""));

    }

    /**
     * Recomputes the three bottom badges from preference counters stored as decimal strings: a
     * missing or empty counter counts as 0 and hides its badge, a non-zero one shows it. Called
     * from onCreate, onResume and after every counter change in the receiver.
     */
    public void updateBottom() {

        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());

        int newSharesCountInt;

        // A missing key yields the empty default and is treated as zero; any other stored value
        // must parse as an int, or parseInt throws NumberFormatException.
        if (prefs.getString("NEW_SHARES", "").length() == 0) {
            newSharesCountInt = 0;
        } else {

            newSharesCountInt = (Integer.parseInt(prefs.getString("NEW_SHARES", "")));
        }

        if (newSharesCountInt == 0) {

            sharesCountText.setVisibility(View.GONE);
        } else {
            sharesCountText.setVisibility(View.VISIBLE);
            // The badge shows the stored string itself rather than the parsed int.
            sharesCountText.setText(prefs.getString("NEW_SHARES", ""));
        }


        int newVouchersCountInt;

        // NEW_VOUCHERS drives the badge on the More tab; there is no separate vouchers badge.
        if (prefs.getString("NEW_VOUCHERS", "").length() == 0) {
            newVouchersCountInt = 0;
        } else {

            newVouchersCountInt = (Integer.parseInt(prefs.getString("NEW_VOUCHERS", "")));
        }

        if (newVouchersCountInt == 0) {

            moreCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", "" + (newVouchersCountInt + 1));

            moreCountText.setVisibility(View.VISIBLE);
            moreCountText.setText(prefs.getString("NEW_VOUCHERS", ""));
        }


        // The group badge is the sum of two counters, NEW_GROUP_MEMBER and NEW_REGISTERED_MEMBER.
        int newGroupMemberCountInt;

        if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0) {
            newGroupMemberCountInt = 0;
        } else {

            newGroupMemberCountInt = (Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", "")));
        }

        int newRegisteredMemberCountInt;

        if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
            newRegisteredMemberCountInt = 0;
        } else {

            newRegisteredMemberCountInt = (Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", "")));
        }

        // Example: NEW_REGISTERED_MEMBER "2" and NEW_GROUP_MEMBER "3" give 5 on groupCountText;
        // both empty give 0 and hide it.
        int totalCount = newRegisteredMemberCountInt + newGroupMemberCountInt;

        if (totalCount == 0) {

            groupCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", "" + (totalCount + 1));

            groupCountText.setVisibility(View.VISIBLE);
            groupCountText.setText("" + totalCount);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag is added before super.onCreate and setContentView so the window is
        // laid out without the status bar from the start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_redeem);

        getSupportActionBar().hide();

        sharesRelativeLayout = (RelativeLayout) findViewById(R.id.sharesLayout);

        groupsRelativeLayout = (RelativeLayout) findViewById(R.id.groupLayout);

        redeemRelativeLayout = (RelativeLayout) findViewById(R.id.redeemLayout);

        moreRelativeLayout = (RelativeLayout) findViewById(R.id.moreLayout);

        totalEarningText = (TextView) findViewById(R.id.totalEarningText);
        inviteFriendsText = (TextView) findViewById(R.id.inviteFriendsText);
        rupeesFivePerFriendsText = (TextView) findViewById(R.id.rupeesFivePerFriendsText);
        rechargeText = (TextView) findViewById(R.id.rechargeText);
        minBalHundredText = (TextView) findViewById(R.id.minBalHundredText);
        vouchersText = (TextView) findViewById(R.id.vouchersText);
        minBalTwoHundredFiftyText = (TextView) findViewById(R.id.minBalTwoHundredFiftyText);

        amountTextView = (TextView) findViewById(R.id.amountText);

        inviteButtonTextView = (TextView) findViewById(R.id.inviteButton);

        shareText = (TextView) findViewById(R.id.shareText);
        groupText = (TextView) findViewById(R.id.groupText);
        redeemText = (TextView) findViewById(R.id.redeemText);
        moreText = (TextView) findViewById(R.id.moreText);

        rechargeLayout = (RelativeLayout) findViewById(R.id.rechargeLayout);
        vouchersLayout = (RelativeLayout) findViewById(R.id.vouchersLayout);

        // The badge views must be bound before updateBottom below, which dereferences all three.
        sharesCountText = (TextView) findViewById(R.id.sharesCountText);
        moreCountText = (TextView) findViewById(R.id.moreCountText);
        groupCountText = (TextView) findViewById(R.id.groupCountText);

        updateBottom();

        // One typeface instance is shared by all labels; the bold style is requested per view.
        arial_font = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");

        totalEarningText.setTypeface(arial_font);
        inviteFriendsText.setTypeface(arial_font, Typeface.BOLD);
        rupeesFivePerFriendsText.setTypeface(arial_font, Typeface.BOLD);
        rechargeText.setTypeface(arial_font, Typeface.BOLD);
        minBalHundredText.setTypeface(arial_font, Typeface.BOLD);
        vouchersText.setTypeface(arial_font, Typeface.BOLD);
        minBalTwoHundredFiftyText.setTypeface(arial_font, Typeface.BOLD);
        amountTextView.setTypeface(arial_font);
        inviteButtonTextView.setTypeface(arial_font, Typeface.BOLD);
        shareText.setTypeface(arial_font);
        groupText.setTypeface(arial_font);
        redeemText.setTypeface(arial_font);
        moreText.setTypeface(arial_font);

        // The balance is filled once here; afterwards only the receiver calls updateWallet, since
        // onResume refreshes the badges but not the wallet.
        updateWallet();


        // Marks this screen as current. The same flag is rewritten in onResume and on each
        // broadcast, and cleared in onPause and onBackPressed; commit writes synchronously.
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor
                (getApplicationContext());
        editor.putString("CURRENT_PAGE", "REDEEM_PAGE");
        editor.commit();

        // Each navigation listener starts its target with the application context and then
        // finishes this activity, so the screen is not left on the back stack.
        vouchersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent vouchersListIntent = new Intent(getApplicationContext(), GiftVouchersList.class);

                startActivity(vouchersListIntent);
                finish();

            }
        });

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent vouchersListIntent = new Intent(getApplicationContext(), RechargePhone.class);

                startActivity(vouchersListIntent);
                finish();

            }
        });

        moreRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent redeemIntent = new Intent(getApplicationContext(), More.class);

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

        // The invite button opens CreateNewGroup with the int extra "from" set to 1, then finishes
        // like the other listeners.
        inviteButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), CreateNewGroup.class);

                i.putExtra("from", 1);
                startActivity(i);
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


    }


    /**
     * Registers the receiver for the REDEEM_PAGE action only while resumed, so broadcasts that
     * arrive while paused are not handled here. The C2D_MESSAGE permission argument limits
     * delivery to senders holding that permission. updateBottom runs again to pick up counters
     * changed while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(broadcastReceiver, new IntentFilter("REDEEM_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "REDEEM_PAGE");
        editor.commit();

        updateBottom();

    }

    /**
     * Unregisters the receiver and clears CURRENT_PAGE. unregisterReceiver throws
     * IllegalArgumentException when the receiver is not registered, which happens after
     * onBackPressed has already unregistered it and finish then leads here; the empty catch
     * absorbs that second call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }

        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();

    }

    /**
     * Handles one push message per broadcast, dispatching on the type extra. Each block compares
     * against a different code, so at most one block runs even though they are separate if
     * statements. Counter blocks read a NEW_* preference, add one, write it back and call
     * updateBottom; contact and share blocks write through DatabaseHandler and then overwrite the
     * wallet.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            // Type codes compared against the type extra; all five share codes fall into the same
            // counter block.
            String onlyTextShareCode = "701";
            String textWithLinkShareCode = "702";
            String onlyLinkShareCode = "703";
            String onlyImageShareCode = "704";
            String imageWithLinkShareCode = "705";

            String memberReadSuccessfullyCode = "711";

            String memberSharedSuccessfullyCode = "712";

            String pigeonAddedToGroupCode = "500";

            String voucherReceivedCode = "900";

            String newRegisteredCode = "501";

            String freePigeonAgain = "505";

            String leftYourGroup = "401";

            // Every payload field arrives as a string extra; total is only logged, and the rest
            // feed the blocks below.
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
            // CURRENT_PAGE is reasserted on every message, not just in onResume.
            editor.putString("CURRENT_PAGE", "REDEEM_PAGE");
            editor.commit();

            // A new DatabaseHandler is created per broadcast; only the pigeonAddedToGroupCode,
            // memberReadSuccessfullyCode and memberSharedSuccessfullyCode blocks use it.
            final DatabaseHandler db = new DatabaseHandler(getApplicationContext());

            // Raises both NEW_REGISTERED_MEMBER and NEW_GROUP_MEMBER by one, so the group badge
            // rises by two. Example: stored "1" and "" become "2" and "1", and groupCountText then
            // shows 3.
            if (type.equals(leftYourGroup)) {

                int newRegisteredMemberCountInt;

                if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                    newRegisteredMemberCountInt = 0;
                } else {

                    newRegisteredMemberCountInt = (Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", "")));
                }

                int newGroupMemberCountInt;

                if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0) {
                    newGroupMemberCountInt = 0;
                } else {

                    newGroupMemberCountInt = (Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", "")));
                }

                Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));


                // commit happens before updateBottom so the badges are recomputed from the new
                // values.
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor
                        (getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                editorForCount.putString("NEW_GROUP_MEMBER", "" + (newGroupMemberCountInt + 1));
                editorForCount.commit();
                updateBottom();


            }

            // Counts the event only when msg equals neither the IN_THE_GROUP_OF nor the USER_NAME
            // preference; a message matching either stored value changes nothing.
            if (type.equals(freePigeonAgain)) {

                if (!prefs.getString("IN_THE_GROUP_OF", "").equals(msg) && !prefs.getString("USER_NAME", "").equals
                        (msg)) {

                    int newRegisteredMemberCountInt;

                    if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                        newRegisteredMemberCountInt = 0;
                    } else {

                        newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                    }

                    Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));


                    SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor
                            (getApplicationContext());
                    editorForCount.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                    editorForCount.commit();
                    updateBottom();

                }

            }


            // Adds one to NEW_REGISTERED_MEMBER only, so the group badge rises by one.
            if (type.equals(newRegisteredCode)) {

                int newRegisteredMemberCountInt;

                if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                    newRegisteredMemberCountInt = 0;
                } else {

                    newRegisteredMemberCountInt = (Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", "")));
                }

                Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));


                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor
                        (getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                editorForCount.commit();
                updateBottom();


            }


            // Adds one to NEW_VOUCHERS, which updateBottom shows on the More tab badge.
            if (type.equals(voucherReceivedCode)) {

                int newVouchersCountInt;

                if (prefs.getString("NEW_VOUCHERS", "").length() == 0) {
                    newVouchersCountInt = 0;
                } else {

                    newVouchersCountInt = (Integer.parseInt(prefs.getString("NEW_VOUCHERS", "")));
                }

                Log.d("IN MY _GROUP", "" + (newVouchersCountInt + 1));


                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor
                        (getApplicationContext());
                editorForCount.putString("NEW_VOUCHERS", "" + (newVouchersCountInt + 1));
                editorForCount.commit();
                updateBottom();


            }

            // All five share codes increment NEW_SHARES alike; the share payload itself is not
            // stored by this block.
            if (type.equals(onlyTextShareCode) || type.equals(textWithLinkShareCode) || type.equals(onlyLinkShareCode)
                    || type.equals(onlyImageShareCode) || type.equals(imageWithLinkShareCode)) {

                int newSharesCountInt;

                if (prefs.getString("NEW_SHARES", "").length() == 0) {
                    newSharesCountInt = 0;
                } else {

                    newSharesCountInt = (Integer.parseInt(prefs.getString("NEW_SHARES", "")));
                }

                Log.d("IN MY _GROUP", "" + (newSharesCountInt + 1));


                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor
                        (getApplicationContext());
                editorForCount.putString("NEW_SHARES", "" + (newSharesCountInt + 1));
                editorForCount.commit();
                updateBottom();


            }

            // msg is the key for every DatabaseHandler lookup in this block; a missing row is
            // detected by an empty mobile number on the returned object.
            if (type.equals(pigeonAddedToGroupCode)) {


                GetMobileNumber contact = db.getSingleAllContact(msg);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(msg);
                GetMobileNumber myGroupContact = db.getSingleMyGroupContact(msg);

                // Takes the name from the all-contacts lookup and falls back to msg when that name
                // is empty; the resulting text is only logged.
                String name = db.getSingleAllContact(msg).getContactName();

                if (name.length() == 0) {

                    name = msg;

                }

                final String textToDisplay = "Your Contact " + name + " is accepted your Pigeon Request";
                Log.d("textToDisplay", textToDisplay);

                // Rows are written only when msg is not yet in the my-group table; an existing
                // member leaves the tables unchanged but still gets the wallet and counter updates
                // below.
                if (myGroupContact.getMobileNumber().length() == 0) {//if my group not exists

                    if (registeredContact.getMobileNumber().length() == 0) {//if registered contact not exists

                        // Unknown in every table: the contact is added to all three with msg as
                        // both name and number.
                        if (contact.getMobileNumber().length() == 0) {//if all contact not exists


                            GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
                            GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, link, 0);
                            GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(msg, msg, count);

                            db.addAllContact(contactToAddInAllContacts);
                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);

                        } else {//if all contact exists

                            // Known only in all contacts: its saved name is reused for the new
                            // registered and my-group rows.
                            GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact
                                    .getContactName(), msg, link, 0);
                            GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(contact
                                    .getContactName(), msg, count);

                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);

                        }

                    } else {//if registered contact exists

                        // Already registered: that row is updated with the new link rather than
                        // added again, and the my-group row is added under the registered name.
                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact
                                .getContactName(), msg, link, 0);
                        GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(registeredContact
                                .getContactName(), msg, count);

                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                        db.addMyGroupContact(contactToAddInMyGroupContacts);

                    }


                }


                // CURRENT_POINTS and CURRENT_SHARE are replaced by the message's perread and
                // pershare values, not added to, so the wallet shows whatever the message carries.
                SharedPreferences.Editor editorPoints = SharedPreferencesManager.getSharedPreferencesEditor
                        (getApplicationContext());
                editorPoints.putString("CURRENT_POINTS", perRead);
                editorPoints.putString("CURRENT_SHARE", perShare);
                editorPoints.commit();

                updateWallet();


                // NEW_GROUP_MEMBER then goes up by one and updateBottom refreshes the group badge.
                int newGroupMemberCountInt;

                if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0) {
                    newGroupMemberCountInt = 0;
                } else {

                    newGroupMemberCountInt = (Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", "")));
                }

                Log.d("IN MY _GROUP", "" + (newGroupMemberCountInt + 1));


                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor
                        (getApplicationContext());
                editorForCount.putString("NEW_GROUP_MEMBER", "" + (newGroupMemberCountInt + 1));
                editorForCount.commit();
                updateBottom();


            }

            // Records a read by msg on share shareId: updateMyShares receives a GetShares with the
            // final int 2, while memberSharedSuccessfullyCode passes 3. The my-group row and the
            // stored share are then rewritten, and the wallet is overwritten.
            if (type.equals(memberReadSuccessfullyCode)) {

                GetMobileNumber contactToUpdate = db.getSingleMyGroupContact(msg);

                db.updateMyShares(new GetShares(shareId, contactToUpdate.getContactName(), msg, 2));

                Log.d("Updated Data of " + memberReadSuccessfullyCode, shareId + "\n type: " + type + "\n" +
                        "msg: " + msg + "\n" +
                        "link: " + link + "\n" +
                        "total count: " + totalCount + "\n" +
                        "count" + count);

                // The same my-group row is looked up again; a new object with its name, msg and
                // the count extra is passed to updateMyGroupContact.
                GetMobileNumber contactToUpdateInMyGroupContacts = db.getSingleMyGroupContact(msg);


                GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(contactToUpdateInMyGroupContacts
                        .getContactName(), msg, count);

                db.updateMyGroupContact(contactToAddInMyGroupContacts);


                GetShares shareToUpdate = db.getSingleShares(shareId);

                // Every field of the stored share is copied unchanged except the final constructor
                // argument, which takes link from the message.
                GetShares shareToUpdateEarned = new GetShares(shareToUpdate.getShareIdFromServer(), shareToUpdate
                        .getShareType(), shareToUpdate.getShareMessage(), shareToUpdate.getShareLink(),
                        shareToUpdate.getTotalCount(), shareToUpdate.getRemainingCount(), shareToUpdate.getReadOrNot
                        (), shareToUpdate.getShareStatus(), shareToUpdate.getPerRead(), shareToUpdate.getPerShare(),
                        link);

                db.updateShares(shareToUpdateEarned);


                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor
                        (getApplicationContext());
                // Wallet values are overwritten the same way as in the group-add block.
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE", perShare);
                editorForShares.commit();

                updateWallet();


            }

            // Same steps as the read block, differing only in the 3 passed to GetShares for
            // updateMyShares.
            if (type.equals(memberSharedSuccessfullyCode)) {

                GetMobileNumber contactToUpdate = db.getSingleMyGroupContact(msg);

                db.updateMyShares(new GetShares(shareId, contactToUpdate.getContactName(), msg, 3));

                Log.d("Updated Data of " + memberSharedSuccessfullyCode, shareId + "\n type: " + type + "\n" +
                        "msg: " + msg + "\n" +
                        "link: " + link + "\n" +
                        "total count: " + totalCount + "\n" +
                        "count" + count);

                GetMobileNumber contactToUpdateInMyGroupContacts = db.getSingleMyGroupContact(msg);


                GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(contactToUpdateInMyGroupContacts
                        .getContactName(), msg, count);

                db.updateMyGroupContact(contactToAddInMyGroupContacts);


                GetShares shareToUpdate = db.getSingleShares(shareId);

                GetShares shareToUpdateEarned = new GetShares(shareToUpdate.getShareIdFromServer(), shareToUpdate
                        .getShareType(), shareToUpdate.getShareMessage(), shareToUpdate.getShareLink(),
                        shareToUpdate.getTotalCount(), shareToUpdate.getRemainingCount(), shareToUpdate.getReadOrNot
                        (), shareToUpdate.getShareStatus(), shareToUpdate.getPerRead(), shareToUpdate.getPerShare(),
                        link);

                db.updateShares(shareToUpdateEarned);


                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor
                        (getApplicationContext());
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE", perShare);
                editorForShares.commit();

                updateWallet();


            }

        }
    };

    /**
     * Sends the user to the home screen instead of a previous activity: it unregisters the
     * receiver, clears CURRENT_PAGE, starts a home intent and finishes. The onPause that follows
     * repeats the unregister, which its catch absorbs.
     */
    @Override
    public void onBackPressed() {

        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());

        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }

        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();

        // ACTION_MAIN with CATEGORY_HOME resolves to the launcher, started in a new task with
        // CLEAR_TOP added.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();


    }

}
