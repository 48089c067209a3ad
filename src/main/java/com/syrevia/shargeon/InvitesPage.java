/*
 * Shows pending group invites for the current user and lets them join a group by entering a
 * referral code. On creation it posts the stored USER_NAME preference as a mobile number to the
 * invites URL. It drops numbers already in the local my-group table and lists the rest, named from
 * the local contact table. A referral code goes through a check POST, and once the server reports
 * success the OK button sends an accept POST; on success that POST records the returned number in
 * preferences and the database, then opens CreateYourGroup. The three AsyncTask inner classes
 * share the pDialog, mobileNumber_obj and referralCodeString fields, and an INVITES_PAGE broadcast
 * of type 600 reruns the invite load.
 */
package com.syrevia.shargeon;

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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.GetMobileNumber;
import com.syrevia.shargeon.util.InvitePageAdapter;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitesPage extends AppCompatActivity{

    RelativeLayout createGroupLayout;
    ListView invitesListView;
    /**
     * Parallel arrays rebuilt by HttpAsyncTask.onPostExecute: index i of each describes the same
     * invite (display name, number, uppercased first letter), and all three go to
     * InvitePageAdapter together, so they must always have equal length.
     */
    String invitesFromName[],invitesFromNumber[],firstLetter[];
    /**
     * Replaced in every task's doInBackground by a fresh object whose mobile number is the
     * USER_NAME preference.
     */
    GetMobileNumber mobileNumber_obj;
    BroadcastReceiver broadcastReceiver;
    TextView createGroupText;
    TextView lookingForInvitesText,searchReferalButton,referralTitle,referradByText,okReferralButton;
    TextView acceptInviteText;
    EditText enterReferralCodeEditeText;
    /**
     * Shared by all three tasks: each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Written only by the search click, then read by both the check task and the later accept
     * task, so accept sends the code from the most recent search.
     */
    String referralCodeString;
    Typeface arial_font;
    protected void onCreate(Bundle savedInstanceState) {

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Reacts to INVITES_PAGE broadcasts by marking this page current and, for type 600,
        // reloading the invite list the same way onCreate does.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getExtras() is used without a null check, so a broadcast on this action must
                // carry extras with a "type" string, or this line or the equals call below throws.
                String type = intent.getExtras().getString("type");
                String gotTheInviteCode = "600";
                SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                // Rewritten on every broadcast so CURRENT_PAGE keeps naming this page while it
                // receives messages.
                editor.putString("CURRENT_PAGE", "INVITES_PAGE");
                editor.commit();
                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                // Only the type string "600" triggers a reload; any other type just updates the
                // preference.
                if (type.equals(gotTheInviteCode)) {
                    if (isConnected())
                        new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.getInvites_url));
                    else
                        Toast.makeText(getApplicationContext(), "Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
                }
            }
        };
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invites_page);
        createGroupLayout = (RelativeLayout) findViewById(R.id.createGroupLayout);
        invitesListView = (ListView) findViewById(R.id.invitesListView);
        lookingForInvitesText = (TextView) findViewById(R.id.lookingForInvitesText);
        acceptInviteText = (TextView) findViewById(R.id.acceptInviteText);
        createGroupText = (TextView) findViewById(R.id.createGroupText);
        enterReferralCodeEditeText = (EditText) findViewById(R.id.enterReferralCodeEditeText);
        searchReferalButton = (TextView) findViewById(R.id.searchReferalButton);
        referralTitle = (TextView) findViewById(R.id.referralTitle);
        referradByText = (TextView) findViewById(R.id.referradByText);
        okReferralButton = (TextView) findViewById(R.id.okReferralButton);
        getSupportActionBar().hide();
        arial_font=Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        lookingForInvitesText.setTypeface(arial_font);
        acceptInviteText.setTypeface(arial_font);
        createGroupText.setTypeface(arial_font);
        searchReferalButton.setTypeface(arial_font);
        referralTitle.setTypeface(arial_font);
        referradByText.setTypeface(arial_font, Typeface.BOLD);
        okReferralButton.setTypeface(arial_font);
        // Start state: the referral result row and OK button are hidden and disabled, and the
        // invite list and create-group row are hidden. Only the "looking for invites" text is
        // visible until one of the tasks' onPostExecute methods switches these.
        referralTitle.setVisibility(View.GONE);
        referradByText.setVisibility(View.GONE);
        okReferralButton.setVisibility(View.GONE);
        okReferralButton.setEnabled(false);
        okReferralButton.setClickable(false);
        invitesListView.setVisibility(View.GONE);
        createGroupLayout.setVisibility(View.GONE);
        invitesListView.setVisibility(View.GONE);
        lookingForInvitesText.setVisibility(View.VISIBLE);
        createGroupLayout.setClickable(false);
        // Marks this page as current; the receiver writes the same value again on each broadcast.
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "INVITES_PAGE");
        editor.commit();
        // Only senders holding the C2D_MESSAGE permission can deliver to this receiver; onDestroy
        // relies on this registration having happened to unregister it.
        this.registerReceiver(broadcastReceiver, new IntentFilter("INVITES_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        createGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this page, so back from CreateYourGroup does not return here.
                Intent intent=new Intent(getApplicationContext(),CreateYourGroup.class);
                startActivity(intent);
                finish();
            }
        });
        searchReferalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptiness is judged on trimmed text, so input of only spaces counts as empty and
                // gets the field error.
                if(enterReferralCodeEditeText.getText().toString().trim().length()==0)
                {
                    enterReferralCodeEditeText.setError("Enter The referral Code!!!");
                }
                else
                {
                    if(isConnected())
                    {
                        // The stored code is the untrimmed text; trimming above only decides
                        // whether a request is sent.
                        referralCodeString=enterReferralCodeEditeText.getText().toString();
                        new HttpAsyncTaskForRefferalCodeCheck().execute(getApplicationContext().getResources().getString(R.string.searchReferral_url));
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"No internet connection!!!",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        okReferralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
                // IN_THE_GROUP_OF is written by the accept task on success; an empty value, which
                // is also the default when the key is missing, means no group yet, and only then
                // is the accept request sent.
                String inTheGroup = prefs.getString("IN_THE_GROUP_OF", "");
                if(inTheGroup.length()==0)
                {
                    if(isConnected())
                    {
                        new HttpAsyncTaskForAccept().execute(getApplicationContext().getResources().getString(R.string.acceptReferral_url));
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"No internet connection!!!",Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button is wired, and it just closes the dialog;
                            // nothing else changes.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(InvitesPage.this);
                    builder.setMessage("You are already in someone else group, first leave that group and then accept this invite.")
                            .setPositiveButton("OK", dialogClickListener).show();
                }
            }
        });
        // Initial invite load, the same request the type-600 broadcast repeats.
        if(isConnected())
            new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.getInvites_url));
        else
            Toast.makeText(getApplicationContext(), "Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false when there is no active network as well as when the active one is not
     * connected.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Loads invites for the user: posts the user's number, filters the returned numbers against
     * local tables, and fills the list or shows the fallback views.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(InvitesPage.this);
            pDialog.setMessage("Loading... Please Wait.");
            // A cancelable dialog can be dismissed with back, but that only closes the dialog; the
            // task still runs and onPostExecute still updates the views.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // The USER_NAME preference is what gets sent as the mobile number; it is an empty
            // string if never stored.
            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            String userName = prefs.getString("USER_NAME", "");
            mobileNumber_obj = new GetMobileNumber();
            Log.d("user name", userName);
            mobileNumber_obj.setMobileNumber(userName);
            return POST(urls[0], mobileNumber_obj);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Hidden as soon as any result arrives; it is shown again only, with new text, when no
            // invites survive the filter.
            lookingForInvitesText.setVisibility(View.GONE);
            if (result != null) {
                try {
                    Log.d("result", result);
                    // POST returns an empty string on any network exception and "Did not work!"
                    // when no stream comes back. Neither parses as a JSON array, so both reach the
                    // JSONException handler, which shows the create-group row.
                    JSONArray groupArray = new JSONArray(result);
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    int counterForInvitesList = 0;
                    JSONObject inviteObj;
                    // First pass only counts, to size the arrays: for example 3 returned entries
                    // with one number already in my group gives a count of 2.
                    for(int i=0;i<groupArray.length();i++)
                    {
                        inviteObj = groupArray.getJSONObject(i);
                        String mobileNo = inviteObj.optString("mobileno", "");
                        // An empty mobile number from this lookup is taken to mean the number is
                        // not already in the user's group.
                        GetMobileNumber getMobileNumber = db.getSingleMyGroupContact(mobileNo);
                        if (getMobileNumber.getMobileNumber().length() == 0)
                            counterForInvitesList++;
                    }

                    invitesFromName = null;
                    invitesFromNumber = null;
                    firstLetter = null;
                    invitesFromName = new String[counterForInvitesList];
                    invitesFromNumber = new String[counterForInvitesList];
                    firstLetter = new String[counterForInvitesList];

                    // Reset so the second pass reuses the counter as the write index.
                    counterForInvitesList = 0;

                    // Second pass applies the same filter, so the kept numbers fill indexes 0 to
                    // count-1 in server order.
                    for(int i=0;i<groupArray.length();i++)
                    {
                        inviteObj = groupArray.getJSONObject(i);
                        String mobileNo = inviteObj.optString("mobileno", "");
                        GetMobileNumber getMobileNumber = db.getSingleMyGroupContact(mobileNo);
                        if (getMobileNumber.getMobileNumber().length() == 0)
                        {
                            invitesFromNumber[counterForInvitesList] = mobileNo;
                            Log.d("contact "+counterForInvitesList,invitesFromNumber[counterForInvitesList]);
                            counterForInvitesList++;
                        }
                    }

                    for(int i=0;i<counterForInvitesList;i++)
                    {
                        // Falls back to the number itself as the display name when the contact
                        // table has no name for it.
                        GetMobileNumber getContactNameObject = db.getSingleAllContact(invitesFromNumber[i]);
                        if (getContactNameObject.getContactName().length() == 0)
                            invitesFromName[i] = invitesFromNumber[i];
                        else
                            invitesFromName[i] = getContactNameObject.getContactName();
                        // The first character of the chosen name, uppercased. An entry without
                        // "mobileno" yields an empty number and name; substring(0, 1) then throws
                        // StringIndexOutOfBoundsException, and the generic handler shows the
                        // create-group row instead.
                        firstLetter[i] = invitesFromName[i].substring(0, 1).toUpperCase();
                    }
                    // With nothing left after filtering, the text changes to "No Invites Found.."
                    // and the create-group row stays hidden and unclickable.
                    if (counterForInvitesList == 0)
                    {
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        lookingForInvitesText.setVisibility(View.VISIBLE);
                        lookingForInvitesText.setText("No Invites Found..");
                    } else {
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        invitesListView.setVisibility(View.VISIBLE);
                        // The list and the create-group row are never shown together by this
                        // method.
                        createGroupLayout.setVisibility(View.GONE);
                        createGroupLayout.setClickable(false);
                        invitesListView.setAdapter(new InvitePageAdapter(InvitesPage.this, InvitesPage.this, invitesFromName, invitesFromNumber, firstLetter));
                    }
                } catch (JSONException e) {
                    // Reached on an unparsable body or a non-object array element: the dialog
                    // closes and the create-group row becomes visible and clickable.
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    createGroupLayout.setVisibility(View.VISIBLE);
                    createGroupLayout.setClickable(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    createGroupLayout.setVisibility(View.VISIBLE);
                    createGroupLayout.setClickable(true);
                }
            } else {
                // Only logs; the progress dialog and views are left as they are.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Sends the entered referral code with the user's number and, on success, shows the server's
     * message and enables the OK button.
     */
    private class HttpAsyncTaskForRefferalCodeCheck extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(InvitesPage.this);
            pDialog.setMessage("Loading... Please Wait.");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            String userName = prefs.getString("USER_NAME", "");
            mobileNumber_obj = new GetMobileNumber();
            Log.d("user name", userName);
            mobileNumber_obj.setMobileNumber(userName);
            // Uses referralCodeString as set by the click handler just before this task started.
            return POSTforReferralCodeCheck(urls[0],mobileNumber_obj,referralCodeString);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.d("result", result);
                    // Dismissed before parsing, so it closes on both the success and failure
                    // branches.
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    // Expects an object with an integer "success" and a "message"; the message is
                    // displayed as the referrer text only when success is 1.
                    JSONObject groupObject = new JSONObject(result);
                    String messageInResponse = groupObject.optString("message");
                    // getInt throws JSONException when "success" is missing or not numeric, which
                    // leads to the same wrong-code view as a failed check.
                    int success = groupObject.getInt("success");
                    if (success == 1)
                    {
                        referralTitle.setVisibility(View.VISIBLE);
                        referradByText.setVisibility(View.VISIBLE);
                        okReferralButton.setVisibility(View.VISIBLE);
                        okReferralButton.setClickable(true);
                        okReferralButton.setEnabled(true);
                        referradByText.setText(messageInResponse);
                    }
                    else
                    {
                        // Any success value other than 1 hides and disables OK, so a stale enabled
                        // button from an earlier good code cannot be used.
                        referralTitle.setVisibility(View.VISIBLE);
                        referradByText.setVisibility(View.VISIBLE);
                        okReferralButton.setVisibility(View.GONE);
                        okReferralButton.setClickable(false);
                        okReferralButton.setEnabled(false);
                        referradByText.setText("Wrong referral code!!!");
                    }
                } catch (JSONException e) {
                    // A network failure also lands here through its empty or "Did not work!" body,
                    // so it shows as "Wrong referral code!!!".
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    referralTitle.setVisibility(View.VISIBLE);
                    referradByText.setVisibility(View.VISIBLE);
                    okReferralButton.setVisibility(View.GONE);
                    okReferralButton.setClickable(false);
                    okReferralButton.setEnabled(false);
                    referradByText.setText("Wrong referral code!!!");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    referralTitle.setVisibility(View.VISIBLE);
                    referradByText.setVisibility(View.VISIBLE);
                    okReferralButton.setVisibility(View.GONE);
                    okReferralButton.setClickable(false);
                    okReferralButton.setEnabled(false);
                    referradByText.setText("Wrong referral code!!!");
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Joins the group for the last checked code, records the returned number locally and moves on
     * to CreateYourGroup.
     */
    private class HttpAsyncTaskForAccept extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(InvitesPage.this);
            pDialog.setMessage("Loading... Please Wait.");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            String userName = prefs.getString("USER_NAME", "");
            mobileNumber_obj = new GetMobileNumber();
            Log.d("user name", userName);
            mobileNumber_obj.setMobileNumber(userName);
            // Sends the code from the latest search; typing a new code without searching again
            // does not change what is accepted.
            return POSTforAccpet(urls[0],mobileNumber_obj,referralCodeString);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.d("result", result);
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    JSONObject groupObject = new JSONObject(result);
                    String messageInResponse = groupObject.optString("message");
                    // Same response contract as the check: integer "success" and a "message"
                    // string.
                    int success = groupObject.getInt("success");
                    if (success == 1)
                    {
                        SharedPreferences.Editor editorForLoad = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                        // INVITE_PAGE_LOADED is set to DONE only after a successful accept.
                        editorForLoad.putString("INVITE_PAGE_LOADED", "DONE");
                        editorForLoad.commit();

                        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                        // The response message is stored as IN_THE_GROUP_OF and then used as a
                        // mobile number in the lookups below; once non-empty, it makes the OK
                        // button show the already-in-a-group dialog instead of accepting.
                        editor.putString("IN_THE_GROUP_OF", messageInResponse);
                        editor.commit();

                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        // Two lookups by that number, in the all-contacts and registered tables;
                        // an empty mobile number in the returned object means it was not found.
                        GetMobileNumber contactInGroup = db.getSingleAllContact(messageInResponse);
                        GetMobileNumber contactInRegistered = db.getSingleRegisteredContact(messageInResponse);
                        String contactName = db.getSingleAllContact(messageInResponse).getContactName();
                        if (contactName.length() == 0) {
                        }
                        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
                        String userName = prefs.getString("USER_NAME", "");
                        // Three cases: in neither table adds it to both, in all-contacts only adds
                        // a registered entry, and already registered updates that entry.
                        if (contactInRegistered.getMobileNumber().length() == 0) {
                            if (contactInGroup.getMobileNumber().length() == 0) {
                                // Unknown number: the number doubles as the contact name in both
                                // new rows, and the registered row also carries the user's own
                                // USER_NAME.
                                GetMobileNumber getMobileNumberForAllContact = new GetMobileNumber(messageInResponse,messageInResponse, 1,0);
                                GetMobileNumber getMobileNumberForRegisteredContact = new GetMobileNumber(messageInResponse,messageInResponse, userName,0);
                                db.addAllContact(getMobileNumberForAllContact);
                                db.addRegisteredContact(getMobileNumberForRegisteredContact);
                            } else {
                                // Known contact not yet registered: the registered row reuses the
                                // name saved in the all-contacts table.
                                GetMobileNumber getMobileNumberForRegisteredContact = new GetMobileNumber(contactInGroup.getContactName(),messageInResponse, userName,0);
                                db.addRegisteredContact(getMobileNumberForRegisteredContact);
                            }
                        } else {
                            // Already registered: the row is updated in place, keeping its stored
                            // name.
                            GetMobileNumber getMobileNumberForRegisteredContact = new GetMobileNumber(contactInRegistered.getContactName(),messageInResponse, userName,0);
                            db.updateRegisteredContact(getMobileNumberForRegisteredContact);
                        }
                        // finish() after starting CreateYourGroup keeps this page out of the back
                        // stack.
                        Intent groupDetailsIntent = new Intent(getApplicationContext(), CreateYourGroup.class);
                        startActivity(groupDetailsIntent);
                        finish();
                    }
                    else
                    {
                        // A non-1 success leaves the user on this page with the OK button still
                        // enabled, so they can retry.
                        Toast.makeText(getApplicationContext(),"Error, Please Try Again!!!",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Parsing failures, including the empty body from a network error, end in the
                    // same retry toast.
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Error, Please Try Again!!!",Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Error, Please Try Again!!!",Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Posts the accept request: "inviteto" carries the user's own number and "mobileno" carries
     * the referral code, the reverse of the check request's use of "mobileno". Returns the
     * response body, "" on any exception, or "Did not work!" when the entity has no content
     * stream.
     */
    public static String POSTforAccpet(String url, GetMobileNumber getMobileNumber,String referralCodeString) {
        InputStream inputStream = null;
        String result = "";
        try {
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("inviteto", getMobileNumber.getMobileNumber()));
            nameValuePairs.add(new BasicNameValuePair("mobileno", referralCodeString));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // 7. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // 8. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // 9. convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            // Every failure is swallowed here, so callers see only the empty-string result, never
            // an exception.
            Log.d("InputStream", e.toString());
        }
        // 11. return result
        return result;
    }

    /**
     * Posts "mobileno" as the user's number and "code" as the entered referral code; its result
     * rules match POSTforAccpet.
     */
    public static String POSTforReferralCodeCheck(String url, GetMobileNumber getMobileNumber,String referralCodeString) {
        InputStream inputStream = null;
        String result = "";
        try {
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("mobileno", getMobileNumber.getMobileNumber()));
            nameValuePairs.add(new BasicNameValuePair("code", referralCodeString));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // 7. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // 8. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // 9. convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }
        // 11. return result
        return result;
    }

    /**
     * Posts only "mobileno" with the user's number to fetch invites; its result rules match the
     * other two POST helpers.
     */
    public static String POST(String url,GetMobileNumber getMobileNumber) {
        InputStream inputStream = null;
        String result = "";
        try {
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("mobileno", getMobileNumber.getMobileNumber()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // 7. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // 8. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // 9. convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }
        // 11. return result
        return result;
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so a body "[1,\n2]"
     * becomes "[1,2]". That is harmless for JSON outside string values.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line, result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        // Closed only after a full read; an IOException mid-read skips this and propagates to the
        // caller's catch.
        inputStream.close();
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this page, with no other navigation.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; unregistering before super.onDestroy stops
        // broadcasts from reaching a page that is being torn down.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
