/*
 * Shows the user's stored vouchers in a list and keeps that list and several unread counters
 * current. On first open it posts the user name to a server, stores every voucher from the JSON
 * reply in the local database and marks the page as loaded. Later opens read the database
 * directly. Both paths end in displayMyHistory or updateMyHistory, which copy database rows into
 * six parallel arrays feeding VoucherHistoryAdapter. While the screen is in front, a broadcast
 * receiver takes incoming messages and either bumps counters in shared preferences or, for type
 * 900, saves a new voucher and refreshes the list.
 */
package com.syrevia.shargeon;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.GetVouchers;
import com.syrevia.shargeon.util.VoucherHistoryAdapter;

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
import org.json.JSONObject;

public class VoucherHistory extends AppCompatActivity {
    ListView listView;
    TextView notFound;
    ImageView sharegeonLogoBack;
    /**
     * Created by HttpAsyncTask before each request and dismissed when the reply arrives.
     */
    private ProgressDialog pDialog;
    VoucherHistoryAdapter voucherHistoryAdapter;
    /**
     * Parallel arrays: index i in each holds one field of the same database row, so all six are
     * always rebuilt together with the same length.
     */
    String voucherName[] = null, voucherCode[] = null, voucherPin[] = null, voucherAmount[] = null,voucherFrom[] = null,voucherTo[] = null;

    /**
     * Rebuilds the arrays from every stored voucher and binds a fresh adapter. With no rows it
     * hides and disables the list and shows the empty-state text instead, leaving any earlier
     * adapter in place.
     */
    public void displayMyHistory() {
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        List<GetVouchers> vouchers = db.getAllVouchers();
        voucherName = null;voucherCode = null;voucherPin = null;voucherAmount = null;voucherFrom=null;voucherTo = null;
        int i = 0 ;
        // The arrays are sized from the list, so i never passes the end: three vouchers give
        // length 3 and i runs from 0 to 2.
        voucherName = new String[vouchers.size()];
        voucherCode = new String[vouchers.size()];
        voucherPin = new String[vouchers.size()];
        voucherAmount = new String[vouchers.size()];
        voucherFrom = new String[vouchers.size()];
        voucherTo = new String[vouchers.size()];

        for (GetVouchers cn : vouchers) {
            String log = cn.getVoucherName()+"  "+cn.getVoucherCode();
            Log.d("Name: ", log);

            voucherName[i] = cn.getVoucherName();
            voucherCode[i] = cn.getVoucherCode();
            voucherPin[i] = cn.getVoucherPin();
            voucherAmount[i] = cn.getVoucherAmount();
            voucherFrom[i] = cn.getVoucherFrom();
            voucherTo[i] = cn.getVoucherTo();
            i++;
        }

        if (vouchers.size() == 0) {
            listView.setVisibility(View.GONE);
            listView.setEnabled(false);
            notFound.setVisibility(View.VISIBLE);
        } else {
            notFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setEnabled(true);
            // A new adapter replaces any earlier one on each call, so the list restarts from its
            // first row.
            voucherHistoryAdapter = new VoucherHistoryAdapter(this, getApplicationContext(), voucherName, voucherCode, voucherPin,
                    voucherAmount,voucherFrom,voucherTo);
            listView.setAdapter(voucherHistoryAdapter);
        }
    }

    /**
     * Does the same rebuild as displayMyHistory, but reuses the existing adapter by handing it the
     * new arrays, which keeps the ListView bound to one adapter across refreshes.
     */
    public void updateMyHistory() {
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        List<GetVouchers> vouchers = db.getAllVouchers();
        voucherName = null;voucherCode = null;voucherPin = null;voucherAmount = null;voucherFrom=null;voucherTo = null;
        int i = 0 ;
        voucherName = new String[vouchers.size()];
        voucherCode = new String[vouchers.size()];
        voucherPin = new String[vouchers.size()];
        voucherAmount = new String[vouchers.size()];
        voucherFrom = new String[vouchers.size()];
        voucherTo = new String[vouchers.size()];

        for (GetVouchers cn : vouchers) {
            String log = cn.getVoucherName()+"  "+cn.getVoucherCode();
            Log.d("Name: ", log);

            voucherName[i] = cn.getVoucherName();
            voucherCode[i] = cn.getVoucherCode();
            voucherPin[i] = cn.getVoucherPin();
            voucherAmount[i] = cn.getVoucherAmount();
            voucherFrom[i] = cn.getVoucherFrom();
            voucherTo[i] = cn.getVoucherTo();
            i++;
        }

        if (vouchers.size() == 0) {
            listView.setVisibility(View.GONE);
            listView.setEnabled(false);
            notFound.setVisibility(View.VISIBLE);
        } else {
            notFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setEnabled(true);
            // No adapter exists yet when earlier loads found nothing; displayMyHistory then reads
            // the database again and creates one.
            if (voucherHistoryAdapter == null) {
                displayMyHistory();
            } else {
                voucherHistoryAdapter.updateVoucherHistoryAdapter(voucherName, voucherCode, voucherPin, voucherAmount,
                        voucherFrom, voucherTo);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and setContentView, so the window is
        // laid out without the status bar from the start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_history);
        getSupportActionBar().hide();
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // Entering the screen resets the new-voucher and new-notification counters to "0". Because
        // commit writes synchronously, the values are stored before the rest of onCreate runs.
        editor.putString("CURRENT_PAGE", "VOUCHER_HISTORY_PAGE");
        editor.putString("NEW_VOUCHERS", "0");
        editor.putString("NEW_NOTIFICATION", "0");
        editor.commit();

        listView = (ListView) findViewById(R.id.listView);
        notFound = (TextView) findViewById(R.id.noHistoryText);
        sharegeonLogoBack = (ImageView) findViewById(R.id.sharegeonLogo);

        // Tapping the logo closes the screen through finish alone, without the unregister and
        // preference steps in onBackPressed; onPause still handles those.
        sharegeonLogoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences pref1 = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        String voucherLoaded = pref1.getString("VOUCHER_PAGE_LOADED", "");

        // VOUCHER_PAGE_LOADED stays empty until a server reply has parsed as a JSON array, so the
        // network fetch repeats on each open until one succeeds. After that, the local database is
        // the only source.
        if(voucherLoaded.length() == 0) {
            getVoucherHistory();
        } else {
            displayMyHistory();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on pause, so messages are handled only while
        // the screen is in front. The permission argument limits senders to apps holding
        // Manifest.permission.C2D_MESSAGE.
        registerReceiver(broadcastReceiver, new IntentFilter("VOUCHER_HISTORY_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "VOUCHER_HISTORY_PAGE");
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onBackPressed already unregisters before calling finish, so the onPause that follows
        // tries a second time. The catch absorbs the IllegalArgumentException from that repeat
        // call.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver not registered
        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
    }

    /**
     * Unregisters and clears CURRENT_PAGE before finish, so both are done before the activity
     * starts closing.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences pref = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            //Receiver not registered
        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
        finish();
    }

    /**
     * Reads every known extra up front, then handles the message by its type string. Each counter
     * branch reads a stored count, adds one and writes it back as a string.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Extracting message from the intent
            Bundle extras = intent.getExtras();
            String data = null;
            // common
            String MESSAGE = "msg";
            String MESSAGE_TYPE = "type";
            String link = null;
            String shareid = null;
            String count = null;
            String perread  = null;
            String pershare = null;
            String total=null;
            // message types
            String MESSAGE_TYPE_701 = "701",MESSAGE_TYPE_702 = "702",MESSAGE_TYPE_703 = "703",
                    MESSAGE_TYPE_704 = "704",MESSAGE_TYPE_705 = "705", MESSAGE_TYPE_900 = "900",MESSAGE_TYPE_501 = "501",
                    MESSAGE_TYPE_500 = "500",MESSAGE_TYPE_505 = "505",MESSAGE_TYPE_401 = "401";
            // All extras are read as strings; a missing key comes back null.
            data = extras.getString(MESSAGE);
            String messageType = extras.getString(MESSAGE_TYPE);
            link = extras.getString("link");
            shareid = extras.getString("shareid");
            count = extras.getString("count");
            total = extras.getString("total");
            perread = extras.getString("perread");
            pershare = extras.getString("pershare");
            SharedPreferences sharedPref = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor myEdit = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            myEdit.putString("CURRENT_PAGE", "VOUCHER_HISTORY_PAGE");
            myEdit.commit();
            DatabaseHandler db;
            db = new DatabaseHandler(getApplicationContext());
            // Type 401 raises both the registered-member and group-member counts.
            if(messageType.equals(MESSAGE_TYPE_401)) {
                int newRegisteredMember = 0,newGroupMember = 0;
                String newRegisteredMemberCount =sharedPref.getString("NEW_REGISTERED_MEMBER","");
                String newGroupMemberCount =sharedPref.getString("NEW_GROUP_MEMBER","");

                // An unset counter is the empty string and counts as 0, so the first message
                // stores "1" and a stored "4" becomes "5".
                if(newRegisteredMemberCount.length() == 0) {
                    newRegisteredMember = 0;
                } else {
                    newRegisteredMember = Integer.parseInt(newRegisteredMemberCount);
                }

                if(newGroupMemberCount.length() == 0) {
                    newGroupMember = 0;
                } else {
                    newGroupMember = Integer.parseInt(newGroupMemberCount);
                }
                Log.d("IN MY _GROUP",""+(newRegisteredMember+1));
                SharedPreferences.Editor myEdit2 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                myEdit2.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMember+1));
                myEdit2.putString("NEW_GROUP_MEMBER", "" + (newGroupMember+1));
                myEdit2.commit();
            }
            if(messageType.equals(MESSAGE_TYPE_505)) {
                int newRegisteredMember = 0;
                String newRegisteredMemberCount =sharedPref.getString("NEW_REGISTERED_MEMBER","");
                // Type 505 raises the registered-member count unless the message data matches the
                // stored IN_THE_GROUP_OF value or the user's own USER_NAME; in that case nothing
                // changes.
                if(sharedPref.getString("IN_THE_GROUP_OF", "").equals(data) || sharedPref.getString("USER_NAME", "").equals(data)) {

                } else {
                        if (newRegisteredMemberCount.length() == 0) {
                            newRegisteredMember = 0;
                        } else {
                            newRegisteredMember = Integer.parseInt(newRegisteredMemberCount);
                        }
                        Log.d("IN MY _GROUP", "" + (newRegisteredMember + 1));
                        SharedPreferences.Editor myEdit2 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                        // member
                        myEdit2.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMember + 1));
                        myEdit2.commit();
                    }
            }
            // Type 501 raises only the registered-member count.
            if(messageType.equals(MESSAGE_TYPE_501)) {
                int newRegisteredMember = 0;
                String newRegisteredMemberCount =sharedPref.getString("NEW_REGISTERED_MEMBER","");

                if(newRegisteredMemberCount.length() == 0) {
                    newRegisteredMember = 0;
                } else {
                    newRegisteredMember = Integer.parseInt(newRegisteredMemberCount);
                }

                Log.d("IN MY _GROUP",""+(newRegisteredMember+1));
                SharedPreferences.Editor myEdit2 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                // member
                myEdit2.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMember+1));
                myEdit2.commit();
            }
            // Type 500 raises only the group-member count.
            if(messageType.equals(MESSAGE_TYPE_500)) {
                int newGroupMember = 0;
                String newGroupMemberCount =sharedPref.getString("NEW_GROUP_MEMBER","");

                if(newGroupMemberCount.length() == 0) {
                    newGroupMember = 0;
                } else {
                    newGroupMember = Integer.parseInt(newGroupMemberCount);
                }

                Log.d("IN MY _GROUP",""+(newGroupMember+1));
                SharedPreferences.Editor myEdit2 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                // group
                myEdit2.putString("NEW_GROUP_MEMBER", "" + (newGroupMember+1));
                myEdit2.commit();
            }

            // Types 701 to 705 all share one counter, NEW_SHARES.
            if(messageType.equals(MESSAGE_TYPE_701) || messageType.equals(MESSAGE_TYPE_702) || messageType.equals(MESSAGE_TYPE_703) || messageType.equals(MESSAGE_TYPE_704)|| messageType.equals(MESSAGE_TYPE_705)) {
                int newSharesCounts = 0;
                String newSharesCount =sharedPref.getString("NEW_SHARES","");

                if(newSharesCount.length() == 0) {
                    newSharesCounts = 0;
                } else {
                    newSharesCounts = Integer.parseInt(newSharesCount);
                }

                Log.d("IN MY _GROUP",""+(newSharesCounts+1));
                SharedPreferences.Editor myEdit2 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());

                myEdit2.putString("NEW_SHARES", "" + (newSharesCounts+1));
                myEdit2.commit();

            }
            if(messageType.equals(MESSAGE_TYPE_900)) {
                // Fields are stored by position: msg, link, shareid, count, total and perread fill
                // the six GetVouchers constructor slots in that order.
                db.addVoucher(new GetVouchers(data, link, shareid, count,total,perread));
                Log.d("Voucher Added", ""+shareid+"\n type: "+messageType +"\nmsg: "+data+"\nlink: "+link+"\ntotal count: "+total+"\ncount"+count);

                // Reading all vouchers
                List<GetVouchers> vouchers = db.getAllVouchers();
                // Exactly one row means this is the first voucher, so the list may be hidden with
                // no adapter, and displayMyHistory builds one. Otherwise the existing adapter is
                // refreshed.
                if(vouchers.size() == 1) {
                    displayMyHistory();
                }else {
                    updateMyHistory();
                }
            }
        }
    };

    /**
     * Starts the fetch only when a network is up. Otherwise it shows a toast and leaves
     * VOUCHER_PAGE_LOADED empty, so the next open tries again.
     */
    public void getVoucherHistory() {
        if(isConnected()) {
            new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.getVouchers_url));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Runs the voucher download off the UI thread. The dialog is shown before doInBackground and
     * the reply is handled after it, both on the UI thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(VoucherHistory.this);
            pDialog.setMessage("Loading... Please Wait.");
            // Being cancelable lets the user dismiss the dialog with back, but the request keeps
            // running and onPostExecute still handles its reply.
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... urls) {
            SharedPreferences pref = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            // The stored USER_NAME is sent as the mobileno form field; an unset name sends an
            // empty value.
            String UserName = pref.getString("USER_NAME", "");
            return POST(urls[0], UserName);
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result){
            if (pDialog.isShowing())
                pDialog.dismiss();

            // POST returns an empty string, not null, when the request fails, so this branch runs
            // then too. new JSONArray on "" throws, and the outer catch still shows what the
            // database already holds.
            if (result != null) {
                try {
                    Log.d("result",result);
                    JSONArray jsonArray = new JSONArray(result);
                    SharedPreferences.Editor editorForLoad = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    // The loaded flag is written as soon as the reply parses and before any row is
                    // inserted, so an empty array [] also marks the page as loaded.
                    editorForLoad.putString("VOUCHER_PAGE_LOADED", "DONE");
                    editorForLoad.commit();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // optString turns missing keys into empty strings instead of throwing, so
                        // a partial object still yields a row.
                        String voucherCodeName = jsonObj.optString("vname", "");
                        String voucherCode = jsonObj.optString("vcode", "");
                        String voucherPin = jsonObj.optString("vpin", "");
                        String voucherAmount = jsonObj.optString("amount", "");
                        String voucherFrom = jsonObj.optString("from1", "");
                        String voucherTo = jsonObj.optString("to1", "");
                        Log.d("voucher code ", voucherCode);
                        // Each insert has its own catch, so one failing row does not stop the rest
                        // from being stored.
                        try {
                            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                            db.addVoucher(new GetVouchers(voucherCodeName, voucherCode, voucherPin, voucherAmount,voucherFrom,voucherTo));

                        } catch (Exception e) {e.printStackTrace();}
                    }
                    displayMyHistory();
                } catch(Exception e){e.printStackTrace();
                    // A reply that fails to parse still shows the locally stored vouchers.
                    displayMyHistory();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Sends one url-encoded form field and returns the whole response body as a single string. Any
     * exception is logged and leaves the result as the empty string, and a null content stream
     * yields "Did not work!". Because the method is static it touches no activity state, so it can
     * run on the worker thread.
     */
    public static String POST(String url, String UserName) {
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("mobileno", UserName));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();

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
     * Reads the stream line by line and joins the lines with no separator, so a body of "[{" and
     * "}]" on two lines becomes "[{}]". The stream is closed after the last line is read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
}
