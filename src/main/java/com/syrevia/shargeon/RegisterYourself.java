/*
 * Registration screen that asks for a mobile number, reduces it to its last ten digits and posts
 * it to the register URL in the background. After a click on submit, checkifemptynumber validates
 * the field and stores the digits in subMobileNumberString, and isConnected gates the request.
 * HttpAsyncTask then sends the number as the form field mobileno. A JSON reply with success equal
 * to 1 opens VerifyNumber, passing the number and the reply's message, and closes this screen. Any
 * other reply, including one that cannot be parsed, shows an error toast.
 */
package com.syrevia.shargeon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.GetMobileNumber;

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
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterYourself extends AppCompatActivity {


    Typeface arial_font;
    static String regid;
    EditText mobile_number_EditText;
    TextView termsAndConditionsTextView, submit_TextView, registerYourselfText_TextView;
    GetMobileNumber mobileNumber_obj;
    /**
     * Set only by checkifemptynumber on valid input and read later by the background task and
     * onPostExecute, so the request always uses the last validated number.
     */
    public String subMobileNumberString;
    private ProgressDialog pDialog;

    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flag is added before super.onCreate and setContentView, and the
        // action bar is then hidden, so the screen shows with no bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_yourself);
        mobile_number_EditText = (EditText) findViewById(R.id.enterYourMobileNumber);
        termsAndConditionsTextView = (TextView) findViewById(R.id.termsAndConditions);
        submit_TextView = (TextView) findViewById(R.id.submitButton);
        registerYourselfText_TextView = (TextView) findViewById(R.id.registerYourselfText);
        getSupportActionBar().hide();
        arial_font = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        mobile_number_EditText.setTypeface(arial_font);
        submit_TextView.setTypeface(arial_font);
        registerYourselfText_TextView.setTypeface(arial_font);


        termsAndConditionsTextView.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(), TermsAndConitions.class);
                        startActivity(i);
                    }
                });

        submit_TextView.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Validation runs before the network check, so an invalid number gets a
                        // field error even when offline.
                        if (checkifemptynumber()) {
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
     * Returns true only for input with at least ten digits. Non-digits are stripped and the last
     * ten digits kept, for example "+00 1234-567-890" gives "001234567890", which is cut to
     * "1234567890". Input with no text gets one error message, and input with fewer than ten
     * digits, such as "abc" or "12345", gets another.
     */
    public boolean checkifemptynumber() {
        boolean flag = false;
        if (mobile_number_EditText.getText().toString().length() == 0) {
            mobile_number_EditText.setError("Please Enter Your Mobile Number!!!");

        } else {
            String mobileNumberString = mobile_number_EditText.getText().toString().replaceAll("[^0-9]", "");

            if (mobileNumberString.length() >= 10) {
                mobileNumberString = mobileNumberString.substring(mobileNumberString.length() - 10);
                Log.d("mobile Number", mobileNumberString);
                subMobileNumberString = mobileNumberString;
                flag = true;

            } else {
                mobile_number_EditText.setError("Please enter a valid Mobile Number !!!");

            }
        }
        return flag;
    }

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
     * Does no connectivity check itself; the submit listener checks first.
     */
    public void sendNumberToServer() {

        new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.register_url));
    }


    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RegisterYourself.this);
            pDialog.setMessage("Loading... Please Wait.");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            String username = prefs.getString("USER_NAME", "");


            // The number is read when the task runs, from the field set by the validation just
            // before.
            mobileNumber_obj = new GetMobileNumber();
            mobileNumber_obj.setMobileNumber(subMobileNumberString);


            return POST(urls[0], mobileNumber_obj);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (result != null) {

                try {


                    Log.d("result", result);
                    // The reply must be a JSON object with an integer success; a missing or
                    // non-integer success, or a body that is not JSON (such as the empty string
                    // from a failed POST), falls into the catch and shows the error toast.
                    JSONObject jsonObject = new JSONObject(result);// getting OTP from result
                    // optString gives an empty string if message is absent, and that value is
                    // passed on as otpInResponse.
                    String otpInResponse = jsonObject.optString("message"); // getting message from result by key
                    int success = jsonObject.getInt("success");
                    Log.d("success rate", "" + success);
                    Log.d("OTP IN Response", otpInResponse);
                    if (success == 1) {

                        Intent verify_activity = new Intent(getApplicationContext(), VerifyNumber.class);
                        verify_activity.putExtra("mobileNumberInResponse", subMobileNumberString);
                        verify_activity.putExtra("otpInResponse", otpInResponse);//PASSING OTP STRING
                        startActivity(verify_activity);
                        // Finishing here keeps this registration screen from reappearing when the
                        // user presses back from VerifyNumber.
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(),"Error At server Please TRY AGIAN!!!",Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error At server Please TRY AGIAN!!!",Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }
        }
    }


    /**
     * Same request shape as the redeem history POST: the number goes out as the form-encoded field
     * mobileno. Any exception yields the empty string, and a null content stream yields "Did not
     * work!".
     */
    public static String POST(String url, GetMobileNumber getMobileNumber_obj) {
        InputStream inputStream = null;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            String json = createjson(getMobileNumber_obj);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("mobileno", getMobileNumber_obj.getMobileNumber()));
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
     * Builds a one-key JSON object holding mobileno and returns its text, or the empty string if
     * put throws JSONException.
     */
    public static String createjson(GetMobileNumber getMobileNumber_obj) {
        String json = "";
        try {
            JSONObject objectname = new JSONObject();
            objectname.put("mobileno", getMobileNumber_obj.getMobileNumber());
            json = objectname.toString();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Log.d("json", json);
        return json;
    }

    /**
     * Joins lines without separators, since readLine strips line terminators.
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
}
