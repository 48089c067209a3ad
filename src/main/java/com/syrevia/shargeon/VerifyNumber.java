/*
 * Verifies a one-time code that an earlier screen passed in by comparing it with what the user
 * types, then registers the phone number and its GCM registration id with a server and routes the
 * user by the server's reply. The code and number arrive as intent extras in onCreate. Either
 * typing the matching code or tapping verify runs the same chain: checkifemptynumber, then
 * isConnected, then sendNumberToServer, which starts HttpAsyncTask to POST the number and id off
 * the main thread. onPostExecute parses the JSON reply, writes profile values to shared
 * preferences, and opens the next screen. A five-minute CountDownTimer keeps the resend control
 * disabled until it finishes, and onDestroy cancels it.
 */
package com.syrevia.shargeon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.GetMobileNumber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import li.android.gcm.GCMRegisterManager;
import li.android.gcm.SharedPreferencesManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user confirms the code sent to their phone before registration completes.
 */
public class VerifyNumber extends AppCompatActivity
{

    EditText enter_otp_EditText;
    TextView verify_otp_TextView, otpIsSent_TextView;
    /**
     * The code the server issued, read from the "otpInResponse" extra; typed input must equal it
     * exactly.
     */
    public String otp_string;
    public String otp_in_response;
    static String regid;
    /**
     * The full phone number from the "mobileNumberInResponse" extra; it is masked on screen, sent
     * to the server and stored as USER_NAME.
     */
    public String mobileNumberInResponse;
    /**
     * Rebuilt in doInBackground for every request; it carries only the number and GCM id into
     * POST.
     */
    GetMobileNumber mobileNumber_obj;
    Typeface arial_font;
    // Progress Dialog Object
    private ProgressDialog pDialog;
    RelativeLayout otpIsSent_RelativeLayout, resendOTP_RelativeLayout;

    TextView otpNotReceivedTitle_TextView, timerText_TextView, resendOTP_TextView;

    /**
     * Display counters for the resend countdown, kept apart from the timer's own millisecond
     * value; seconds starts at 60 so the first tick rolls minutes down from 5 to 4.
     */
    int minutes = 5;
    int seconds = 60;
    CountDownTimer resendTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_number);

        enter_otp_EditText = (EditText) findViewById(R.id.enterOtp);
        verify_otp_TextView = (TextView) findViewById(R.id.verifyOtp);
        otpIsSent_TextView = (TextView) findViewById(R.id.otpIsSent);
        otpNotReceivedTitle_TextView = (TextView) findViewById(R.id.otpNotReceivedTitle);
        timerText_TextView = (TextView) findViewById(R.id.timerText);
        otpIsSent_RelativeLayout = (RelativeLayout) findViewById(R.id.verifyOTPLay);


        resendOTP_TextView = (TextView) findViewById(R.id.resendOTP);
        resendOTP_RelativeLayout = (RelativeLayout) findViewById(R.id.resendOTPLay);


        arial_font = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        otpIsSent_TextView.setTypeface(arial_font);
        enter_otp_EditText.setTypeface(arial_font);
        verify_otp_TextView.setTypeface(arial_font);
        otpNotReceivedTitle_TextView.setTypeface(arial_font);

        timerText_TextView.setTypeface(arial_font);

        resendOTP_TextView.setTypeface(arial_font);

        Intent getNumberAndOtp = getIntent();

        // getExtras() must be non-null and carry both keys, or the lines below fail.
        mobileNumberInResponse = getNumberAndOtp.getExtras().getString("mobileNumberInResponse");
        otp_in_response = getNumberAndOtp.getExtras().getString("otpInResponse");
        resendOTP_RelativeLayout.setClickable(false);
        resendOTP_RelativeLayout.setEnabled(false);


        getSupportActionBar().hide();
        // Needs a number of at least three characters; for "9876543210" this yields "210", shown
        // after the fixed run of asterisks.
        String lastThreeDigits = mobileNumberInResponse.substring(mobileNumberInResponse.length() - 3);
        Log.d("last three digits", lastThreeDigits);
        otpIsSent_TextView.setText("OTP has been sent to your mobile *******" + lastThreeDigits + ",\nplease enter the same here to verify." );

        // Clicks do nothing until the timer's onFinish enables this layout; it then returns to
        // RegisterYourself and closes this screen.
        resendOTP_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), RegisterYourself.class);
                startActivity(intent);
                finish();
            }
        });

        // Runs for 300000 ms and ticks about once per second; each tick updates only the on-screen
        // label.
        resendTimer = new CountDownTimer(5 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Tick trace: seconds 60 drops minutes to 4 and shows "4:59"; from seconds 1 it
                // goes to 0 and shows "4:00"; next tick resets to 60, drops minutes to 3 and shows
                // "3:59".
                if(seconds == 0)
                {
                    seconds = 60;
                }
                if(seconds == 60)
                {
                    minutes = minutes - 1;
                }
                seconds = seconds - 1;

                // Pads single-digit seconds so 4 minutes 5 seconds reads "4:05", not "4:5".
                if(seconds < 10)
                {
                    timerText_TextView.setText(minutes+":0"+seconds+" min then click on");

                }
                else
                {
                    timerText_TextView.setText(minutes+":"+seconds+" min then click on");

                }

            }

            // Writes a fixed zero label instead of relying on the counters, then makes the resend
            // control usable.
            public void onFinish() {
                timerText_TextView.setText("00:00 min then click on");

                resendOTP_RelativeLayout.setClickable(true);
                resendOTP_RelativeLayout.setEnabled(true);


            }
        }.start();



        // Checks after every edit, so the request starts as soon as the typed text equals the
        // expected code, with no tap needed.
        enter_otp_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A mismatch or empty field only sets an error on the field; nothing is sent.
                if (checkifemptynumber()) {
                    // send request
                    if (isConnected()) {
                        sendNumberToServer();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same check-connect-send chain as the text watcher, for users who tap verify.
        verify_otp_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkifemptynumber()) {
                    // send request
                    if (isConnected()) {
                        sendNumberToServer();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Returns true only when the field is non-empty and equals otp_in_response exactly, case and
     * spacing included; each failure sets its own error message on the field.
     */
    public boolean checkifemptynumber() {
        boolean return_value = false;
        if (enter_otp_EditText.getText().toString().length() == 0) {
            enter_otp_EditText.setError("Please Enter the OTP Sent to you!!!");
        } else {
            if (otp_in_response.equals(enter_otp_EditText.getText().toString())) {
                Log.d("OTP Matches", "Hurrrrey");
                return_value = true;
            } else {
                enter_otp_EditText.setError("OTP Mismatch!!!");
            }
        }
        return return_value;
    }

    /**
     * Returns true only when an active network exists and reports connected; a null NetworkInfo
     * means there is no network.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops early when no GCM registration id is stored, since the server request needs it;
     * otherwise starts the task with the URL from the register_url string resource.
     */
    public void sendNumberToServer() {
        String gcmID = GCMRegisterManager.getRegistrationId(getApplicationContext());
        if (gcmID.length() == 0) {
            Toast.makeText(getApplicationContext(), "Something Went Wrong, \nPlease Close the App and Try Again", Toast.LENGTH_SHORT).show();
        } else {
            new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.register_url));
        }

    }

    /**
     * Builds a JSON object with keys "mobileno" and "gcmid"; if JSONException is thrown the result
     * stays an empty string.
     */
    public static String createjson(GetMobileNumber mobileNumber1) {
        String json = "";
        try {
            JSONObject objectname = new JSONObject();
            objectname.put("mobileno", mobileNumber1.getMobileNumber());
            objectname.put("gcmid", mobileNumber1.getGcmId());
            json = objectname.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Log.d("json", json);
        return json;
    }

    /**
     * Sends the number and GCM id as a form-encoded body under keys "mobileno1" and "gcmid" and
     * returns the response body as text. Any exception, including network failure, is logged and
     * the method returns an empty string; a null content stream gives "Did not work!". Either
     * value later fails JSON parsing in onPostExecute.
     */
    public static String POST(String url, GetMobileNumber mobileNumber1) {
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("mobileno1", mobileNumber1.getMobileNumber()));
            nameValuePairs.add(new BasicNameValuePair("gcmid", mobileNumber1.getGcmId()));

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
     * Joins all lines into one string without their line breaks, which JSON parsing does not need;
     * the stream is closed once reading finishes.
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
     * Runs the registration request: the dialog is shown on the UI thread, the network call runs
     * on a worker thread, and the reply is handled back on the UI thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(VerifyNumber.this);
            pDialog.setMessage("Loading... Please Wait.");
            // Cancelable, so the user can dismiss the dialog while the request keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Reads the id again on the worker thread; sendNumberToServer already checked it was
            // non-empty.
            String gcmID = GCMRegisterManager.getRegistrationId(getApplicationContext());
            Log.d("GCM ID", gcmID);
            mobileNumber_obj = new GetMobileNumber();
            mobileNumber_obj.setMobileNumber(mobileNumberInResponse);
            mobileNumber_obj.setGcmId(gcmID);

            return POST(urls[0], mobileNumber_obj);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // A reply that is not valid JSON, or lacks an integer "success", throws inside the
            // try; the stack trace is printed and the user stays on this screen with no message.
            if (result != null) {
                try {
                    Log.d("result", result);
                    JSONObject jsonObj = new JSONObject(result);
                    // optString returns an empty string for absent keys, so the length checks
                    // below treat missing and empty values the same.
                    String messageInResponse = jsonObj.optString("message");
                    String name = jsonObj.optString("name");
                    String emailId = jsonObj.optString("emailid");
                    String dOB = jsonObj.optString("dob");
                    String city = jsonObj.optString("city");
                    String pinCode = jsonObj.optString("pincode");
                    String referralCode = jsonObj.optString("code");
                    String minimumShares = jsonObj.optString("shares");

                    int success = jsonObj.getInt("success");


                    Log.d("success rate", success + "");

                    Log.d("OTP IN Response", messageInResponse);
                    Log.d("minimum Shares", minimumShares);
                    // Code 1: a new user. Only the number and minimum shares come from the reply;
                    // profile fields are cleared and the four new-item counters reset to "0"
                    // before UpdateProfile opens with status 1.
                    if (success == 1) {
                        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                        editor.putString("USER_NAME", mobileNumberInResponse);
                        editor.putString("PROFILE_NAME", "");
                        editor.putString("PROFILE_EMAIL", "");
                        editor.putString("PROFILE_DOB", "");
                        editor.putString("PROFILE_CITY", "");
                        editor.putString("PROFILE_PINCODE", "");
                        editor.putString("IN_THE_GROUP_OF", "");
                        editor.putString("REFERRAL_CODE", "");
                        editor.putString("MINIMUM_SHARE", minimumShares);
                        editor.putString("NEW_VOUCHERS", "0");
                        editor.putString("NEW_SHARES", "0");
                        editor.putString("NEW_GROUP_MEMBER", "0");
                        editor.putString("NEW_REGISTERED_MEMBER", "0");
                        editor.commit();
                        Intent verify_activity = new Intent(getApplicationContext(), UpdateProfile.class);
                        verify_activity.putExtra("status", 1);
                        startActivity(verify_activity);
                        finish();


                    } else if (success == 11) {
                        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                        editor.putString("USER_NAME", mobileNumberInResponse);
                        editor.putString("PROFILE_NAME", name);
                        editor.putString("PROFILE_EMAIL", emailId);
                        editor.putString("PROFILE_DOB", dOB);
                        editor.putString("PROFILE_CITY", city);
                        editor.putString("PROFILE_PINCODE", pinCode);
                        editor.putString("IN_THE_GROUP_OF", messageInResponse);
                        editor.putString("REFERRAL_CODE", referralCode);
                        editor.putString("MINIMUM_SHARE", minimumShares);
                        editor.putString("NEW_VOUCHERS", "0");
                        editor.putString("NEW_SHARES", "0");
                        editor.putString("NEW_GROUP_MEMBER", "0");
                        editor.putString("NEW_REGISTERED_MEMBER", "0");
                        editor.commit();
                        int status = 0;
                        // Status 110 means an empty group message and 111 a non-empty one; both
                        // branches also record INVITE_PAGE_LOADED as DONE, so only the status
                        // differs.
                        if (messageInResponse.length() == 0) {
                            status = 110;
                            editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                            editor.putString("INVITE_PAGE_LOADED", "DONE");
                            editor.commit();
                        } else {
                            status = 111;
                            editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                            editor.putString("INVITE_PAGE_LOADED", "DONE");
                            editor.commit();
                        }

                        // An empty name sends the user to UpdateProfile to finish their profile;
                        // otherwise they go to WaitPage. Both receive the 110 or 111 status.
                        if (name.length() == 0) {
                            Intent verify_activity = new Intent(getApplicationContext(), UpdateProfile.class);
                            verify_activity.putExtra("status", status);
                            startActivity(verify_activity);
                            finish();
                        } else {
                            Intent verify_activity = new Intent(getApplicationContext(), WaitPage.class);
                            verify_activity.putExtra("status", status);
                            startActivity(verify_activity);
                            finish();
                        }

                    } else {
                        // Any other success code leaves the user here with a toast so they can try
                        // again.
                        Toast.makeText(getApplicationContext(), "Error At server Please TRY AGIAN!!!", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }
    }

    /**
     * Putting the message into the field fires the text watcher, so if it equals the expected code
     * the request starts at once; exceptions are only logged.
     */
    public void recivedSms(String message) {
        try {
            enter_otp_EditText.setText(message);
            Log.d("in received sms", message);
        } catch (Exception e) {
            Log.d("in catch", e.toString() + " haha " + message);
        }
    }

    /**
     * Back goes to RegisterYourself and closes this screen instead of just leaving it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), RegisterYourself.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks stop updating this screen's views after it is
        // destroyed.
        resendTimer.cancel();
        super.onDestroy();
    }
}
