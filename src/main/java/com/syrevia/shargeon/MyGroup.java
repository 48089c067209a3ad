/*
 * Shows the user's group screen: the members stored in the local my-group table, badge counters on
 * the bottom bar, and either the owner of the group the user belongs to or an entry for accepting
 * an invite. Member rows come from DatabaseHandler and are copied into four parallel arrays that
 * feed MyGroupAdapter. The badge counts are kept as strings in shared preferences and are read
 * back by updateBottom. While the activity is resumed, a broadcast receiver takes pushed messages,
 * updates the contact and share tables and the preference counters by message type, and then
 * redraws the list and badges. Leaving a group runs a confirmation dialog, then a background form
 * POST whose JSON reply decides whether the owner panel is swapped for the invite entry.
 * displayMyGroup must build the adapter before updateMyGroup can reuse it.
 */
package com.syrevia.shargeon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.GetMobileNumber;
import com.syrevia.shargeon.util.GetShares;
import com.syrevia.shargeon.util.MyGroupAdapter;

import database.DatabaseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import li.android.gcm.SharedPreferencesManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Keeps its view references, the member arrays and the adapter as fields so that the receiver, the
 * lifecycle methods and the background task can all refresh the same screen.
 */
public class MyGroup extends AppCompatActivity {
    Typeface arial_font;
    ImageView createGroupIcon;
    TextView createPigeonText;
    /**
     * conatctDetailsLayout holds the group owner's details and the leave action, and
     * acceptInviteLayout replaces it when the user is in no group. Exactly one of the two is shown
     * at a time.
     */
    RelativeLayout createGroupLayout, groupsRelativeLayout, redeemRelativeLayout, sharesRelativeLayout,
            conatctDetailsLayout, moreRelativeLayout, addRegisteredMemberLayout, acceptInviteLayout;
    ListView myGroupListView;
    /**
     * The four arrays below are parallel: index i of each one describes the same member, in the
     * order returned by getAllMyGroupContacts. They are rebuilt on every refresh.
     */
    String[] myGroupContactName;
    String[] myGroupContactNumber;
    String[] myGroupPointsEarned;
    String[] firstLetter;
    ArrayList<GetMobileNumber> myGroupList = new ArrayList<GetMobileNumber>();
    /**
     * Created only by displayMyGroup. updateMyGroup calls into it without a null check, so the
     * adapter must already exist before that path runs.
     */
    MyGroupAdapter myGroupAdapter;
    // Progress Dialog
    private ProgressDialog pDialog;
    /**
     * leaveGroup and acceptInvite are always enabled and clickable in opposite states, following
     * whether the user belongs to a group.
     */
    TextView sharesCountText,leaveGroup, acceptInvite;
    TextView moreCountText;
    TextView groupCountText;
    TextView registeredMemberCountText;
    TextView groupOwnerContactName, groupOwnerContactNumber, firstLetterCircle;

    /**
     * Reloads every my-group row and rebuilds the arrays. It then shows the list with a fresh
     * adapter, or shows the create-group panel when the table is empty. In the empty case the
     * adapter field is left untouched, so after a first launch with no members it stays null. This
     * is why callers fall back to this method rather than updateMyGroup.
     */
    public void displayMyGroup() {

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        List<GetMobileNumber> group = db.getAllMyGroupContacts();
        myGroupContactName = null;
        myGroupContactNumber = null;
        myGroupPointsEarned = null;
        firstLetter = null;
        // Sizing the arrays to the row count keeps index i aligned with list position i. For
        // example, three rows give three-element arrays filled at indexes 0, 1 and 2.
        myGroupContactName = new String[group.size()];
        myGroupContactNumber = new String[group.size()];
        myGroupPointsEarned = new String[group.size()];
        firstLetter = new String[group.size()];

        int i = 0;
        for (GetMobileNumber cn : group) {
            Log.d("Name: ", cn.getMobileNumber() + "  " + cn.getPointsEarned());
            myGroupContactName[i] = cn.getContactName();
            myGroupContactNumber[i] = cn.getMobileNumber();
            myGroupPointsEarned[i] = cn.getPointsEarned();

            // The upper-cased first character of the name feeds the letter circle in each row;
            // "alice" becomes "A".
            firstLetter[i] = myGroupContactName[i].substring(0, 1).toUpperCase();
            i++;
        }
        // With no members, the list is hidden and disabled and the create-group panel takes its
        // place, so the user can only start a new group.
        if (group.size() == 0) {
            myGroupListView.setVisibility(View.GONE);
            myGroupListView.setEnabled(false);
            createGroupLayout.setVisibility(View.VISIBLE);
            createGroupLayout.setEnabled(true);
        } else {
            createGroupLayout.setVisibility(View.GONE);
            createGroupLayout.setEnabled(false);
            myGroupListView.setVisibility(View.VISIBLE);
            myGroupListView.setEnabled(true);
            // A new adapter is built on each call from the activity, the application context and
            // the freshly filled arrays.
            myGroupAdapter = new MyGroupAdapter(this, getApplicationContext(), myGroupContactName, myGroupContactNumber, firstLetter, myGroupPointsEarned);
            myGroupListView.setAdapter(myGroupAdapter);
        }

    }

    /**
     * Does the same reload as displayMyGroup, but hands the new arrays to the existing adapter
     * instead of building one. It depends on myGroupAdapter being non-null whenever the table has
     * rows. Callers send the one-row case, and the case with no adapter yet, to displayMyGroup
     * instead.
     */
    public void updateMyGroup() {

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        List<GetMobileNumber> group = db.getAllMyGroupContacts();
        myGroupContactName = null;
        myGroupContactNumber = null;
        myGroupPointsEarned = null;
        firstLetter = null;
        myGroupContactName = new String[group.size()];
        myGroupContactNumber = new String[group.size()];
        myGroupPointsEarned = new String[group.size()];
        firstLetter = new String[group.size()];

        int i = 0;
        for (GetMobileNumber cn : group) {
            Log.d("Name: ", cn.getMobileNumber() + "  " + cn.getPointsEarned());
            myGroupContactName[i] = cn.getContactName();
            myGroupContactNumber[i] = cn.getMobileNumber();
            myGroupPointsEarned[i] = cn.getPointsEarned();

            firstLetter[i] = myGroupContactName[i].substring(0, 1).toUpperCase();
            i++;
        }
        // This empty branch never touches the adapter, so it is reached even when the adapter was
        // never built.
        if (group.size() == 0) {
            myGroupListView.setVisibility(View.GONE);
            myGroupListView.setEnabled(false);
            createGroupLayout.setVisibility(View.VISIBLE);
            createGroupLayout.setEnabled(true);
        } else {
            createGroupLayout.setVisibility(View.GONE);
            createGroupLayout.setEnabled(false);
            myGroupListView.setVisibility(View.VISIBLE);
            myGroupListView.setEnabled(true);
            // The adapter receives the new arrays in the same argument order as its constructor.
            // It is then attached to the list again.
            myGroupAdapter.updateMyGroupAdapter(myGroupContactName, myGroupContactNumber, firstLetter, myGroupPointsEarned);
            myGroupListView.setAdapter(myGroupAdapter);
        }

    }

    /**
     * Reads the four badge counters from preferences and shows each badge only when its count is
     * above zero. A missing key comes back as "" and counts as zero. The group badge shows the sum
     * of the registered-member and group-member counters, and the registered-member badge shows
     * only the first of these. For example, NEW_REGISTERED_MEMBER "2" and NEW_GROUP_MEMBER "1"
     * give a group badge of "3" and a registered badge of "2".
     */
    public void updateBottom() {
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        int newSharesCountInt;
        // The length check turns an absent key into 0, so parseInt only runs on a stored value.
        if (prefs.getString("NEW_SHARES", "").length() == 0) {
            newSharesCountInt = 0;
        } else {
            newSharesCountInt = Integer.parseInt(prefs.getString("NEW_SHARES", ""));
        }

        if (newSharesCountInt == 0) {
            sharesCountText.setVisibility(View.GONE);
        } else {
            sharesCountText.setVisibility(View.VISIBLE);
            // The stored string is shown as it is, not the parsed number.
            sharesCountText.setText(prefs.getString("NEW_SHARES", ""));
        }

        int newVouchersCountInt;
        if (prefs.getString("NEW_VOUCHERS", "").length() == 0) {
            newVouchersCountInt = 0;
        } else {
            newVouchersCountInt = Integer.parseInt(prefs.getString("NEW_VOUCHERS", ""));
        }

        if (newVouchersCountInt == 0) {
            moreCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", "" + (newVouchersCountInt + 1));
            moreCountText.setVisibility(View.VISIBLE);
            // The vouchers counter drives the badge on the More tab.
            moreCountText.setText(prefs.getString("NEW_VOUCHERS", ""));
        }
        int newGroupMemberCountInt;
        if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0) {
            newGroupMemberCountInt = 0;
        } else {
            newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
        }

        int newRegisteredMemberCountInt;
        if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
            newRegisteredMemberCountInt = 0;
        } else {
            newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
        }

        // Only the group badge uses the sum; the two counters stay separate in preferences.
        int totalCount = newRegisteredMemberCountInt + newGroupMemberCountInt;

        if (totalCount == 0) {
            groupCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", "" + (totalCount + 1));
            groupCountText.setVisibility(View.VISIBLE);
            groupCountText.setText("" + totalCount);
        }

        // This badge belongs to the add-registered-member entry. It ignores the group-member
        // counter.
        if (newRegisteredMemberCountInt == 0) {
            registeredMemberCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", "" + (newRegisteredMemberCountInt + 1));
            registeredMemberCountText.setVisibility(View.VISIBLE);
            registeredMemberCountText.setText("" + newRegisteredMemberCountInt);
        }
    }

    /**
     * Handles pushed messages while this page is resumed. Each branch checks the "type" extra
     * against one code. The codes are distinct, so one incoming message runs at most one branch.
     * msg is used throughout as the other party's mobile number, which is the lookup key for all
     * contact tables.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // Type codes compared with the "type" extra; the string values are all the code relies
            // on.
            String pigeon = "500";
            String newRegisteredMember = "501";
            String freePigeonAgain = "505";

            String leftYourGroup = "401";

            String voucherReceived = "900";


            String gcmShareType_OnlyText = "701";
            String gcmShareType_TextWithLink = "702";
            String gcmShareType_OnlyLink = "703";
            String gcmShareType_OnlyImage = "704";
            String gcmShareType_ImageWithLink = "705";

            String myShareRead = "711";
            String myShareShared = "712";

            // Extras read from the message: link goes into registered-contact and share rows,
            // count becomes a member's points, and perread/pershare become the user's current
            // totals.
            String msg = bundle.getString("msg");
            String type = bundle.getString("type");
            String link = bundle.getString("link");
            String shareId = bundle.getString("shareid");
            String countFromServer = bundle.getString("count");
            String totalCountFromServer = bundle.getString("total");
            String perRead = bundle.getString("perread");
            String perShare = bundle.getString("pershare");


            SharedPreferences prefs = SharedPreferencesManager
                    .getSharedPreferences(getApplicationContext());

            SharedPreferences.Editor editor = SharedPreferencesManager
                    .getSharedPreferencesEditor(getApplicationContext());
            // Marks this page as current, as onResume does, each time a message arrives.
            editor.putString("CURRENT_PAGE", "MY_GROUP_PAGE");
            editor.commit();

            DatabaseHandler db = new DatabaseHandler(getApplicationContext());

            // The member named by msg has left. The registered-member counter goes up by one, and
            // the group-member counter is reset to 0 before the badges redraw. The member's
            // my-group row is deleted if there is one. Rows in registered contacts and all
            // contacts are then made to exist, and the list is refreshed.
            if (type.equals(leftYourGroup)) {
                int newRegisteredMemberCountInt;
                if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                    newRegisteredMemberCountInt = 0;
                } else {
                    newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                }
                int newGroupMemberCountInt;
                if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0) {
                    newGroupMemberCountInt = 0;
                } else {
                    newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
                }

                Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));
                editor = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                editor.putString("NEW_GROUP_MEMBER", "" + 0);
                editor.commit();
                updateBottom();

                // These lookups return an object whose mobile number is empty when no row exists.
                // Every "not found" test in this receiver relies on that length check.
                GetMobileNumber contact = db.getSingleAllContact(msg);
                String contactName;

                contactName  = db.getSingleAllContact(msg).getContactName();


                // When the contact has no saved name, the number itself is used in the log text.
                if (contactName.length() == 0) {
                    contactName = msg;
                }

                String textToDisplay = "Your Contact " + contactName + " left your group";

                Log.d("textToDisplay", textToDisplay);
                GetMobileNumber contactAlreadyOnMyGroup = db.getSingleMyGroupContact(msg);

                // Deletes only when the member is actually in the my-group table, so a repeated
                // message does not delete twice.
                if (contactAlreadyOnMyGroup.getMobileNumber().length() != 0) {
                    db.deleteSingleMyGroupContact(msg);
                }
                GetMobileNumber contactAlreadyOnRegisteredContact = db.getSingleRegisteredContact(msg);
                // Four cases, chosen by presence. With neither row, both are added with the number
                // as the name. With only an all-contacts row, a registered row is added and the
                // all-contacts row is rewritten under its existing name. With only a registered
                // row, an all-contacts row is added under the registered name and the registered
                // row is rewritten. With both, both are rewritten under the all-contacts name.
                if (contactAlreadyOnRegisteredContact.getMobileNumber().length() == 0) {

                    if (contact.getMobileNumber().length() == 0) {
                        GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
                        GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, "", 0);
                        db.addAllContact(contactToAddInAllContacts);
                        db.addRegisteredContact(contactToAddInRegisteredContacts);

                    } else {
                        GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(contact.getContactName(), msg, 1, 0);
                        GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, "", 0);
                        db.addRegisteredContact(contactToAddInRegisteredContacts);
                        db.updateAllContact(contactToAddInAllContacts);
                    }
                } else {
                    if (contact.getMobileNumber().length() == 0) {
                        GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(db.getSingleRegisteredContact(msg).getContactName(), msg, 1, 0);
                        GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(db.getSingleRegisteredContact(msg).getContactName(), msg, "", 0);

                        db.addAllContact(contactToAddInAllContacts);
                        db.updateRegisteredContact(contactToAddInRegisteredContacts);
                    } else {
                        GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(contact.getContactName(), msg, 1, 0);
                        GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, "", 0);
                        db.updateRegisteredContact(contactToAddInRegisteredContacts);
                        db.updateAllContact(contactToAddInAllContacts);
                    }
                }


                editor = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                // Stores the server's per-read and per-share totals that arrived with the message
                // as the user's current values.
                editor.putString("CURRENT_POINTS", perRead);
                editor.putString("CURRENT_SHARE", perShare);
                editor.commit();

                // The row count is read after the delete, so one remaining member sends the
                // refresh through displayMyGroup and any other count goes through updateMyGroup.
                if (db.getAllMyGroupContacts().size() == 1) {
                    displayMyGroup();
                } else {
                    updateMyGroup();
                }

            }
            // Raises the registered-member badge only when msg is neither the owner of the group
            // the user is in nor the user's own number. For example, if IN_THE_GROUP_OF equals
            // msg, nothing changes.
            if (type.equals(freePigeonAgain)) {
                String inTheGroupOf = prefs.getString("IN_THE_GROUP_OF", "");
                String userName = prefs.getString("USER_NAME", "");
                if (!inTheGroupOf.equals(msg) && !userName.equals(msg)) {
                    int newRegisteredMemberCountInt;
                    if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                        newRegisteredMemberCountInt = 0;
                    } else {
                        newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                    }

                    Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));
                    editor = SharedPreferencesManager
                            .getSharedPreferencesEditor(getApplicationContext());
                    editor.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                    editor.commit();
                    updateBottom();
                }
            }
            // Adds one to the registered-member counter, with no condition, and redraws the
            // badges.
            if (type.equals(newRegisteredMember)) {

                int newRegisteredMemberCountInt;
                if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                    newRegisteredMemberCountInt = 0;
                } else {
                    newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                }

                Log.d("IN MY _GROUP", "" + (newRegisteredMemberCountInt + 1));
                editor = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMemberCountInt + 1));
                editor.commit();
                updateBottom();
            }
            // Adds one to the voucher counter, which the More badge shows.
            if (type.equals(voucherReceived)) {

                int newVouchersCountInt;
                if (prefs.getString("NEW_VOUCHERS", "").length() == 0) {
                    newVouchersCountInt = 0;
                } else {
                    newVouchersCountInt = Integer.parseInt(prefs.getString("NEW_VOUCHERS", ""));
                }

                Log.d("IN MY _GROUP", "" + (newVouchersCountInt + 1));
                editor = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_VOUCHERS", "" + (newVouchersCountInt + 1));
                editor.commit();
                updateBottom();
            }
            // All five share types only add one to the shares counter. No table is written here.
            if (type.equals(gcmShareType_OnlyText)
                    || type.equals(gcmShareType_TextWithLink)
                    || type.equals(gcmShareType_OnlyLink)
                    || type.equals(gcmShareType_OnlyImage)
                    || type.equals(gcmShareType_ImageWithLink)) {

                int newSharesCountInt;
                if (prefs.getString("NEW_SHARES", "").length() == 0) {
                    newSharesCountInt = 0;
                } else {
                    newSharesCountInt = Integer.parseInt(prefs.getString("NEW_SHARES", ""));
                }

                Log.d("IN MY _GROUP", "" + (newSharesCountInt + 1));
                editor = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_SHARES", "" + (newSharesCountInt + 1));
                editor.commit();
                updateBottom();
            }

            // The member named by msg has joined the user's group. When msg is not yet in the
            // my-group table, it is inserted with the count extra as its points, and registered
            // and all-contacts rows are created or updated as needed. The list is then refreshed,
            // and the group-member counter goes up by one even when the member was already
            // present.
            if (type.equals(pigeon)) {
                GetMobileNumber contact = db.getSingleAllContact(msg);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(msg);
                GetMobileNumber myGroupContact = db.getSingleMyGroupContact(msg);

                String contactName;
                // The name is used only to build the logged text below.
                contactName  = db.getSingleAllContact(msg).getContactName();

                if (contactName.length() == 0) {
                    contactName = msg;
                }

                String textToDisplay = "Your Contact " + contactName + " is accepted your Pigeon Request";

                Log.d("textToDisplay", textToDisplay);
                // An existing my-group row skips every table write, but the points, list refresh
                // and counter steps that follow still run.
                if (myGroupContact.getMobileNumber().length() == 0) {



                    if (registeredContact.getMobileNumber().length() == 0) {

                        // Unknown number: the number is used as the name in all three tables, and
                        // the registered row stores the link extra.
                        if (contact.getMobileNumber().length() == 0) {
                            GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
                            GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, link, 0);
                            GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(msg, msg, countFromServer);

                            db.addAllContact(contactToAddInAllContacts);
                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);
                        } else {
                            // Known in all contacts but not registered: that saved name is reused
                            // for the new registered and my-group rows, and the all-contacts row
                            // is left as it is.
                            GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, link, 0);
                            GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(contact.getContactName(), msg, countFromServer);

                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);
                        }
                    } else {
                        // Already registered: the registered name is kept, the registered row is
                        // rewritten with the new link, and the member is added to the group.
                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), msg, link, 0);
                        GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(registeredContact.getContactName(), msg, countFromServer);

                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                        db.addMyGroupContact(contactToAddInMyGroupContacts);
                    }
                }

                editor = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                editor.putString("CURRENT_POINTS", perRead);
                editor.putString("CURRENT_SHARE", perShare);
                editor.commit();

                // After the insert, one row means the list was just empty and may have no adapter,
                // so displayMyGroup builds one.
                if (db.getAllMyGroupContacts().size() == 1) {
                    displayMyGroup();
                } else {
                    updateMyGroup();
                }

                // The counter is read from prefs again after the commits above. Those commits did
                // not write this key, so the value read is the one from before this message.
                int newGroupMemberCountInt;
                if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0) {
                    newGroupMemberCountInt = 0;
                } else {
                    newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
                }

                Log.d("IN MY _GROUP", "" + (newGroupMemberCountInt + 1));
                editor = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                editor.putString("NEW_GROUP_MEMBER", "" + (newGroupMemberCountInt + 1));
                editor.commit();
                updateBottom();
            }

            // A group member read one of the user's shares. The sender's entry in my shares is
            // updated with status 2, the member's points become the count extra, and the share row
            // is rewritten with the link extra. Totals are stored and the list is redrawn through
            // updateMyGroup, which assumes the adapter already exists.
            if (type.equals(myShareRead)) {


                // The only difference from the myShareShared branch below is the status value
                // passed here, 2 against 3.
                db.updateMyShares(new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(), msg, 2));

                Log.d("Updated Data of " + myShareRead, shareId + "\n" + "type: " + type + "\n" + "msg: " + msg + "\n" + "link: " + link + "\n" + "total count: " + totalCountFromServer + "\n" + "count" + countFromServer);


                GetMobileNumber myGroupContactUpdate = db.getSingleMyGroupContact(msg);
                db.updateMyGroupContact(new GetMobileNumber(myGroupContactUpdate.getContactName(), msg, countFromServer));


                // Reads the share row, then writes it back with every field copied unchanged
                // except that the link extra goes in as the last constructor argument.
                GetShares shareToUpdateEarned = db.getSingleShares(shareId);

                db.updateShares(new GetShares(shareToUpdateEarned.getShareIdFromServer(),
                        shareToUpdateEarned.getShareType(),
                        shareToUpdateEarned.getShareMessage(),
                        shareToUpdateEarned.getShareLink(),
                        shareToUpdateEarned.getTotalCount(),
                        shareToUpdateEarned.getRemainingCount(),
                        shareToUpdateEarned.getReadOrNot(),
                        shareToUpdateEarned.getShareStatus(),
                        shareToUpdateEarned.getPerRead(),
                        shareToUpdateEarned.getPerShare(), link
                ));

                editor = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                editor.putString("CURRENT_POINTS", perRead);
                editor.putString("CURRENT_SHARE", perShare);
                editor.commit();


                updateMyGroup();

            }
            // Same steps as the read branch, but the my-shares row gets status 3.
            if (type.equals(myShareShared)) {


                db.updateMyShares(new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(), msg, 3));

                Log.d("Updated Data of " + myShareShared, shareId + "\n" + "type: " + type + "\n" + "msg: " + msg + "\n" + "link: " + link + "\n" + "total count: " + totalCountFromServer + "\n" + "count" + countFromServer);

                GetMobileNumber myGroupContactUpdate = db.getSingleMyGroupContact(msg);
                db.updateMyGroupContact(new GetMobileNumber(myGroupContactUpdate.getContactName(), msg, countFromServer));

                // As above, every field is copied and the link extra takes the last argument.
                GetShares shareToUpdateEarned = db.getSingleShares(shareId);

                db.updateShares(new GetShares(shareToUpdateEarned.getShareIdFromServer(),
                        shareToUpdateEarned.getShareType(),
                        shareToUpdateEarned.getShareMessage(),
                        shareToUpdateEarned.getShareLink(),
                        shareToUpdateEarned.getTotalCount(),
                        shareToUpdateEarned.getRemainingCount(),
                        shareToUpdateEarned.getReadOrNot(),
                        shareToUpdateEarned.getShareStatus(),
                        shareToUpdateEarned.getPerRead(),
                        shareToUpdateEarned.getPerShare(), link
                ));

                editor = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                editor.putString("CURRENT_POINTS", perRead);
                editor.putString("CURRENT_SHARE", perShare);
                editor.commit();


                updateMyGroup();

            }
        }
    };

    /**
     * Sets up the screen: fullscreen flag, group-member counter reset, view binding, badges,
     * owner-or-invite panel, click listeners and the first list build. It ends by marking this
     * page as current.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is added before super.onCreate and setContentView, so the layout is
        // inflated into a fullscreen window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);

        SharedPreferences.Editor editor = SharedPreferencesManager
                .getSharedPreferencesEditor(getApplicationContext());
        // The group-member counter is cleared on entry, before updateBottom runs, so the group
        // badge opens with only the registered-member count.
        editor.putString("NEW_GROUP_MEMBER", "" + 0);
        editor.commit();

        ActionBar ab = getSupportActionBar();
        // The support action bar is hidden, since the layout supplies its own bottom navigation.
        ab.hide();

        createGroupIcon = (ImageView) findViewById(R.id.createGroupIcon);

        createGroupLayout = (RelativeLayout) findViewById(R.id.createGroupLayout);

        myGroupListView = (ListView) findViewById(R.id.myGroupListView);

        sharesRelativeLayout = (RelativeLayout) findViewById(R.id.sharesLayout);
        groupsRelativeLayout = (RelativeLayout) findViewById(R.id.groupLayout);
        redeemRelativeLayout = (RelativeLayout) findViewById(R.id.redeemLayout);
        moreRelativeLayout = (RelativeLayout) findViewById(R.id.moreLayout);

        addRegisteredMemberLayout = (RelativeLayout) findViewById(R.id.addRegisteredMemberLayout);

        createPigeonText = (TextView) findViewById(R.id.createPigeonText);

        sharesCountText = (TextView) findViewById(R.id.sharesCountText);
        moreCountText = (TextView) findViewById(R.id.moreCountText);
        registeredMemberCountText = (TextView) findViewById(R.id.registeredMemberCountText);
        groupCountText = (TextView) findViewById(R.id.groupCountText);

        conatctDetailsLayout = (RelativeLayout) findViewById(R.id.conatctDetailsLayout);
        acceptInviteLayout = (RelativeLayout) findViewById(R.id.acceptInviteLayout);

        firstLetterCircle = (TextView) findViewById(R.id.firstLetterCircle);
        groupOwnerContactName = (TextView) findViewById(R.id.groupOwnerContactName);
        groupOwnerContactNumber = (TextView) findViewById(R.id.groupOwnerContactNumber);

        leaveGroup = (TextView) findViewById(R.id.leaveGroup);
        acceptInvite = (TextView) findViewById(R.id.acceptInvite);

        // Called only after the count TextViews are bound, because it writes to them directly.
        updateBottom();

        String inTheGroupOfString = SharedPreferencesManager
                .getSharedPreferences(getApplicationContext()).getString("IN_THE_GROUP_OF", "");

        // An empty IN_THE_GROUP_OF means the user is in no group: the invite entry is shown and
        // the leave action is disabled.
        if (inTheGroupOfString.length() == 0) {
            acceptInviteLayout.setVisibility(View.VISIBLE);
            acceptInviteLayout.setEnabled(true);
            conatctDetailsLayout.setVisibility(View.GONE);
            conatctDetailsLayout.setEnabled(false);
            leaveGroup.setClickable(false);
            acceptInvite.setClickable(true);
            leaveGroup.setEnabled(false);
            acceptInvite.setEnabled(true);
        } else {
            acceptInviteLayout.setVisibility(View.GONE);
            acceptInviteLayout.setEnabled(false);
            conatctDetailsLayout.setVisibility(View.VISIBLE);
            conatctDetailsLayout.setEnabled(true);
            leaveGroup.setClickable(true);
            acceptInvite.setClickable(false);
            leaveGroup.setEnabled(true);
            acceptInvite.setEnabled(false);

            String firstLetterOfInTheGroupOf;
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            GetMobileNumber contactDetailsOfInTheGroupOf = db.getSingleAllContact(inTheGroupOfString);
            // If the owner's number is not in all contacts, the raw number is shown as both name
            // and number, and its first character fills the circle.
            if (contactDetailsOfInTheGroupOf.getMobileNumber().length() == 0) {

                firstLetterOfInTheGroupOf = inTheGroupOfString.substring(0, 1).toUpperCase();

                groupOwnerContactName.setText(inTheGroupOfString);
                groupOwnerContactNumber.setText(inTheGroupOfString);
                firstLetterCircle.setText(firstLetterOfInTheGroupOf);
            } else {

                firstLetterOfInTheGroupOf = contactDetailsOfInTheGroupOf.getContactName().substring(0, 1).toUpperCase();

                groupOwnerContactName.setText(contactDetailsOfInTheGroupOf.getContactName());
                groupOwnerContactNumber.setText(contactDetailsOfInTheGroupOf.getMobileNumber());
                firstLetterCircle.setText(firstLetterOfInTheGroupOf);
            }

            // The leave listener is attached only in this branch. After a successful leave, the
            // button is disabled instead of losing its listener.
            leaveGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked before the dialog is shown. When offline, only a
                    // toast appears and no request starts.
                    if (isConnected()) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Yes starts the background leave request, and No cancels the
                                    // dialog.
                                    case DialogInterface.BUTTON_POSITIVE:

                                        sendNumberToServer();

                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.cancel();
                                        break;
                                }
                            }

                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(MyGroup.this);

                        String nameForAlert;
                        // Uses the same name fallback as the owner panel above, so the dialog
                        // names the owner the same way.
                        if (contactDetailsOfInTheGroupOf.getMobileNumber().length() == 0) {
                            nameForAlert = inTheGroupOfString;
                        } else {
                            nameForAlert = contactDetailsOfInTheGroupOf.getContactName();
                        }

                        String msgToDisplay = "Are you sure, you want to Leave the nest of " + nameForAlert;
                        msgToDisplay = msgToDisplay + "\n\nNote: By leaving nest 5Rs. will be deducted from your and your group owner's account.";
                        builder.setMessage(msgToDisplay).setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        // Opens the invites screen and closes this one, so Back does not return here.
        acceptInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),
                        InvitesPageAfterLoading.class);
                startActivity(i);
                finish();

            }
        });

        arial_font = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");

        // The list is forced visible here. displayMyGroup then switches to the create-group panel
        // if the table is empty.
        createGroupLayout.setVisibility(View.GONE);
        createGroupLayout.setEnabled(false);

        myGroupListView.setVisibility(View.VISIBLE);
        myGroupListView.setEnabled(true);

        addRegisteredMemberLayout.setClickable(true);
        addRegisteredMemberLayout.setEnabled(true);

        // Builds the adapter for the first time whenever there are rows. Later refreshes rely on
        // it.
        displayMyGroup();

        editor = SharedPreferencesManager
                .getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "MY_GROUP_PAGE");
        editor.commit();

        // The create-group panel and the add-member entry both open CreateNewGroup with "from" set
        // to 0, and both finish this activity.
        createGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(),
                        CreateNewGroup.class);
                i.putExtra("from", 0);
                startActivity(i);
                finish();

            }
        });

        addRegisteredMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(),
                        CreateNewGroup.class);
                i.putExtra("from", 0);
                startActivity(i);
                finish();

            }
        });


        // Each bottom tab starts its own activity and finishes this one, so tab switches do not
        // stack activities.
        redeemRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redeemIntent = new Intent(getApplicationContext(), Redeem.class);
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


        moreRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redeemIntent = new Intent(getApplicationContext(), More.class);
                startActivity(redeemIntent);

                finish();
            }
        });

    }

    /**
     * getActiveNetworkInfo gives null when there is no active network, and that case returns false
     * before isConnected is called.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends the leave request to the URL in the leaveGroupUrl string resource. The task itself
     * reads the numbers from preferences.
     */
    public void sendNumberToServer() {
        new HttpAsyncTask()
                .execute(getApplicationContext().getResources().getString(R.string.leaveGroupUrl));
    }

    /**
     * Sends a form-encoded POST with mobileno and inthegroupof, then returns the response body. If
     * the entity has no stream it returns "Did not work!". On any exception it logs the error and
     * returns "". onPostExecute then fails to parse either string and shows the error toast.
     */
    public static String POST(String url, String mobileNo, String inTheGroupOf) {
        InputStream inputStream = null;
        String result = "";
        try {


            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // The list's initial capacity matches the two fields posted.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("mobileno", mobileNo));
            nameValuePairs.add(new BasicNameValuePair("inthegroupof", inTheGroupOf));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


            // 4. execute HTTP POST request
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // The response body is read whatever the HTTP status, so the JSON in the body alone
            // decides the outcome.
            inputStream = httpResponse.getEntity().getContent();


            // 5. receive response as inputStream
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }

        return result;
    }

    /**
     * Reads the stream line by line and joins the lines with no separators, so a reply of "{" on
     * one line and "}" on the next becomes "{}". The stream is closed only after the whole body
     * has been read. The reader uses the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Registers the receiver for the "MY_GROUP_PAGE" action, allowing only senders that hold the
     * C2D_MESSAGE permission. It then marks the page as current and refreshes badges and list,
     * because counters and tables may have changed while the page was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(broadcastReceiver, new IntentFilter(
                "MY_GROUP_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager
                .getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "MY_GROUP_PAGE");
        editor.commit();


        updateBottom();

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        List<GetMobileNumber> group = db.getAllMyGroupContacts();


        // For example, returning with no adapter, or with exactly one member, rebuilds through
        // displayMyGroup. Returning with three members and an existing adapter reuses it through
        // updateMyGroup.
        if (group.size() == 1 || myGroupAdapter == null) {
            displayMyGroup();
        } else {
            updateMyGroup();
        }

    }


    /**
     * Stops receiving pushes and empties CURRENT_PAGE while the page is hidden. onResume sets both
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The receiver may already be unregistered by onBackPressed. The IllegalArgumentException
        // from a second unregister is swallowed.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            //nothing, its ok receiver is already unregistered
        }

        SharedPreferences.Editor editor = SharedPreferencesManager
                .getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
    }

    /**
     * Instead of returning to an earlier screen, Back unregisters the receiver, clears
     * CURRENT_PAGE, launches the home screen and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences prefs = SharedPreferencesManager
                .getSharedPreferences(getApplicationContext());
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            //nothing, its ok receiver is already unregistered
        }

        SharedPreferences.Editor editor = SharedPreferencesManager
                .getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
        // The MAIN/HOME intent with NEW_TASK opens the launcher, which is why this screen does not
        // drop back into the app's own activity stack.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    //Async function
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread before the request starts and shows a cancelable progress dialog.
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(MyGroup.this);
            pDialog.setMessage("Leaving Group... Please Wait.");
            pDialog.setCancelable(true);
            pDialog.show();

        }

        /**
         * Runs off the UI thread. The user's number and the owner's number are read from
         * preferences at this point, not when the button was pressed.
         */
        @Override
        protected String doInBackground(String... urls) {

            SharedPreferences prefs = SharedPreferencesManager
                    .getSharedPreferences(getApplicationContext());

            return POST(urls[0], prefs.getString("USER_NAME", ""), prefs.getString("IN_THE_GROUP_OF", ""));
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so every outcome below ends without a visible
            // progress dialog.
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (result != null) {

                try {
                    Log.d("result", result);
                    // "message" and "points" are optional and default to "". "success" must be
                    // present as an int, otherwise the catch below shows the error toast.
                    JSONObject jsonObj = new JSONObject(result);

                    String message = jsonObj.optString("message");
                    String points = jsonObj.optString("points");
                    int success = jsonObj.getInt("success");
                    Log.d("success rate", "" + success);
                    Log.d("message", message);
                    Log.d("points", points);

                    // Success 1 clears IN_THE_GROUP_OF, stores the returned points and swaps the
                    // owner panel for the invite entry, as onCreate does when there is no group.
                    // Codes 4 and 5 each show their own refusal toast, and any other code shows
                    // the generic error.
                    if (success == 1) {

                        SharedPreferences.Editor editor = SharedPreferencesManager
                                .getSharedPreferencesEditor(getApplicationContext());
                        // Clearing this key is what makes later onCreate and freePigeonAgain
                        // checks treat the user as being in no group.
                        editor.putString("IN_THE_GROUP_OF", "");
                        editor.putString("CURRENT_POINTS", points);
                        editor.commit();


                        acceptInviteLayout.setVisibility(View.VISIBLE);
                        acceptInviteLayout.setEnabled(true);
                        conatctDetailsLayout.setVisibility(View.GONE);
                        conatctDetailsLayout.setEnabled(false);
                        leaveGroup.setClickable(false);
                        acceptInvite.setClickable(true);
                        leaveGroup.setEnabled(false);
                        acceptInvite.setEnabled(true);

                    } else if (success == 4) {
                        Toast.makeText(getApplicationContext(), "You have less than 5 Rs.\n You Can't Leave this group", Toast.LENGTH_LONG).show();
                    } else if (success == 5) {
                        Toast.makeText(getApplicationContext(), "Your group owner have less than 5 Rs.\n You Can't Leave this group", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error At server Please TRY AGIAN!!!", Toast.LENGTH_LONG).show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error At server Please TRY AGIAN!!!", Toast.LENGTH_LONG).show();
                }



            } else {

                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }
        }
    }

    //End Async Function
}
