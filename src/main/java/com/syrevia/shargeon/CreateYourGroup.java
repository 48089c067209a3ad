/*
 * Lists the user's registered contacts who can still be added to a group, keeps that list in step
 * with broadcasts while the screen is in front, and offers ways to share an invite text that
 * carries the stored referral code. onCreate builds the rows and a CreateGroupAdapter through
 * getRegisteredContactDetails. Later refreshes go through updateRegisteredContactDetails, which
 * only hands new arrays to that adapter, so the adapter must exist first. onResume registers the
 * receiver and marks CURRENT_PAGE in shared preferences, and onPause unregisters it and clears the
 * mark. Each broadcast writes to the DatabaseHandler tables and then rebuilds the list.
 */
package com.syrevia.shargeon;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.CreateGroupAdapter;
import com.syrevia.shargeon.util.GetMobileNumber;

import database.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import li.android.gcm.SharedPreferencesManager;

public class CreateYourGroup extends AppCompatActivity {
    ListView createGroupListView;
    TextView nextButton,
            createPigeonText;
    ArrayList<GetMobileNumber> phoneno = new ArrayList<>();
    /**
     * Rows for the list in display order: one header row first, then each registered contact that
     * passes the filter. It is cleared and refilled on every rebuild, and the parallel arrays
     * below are copied from it by index.
     */
    ArrayList<GetMobileNumber> displayList = new ArrayList<>();
    String[] contactlist;
    String[] registeredButNotFreeNumber;
    String[] registeredContactName;
    String[] registeredContactNumber;
    String[]inTheGroupOf;
    /**
     * allRegAndUnRegContactName, allRegAndUnRegContactNumber, inviteSentOrNot and firstLetter are
     * parallel arrays the size of displayList. Index k in each describes displayList.get(k), and
     * these four arrays are what the adapter receives.
     */
    String[] allRegAndUnRegContactName;
    String[] allRegAndUnRegContactNumber;
    int[] inviteSentOrNot;
    String[] firstLetter;
    Typeface arial_font;
    CreateGroupAdapter createGroupAdapter;
    /**
     * These four values are compared with the broadcast's type extra to choose a branch in the
     * receiver. Each matching branch updates the database and then refreshes the list.
     */
    String newRegisteredCode="501";
    String lostPigeonCode="400";
    String pigeonAddedToGroupCode="500";
    String invitedSuccessfullyCode="503";
    ImageView whatsappIcon, facebookIcon, messageIcon, shareIcon;
    private ProgressDialog pDialog;
    /**
     * Built in onCreate and reused unchanged by both the share and WhatsApp buttons.
     */
    String sharingText;
    /**
     * msg carries the contact's mobile number and is the key for every DatabaseHandler lookup
     * here, while type selects the branch. The branches are separate ifs, but type can equal only
     * one code, so at most one of them runs.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            String msg = b.getString("msg");
            // type must be present, because every branch calls type.equals on it.
            String type = b.getString("type");
            String link = b.getString("link");
            String count = b.getString("count");
            String perRead = b.getString("perRead");
            String perShare = b.getString("perShare");
            SharedPreferences prefs = SharedPreferencesManager
                    .getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager
                    .getSharedPreferencesEditor(getApplicationContext());
            // Marks this page as current again on each broadcast, the same value onResume writes.
            editor.putString("CURRENT_PAGE", "CREATE_GROUP_PAGE");
            editor.commit();
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            if (type.equals(newRegisteredCode)) {
                // A looked-up record with an empty mobile number is treated as absent from that
                // table. The display name falls back to the raw number when the all-contacts
                // record has no name.
                GetMobileNumber contact = db.getSingleAllContact(msg);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(msg);
                String name = db.getSingleAllContact(msg).getContactName();
                if (name.length() == 0) {
                    name = msg;
                }
                String textToDisplay = "Your Contact " + name + " is Registered to Share App,"
                        + " Be the First to Add Him to your Group";
                Log.d("textToDisplay", textToDisplay);
                // Inserts only when the number is not yet registered. If it is also missing from
                // all contacts, it is added there first with the number as its name; otherwise the
                // registered row reuses the stored name and invite flag.
                if (registeredContact.getMobileNumber().length() == 0) {
                    if (contact.getMobileNumber().length() == 0) {
                        GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
                        GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, "", 0);
                        db.addAllContact(contactToAddInAllContacts);
                        db.addRegisteredContact(contactToAddInRegisteredContacts);
                    }
                    else {
                        GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(),
                                msg, "", contact.getInviteSentOrNot());
                        db.addRegisteredContact(contactToAddInRegisteredContacts);
                    }
                }
                // Rebuilds the list from the database, so the new contact shows up if it passes
                // the filter.
                updateRegisteredContactDetails(msg);
            }
            if (type.equals(lostPigeonCode)) {
                // The broadcast is ignored when its number equals IN_THE_GROUP_OF or USER_NAME,
                // the same two numbers that the list itself leaves out.
                if (!prefs.getString("IN_THE_GROUP_OF", "").equals(msg)) {
                    if (!prefs.getString("USER_NAME", "").equals(msg)) {
                        GetMobileNumber contact = db.getSingleAllContact(msg);
                        GetMobileNumber registeredContact = db.getSingleRegisteredContact(msg);
                        String name = db.getSingleAllContact(msg).getContactName();
                        if (name.length() == 0) {
                            name = msg;
                        }
                        String textToDisplay = "You Lost " + name + " Pigeon";
                        Log.d("textToDisplay", textToDisplay);

                        // Unlike the first branch, an existing registered row is also rewritten
                        // here, taking the broadcast's link and invite flag 0.
                        if (registeredContact.getMobileNumber().length() == 0) {
                            if (contact.getMobileNumber().length() == 0) {
                                GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
                                GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, link, 0);

                                db.addAllContact(contactToAddInAllContacts);
                                db.addRegisteredContact(contactToAddInRegisteredContacts);
                            }
                            else {
                                GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(),
                                        msg, link, 0);
                                db.addRegisteredContact(contactToAddInRegisteredContacts);
                            }
                        }
                        else {
                            GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(),
                                    msg, link, 0);
                            db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                        }
                        updateRegisteredContactDetails("");
                    }
                }
            }
            if (type.equals(pigeonAddedToGroupCode)) {
                GetMobileNumber contact = db.getSingleAllContact(msg);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(msg);
                GetMobileNumber myGroupContact = db.getSingleMyGroupContact(msg);
                String name = db.getSingleAllContact(msg).getContactName();
                if (name.length() == 0) {
                    name = msg;
                }
                String textToDisplay = "Your Contact " + name + " is accepted your Pigeon Request";
                Log.d("textToDisplay", textToDisplay);
                // Writes only when the number is not yet in the my-group table. The registered and
                // all-contacts rows are then filled or updated as in the branches above, and the
                // count extra is stored on the new my-group row.
                if (myGroupContact.getMobileNumber().length() == 0) {
                    if (registeredContact.getMobileNumber().length() == 0) {
                        if (contact.getMobileNumber().length() == 0) {
                            GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
                            GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, link, 0);
                            GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(msg, msg, count);

                            db.addAllContact(contactToAddInAllContacts);
                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);
                        }
                        else {
                            GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(),
                                    msg, link, 0);
                            GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(contact.getContactName(),
                                    msg, count);
                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);
                        }
                    }
                    else {
                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(),
                                msg, link, 0);
                        GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(registeredContact.getContactName(),
                                msg, count);

                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                        db.addMyGroupContact(contactToAddInMyGroupContacts);
                    }
                }
                // The point and share values from the broadcast are saved whether or not the
                // contact was already in the group.
                SharedPreferences.Editor editorPoints = SharedPreferencesManager
                        .getSharedPreferencesEditor(getApplicationContext());
                editorPoints.putString("CURRENT_POINTS", perRead);
                editorPoints.putString("CURRENT_SHARE", perShare);
                editorPoints.commit();
                updateRegisteredContactDetails("");
            }
            if (type.equals(invitedSuccessfullyCode)) {
                GetMobileNumber contact = db.getSingleAllContact(msg);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(msg);
                String name = db.getSingleAllContact(msg).getContactName();
                if (name.length() == 0) {
                    name = msg;
                }
                String textToDisplay = "Invitation To Your Contact " + name + " is sent successfully";
                Log.d("textToDisplay", textToDisplay);
                // Marks the invite as sent by setting invite flag 1 and inserting any row that is
                // missing. When the number is not registered, only the all-contacts row is
                // touched.
                if (registeredContact.getMobileNumber().length() == 0) {
                    if (contact.getMobileNumber().length() == 0) {
                        GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 1);
                        db.addAllContact(contactToAddInAllContacts);
                    }
                    else {
                        GetMobileNumber contactToUpdateInAllContacts = new GetMobileNumber(contact.getContactName(),
                                msg, 1, 1);
                        db.updateAllContact(contactToUpdateInAllContacts);
                    }
                }
                else {
                    // The number is registered, so the registered name is used for the
                    // all-contacts row, and the registered row is rewritten with an empty string
                    // field and flag 1.
                    if (contact.getMobileNumber().length() == 0) {
                        GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(registeredContact.getContactName(),
                                msg, 1, 1);
                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(),
                                msg,"", 1);
                        db.addAllContact(contactToAddInAllContacts);
                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                    }
                    else {
                        GetMobileNumber contactToUpdateInAllContacts = new GetMobileNumber(registeredContact.getContactName(),
                                msg, 1, 1);
                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(),
                                msg, "", 1);
                        db.updateAllContact(contactToUpdateInAllContacts);
                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                    }
                }
                // Refreshes the list so that the row's invite flag is shown as sent.
                updateRegisteredContactDetails(msg);
            }
        }
    };
    /**
     * Builds the list rows and creates a new CreateGroupAdapter on the list view. It runs in
     * onCreate, and updateRegisteredContactDetails depends on the adapter made here. A contact is
     * shown only when its in-the-group-of value is empty and its number is neither the stored
     * IN_THE_GROUP_OF nor USER_NAME.
     */
    public void getRegisteredContactDetails(String numberToScroll) {
        DatabaseHandler db = new DatabaseHandler(CreateYourGroup.this);
        // i counts the contacts that pass the filter in a first pass, and is used only to choose
        // the header row's text.
        int i = 0;
        registeredContactName = null;
        registeredContactNumber = null;
        allRegAndUnRegContactName = null;
        allRegAndUnRegContactNumber = null;
        registeredButNotFreeNumber = null;
        inviteSentOrNot = null;
        firstLetter = null;
        displayList.clear();
        List<GetMobileNumber> countRegisteredContacts = db.getAllRegisteredContacts();
        SharedPreferences prefs = SharedPreferencesManager
                .getSharedPreferences(getApplicationContext());
        for (GetMobileNumber cn : countRegisteredContacts) {
            if (cn.getInTheGroupOf().length() == 0) {
                if (!prefs.getString("IN_THE_GROUP_OF", "").equals(cn.getMobileNumber())) {
                    if (!prefs.getString("USER_NAME", "").equals(cn.getMobileNumber())) {
                        String log = "contact Name: " + cn.getContactName() + " ,contact number: "
                                + cn.getMobileNumber();
                        Log.d("Name: ", log);
                        i++;
                    }
                }
            }
        }
        // The header row always sits at index 0, with an empty number and invite flag 0. Example:
        // registered rows A (not in a group), B (in a group) and the user's own number give i = 1,
        // so displayList becomes [Add Pigeon's header, A] and each array below has length 2.
        if (i == 0) {
            displayList.add(new GetMobileNumber("No Pigeons Registered", "", "", 0));
        } else {
            displayList.add(new GetMobileNumber("Add Pigeon's", "", "", 0));
        }
        // The second pass reads the table again with the same filter and adds each contact in
        // table order.
        List<GetMobileNumber> registeredContactsList = db.getAllRegisteredContacts();
        for (GetMobileNumber cn : registeredContactsList) {
            if (cn.getInTheGroupOf().length() == 0) {
                if (!prefs.getString("IN_THE_GROUP_OF", "").equals(cn.getMobileNumber())) {
                    if (!prefs.getString("USER_NAME", "").equals(cn.getMobileNumber())) {
                        String log = "contact Name: " + cn.getContactName() + " ,contact number: "
                                + cn.getMobileNumber();
                        Log.d("Name: ", log);
                        displayList.add(cn);
                    }
                }
            }
        }
        allRegAndUnRegContactNumber = new String[displayList.size()];
        allRegAndUnRegContactName = new String[displayList.size()];
        inviteSentOrNot = new int[displayList.size()];
        firstLetter = new String[displayList.size()];
        for (int allRegAndUnRegContactIndex = 0; allRegAndUnRegContactIndex < displayList.size();
             allRegAndUnRegContactIndex++) {
            GetMobileNumber contactToAdd = displayList.get(allRegAndUnRegContactIndex);
            allRegAndUnRegContactName[allRegAndUnRegContactIndex] = contactToAdd.getContactName();
            allRegAndUnRegContactNumber[allRegAndUnRegContactIndex] = contactToAdd.getMobileNumber();
            inviteSentOrNot[allRegAndUnRegContactIndex] = contactToAdd.getInviteSentOrNot();
            // substring(0, 1) throws on an empty name, and the catch then leaves the row with an
            // empty initial. A name such as "abc" gives "A".
            try {
                firstLetter[allRegAndUnRegContactIndex] = allRegAndUnRegContactName[allRegAndUnRegContactIndex]
                        .substring(0, 1)
                        .toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
                firstLetter[allRegAndUnRegContactIndex] = "";
            }
            Log.d("NAme", allRegAndUnRegContactName[allRegAndUnRegContactIndex]);
        }
        // A new adapter is created on every call and receives both this activity and the
        // application context.
        createGroupAdapter = new CreateGroupAdapter(CreateYourGroup.this,
                getApplicationContext(), allRegAndUnRegContactName,
                allRegAndUnRegContactNumber, inviteSentOrNot, firstLetter);
        createGroupListView.setAdapter(createGroupAdapter);
    }
    /**
     * Filters and builds rows exactly as getRegisteredContactDetails does, but passes the new
     * arrays to the existing adapter instead of creating a new one. It must therefore not run
     * before onCreate has called getRegisteredContactDetails. It is called after every broadcast
     * branch and from onResume.
     */
    public void updateRegisteredContactDetails(String numberToScroll) {
        DatabaseHandler db = new DatabaseHandler(CreateYourGroup.this);
        int i = 0;
        registeredContactName = null;
        registeredContactNumber = null;
        allRegAndUnRegContactName = null;
        allRegAndUnRegContactNumber = null;
        registeredButNotFreeNumber = null;
        inviteSentOrNot = null;
        firstLetter = null;
        displayList.clear();
        List<GetMobileNumber> countRegisteredContacts = db.getAllRegisteredContacts();
        SharedPreferences prefs = SharedPreferencesManager
                .getSharedPreferences(getApplicationContext());
        for (GetMobileNumber cn : countRegisteredContacts) {
            if (cn.getInTheGroupOf().length() == 0) {
                if (!prefs.getString("IN_THE_GROUP_OF", "").equals(cn.getMobileNumber())) {
                    if (!prefs.getString("USER_NAME", "").equals(cn.getMobileNumber())) {
                        String log = "contact Name: " + cn.getContactName() + " ,contact number: "
                                + cn.getMobileNumber();
                        Log.d("Name: ", log);
                        i++;
                    }
                }
            }
        }
        if (i == 0) {
            displayList.add(new GetMobileNumber("No Pigeons Registered", "", "", 0));
        } else {
            displayList.add(new GetMobileNumber("Add Pigeon's", "", "", 0));
        }
        List<GetMobileNumber> registeredContactsList = db.getAllRegisteredContacts();
        for (GetMobileNumber cn : registeredContactsList) {
            if (cn.getInTheGroupOf().length() == 0) {
                if (!prefs.getString("IN_THE_GROUP_OF", "").equals(cn.getMobileNumber())) {
                    if (!prefs.getString("USER_NAME", "").equals(cn.getMobileNumber())) {
                        String log = "contact Name: " + cn.getContactName() + " ,contact number: "
                                + cn.getMobileNumber();
                        Log.d("Name: ", log);
                        displayList.add(cn);
                    }
                }
            }
        }
        allRegAndUnRegContactNumber = new String[displayList.size()];
        allRegAndUnRegContactName = new String[displayList.size()];
        inviteSentOrNot = new int[displayList.size()];
        firstLetter = new String[displayList.size()];
        for (int allRegAndUnRegContactIndex = 0; allRegAndUnRegContactIndex < displayList.size();
             allRegAndUnRegContactIndex++) {
            GetMobileNumber contactToAdd = displayList.get(allRegAndUnRegContactIndex);
            allRegAndUnRegContactName[allRegAndUnRegContactIndex] = contactToAdd.getContactName();
            allRegAndUnRegContactNumber[allRegAndUnRegContactIndex] = contactToAdd.getMobileNumber();
            inviteSentOrNot[allRegAndUnRegContactIndex] = contactToAdd.getInviteSentOrNot();
            try {
                firstLetter[allRegAndUnRegContactIndex] = allRegAndUnRegContactName[allRegAndUnRegContactIndex]
                        .substring(0, 1)
                        .toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
                firstLetter[allRegAndUnRegContactIndex] = "";
            }
            Log.d("NAme", allRegAndUnRegContactName[allRegAndUnRegContactIndex]);
        }
        // The list view keeps the same adapter and only gets the freshly built arrays through the
        // adapter's update method.
        createGroupAdapter.updateCreateGroupAdapter(allRegAndUnRegContactName,
                allRegAndUnRegContactNumber,
                inviteSentOrNot,
                firstLetter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added to the window before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_your_group);

        createGroupListView=(ListView)findViewById(R.id.createGroupListView);
        nextButton=(TextView)findViewById(R.id.nextButton);
        createPigeonText=(TextView)findViewById(R.id.createPigeonText);
        whatsappIcon=(ImageView)findViewById(R.id.whatsappIcon);
        facebookIcon=(ImageView)findViewById(R.id.facebookIcon);
        messageIcon=(ImageView)findViewById(R.id.messageIcon);
        shareIcon=(ImageView)findViewById(R.id.shareIcon);
        getSupportActionBar().hide();

        arial_font = Typeface.createFromAsset(getAssets(),
                "fonts/arial.ttf");

        createPigeonText.setTypeface(arial_font);

        sharingText="Download Shargeon App and start earning by sharing the ads, "
                +"redeem the points at Amazon, Flipkart, Dominos & many more, Use" +
                " mmy referral code :- ";
        // REFERRAL_CODE defaults to empty, in which case the share text carries no code after its
        // prompt.
        String referralCode=SharedPreferencesManager.getSharedPreferences(getApplicationContext()).getString("REFERRAL_CODE","");

        // The referral code is placed inside the text, followed by a line with the store link.
        sharingText=sharingText+referralCode+" while registration,"+"\n To download this Application click on this link"
                +"\n https://play.google.com/store/apps/details?id=com.syrevia.shargeon";


        SharedPreferences.Editor editor = SharedPreferencesManager
                .getSharedPreferencesEditor(getApplicationContext());
        // Marks this page as current in shared preferences as soon as it is created.
        editor.putString("CURRENT_PAGE","CREATE_GROUP_PAGE");
        editor.commit();

        // Builds the list and creates the adapter. onResume, which runs right after, calls
        // updateRegisteredContactDetails and relies on that adapter.
        getRegisteredContactDetails("");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),TodaysShare.class);
                startActivity(intent);
                // finish() keeps this screen off the back stack once TodaysShare opens.
                finish();
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                // The chooser lists any app that accepts plain text, with the app name as its
                // title.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));

            }
        });
        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                    // The intent is limited to the WhatsApp package, so the chooser offers only
                    // WhatsApp's share targets.
                    startActivity(Intent.createChooser(waIntent, "Share with"));
                } catch (PackageManager.NameNotFoundException e) {
                    // Reached only when the package lookup fails, in which case no intent is
                    // started.
                    Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the screen is resumed, the receiver accepts only broadcasts with action
        // CREATE_GROUP_PAGE sent by holders of the C2D_MESSAGE permission. Each registration here
        // is paired with the unregister in onPause.
        registerReceiver(broadcastReceiver, new IntentFilter("CREATE_GROUP_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager
                .getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","CREATE_GROUP_PAGE");
        editor.commit();
        // Rebuilds the list each time the screen returns, since the tables may have changed while
        // the receiver was unregistered.
        updateRegisteredContactDetails("");
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters to match onResume. CURRENT_PAGE is cleared so that preferences no longer
        // name this page as current.
        unregisterReceiver(broadcastReceiver);
        SharedPreferences.Editor editor = SharedPreferencesManager
                .getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","");
        editor.commit();
    }
    @Override
    public void onBackPressed() {
        SharedPreferences prefs = SharedPreferencesManager
                .getSharedPreferences(getApplicationContext());
        String user_check = prefs.getString("USER_NAME", "");
        String inTheGroupOf = prefs.getString("IN_THE_GROUP_OF", "");
        // If either USER_NAME or IN_THE_GROUP_OF is empty, Back leads to InvitesPage. Otherwise it
        // opens the home screen and finishes this activity, so the app goes to the background
        // instead of going back to an earlier screen.
        if (user_check.length() == 0 || inTheGroupOf.length() == 0) {
            Intent intent = new Intent(getApplicationContext(), InvitesPage.class);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
