/*
 * Shows an editable profile (name, email, date of birth, city, pin code), fills it from shared
 * preferences, and posts it to the server URL held in the updateProfile_url string resource. The
 * save button stays hidden until a field changes or a date is picked. A tap on it runs validate(),
 * which copies the fields into the *ToPost fields, then checks isConnected() and starts
 * UpdateProfileHttpAsyncTask. That task calls POSTToUpdate off the main thread and writes the
 * fields back to preferences when the JSON reply has success 1. While resumed, a receiver adds to
 * counters in preferences for incoming message types, and CURRENT_PAGE holds "UPDATE_PROFILE_PAGE"
 * until pause or back clears it.
 */
package com.syrevia.shargeon;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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

public class YourProfile extends AppCompatActivity {

    ImageView sharegeonLogoBack;
    EditText profileNameEditText;
    EditText emailEditText;
    EditText cityEditText;
    EditText pinCodeEditText;
    TextView saveButton;
    TextView dobSelectText;
    /**
     * 1 means a date is present. onCreate drops it to 0 when the stored date is empty, and
     * updateDisplay sets it back to 1. validate reads this flag, not the text of dobSelectText.
     */
    int dobDone=1;

    /**
     * Only validate() fills these, one per field that passes, and the background thread of the
     * task reads them. A failing field keeps its older value, but the post only runs when all five
     * fields pass.
     */
    String profileNameToPost;
    String profileDOBToPost;
    String profileEmailToPost;
    String profileCityToPost;
    String profilePinCodeToPost;

    /**
     * Created anew by each task in onPreExecute and dismissed in that task's onPostExecute.
     */
    private ProgressDialog pDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and setContentView, so it is on the
        // window before content is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_profile);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        profileNameEditText = (EditText) findViewById(R.id.profileNameEditText);
        cityEditText = (EditText) findViewById(R.id.cityEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        pinCodeEditText = (EditText) findViewById(R.id.pinCodeEditText);
        dobSelectText = (TextView) findViewById(R.id.dobSelectText);

        sharegeonLogoBack= (ImageView) findViewById(R.id.sharegeonLogo);
        saveButton = (TextView) findViewById(R.id.submitButton);

        // The button starts hidden, disabled and unclickable. Only the text watchers below or
        // updateDisplay turn all three back on.
        saveButton.setVisibility(View.GONE);
        saveButton.setEnabled(false);
        saveButton.setClickable(false);

        // Looks through the device accounts for one named like an e-mail address
        String emailId;
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(getBaseContext()).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailId = account.name;
            }
        }
        // The stored values default to "". They are set before the watchers are added, so
        // prefilling does not reveal the save button.
        SharedPreferences prefs= SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        profileNameEditText.setText(prefs.getString("PROFILE_NAME", ""));
        dobSelectText.setText(prefs.getString("PROFILE_DOB", ""));
        // An empty stored date clears dobDone, so validate shows an error on the date until one is
        // picked.
        if (dobSelectText.getText().length() == 0)
            dobDone = 0;
        emailEditText.setText(prefs.getString("PROFILE_EMAIL", ""));
        cityEditText.setText(prefs.getString("PROFILE_CITY", ""));
        pinCodeEditText.setText(prefs.getString("PROFILE_PINCODE", ""));


        // All four watchers act the same way in onTextChanged. Any edit reveals and enables save,
        // even one that restores the old text.
        profileNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setClickable(true);
                saveButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setClickable(true);
                saveButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        cityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setClickable(true);
                saveButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        pinCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setClickable(true);
                saveButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Marks this screen as current. onResume writes the same value again, and onPause and
        // onBackPressed clear it.
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "UPDATE_PROFILE_PAGE");
        editor.commit();

        dobSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on myCalendar, which holds the moment the activity was built.
                // The picked date goes to pDateSetListener and never back into myCalendar, so
                // every reopen starts on that same date.
                new DatePickerDialog(YourProfile.this, pDateSetListener,
                        myCalendar.get(myCalendar.YEAR), myCalendar.get(myCalendar.MONTH),
                        myCalendar.get(myCalendar.DAY_OF_MONTH)).show();

            }
        });

        sharegeonLogoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes. Unregistering the receiver and clearing CURRENT_PAGE happen in
                // the onPause that follows.
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate checks all five fields before it returns, so every failing field gets
                // its error mark at once, not just the first.
                if(validate())
                {
                    if (isConnected()) {
                        // The resource URL becomes params[0] in doInBackground.
                        new UpdateProfileHttpAsyncTask().execute(getApplicationContext().getResources()
                                .getString(R.string.updateProfile_url));
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Initialised during construction, before onCreate runs, so its date is fixed at creation
     * time.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Copies the picked date into pYear, pMonth and pDay, then updateDisplay formats it and shows
     * the save button.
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
    static final int DATE_DIALOG_ID = 0;
    private int pYear;
    private int pMonth;
    private int pDay;

    /**
     * DatePicker months are zero-based, hence the +1. For example, year 1990, monthOfYear 0 and
     * day 5 give "1/5/1990 " with a trailing space. That exact text, space included, becomes
     * profileDOBToPost and the stored PROFILE_DOB.
     */
    private void updateDisplay() {

        dobSelectText.setText(
                new StringBuilder()
                        .append(pMonth + 1).append("/")
                        .append(pDay).append("/")
                        .append(pYear).append(" "));
        dobDone = 1;
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setClickable(true);
        saveButton.setEnabled(true);
    }

    /**
     * Counts passing fields in checkItr and returns true only when the count reaches 5. For
     * example, a valid name, email, date and pin code with an empty city gives 4, so the result is
     * false and only the city shows an error.
     */
    public boolean validate() {
        int checkItr=0;
        if(profileNameEditText.getText().toString().length() == 0 )
            profileNameEditText.setError("Please enter your name");
        else {
            profileNameToPost = profileNameEditText.getText().toString();
            checkItr++;
        }
        if(emailEditText.getText().toString().length() == 0 )
            emailEditText.setError("Please enter your email address");
        else
        {
            Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
            // An email must be non-empty and also match Patterns.EMAIL_ADDRESS. Otherwise it gets
            // one of two different error texts and adds nothing to the count.
            if(emailPattern.matcher(emailEditText.getText().toString()).matches())
            {
                profileEmailToPost=emailEditText.getText().toString();
                checkItr++;
            }
            else
                emailEditText.setError("Please enter valid email address");
        }
        // Decided by the dobDone flag, not by the text length, because the date field is set only
        // by the picker or from preferences.
        if (dobDone == 0)
            dobSelectText.setError("Please select your DOB");
        else
        {
            profileDOBToPost=dobSelectText.getText().toString();
            checkItr++;
        }
        if(cityEditText.getText().toString().length() == 0 )
            cityEditText.setError("Please enter your City");
        else
        {
            profileCityToPost=cityEditText.getText().toString();
            checkItr++;
        }
        if(pinCodeEditText.getText().toString().length() == 0 )
            pinCodeEditText.setError("Please enter your Pin code");
        else
        {
            profilePinCodeToPost=pinCodeEditText.getText().toString();
            checkItr++;
        }

        if(checkItr==5)
            return true;
        else
            return false;
    }


    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network, meaning there is no connection, gives false.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread. This keeps the blocking POSTToUpdate call off the main thread.
     */
    private class UpdateProfileHttpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(YourProfile.this);
            pDialog.setMessage("Loading... Please Wait.");
            // The user can cancel the dialog with back, but the request keeps running.
            // onPostExecute still runs afterwards, which is why it checks isShowing before
            // dismissing.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String userName;
            // The stored USER_NAME is sent as the "mobileno" form field. It is "" when nothing is
            // stored.
            SharedPreferences prefs= SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            userName = prefs.getString("USER_NAME", "");

            return POSTToUpdate(params[0], userName,profileNameToPost,profileEmailToPost,profileDOBToPost,profileCityToPost,profilePinCodeToPost);
        }

        // Stores the profile locally when the server reports success
        @Override
        protected void onPostExecute(String result) {
            // POSTToUpdate returns "" when the request throws. The JSONObject constructor rejects
            // that string, so the catch below shows the error toast.
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (result != null) {
                try {
                    Log.d("result", result);
                    JSONObject jsonObj = new JSONObject(result);
                    int success=0;
                    // getInt and getString throw when the key is missing, which also ends in the
                    // catch. A success value other than 1 is only logged and saves nothing.
                    success = jsonObj.getInt("success");
                    String message = jsonObj.getString("message");
                    Log.d("success rate", message);
                    if (success==1)
                    {

                        // Saves the current text of the views, not the *ToPost copies. These are
                        // the same values unless the user edited a field while the request was
                        // running.
                        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                        editor.putString("PROFILE_NAME", profileNameEditText.getText().toString());
                        editor.putString("PROFILE_EMAIL", emailEditText.getText().toString());
                        editor.putString("PROFILE_DOB", dobSelectText.getText().toString());
                        editor.putString("PROFILE_CITY", cityEditText.getText().toString());
                        editor.putString("PROFILE_PINCODE", pinCodeEditText.getText().toString());
                        editor.commit();
                        Toast.makeText(getApplicationContext(), "Profile Updated Successfully", Toast.LENGTH_LONG).show();

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error At server Please TRY AGIAN!!!", Toast.LENGTH_LONG).show();
                }
            } else
                Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Builds a form-encoded body from six pairs and runs the request synchronously, so it must be
     * called off the main thread. Any exception is logged and leaves the result as "". A null
     * content stream gives "Did not work!", which is also not JSON.
     */
    public static String POSTToUpdate(String url, String userName, String profileName,String profileEmail,String profileDOB,String profileCity,String profilePinCode) {
        InputStream inputStream = null;
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            // The keys below are the form field names in the request body, paired with the values
            // passed in.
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
     * Appends lines with no separator, so line breaks in the reply are dropped. For example,
     * "{\"success\":1," followed by "\"message\":\"ok\"}" becomes one line, which JSONObject still
     * parses. It uses the platform default charset and closes the stream only when reading
     * completes without an exception.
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
     * Reads the "type" and "msg" extras. Each matching branch reads a counter stored as a decimal
     * string, with "" counting as 0, adds one, and writes it back. For example, NEW_SHARES "4"
     * becomes "5". The codes are distinct strings, so at most one branch runs per broadcast.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            String onlyTextShareCode = "701";
            String textWithLinkShareCode = "702";
            String onlyLinkShareCode = "703";
            String onlyImageShareCode = "704";
            String imageWithLinkShareCode = "705";
            String voucherReceivedCode = "900";
            String newRegisteredCode = "501";
            String pigeonAddedToGroupCode = "500";
            String freePigeonAgain = "505";
            String leftYourGroup = "401";
            String type = extras.getString("type");
            final String pigeonName = extras.getString("msg");
            SharedPreferences prefs= SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            // Reasserts this screen as current each time a broadcast arrives.
            editor.putString("CURRENT_PAGE", "UPDATE_PROFILE_PAGE");
            editor.commit();

            // This type adds one to both NEW_REGISTERED_MEMBER and NEW_GROUP_MEMBER, and a single
            // commit writes both.
            if (type.equals(leftYourGroup))
            {
                int numcount = 0;
                if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0)
                    numcount = 0;
                else
                    numcount = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                Log.d("IN MY _GROUP", "" + (numcount + 1));

                SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor1.putString("NEW_REGISTERED_MEMBER", "" + (numcount + 1));
                numcount=0;
                if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0)
                    numcount = 0;
                else
                    numcount = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));

                editor1.putString("NEW_GROUP_MEMBER", "" + (numcount + 1));
                editor1.commit();
            }

            // Counted only when msg equals neither the stored IN_THE_GROUP_OF nor the stored
            // USER_NAME.
            if (type.equals(freePigeonAgain) && !prefs.getString("IN_THE_GROUP_OF", "").equals(pigeonName) && !prefs.getString("USER_NAME", "").equals(pigeonName)) {
                int numcount = 0;
                if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0)
                    numcount = 0;
                else
                    numcount = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                Log.d("IN MY _GROUP", "" + (numcount + 1));

                SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor1.putString("NEW_REGISTERED_MEMBER", "" + (numcount + 1));
                editor1.commit();
            }

            if (type.equals(newRegisteredCode)) {
                int numcount = 0;
                if (prefs.getString("NEW_REGISTERED_MEMBER", "").length() == 0)
                    numcount = 0;
                else
                    numcount = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
                Log.d("IN MY _GROUP", "" + (numcount + 1));

                SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor1.putString("NEW_REGISTERED_MEMBER", "" + (numcount + 1));
                editor1.commit();
            }

            if (type.equals(pigeonAddedToGroupCode)) {
                int numcount = 0;
                if (prefs.getString("NEW_GROUP_MEMBER", "").length() == 0)
                    numcount = 0;
                else
                    numcount = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
                Log.d("IN MY _GROUP", "" + (numcount + 1));

                SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor1.putString("NEW_GROUP_MEMBER", "" + (numcount + 1));
                editor1.commit();
            }

            if (type.equals(voucherReceivedCode)) {
                int numcount = 0;
                if (prefs.getString("NEW_VOUCHERS", "").length() == 0)
                    numcount = 0;
                else
                    numcount = Integer.parseInt(prefs.getString("NEW_VOUCHERS", ""));
                Log.d("IN MY _GROUP", "" + (numcount + 1));

                SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor1.putString("NEW_VOUCHERS", "" + (numcount + 1));
                editor1.commit();
            }

            // All five share codes add to the single NEW_SHARES counter.
            if (type.equals(onlyTextShareCode) || type.equals(textWithLinkShareCode) || type.equals(onlyLinkShareCode) || type.equals(onlyImageShareCode) || type.equals(imageWithLinkShareCode))
            {
                int numcount = 0;
                if(prefs.getString("NEW_SHARES", "").length() == 0)
                    numcount = 0;
                else
                    numcount = Integer.parseInt(prefs.getString("NEW_SHARES", ""));
                Log.d("IN MY _GROUP", "" + (numcount + 1));

                SharedPreferences.Editor editor1 = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editor1.putString("NEW_SHARES", ""+(numcount + 1));
                editor1.commit();
            }

        }};

    @Override
    public void onResume() {
        super.onResume();
        // Registered with the app's C2D_MESSAGE permission as the broadcast permission, so only
        // senders holding it reach this receiver. The action string is the same value written to
        // CURRENT_PAGE.
        registerReceiver(broadcastReceiver, new IntentFilter("UPDATE_PROFILE_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "UPDATE_PROFILE_PAGE");
        editor.commit();

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // onBackPressed already unregisters the receiver, and the onPause that follows its
            // finish() unregisters again. The second call throws IllegalArgumentException, which
            // this catch absorbs.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
        // finish() is called in place of super.onBackPressed(), after the receiver and
        // CURRENT_PAGE are already cleared.
        finish();

    }
}
