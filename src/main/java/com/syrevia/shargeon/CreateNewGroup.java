/*
 * Shows the user's registered contacts who can be added to a group, keeps that list and the
 * bottom-bar badge counters current while the screen is in front, and lets the user share an
 * invitation text. getRegisteredContactDetails builds the list and its adapter once in onCreate.
 * updateRegisteredContactDetails rebuilds the same arrays and passes them to that existing
 * adapter, so it must not run before the first build. A broadcast receiver is registered in
 * onResume and removed in onPause; it reacts to notifications by adding or updating contacts in
 * the DatabaseHandler tables, raising string counters in shared preferences, and then refreshing
 * the list and calling updateBottom. Shared preferences also hold CURRENT_PAGE, which is set while
 * the screen is resumed and cleared when it pauses or is left with Back.
 */
package com.syrevia.shargeon;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.CreateGroupAdapter;
import com.syrevia.shargeon.util.GetMobileNumber;

import database.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import li.android.gcm.SharedPreferencesManager;

public class CreateNewGroup extends AppCompatActivity {

    RelativeLayout sharesRelativeLayout,groupsRelativeLayout,redeemRelativeLayout,moreRelativeLayout;

    ImageView sharegeonLogoBack;

    /**
     * Badge views for the bottom bar; updateBottom hides each one whenever its counter is zero.
     */
    TextView sharesCountText,moreCountText,groupCountText;

    ImageView whatsappIcon, facebookIcon,shareIcon, messageIcon;

    ListView createGroupListView;

    ArrayList<GetMobileNumber> phoneno = new ArrayList<GetMobileNumber>();
    /**
     * Rows behind the list: index 0 is always a header entry, followed by the filtered registered
     * contacts. Both list builders clear this field and refill it.
     */
    ArrayList<GetMobileNumber> displayList = new ArrayList<GetMobileNumber>();

    CreateGroupAdapter createGroupAdapter;

    String[] contactlist;
    String[] registeredContactName;
    String[] registeredContactNumber;
    String[] allRegAndUnRegContactName;
    String[] allRegAndUnRegContactNumber;
    String[] registeredButNotFreeNumber;
    int[] inviteSentOrNot;
    String[] firstLetter;

    String[] inTheGroupOf;

    /**
     * Type values that the receiver matches against the type extra; the share, voucher, free-again
     * and left-group codes it also handles are declared inside onReceive.
     */
    String newRegisteredCode = "501";
    String lostPigeonCode = "400";
    String pigeonAddedToGroupCode = "500";
    String invitedSuccessfullyCode = "503";

    /**
     * Invitation text built once in onCreate from a fixed message plus the stored REFERRAL_CODE;
     * both share buttons send it unchanged.
     */
    String sharingText;

    /**
     * Where the screen was opened from, read from the from extra. A value of 0, which is also the
     * default when there are no extras, sends Back and the logo to MyGroup; any other value sends
     * them to Redeem.
     */
    int from = 0;

    private ProgressDialog pDialog;

    /**
     * Builds the list from scratch. It counts and collects the registered contacts whose
     * getInTheGroupOf() is empty and whose number matches neither the IN_THE_GROUP_OF nor the
     * USER_NAME preference. It puts a header row first, flattens the rows into parallel arrays and
     * sets a new adapter on the list view, so createGroupListView must already be bound.
     */
    public void getRegisteredContactDetails(String numberToScroll) {
        DatabaseHandler db = new DatabaseHandler(this);
        registeredContactName = null;
        registeredContactNumber = null;
        allRegAndUnRegContactName = null;
        allRegAndUnRegContactNumber = null;
        registeredButNotFreeNumber = null;
        inviteSentOrNot = null;
        firstLetter = null;
        int countRegistered=0;
        // displayList is a field, so without this clear every call would append a second copy of
        // every row.
        displayList.clear();

        List<GetMobileNumber> countRegisteredContacts = db.getAllRegisteredContacts();
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        for (GetMobileNumber cn : countRegisteredContacts) {

            // A contact qualifies only if getInTheGroupOf() is empty and its number is neither the
            // IN_THE_GROUP_OF preference value nor the user's own USER_NAME. The second loop
            // repeats the same test, so the count and the collected rows always agree.
            if(cn.getInTheGroupOf().length()==0 && !prefs.getString("IN_THE_GROUP_OF", "").equals(cn.getMobileNumber()) && !prefs.getString("USER_NAME", "").equals(cn.getMobileNumber())) {
                String log = "contact Name: " + cn.getContactName() + " ,contact number: " + cn.getMobileNumber();
                // Writing Contacts to log
                Log.d("Name: ", log);
                countRegistered++;
            }
        }

        // The header row is always index 0, so the list is never empty. With no qualifying
        // contacts it reads "No Pigeons Registered"; otherwise "Add Pigeon's" sits above the
        // contacts. Example: three qualifying contacts give displayList a size of 4.
        if(countRegistered==0)
            displayList.add(new GetMobileNumber("No Pigeons Registered", "", "", 0));
        else
            displayList.add(new GetMobileNumber("Add Pigeon's", "", "", 0));


        List<GetMobileNumber> registeredContactsList = db.getAllRegisteredContacts();
        for (GetMobileNumber cn : registeredContactsList) {
            if(cn.getInTheGroupOf().length()==0 && !prefs.getString("IN_THE_GROUP_OF", "").equals(cn.getMobileNumber()) && !prefs.getString("USER_NAME", "").equals(cn.getMobileNumber())) {
                String log = "contact Name: " + cn.getContactName() + " ,contact number: " + cn.getMobileNumber();
                // Writing Contacts to log
                Log.d("Name: ", log);
                displayList.add(cn);
            }
        }

        // The four arrays are parallel, with one slot per row including the header, and the
        // adapter reads them by the same index.
        allRegAndUnRegContactNumber = new String[displayList.size()];
        allRegAndUnRegContactName = new String[displayList.size()];
        inviteSentOrNot = new int[displayList.size()];
        firstLetter = new String[displayList.size()];

        for(int allRegAndUnRegContactIndex=0;allRegAndUnRegContactIndex<displayList.size();allRegAndUnRegContactIndex++) {
            GetMobileNumber contactToAdd = displayList.get(allRegAndUnRegContactIndex);
            allRegAndUnRegContactName[allRegAndUnRegContactIndex] = contactToAdd.getContactName();
            allRegAndUnRegContactNumber[allRegAndUnRegContactIndex] = contactToAdd.getMobileNumber();
            inviteSentOrNot[allRegAndUnRegContactIndex] = contactToAdd.getInviteSentOrNot();

            // Stores the uppercased first character of the name as a letter badge; "Add Pigeon's"
            // gives "A". A null or empty name makes substring throw, and the catch stores an empty
            // string so that one bad row does not stop the loop.
            try {
                firstLetter[allRegAndUnRegContactIndex] = allRegAndUnRegContactName[allRegAndUnRegContactIndex].substring(0, 1).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
                firstLetter[allRegAndUnRegContactIndex] = "";
            }

            Log.d("NAme",allRegAndUnRegContactName[allRegAndUnRegContactIndex]);
        }

        // A fresh adapter replaces any earlier one; updateRegisteredContactDetails later relies on
        // this field being set.
        createGroupAdapter = new CreateGroupAdapter(this, getApplicationContext(), allRegAndUnRegContactName, allRegAndUnRegContactNumber, inviteSentOrNot,firstLetter);

        createGroupListView.setAdapter(createGroupAdapter);
    }

    /**
     * Uses the same filtering and flattening as getRegisteredContactDetails, but pushes the new
     * arrays into the existing adapter through updateCreateGroupAdapter instead of creating an
     * adapter. It is called from onResume and after each receiver branch that changes stored
     * contacts. createGroupAdapter must already exist, and onCreate sets it before onResume runs.
     */
    public void updateRegisteredContactDetails(String numberToScroll) {
        DatabaseHandler db = new DatabaseHandler(this);
        int countRegistered=0;
        if(db.getAllAllContacts().size()==0) {
        }
        registeredContactName = null;
        registeredContactNumber = null;
        allRegAndUnRegContactName = null;
        allRegAndUnRegContactNumber = null;
        registeredButNotFreeNumber = null;
        inviteSentOrNot = null;
        firstLetter = null;
        displayList.clear();

        // This counting pass only decides which header text goes first; the rows themselves come
        // from the second pass.
        List<GetMobileNumber> countRegisteredContacts = db.getAllRegisteredContacts();
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        for (GetMobileNumber cn : countRegisteredContacts) {

            if(cn.getInTheGroupOf().length()==0 && !prefs.getString("IN_THE_GROUP_OF", "").equals(cn.getMobileNumber()) && !prefs.getString("USER_NAME", "").equals(cn.getMobileNumber())) {
                String log = "contact Name: " + cn.getContactName() + " ,contact number: " + cn.getMobileNumber();
                // Writing Contacts to log
                Log.d("Name: ", log);
                countRegistered++;
            }
        }

        if(countRegistered==0)
            displayList.add(new GetMobileNumber("No Pigeons Registered", "", "", 0));
        else
            displayList.add(new GetMobileNumber("Add Pigeon's", "", "", 0));

        List<GetMobileNumber> registeredContactsList = db.getAllRegisteredContacts();
        for (GetMobileNumber cn : registeredContactsList) {
            if(cn.getInTheGroupOf().length()==0 && !prefs.getString("IN_THE_GROUP_OF", "").equals(cn.getMobileNumber()) && !prefs.getString("USER_NAME", "").equals(cn.getMobileNumber())) {
                String log = "contact Name: " + cn.getContactName() + " ,contact number: " + cn.getMobileNumber();
                // Writing Contacts to log
                Log.d("Name: ", log);
                displayList.add(cn);
            }
        }

        allRegAndUnRegContactNumber = new String[displayList.size()];
        allRegAndUnRegContactName = new String[displayList.size()];
        inviteSentOrNot = new int[displayList.size()];
        firstLetter = new String[displayList.size()];

        for(int allRegAndUnRegContactIndex=0;allRegAndUnRegContactIndex<displayList.size();allRegAndUnRegContactIndex++) {
            GetMobileNumber contactToAdd = displayList.get(allRegAndUnRegContactIndex);
            allRegAndUnRegContactName[allRegAndUnRegContactIndex] = contactToAdd.getContactName();
            allRegAndUnRegContactNumber[allRegAndUnRegContactIndex] = contactToAdd.getMobileNumber();
            inviteSentOrNot[allRegAndUnRegContactIndex] = contactToAdd.getInviteSentOrNot();

            try {
                firstLetter[allRegAndUnRegContactIndex] = allRegAndUnRegContactName[allRegAndUnRegContactIndex].substring(0, 1).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
                firstLetter[allRegAndUnRegContactIndex] = "";
            }

            Log.d("NAme",allRegAndUnRegContactName[allRegAndUnRegContactIndex]);
        }

        // The list view keeps the same adapter instance and only receives the new arrays.
        createGroupAdapter.updateCreateGroupAdapter(allRegAndUnRegContactName,allRegAndUnRegContactNumber,inviteSentOrNot,firstLetter);
    }

    /**
     * Handles CREATE_NEW_PAGE broadcasts while the activity is resumed. Each branch compares the
     * type extra with a different code, so at most one branch acts per broadcast, and the msg
     * extra is used as the contact's mobile number. Several branches build textToDisplay, but it
     * is only logged.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String mobileNumber;
            String notificationCode;
            String total,count,perRead,perShare;
            String onlyTextShareCode = "701";
            String textWithLinkShareCode = "702";
            String onlyLinkShareCode = "703";
            String onlyImageShareCode = "704";
            String imageWithLinkShareCode = "705";
            String voucherReceivedCode = "900";
            String freePigeonAgain = "505";
            String leftYourGroupCode = "401";
            // getExtras() and the type value are used without checks, so the sender must attach
            // extras that include a type key, or the equals calls below throw.
            Bundle b = intent.getExtras();
            String textToDisplay="",link;
            mobileNumber = b.getString("msg");
            notificationCode = b.getString("type");
            link = b.getString("link");
            total = b.getString("total");
            count = b.getString("count");
            perRead = b.getString("perRead");
            perShare = b.getString("perShare");

            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            // CURRENT_PAGE is rewritten on every broadcast, restoring the value that onResume set.
            editor.putString("CURRENT_PAGE", "CREATE_NEW_PAGE");
            editor.commit();
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            GetMobileNumber contactToAddInAllContacts,contactToAddInRegisteredContacts,contactToAddInMyGroupContacts;
            // For this code NEW_REGISTERED_MEMBER is stored as 0 and NEW_GROUP_MEMBER is raised by
            // one; no contact table changes and the list is not rebuilt.
            if(notificationCode.equals(leftYourGroupCode) ) {
                int newRegisteredMemberCountInt;
                // Counters are stored as strings. An empty value counts as 0; any other value must
                // parse as a decimal integer or parseInt throws. Example: "4" is read as 4 and
                // written back as "5".
                if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0)
                    newRegisteredMemberCountInt = 0;
                else
                    newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER",""));
                int newGroupMemberCountInt;
                if(prefs.getString("NEW_GROUP_MEMBER","").length()==0)
                    newGroupMemberCountInt = 0;
                else
                    newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER",""));
                Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER",""+(0));
                editorForCount.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                editorForCount.commit();
                updateBottom();
            }

            // Skipped when the number is the IN_THE_GROUP_OF preference value or the user's own
            // USER_NAME, the same exclusion the list filter applies.
            if(notificationCode.equals(freePigeonAgain) && !prefs.getString("IN_THE_GROUP_OF", "").equals(mobileNumber) && !prefs.getString("USER_NAME", "").equals(mobileNumber)) {
                int newRegisteredMemberCountInt;
                if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0)
                    newRegisteredMemberCountInt = 0;
                else
                    newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER",""));
                Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER",""+(newRegisteredMemberCountInt+1));
                editorForCount.commit();
                updateBottom();
                // getSingleAllContact is used as if it never returns null. A contact that is not
                // stored shows up as an empty mobile number, and an empty name falls back to the
                // number in the message.
                GetMobileNumber contact = db.getSingleAllContact(mobileNumber);
                String name = db.getSingleAllContact(mobileNumber).getContactName();
                if(name.length()==0)
                    name = mobileNumber;
                textToDisplay = "Your Contact " + name+ " is free pigeon again, Add him to group";
                Log.d("textToDisplay",textToDisplay);

                // Adds or updates the contact in both tables: it adds where the lookup came back
                // with an empty number and updates where a row exists. A contact unknown to both
                // tables is stored with its number as its name. The registered row is always
                // written with an empty third string and 0 as its last argument.
                if(db.getSingleRegisteredContact(mobileNumber).getMobileNumber().length()==0) {
                    if(contact.getMobileNumber().length()==0) {
                        contactToAddInAllContacts = new GetMobileNumber(mobileNumber,mobileNumber,1,0);
                        contactToAddInRegisteredContacts = new GetMobileNumber(mobileNumber,mobileNumber,"",0);
                        db.addAllContact(contactToAddInAllContacts);
                        db.addRegisteredContact(contactToAddInRegisteredContacts);
                    } else {
                        contactToAddInAllContacts = new GetMobileNumber(contact.getContactName(),mobileNumber,1,0);
                        contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(),mobileNumber,"",0);
                        db.addRegisteredContact(contactToAddInRegisteredContacts);
                        db.updateAllContact(contactToAddInAllContacts);
                    }
                } else {
                    if(contact.getMobileNumber().length()==0) {
                        contactToAddInAllContacts = new GetMobileNumber(db.getSingleRegisteredContact(mobileNumber).getContactName(),mobileNumber,1,0);
                        contactToAddInRegisteredContacts = new GetMobileNumber(db.getSingleRegisteredContact(mobileNumber).getContactName(),mobileNumber,"",0);
                        db.addAllContact(contactToAddInAllContacts);
                        db.updateRegisteredContact(contactToAddInRegisteredContacts);
                    } else {
                        contactToAddInAllContacts = new GetMobileNumber(contact.getContactName(),mobileNumber,1,0);
                        contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(),mobileNumber,"",0);
                        db.updateRegisteredContact(contactToAddInRegisteredContacts);
                        db.updateAllContact(contactToAddInAllContacts);
                    }
                }
                // Rebuilds the list so that the changed registered row appears or disappears at
                // once.
                updateRegisteredContactDetails(mobileNumber);
            }

            // Each voucher broadcast adds one to NEW_VOUCHERS, which updateBottom shows on
            // moreCountText.
            if(notificationCode.equals(voucherReceivedCode)) {
                int newVouchersCountInt;
                if(prefs.getString("NEW_VOUCHERS","").length()==0)
                    newVouchersCountInt = 0;
                else
                    newVouchersCountInt = Integer.parseInt(prefs.getString("NEW_VOUCHERS",""));
                Log.d("IN MY _GROUP",""+(newVouchersCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_VOUCHERS",""+(newVouchersCountInt+1));
                editorForCount.commit();
                updateBottom();
            }

            // Any of the five share types adds one to NEW_SHARES, which feeds sharesCountText.
            if(notificationCode.equals(onlyTextShareCode) || notificationCode.equals(textWithLinkShareCode) || notificationCode.equals(onlyLinkShareCode) ||
                    notificationCode.equals(onlyImageShareCode) || notificationCode.equals(imageWithLinkShareCode)) {
                int newSharesCountInt;
                if(prefs.getString("NEW_SHARES","").length()==0)
                    newSharesCountInt = 0;
                else
                    newSharesCountInt = Integer.parseInt(prefs.getString("NEW_SHARES",""));
                Log.d("IN MY _GROUP",""+(newSharesCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_SHARES",""+(newSharesCountInt+1));
                editorForCount.commit();
                updateBottom();
            }

            // Adds the contact to the registered table only if it is missing there; an existing
            // registered row is left unchanged. If the all-contacts table also lacks it, it is
            // added there with the number as its name.
            if (notificationCode.equals(newRegisteredCode)) {
                GetMobileNumber contact = db.getSingleAllContact(mobileNumber);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(mobileNumber);
                String name = db.getSingleAllContact(mobileNumber).getContactName();
                if(name.length()==0)
                    name = mobileNumber;
                textToDisplay = "Your Contact " + name + " is Registered to Share App, Be the First to Add Him to your Group";
                Log.d("textToDisplay",textToDisplay);

                if(registeredContact.getMobileNumber().length()==0) {
                    if(contact.getMobileNumber().length()==0) {
                        contactToAddInAllContacts = new GetMobileNumber(mobileNumber, mobileNumber, 1, 0);
                        contactToAddInRegisteredContacts = new GetMobileNumber(mobileNumber, mobileNumber, "", 0);
                        db.addAllContact(contactToAddInAllContacts);
                        db.addRegisteredContact(contactToAddInRegisteredContacts);
                    } else {
                        contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), mobileNumber, "",0);
                        db.addRegisteredContact(contactToAddInRegisteredContacts);
                    }
                }

                updateRegisteredContactDetails(mobileNumber);
            }

            // Uses the same guard as the free-again branch. Here the registered row gets the link
            // extra as its third string, whether the row is new or updated, and an existing
            // all-contacts row is never touched.
            if(notificationCode.equals(lostPigeonCode) && !prefs.getString("IN_THE_GROUP_OF", "").equals(mobileNumber) && !prefs.getString("USER_NAME", "").equals(mobileNumber)) {
                GetMobileNumber contact = db.getSingleAllContact(mobileNumber);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(mobileNumber);
                String name = db.getSingleAllContact(mobileNumber).getContactName();
                if(name.length()==0)
                    name = mobileNumber;
                textToDisplay = "You Lost " + name + " Pigeon";
                Log.d("textToDisplay",textToDisplay);

                if(registeredContact.getMobileNumber().length()==0) {
                    if(contact.getMobileNumber().length()==0) {
                        contactToAddInAllContacts = new GetMobileNumber(mobileNumber, mobileNumber, 1, 0);
                        contactToAddInRegisteredContacts = new GetMobileNumber(mobileNumber, mobileNumber, link, 0);
                        db.addAllContact(contactToAddInAllContacts);
                        db.addRegisteredContact(contactToAddInRegisteredContacts);
                    } else {
                        contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), mobileNumber, link,0);
                        db.addRegisteredContact(contactToAddInRegisteredContacts);
                    }
                } else {
                    GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), mobileNumber, link,0);
                    db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                }
                updateRegisteredContactDetails("");
            }

            // The my-group table is written only when it has no row for this number; otherwise no
            // table changes. Points, share value and the group counter are still updated on every
            // such broadcast, so a repeated notification raises NEW_GROUP_MEMBER again.
            if(notificationCode.equals(pigeonAddedToGroupCode)) {
                GetMobileNumber contact = db.getSingleAllContact(mobileNumber);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(mobileNumber);
                GetMobileNumber myGroupContact = db.getSingleMyGroupContact(mobileNumber);
                String name = db.getSingleAllContact(mobileNumber).getContactName();
                if (name.length() == 0)
                    name = mobileNumber;
                textToDisplay = "Your Contact " + name + " is accepted your Pigeon Request";
                Log.d("textToDisplay", textToDisplay);

                if (myGroupContact.getMobileNumber().length() == 0) {
                    if (registeredContact.getMobileNumber().length() == 0) {
                        if (contact.getMobileNumber().length() == 0) {
                            contactToAddInAllContacts = new GetMobileNumber(mobileNumber, mobileNumber, 1, 0);
                            contactToAddInRegisteredContacts = new GetMobileNumber(mobileNumber, mobileNumber, link, 0);
                            // Group rows use the three-argument constructor and take the count
                            // extra as their third value, unlike the four-argument form used for
                            // the other tables.
                            contactToAddInMyGroupContacts = new GetMobileNumber(mobileNumber, mobileNumber, count);
                            db.addAllContact(contactToAddInAllContacts);
                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);
                        } else {
                            contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), mobileNumber, link, 0);
                            contactToAddInMyGroupContacts = new GetMobileNumber(contact.getContactName(), mobileNumber, count);
                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);
                        }
                    } else {
                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), mobileNumber, link, 0);
                        contactToAddInMyGroupContacts = new GetMobileNumber(registeredContact.getContactName(), mobileNumber, count);
                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                        db.addMyGroupContact(contactToAddInMyGroupContacts);
                    }
                }

                // The perRead and perShare extras replace CURRENT_POINTS and CURRENT_SHARE as
                // given, without any parsing.
                SharedPreferences.Editor editorPoints = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorPoints.putString("CURRENT_POINTS",perRead);
                editorPoints.putString("CURRENT_SHARE",perShare);
                editorPoints.commit();
                updateRegisteredContactDetails("");

                int newGroupMemberCountInt;
                if(prefs.getString("NEW_GROUP_MEMBER","").length()==0)
                    newGroupMemberCountInt = 0;
                else
                    newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER",""));
                Log.d("IN MY _GROUP",""+(newGroupMemberCountInt+1));
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                editorForCount.commit();
                updateBottom();
            }

            // Both tables are written with 1 as the last constructor argument, where the other
            // branches pass 0. The all-contacts row takes the registered name when a registered
            // row exists, otherwise the stored name, and otherwise the number.
            if(notificationCode.equals(invitedSuccessfullyCode)) {
                GetMobileNumber contact = db.getSingleAllContact(mobileNumber);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(mobileNumber);
                String name = db.getSingleAllContact(mobileNumber).getContactName();
                if(name.length()==0)
                    name = mobileNumber;
                textToDisplay = "Invitation To Your Contact " + name + " is sent successfully";
                Log.d("textToDisplay",textToDisplay);

                if(registeredContact.getMobileNumber().length()==0) {
                    if(contact.getMobileNumber().length()==0) {
                        contactToAddInAllContacts = new GetMobileNumber(mobileNumber, mobileNumber, 1, 1);
                        db.addAllContact(contactToAddInAllContacts);
                    } else {
                        contactToAddInAllContacts = new GetMobileNumber(contact.getContactName(), mobileNumber, 1, 1);
                        db.updateAllContact(contactToAddInAllContacts);
                    }
                } else {
                    if(contact.getMobileNumber().length()==0) {
                        contactToAddInAllContacts = new GetMobileNumber(registeredContact.getContactName(), mobileNumber, 1, 1);
                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), mobileNumber, "", 1);
                        db.addAllContact(contactToAddInAllContacts);
                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                    } else {
                        contactToAddInAllContacts = new GetMobileNumber(registeredContact.getContactName(), mobileNumber, 1, 1);
                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), mobileNumber, "", 1);
                        db.updateAllContact(contactToAddInAllContacts);
                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                    }
                }

                updateRegisteredContactDetails(mobileNumber);
            }
        }
    };

    /**
     * Refreshes the three bottom badges from the counters in shared preferences; each badge hides
     * when its value is zero and otherwise shows it. The group badge shows NEW_REGISTERED_MEMBER
     * plus NEW_GROUP_MEMBER, so 2 and 3 display "5". It dereferences the badge TextViews, so they
     * must be bound first, and like the receiver it reads an empty counter as 0.
     */
    public void updateBottom() {
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        int newSharesCountInt;
        if(prefs.getString("NEW_SHARES","").length()==0)
            newSharesCountInt = 0;
        else
            newSharesCountInt = Integer.parseInt(prefs.getString("NEW_SHARES",""));
        if (newSharesCountInt == 0){
            sharesCountText.setVisibility(View.GONE);
        } else {
            sharesCountText.setVisibility(View.VISIBLE);
            // Shows the stored string as it is rather than the parsed number, so "05" passes the
            // zero test as 5 but displays as "05".
            sharesCountText.setText(prefs.getString("NEW_SHARES",""));
        }
        int newVouchersMyGroupInt;
        if(prefs.getString("NEW_VOUCHERS","").length()==0)
            newVouchersMyGroupInt = 0;
        else
            newVouchersMyGroupInt = Integer.parseInt(prefs.getString("NEW_VOUCHERS",""));
        if (newVouchersMyGroupInt == 0){
            moreCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", ""+(newVouchersMyGroupInt+1));
            moreCountText.setVisibility(View.VISIBLE);
            moreCountText.setText(prefs.getString("NEW_VOUCHERS",""));
        }
        int newGroupMemberInt;
        if(prefs.getString("NEW_GROUP_MEMBER","").length()==0)
            newGroupMemberInt = 0;
        else
            newGroupMemberInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER",""));
        int newRegisteredMemberInt;
        if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0)
            newRegisteredMemberInt = 0;
        else
            newRegisteredMemberInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER",""));
        int countMyGroupInt = newRegisteredMemberInt+newGroupMemberInt;
        if (countMyGroupInt == 0){
            groupCountText.setVisibility(View.GONE);
        } else {
            Log.d("IN MY_GROUP_UPDATE", ""+(countMyGroupInt+1));
            groupCountText.setVisibility(View.VISIBLE);
            groupCountText.setText(""+countMyGroupInt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set on the window before super.onCreate and setContentView run.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_group);

        // Resetting NEW_REGISTERED_MEMBER on entry means the group badge here starts from
        // NEW_GROUP_MEMBER alone. NEW_NOTIFICATION is reset too but is not read in this activity.
        SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editorForCount.putString("NEW_REGISTERED_MEMBER",""+0);
        editorForCount.putString("NEW_NOTIFICATION",""+0);
        editorForCount.commit();

        createGroupListView = (ListView) findViewById(R.id.createGroupListView);
        whatsappIcon = (ImageView) findViewById(R.id.whatsappIcon);
        facebookIcon = (ImageView) findViewById(R.id.facebookIcon);
        messageIcon = (ImageView) findViewById(R.id.messageIcon);
        shareIcon = (ImageView) findViewById(R.id.shareIcon);

        sharesRelativeLayout = (RelativeLayout) findViewById(R.id.sharesLayout);
        groupsRelativeLayout = (RelativeLayout) findViewById(R.id.groupLayout);
        redeemRelativeLayout = (RelativeLayout) findViewById(R.id.redeemLayout);
        moreRelativeLayout = (RelativeLayout) findViewById(R.id.moreLayout);

        sharegeonLogoBack = (ImageView) findViewById(R.id.sharegeonLogo);

        sharesCountText = (TextView) findViewById(R.id.sharesCountText);
        moreCountText = (TextView) findViewById(R.id.moreCountText);
        groupCountText = (TextView) findViewById(R.id.groupCountText);

        // Must come after the findViewById calls for the badges, because updateBottom dereferences
        // them.
        updateBottom();

        Intent i = getIntent();
        // getExtras() returns null when the starting intent carried no extras; the exception that
        // follows is caught and from falls back to 0.
        try {
            from = i.getExtras().getInt("from", 0);
        } catch (Exception e) {
            from = 0;
        }

        getSupportActionBar().hide();

        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "CREATE_NEW_PAGE");
        editor.commit();

        // Creates the adapter that the later updateRegisteredContactDetails call in onResume
        // reuses.
        getRegisteredContactDetails("");

        sharingText = "Download Shargeon App and start earning by sharing the ads, redeem the points at Amazon, Flipkart, Dominos & many more, Use mmy referral code :- ";

        // A missing referral code gives an empty string, so the text is still built but carries no
        // code.
        String referralCode = SharedPreferencesManager.getSharedPreferences(getApplicationContext()).getString("REFERRAL_CODE","");

        sharingText = sharingText + referralCode + " while registration,\n To download this Application click on this link\n https://play.google.com/store/apps/details?id=com.syrevia.shargeon";

        // Lets the system chooser offer any app that accepts plain text.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
            }
        });

        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                try {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    String text = sharingText;
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    //Check if package exists or not. If not then code
                    //in catch block will be called
                    waIntent.setPackage("com.whatsapp");

                    waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    // setPackage limits the chooser to targets inside the WhatsApp package.
                    startActivity(Intent.createChooser(waIntent, "Share with"));
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // The logo acts as a back button. It follows the same from rule as onBackPressed and
        // finishes this screen so that it does not stay on the stack.
        sharegeonLogoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(from==0) {
                    Intent myGroupIntent = new Intent(getApplicationContext(), MyGroup.class);
                    startActivity(myGroupIntent);
                    finish();
                } else {
                    Intent myGroupIntent = new Intent(getApplicationContext(), Redeem.class);
                    startActivity(myGroupIntent);
                    finish();
                }
            }
        });

        // Each bottom tab starts its own screen and finishes this one, so moving between tabs
        // never stacks copies of this activity.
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

    @Override
    public void onResume() {
        super.onResume();
        // The receiver only gets CREATE_NEW_PAGE broadcasts from senders holding the C2D_MESSAGE
        // permission. This registration pairs with unregisterReceiver in onPause, so broadcasts
        // are handled only while the screen is in front; changes made while it was paused are
        // picked up by the refresh calls below.
        registerReceiver(broadcastReceiver, new IntentFilter("CREATE_NEW_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","CREATE_NEW_PAGE");
        editor.commit();
        updateRegisteredContactDetails("");
        updateBottom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // as happens after onBackPressed has already removed it, and that exception is ignored
        // here.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch(IllegalArgumentException e){}
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // Clearing CURRENT_PAGE records that this screen is no longer in front.
        editor.putString("CURRENT_PAGE","");
        editor.commit();
    }

    /**
     * Replaces the default Back behaviour without calling super. It unregisters the receiver and
     * clears CURRENT_PAGE itself, then opens MyGroup when from is 0 and Redeem otherwise, and
     * finishes this activity.
     */
    public void onBackPressed() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch(IllegalArgumentException e){}
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","");
        editor.commit();

        if(from==0) {
            Intent myGroupIntent = new Intent(getApplicationContext(), MyGroup.class);
            startActivity(myGroupIntent);
            finish();
        } else {
            Intent myGroupIntent = new Intent(getApplicationContext(), Redeem.class);
            startActivity(myGroupIntent);
            finish();
        }
    }
}
