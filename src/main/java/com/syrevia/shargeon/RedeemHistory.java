/*
 * Shows the user's redeem history from a local database, filling it from the server on the first
 * visit and adding entries pushed by broadcasts afterwards. onCreate reads the REDEEM_PAGE_LOADED
 * preference: if it is empty, HttpAsyncTask posts the stored USER_NAME and stores each returned
 * JSON row through DatabaseHandler; otherwise the saved rows are shown at once. While the screen
 * is in the foreground, broadcastReceiver stores incoming rows and refreshes the list.
 * displayMyHistory builds a new adapter, and updateMyHistory pushes fresh arrays into the existing
 * one. Every lifecycle step writes CURRENT_PAGE, which onPause and onBackPressed clear.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.GetRedeem;
import com.syrevia.shargeon.util.RedeemHistoryAdapter;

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

public class RedeemHistory extends AppCompatActivity {

    ListView listView;
    /**
     * Parallel arrays rebuilt on each refresh: index i of redeemName and redeemAmount both come
     * from the i-th GetRedeem returned by getAllRedeem.
     */
    String redeemName[];
    String redeemAmount[];
    /**
     * Stays null until displayMyHistory first finds rows, which is how updateMyHistory decides
     * whether to build or reuse it.
     */
    RedeemHistoryAdapter redeemHistoryAdapter;
    TextView notFound;
    SharedPreferences prefs;
    /**
     * Empty string means the server history has never been parsed, and it decides whether onCreate
     * fetches or only reads the database.
     */
    String redeemLoaded;
    private ProgressDialog pDialog;

    /**
     * Reloads every stored row and always replaces the adapter, so it suits the first display;
     * updateMyHistory uses the cheaper path once an adapter exists.
     */
    public void displayMyHistory() {

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        List<GetRedeem> redeem = db.getAllRedeem();
        redeemName = null;
        redeemAmount = null;
        redeemName = new String[redeem.size()];
        redeemAmount = new String[redeem.size()];
        int i = 0;
        for (GetRedeem cn : redeem) {
            Log.d("Name: ", cn.getRedeemName() + "  " + cn.getRedeemAmount());
            redeemName[i] = cn.getRedeemName();
            redeemAmount[i] = cn.getRedeemAmount();
            i++;
        }
        // With no rows, the list is hidden and disabled and the no-history text is shown instead,
        // so an empty adapter is never attached.
        if(redeem.size() == 0)
        {
            listView.setVisibility(View.GONE);
            listView.setEnabled(false);
            notFound.setVisibility(View.VISIBLE);
        }
        else
        {
            notFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setEnabled(true);
            redeemHistoryAdapter = new RedeemHistoryAdapter(this, getApplicationContext(), redeemName, redeemAmount);
            listView.setAdapter(redeemHistoryAdapter);
        }
    }

    /**
     * Same rebuild as displayMyHistory, but the existing adapter receives the new arrays instead
     * of being replaced.
     */
    public void updateMyHistory()
    {
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        List<GetRedeem> redeem = db.getAllRedeem();
        redeemName = null;
        redeemAmount = null;
        redeemName = new String[redeem.size()];
        redeemAmount = new String[redeem.size()];
        int i = 0;
        for (GetRedeem cn : redeem) {
            Log.d("Name: ", cn.getRedeemName() + "  " + cn.getRedeemAmount());
            redeemName[i] = cn.getRedeemName();
            redeemAmount[i] = cn.getRedeemAmount();
            i++;
        }
        if(redeem.size() == 0)
        {
            listView.setVisibility(View.GONE);
            listView.setEnabled(false);
            notFound.setVisibility(View.VISIBLE);
        }
        else
        {
            notFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setEnabled(true);
            // If no adapter exists yet, for example when the first rows arrive after an empty
            // start, displayMyHistory reads the database again and creates one.
            if (redeemHistoryAdapter == null) {
                displayMyHistory();
            } else {
                redeemHistoryAdapter.updateRedeemHistoryAdapter(redeemName, redeemAmount);
            }
        }
    }

    /**
     * Registered only between onResume and onPause, so entries broadcast while the screen is not
     * in the foreground are not stored here.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            String msg = bundle.getString("msg");
            String type = bundle.getString("type");
            String link = bundle.getString("link");
            String shareid = bundle.getString("shareid");
            String count = bundle.getString("count");
            String total = bundle.getString("total");
            String perread = bundle.getString("perread");
            String pershare = bundle.getString("pershare");
            final String redeemRequestSentCode = "800";
            final SharedPreferences.Editor prefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            prefsEditor.putString("CURRENT_PAGE", "REDEEM_HISTORY_PAGE");
            prefsEditor.commit();
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            // Only broadcasts whose type equals this code store a row; others only rewrite
            // CURRENT_PAGE.
            if (type.equals(redeemRequestSentCode)) {

                // Fills the constructor's four positions with shareid, count, msg and link, the
                // same slots the server path fills with redeemId, name, data and amount.
                db.addRedeem(new GetRedeem(shareid, count, msg, link));
                Log.d("Redeem Added", shareid + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + total + "\ncount" + count);
                SharedPreferences.Editor prefsEditor2 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                // The extras perread, pershare and total are also saved as CURRENT_POINTS,
                // CURRENT_SHARE and MINIMUM_SHARE.
                prefsEditor2.putString("CURRENT_POINTS", perread);
                prefsEditor2.putString("CURRENT_SHARE", pershare);
                prefsEditor2.putString("MINIMUM_SHARE", total);
                prefsEditor2.commit();
                // A row count of exactly one means this broadcast added the first row, so there is
                // no adapter yet and a full display builds it.
                if (db.getAllRedeem().size() == 1) {
                    displayMyHistory();
                } else {
                    updateMyHistory();
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        redeemLoaded = prefs.getString("REDEEM_PAGE_LOADED", "");
        setContentView(R.layout.activity_redeem_history);
        listView = (ListView) findViewById(R.id.listView);
        notFound = (TextView) findViewById(R.id.noHistoryText);

        // A failed or skipped fetch leaves the flag empty, so the next launch of this screen tries
        // the server again.
        if (redeemLoaded.length() == 0) {
            getRedeemHistory();
        } else {
            displayMyHistory();
        }
        SharedPreferences.Editor prefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        prefsEditor.putString("CURRENT_PAGE", "REDEEM_HISTORY_PAGE");
        prefsEditor.commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REDEEM_HISTORY_PAGE");
        // Listens only for the REDEEM_HISTORY_PAGE action and accepts only senders holding the
        // app's C2D_MESSAGE permission.
        registerReceiver(broadcastReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor prefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        prefsEditor.putString("CURRENT_PAGE", "REDEEM_HISTORY_PAGE");
        prefsEditor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // for example when onBackPressed already removed it before onPause runs; the exception is
        // ignored.
        try {
            this.unregisterReceiver(this.broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        SharedPreferences.Editor prefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        prefsEditor.putString("CURRENT_PAGE", "");
        prefsEditor.commit();
    }

    /**
     * Back sends the user to the home screen with a launcher intent and finishes this activity,
     * instead of returning to the previous one.
     */
    @Override
    public void onBackPressed() {
        try {
            this.unregisterReceiver(this.broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        SharedPreferences.Editor prefsEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        prefsEditor.putString("CURRENT_PAGE", "");
        prefsEditor.commit();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
    }

    /**
     * Without a network, only a toast is shown and nothing is stored.
     */
    public void getRedeemHistory() {


        if (isConnected()) {
            new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.getRedeem_url));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Sends userName as the form field mobileno and returns the response body as one string. Any
     * exception is logged and yields the empty string, and a null content stream yields "Did not
     * work!".
     */
    public static String POST(String url, String userName) {
        InputStream inputStream = null;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("mobileno", userName));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // receive response as inputStream
            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }
        return result;
    }

    /**
     * readLine drops line breaks and the lines are joined with no separator, so "[\n{...}\n]"
     * becomes "[{...}]", which still parses as JSON.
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

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the activity field so onPostExecute can dismiss it; it is
            // cancelable, so the user can close it before the request finishes.
            pDialog = new ProgressDialog(RedeemHistory.this);
            pDialog.setMessage("Loading... Please Wait.");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            // If USER_NAME was never saved, the request goes out with an empty mobileno.
            String username = prefs.getString("USER_NAME", "");
            return POST(urls[0], username);
        }


        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (result != null) {

                try {
                    Log.d("result", result);
                    // The loaded flag is written only after the body parses as a JSON array, so an
                    // empty result from a failed POST throws here and leaves the flag unset.
                    JSONArray jsonArray = new JSONArray(result);
                    SharedPreferences.Editor prefsEditorLoad = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    prefsEditorLoad.putString("REDEEM_PAGE_LOADED", "DONE");
                    prefsEditorLoad.commit();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // Missing keys become empty strings instead of throwing.
                        String redeemIdFromServer = jsonObject1.optString("redeemId", "");
                        String redeemName = jsonObject1.optString("name", "");
                        String redeemData = jsonObject1.optString("data", "");
                        String redeemAmount = jsonObject1.optString("amount", "");
                        Log.d("redeem Id ", redeemIdFromServer);
                        // Each insert has its own try, so one failing row does not stop the rest
                        // from being stored.
                        try {
                            DatabaseHandler db2 = new DatabaseHandler(getApplicationContext());
                            db2.addRedeem(new GetRedeem(redeemIdFromServer, redeemName, redeemData, redeemAmount));
                        } catch (Exception redeemServerException) {
                            redeemServerException.printStackTrace();
                        }
                    }
                    displayMyHistory();
                } catch (Exception redeemServerException) {
                    redeemServerException.printStackTrace();
                    // Even when parsing fails, the rows already in the database are shown, or the
                    // no-history text appears if there are none.
                    displayMyHistory();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }
        }
    }
}
