/*
 * Collects the user's name, email, date of birth, city and pin code, checks that all five are
 * given, and sends them as a form POST to the sendProfile_url resource. The save button runs
 * validate, which copies passing fields into the ToPost fields, then isConnected, then
 * UpdateProfileHttpAsyncTask. That task's background step reads USER_NAME from shared preferences
 * and calls POSTToUpdate. A JSON reply with success 1 stores the profile and the reply's message
 * as REFERRAL_CODE, then opens WaitPage with the "status" extra this page received.
 */
package com.syrevia.shargeon;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import li.android.gcm.SharedPreferencesManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateProfile extends AppCompatActivity {

    EditText profileNameEditText , cityEditText , emailEditText , pinCodeEditText;
    TextView dobSelectText,saveButton;
    /**
     * Snapshot of the validated inputs, filled by validate and read by doInBackground on the
     * worker thread. Only fields that passed validation are copied into them.
     */
    String profileNameToPost,profileDOBToPost,profileCityToPost,profileEmailToPost,profilePinCodeToPost;
    private ProgressDialog pDialog;
    /**
     * Set to 1 by updateDisplay once a date is picked. validate tests this flag, not the text of
     * dobSelectText, to decide whether a date of birth was given.
     */
    int dobDone = 0;
    /**
     * Holds the int "status" extra from the starting intent, which is passed unchanged to WaitPage
     * on success.
     */
    int status = 1;

    /**
     * Supplies today's date as the date picker's starting position. A selection never changes it.
     */
    Calendar myCalendar = Calendar.getInstance();

    static final int DATE_DIALOG_ID = 0;
    private int pYear;
    private int pMonth;
    private int pDay;

    /**
     * Receives the picked date, with monthOfYear 0-based as in Calendar, and refreshes the shown
     * text.
     */
    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };

    /**
     * Formats the date as month/day/year with a trailing space, so picking 5 January 1990
     * (monthOfYear 0) shows "1/5/1990 ". That exact text, space included, is sent as dob and
     * stored as PROFILE_DOB.
     */
    private void updateDisplay() {
        dobSelectText.setText(
                new StringBuilder()
                        // Month is 0 based so add 1
                        .append(pMonth + 1).append("/")
                        .append(pDay).append("/")
                        .append(pYear).append(" "));

        dobDone = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        // Sets CURRENT_PAGE to "JUST_PAGE", the same shared-preference value TermsAndConitions
        // uses while it is shown.
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "JUST_PAGE");
        editor.commit();

        profileNameEditText = (EditText)findViewById(R.id.profileNameEditText);
        cityEditText  = (EditText)findViewById(R.id.cityEditText);
        emailEditText = (EditText)findViewById(R.id.emailEditText);
        pinCodeEditText = (EditText)findViewById(R.id.pinCodeEditText);
        dobSelectText = (TextView)findViewById(R.id.dobSelectText);
        saveButton = (TextView)findViewById(R.id.submitButton);

        String emailstring = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Prefills the email field from the device accounts. Each account name that matches the
        // email pattern overwrites the previous one, so the last match wins, and the field stays
        // empty if none match.
        Account[] accounts = AccountManager.get(getBaseContext()).getAccounts();
        for (Account account : accounts)
            if (emailPattern.matcher(account.name).matches()){
                emailstring = account.name;
            }

        emailEditText.setText(emailstring);

        Intent statusIntent = getIntent();
        // The starting intent is expected to carry an int "status" extra, which is kept only to
        // forward to WaitPage.
        status = statusIntent.getExtras().getInt("status");

        dobSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new dialog on today's date, not on a previously picked one.
                new DatePickerDialog(UpdateProfile.this, pDateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the network check, so field errors show even when the
                // device is offline.
                if(validate()) {
                    if(isConnected()) {
                        new UpdateProfileHttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.sendProfile_url));
                    }else{
                        Toast.makeText(getApplicationContext(),"Please Check Your Network Connection and Try Again !!!",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Checks every field without stopping at the first failure, so each empty or invalid field
     * shows its own error at once. Each passing field increments count and copies its text into
     * its ToPost field. The form is valid only when all five pass and count reaches 5. Only length
     * is tested, so a name made of spaces counts as filled.
     */
    public boolean validate(){
        int count = 0;
        if(profileNameEditText.getText().toString().length() == 0){
            profileNameEditText.setError("Please enter your name");
        }else{
            profileNameToPost = profileNameEditText.getText().toString();
            count++;
        }
        if(emailEditText.getText().toString().length() == 0){
            emailEditText.setError("Please enter your email address");
        }else{
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            // The typed email must match Patterns.EMAIL_ADDRESS, the same pattern used to prefill
            // it.
            if(emailPattern.matcher(emailEditText.getText().toString()).matches()){
                profileEmailToPost = emailEditText.getText().toString();
                count++;
            }else{
                emailEditText.setError("Please enter valid email address");
            }

        }
        // The date is chosen through a dialog into a TextView, so the dobDone flag is tested
        // rather than the text.
        if(dobDone == 0){
            dobSelectText.setError("Please select your DOB");
        }else{
            profileDOBToPost = dobSelectText.getText().toString();
            count++;
        }
        if(cityEditText.getText().toString().length() == 0){
            cityEditText.setError("Please enter your City");
        }else{
            profileCityToPost = cityEditText.getText().toString();
            count++;
        }
        if(pinCodeEditText.getText().toString().length() == 0){
            pinCodeEditText.setError("Please enter your Pin code");
        }else{
            profilePinCodeToPost = pinCodeEditText.getText().toString();
            count++;
        }
        if(count == 5){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns false both when there is no active network, where getActiveNetworkInfo yields null,
     * and when the active network is not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so only the POST runs off the UI thread.
     */
    private class UpdateProfileHttpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field so onPostExecute can dismiss it. Cancelling
            // it only hides the dialog and does not stop the request.
            pDialog = new ProgressDialog(UpdateProfile.this);
            pDialog.setMessage("Loading... Please Wait.");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            // The mobile number is read from USER_NAME and sent as "mobileno". An absent value
            // sends an empty string.
            String username = SharedPreferencesManager.getSharedPreferences(getApplicationContext()).getString("USER_NAME", "");

            return POSTToUpdate(urls[0], username, profileNameToPost, profileEmailToPost, profileDOBToPost, profileCityToPost, profilePinCodeToPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog after receiving data
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // POSTToUpdate returns "" on any exception. An empty or non-JSON body fails in the
            // JSONObject constructor, and the user is told so and stays on this page to retry.
            if (result != null) {
                try {
                    Log.d("result", result);
                    JSONObject jsonObj = new JSONObject(result);
                    int success = jsonObj.getInt("success");
                    String message = jsonObj.getString("message");
                    Log.d("success rate", message);
                    // Any success value other than 1 just dismisses the dialog and leaves the user
                    // on this page with no message.
                    if(success == 1){

                        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                        // The stored profile is taken from the current widget text, not from the
                        // ToPost fields. The two match unless the fields were edited while the
                        // request ran.
                        editor.putString("PROFILE_NAME",profileNameEditText.getText().toString());
                        editor.putString("PROFILE_EMAIL",emailEditText.getText().toString());
                        editor.putString("PROFILE_DOB",dobSelectText.getText().toString());
                        editor.putString("PROFILE_CITY", cityEditText.getText().toString());
                        editor.putString("PROFILE_PINCODE", pinCodeEditText.getText().toString());
                        // The reply's message string is kept as REFERRAL_CODE.
                        editor.putString("REFERRAL_CODE",message);
                        editor.commit();

                        Intent verify_activity = new Intent(getApplicationContext(), WaitPage.class);
                        verify_activity.putExtra("status",status);
                        startActivity(verify_activity);
                        // Finishing removes this page, so going back from WaitPage does not return
                        // to the form.
                        finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error At server Please TRY AGIAN!!!",Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("ServiceHandler","Couldn't get any data from the url");
            }
        }
    }

    /**
     * Builds a URL-encoded form with six fields (mobileno, name, emailid, dob, city, pincode),
     * posts it with the Apache HttpClient, and returns the whole response body as one string. Any
     * exception is logged and leaves the result empty. A null content stream returns "Did not
     * work!", which also fails JSON parsing in onPostExecute.
     */
    public static String POSTToUpdate(String url, String userName, String profileName, String profileEmail, String profileDOB, String profileCity, String profilePinCode){
        InputStream inputStream = null;
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);

            List nameValuePairs = new ArrayList(6);
            nameValuePairs.add(new BasicNameValuePair("mobileno", userName));
            nameValuePairs.add(new BasicNameValuePair("name", profileName));
            nameValuePairs.add(new BasicNameValuePair("emailid", profileEmail));
            nameValuePairs.add(new BasicNameValuePair("dob", profileDOB));
            nameValuePairs.add(new BasicNameValuePair("city", profileCity));
            nameValuePairs.add(new BasicNameValuePair("pincode", profilePinCode));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse httpResponse = httpclient.execute(httpPost);

            inputStream = httpResponse.getEntity().getContent();

            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }

        return result;
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks in the
     * body are dropped. The stream is closed after the last line is read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";

        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;

    }

    /**
     * Back only finishes the page: nothing is sent and the shared preferences are left as they
     * are.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
