/*
 * Shows a link in a WebView and, each time a page finishes loading, posts the share id, the stored
 * user name and a fixed result code to a server URL taken from string resources, on a background
 * AsyncTask. A successful JSON reply stores the new points and shares in SharedPreferences and
 * rewrites that share's row in the local database. While the activity is resumed it marks
 * CURRENT_PAGE as JUST_PAGE and listens for JUST_PAGE broadcasts, bumping unread counters that are
 * kept as decimal strings in SharedPreferences. Back walks the WebView history first, and leaves
 * the activity only after a report task has finished and set the canGoBack flag on the UI thread.
 */
package com.syrevia.shargeon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syrevia.shargeon.util.GetShares;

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

public class WebViewForLink extends AppCompatActivity {
    WebView webview;
    /**
     * Set from the "url" extra in onCreate; it is the first page loaded, and later pages can
     * differ when links are followed inside the WebView.
     */
    String url;
    /**
     * shareIdFromServer comes from the "shareId" extra and is both sent in the POST and used as
     * the database key for the share row.
     */
    String shareIdFromServer, status;

    /**
     * Starts at 0 and becomes 1 in onPostExecute of the first report task to finish; nothing here
     * sets it back to 0, so one finished report unlocks leaving for the rest of the activity's
     * life.
     */
    int canGoBack = 0;
    /**
     * Each broadcast must carry extras with a "type" string, because type.equals is called without
     * a null check. Every counter is read as a decimal string where a missing or empty value
     * counts as 0, so the first event stores "1". A stored value that is not a number makes
     * Integer.parseInt throw NumberFormatException out of onReceive.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            String type = extras.getString("type");
            String msg = extras.getString("msg");
            String TextOnly = "701";
            String TextWithLink = "702";
            String OnlyLink = "703";
            String Image = "704";
            String ImageWithLink = "705";
            String VoucherReceived = "900";
            String NewRegisteredMemeber = "501";
            String PidgenAdded = "500";

            String FreePidgenAgain = "505";
            String LeftFromGroup = "401";


            // CURRENT_PAGE is rewritten on every broadcast, so the flag stays JUST_PAGE while this
            // activity is receiving.
            final SharedPreferences sp = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            editor.putString("CURRENT_PAGE", "JUST_PAGE");
            editor.commit();


            // A group-leave event bumps two counters in one commit: for example, a stored "3" and
            // an empty value become "4" and "1".
            if (type.equals(LeftFromGroup)) {

                int newRegisteredMember = 0, newGroupMember = 0;
                if (sp.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                    newRegisteredMember = 0;
                } else {
                    newRegisteredMember = Integer.parseInt(sp.getString("NEW_REGISTERED_MEMBER", ""));
                }

                if (sp.getString("NEW_GROUP_MEMBER", "").length() == 0) {
                    newGroupMember = 0;
                } else {
                    newGroupMember = Integer.parseInt(sp.getString("NEW_GROUP_MEMBER", ""));
                }


                Log.d("IN MY _GROUP", "" + (newRegisteredMember + 1));
                SharedPreferences.Editor sharedPreferencesEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                sharedPreferencesEditor.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMember + 1));
                sharedPreferencesEditor.putString("NEW_GROUP_MEMBER", "" + (newGroupMember + 1));
                sharedPreferencesEditor.commit();

            }
            if (type.equals(FreePidgenAgain)) {

                // Events whose msg equals the stored IN_THE_GROUP_OF or USER_NAME value are
                // ignored; all others add one to NEW_REGISTERED_MEMBER only.
                if (!(sp.getString("IN_THE_GROUP_OF", "").equals(msg)) && (!(sp.getString("USER_NAME", "").equals(msg)))) {


                    int newRegisteredMember = 0;
                    if (sp.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                        newRegisteredMember = 0;
                    } else {
                        newRegisteredMember = Integer.parseInt(sp.getString("NEW_REGISTERED_MEMBER", ""));
                    }


                    Log.d("IN MY _GROUP", "" + (newRegisteredMember + 1));
                    SharedPreferences.Editor sharedPreferencesEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    sharedPreferencesEditor.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMember + 1));

                    sharedPreferencesEditor.commit();


                }
            }
            // Adds one to NEW_REGISTERED_MEMBER alone, unlike the group-leave branch, which also
            // touches NEW_GROUP_MEMBER.
            if (type.equals(NewRegisteredMemeber)) {

                int newRegisteredMember = 0;
                if (sp.getString("NEW_REGISTERED_MEMBER", "").length() == 0) {
                    newRegisteredMember = 0;
                } else {
                    newRegisteredMember = Integer.parseInt(sp.getString("NEW_REGISTERED_MEMBER", ""));
                }


                Log.d("IN MY _GROUP", "" + (newRegisteredMember + 1));
                SharedPreferences.Editor sharedPreferencesEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                sharedPreferencesEditor.putString("NEW_REGISTERED_MEMBER", "" + (newRegisteredMember + 1));

                sharedPreferencesEditor.commit();


            }
            // Adds one to NEW_GROUP_MEMBER alone.
            if (type.equals(PidgenAdded)) {


                int newGroupMember = 0;
                if (sp.getString("NEW_GROUP_MEMBER", "").length() == 0) {
                    newGroupMember = 0;
                } else {
                    newGroupMember = Integer.parseInt(sp.getString("NEW_GROUP_MEMBER", ""));
                }


                Log.d("IN MY _GROUP", "" + (newGroupMember + 1));
                SharedPreferences.Editor sharedPreferencesEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                sharedPreferencesEditor.putString("NEW_GROUP_MEMBER", "" + (newGroupMember + 1));

                sharedPreferencesEditor.commit();


            }
            // Adds one to NEW_VOUCHERS.
            if (type.equals(VoucherReceived)) {

                int newVouchers = 0;
                if (sp.getString("NEW_VOUCHERS", "").length() == 0) {
                    newVouchers = 0;
                } else {
                    newVouchers = Integer.parseInt(sp.getString("NEW_VOUCHERS", ""));
                }


                Log.d("IN MY _GROUP", "" + (newVouchers + 1));
                SharedPreferences.Editor sharedPreferencesEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                sharedPreferencesEditor.putString("NEW_VOUCHERS", "" + (newVouchers + 1));

                sharedPreferencesEditor.commit();


            }


            // The five share type codes all feed the single NEW_SHARES counter. These branches are
            // separate ifs, but the codes are distinct strings, so at most one branch runs per
            // broadcast.
            if (type.equals(TextOnly) || type.equals(TextWithLink) || type.equals(OnlyLink) || type.equals(Image) || type.equals(ImageWithLink)) {

                int newShares = 0;
                if (sp.getString("NEW_SHARES", "").length() == 0) {
                    newShares = 0;
                } else {
                    newShares = Integer.parseInt(sp.getString("NEW_SHARES", ""));
                }


                Log.d("IN MY _GROUP", "" + (newShares + 1));
                SharedPreferences.Editor sharedPreferencesEditor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                sharedPreferencesEditor.putString("NEW_SHARES", "" + (newShares + 1));

                sharedPreferencesEditor.commit();


            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_for_link);

        Bundle extras;
        webview = (WebView) findViewById(R.id.webView);

        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "JUST_PAGE");
        editor.commit();

        Intent mIntent = getIntent();
        extras = mIntent.getExtras();
        // getExtras() must not be null here; the activity has to be started with extras holding
        // "url" and "shareId".
        url = extras.getString("url");
        shareIdFromServer = extras.getString("shareId");
        status = "4";
        this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // An initial scale of 1 percent combined with a wide viewport starts the page zoomed out
        // as far as WebView allows, so it fits the screen width.
        webview.setInitialScale(1);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Report the share as read once the page has loaded
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every finished page, including links followed and back
                // navigation inside the WebView, so each run starts a new task and a new POST. The
                // endpoint comes from R.string.loadedSuccessfulUrl, not from the page url
                // parameter.
                new LinkLoadSuccessfullTask().execute(getApplicationContext().getResources().getString(R.string.loadedSuccessfulUrl));
            }
        });


    }

    /**
     * Makes a blocking network call, so it must run off the main thread, which is why only
     * doInBackground calls it. The result is the reply body, "Did not work!" when there is no
     * content stream, or "" when any exception is caught and logged. Neither fallback is JSON, so
     * onPostExecute ends in its catch and shows the error toast.
     */
    public String POSTLinkLoadSuccessfull(String url, String username) {
        String result = "";
        InputStream inputStream = null;

        // make POST request to the given URL
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // The initial capacity of 3 matches the three form fields added below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            nameValuePairs.add(new BasicNameValuePair("shareid", shareIdFromServer));
            Log.d("link load successfully", shareIdFromServer);
            nameValuePairs.add(new BasicNameValuePair("mobileno", username));
            // The form body carries a fixed shareresult value, independent of the status field.
            nameValuePairs.add(new BasicNameValuePair("shareresult", "4"));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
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
     * Concatenates lines without separators, so line breaks are dropped: for example,
     * "{\n\"success\":1}" becomes "{\"success\":1}", which still parses as the same JSON.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * doInBackground runs on a worker thread and only reads preferences and performs the POST.
     * onPostExecute runs on the UI thread, where it touches canGoBack, toasts, preferences and the
     * database.
     */
    private class LinkLoadSuccessfullTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {

            final SharedPreferences sp = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            // When USER_NAME was never stored, an empty string is sent as mobileno.
            String username = sp.getString("USER_NAME", "");

            return POSTLinkLoadSuccessfull(url[0], username);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // Back is held until the visit has been reported, whatever the outcome.
            canGoBack = 1;
            if (jsonStr != null) {
                try {
                    Log.d("result", jsonStr);
                    Log.d("result", jsonStr);
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getInt and getString throw JSONException when a key is missing. A reply
                    // without points, shares or earned therefore reaches the catch and shows the
                    // error toast even if success is 1. The earned value is read only so that its
                    // absence fails the same way.
                    int success = jsonObj.getInt("success");
                    String points = jsonObj.getString("points");
                    String currentShare = jsonObj.getString("shares");
                    jsonObj.getString("earned");
                    if (success == 1) {
                        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                        editor.putString("CURRENT_POINTS", points);
                        editor.putString("CURRENT_SHARE", currentShare);
                        editor.commit();
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        GetShares getShares = db.getSingleShares(shareIdFromServer);
                        // Rebuilds the row from the stored copy, keeping type, message, link, both
                        // counts and the per-read and per-share values, and writing 2, 0 and "0.0"
                        // into the remaining fields.
                        db.updateShares(new GetShares(shareIdFromServer, getShares.getShareType(), getShares.getShareMessage(),
                                getShares.getShareLink(), getShares.getTotalCount(), getShares.getRemainingCount(),
                                2, 0,getShares.getPerRead(),getShares.getPerShare(),"0.0"));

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

    @Override
    public void onResume() {
        super.onResume();
        // Passing the app's C2D_MESSAGE permission means only senders holding it can deliver
        // JUST_PAGE broadcasts. This registration is paired with the unregister in onPause.
        registerReceiver(broadcastReceiver, new IntentFilter("JUST_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "JUST_PAGE");
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Throws IllegalArgumentException when the receiver is not registered, for example
            // after onBackPressed has already unregistered it just before finish().
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {

        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // An empty CURRENT_PAGE marks that this screen is no longer in the foreground.
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // WebView history is consumed first, so back steps through visited pages before the
        // activity can be left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else if (canGoBack == 1) {
            try {
                // The receiver is unregistered before finish(). onPause will try again, and its
                // catch absorbs the resulting exception.
                unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {

            }
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            editor.putString("CURRENT_PAGE", "");
            editor.commit();
            finish();
        } else {
            // Reached while no report task has finished yet; the user stays on the page until
            // onPostExecute sets canGoBack.
            Toast.makeText(getApplicationContext(), "Wait while website gets loaded!!!", Toast.LENGTH_LONG).show();
        }


    }


}
