/*
 * Runs a prepaid mobile recharge form: the user enters a 10-digit number and an amount, picks an
 * operator and a circle on OperatorCircle, and sees the amount plus a fixed 20 fee as the total.
 * The recharge button checks the form and the wallet values kept as strings in shared preferences.
 * It then builds a redeem request in activity fields and posts it as form data on a background
 * HttpAsyncTask. While the activity is in the foreground, a broadcast receiver for the
 * "RECHARGE_PHONE_PAGE" action updates those preferences and the local database and redraws the
 * page through updatePage. CURRENT_PAGE holds "RECHARGE_PHONE_PAGE" while the page is shown and is
 * cleared to "" when the user leaves it.
 */
package com.syrevia.shargeon;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.GetMobileNumber;
import com.syrevia.shargeon.util.GetRedeem;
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

public class RechargePhone extends AppCompatActivity{

    TextView rechargeDescriptionText;
    TextView walletBalance;

    TextView rechargeText;
    TextView amtRupees;
    TextView rechargeAmtText;
    TextView totalAmtText;
    TextView rechargeNowButton;

    EditText enterPhoneNumberEditText;
    RelativeLayout selectOperatorLayout;
    RelativeLayout selectCircleLayout;
    TextView selectOperatorText;
    TextView selectCircleText;
    EditText enterAmountEditText;

    TextView rechargePrepaidMobile;
    TextView plusNineOne;

    TextView noteText;

    TextView conversionFeeText;
    TextView conversionFeeAmtText;

    TextView termsAndConditionsText;
    TextView termsAndConditions;

    private ProgressDialog pDialog;

    Typeface arial_font;

    ImageView sharegeonLogoBack;

    /**
     * -1 means nothing chosen yet. onActivityResult sets these, the recharge button refuses to
     * send while either is -1, and both are used directly as indexes into operatorList and
     * circleList.
     */
    int indexForOperator = -1;
    int indexForCircle = -1;


    /**
     * These three are filled by the recharge click just before sendRedeemRequestToServer, and
     * doInBackground reads them from the background thread, so they must be assigned before the
     * task is executed.
     */
    String dataToSend="Redeem Request \n";
    String nameRedeem="";
    String amountRedeem="";

    /**
     * OperatorCircle returns a position in this array, and onActivityResult and the click handler
     * map it back here. Reordering or inserting entries therefore changes which operator name a
     * stored index stands for.
     */
    String[] operatorList = {
            "Airtel",
            "Vodafone",
            "BSNL",
            "Reliance (CDMA)",
            "Reliance  GSM",
            "Aircel",
            "MTNL",
            "Idea",
            "Tata indicom",
            "Tata Docomo",
            "MTS",
            "T24",
            "Uninor",
            "Videocon"
    };


    /**
     * Indexed the same way as operatorList, by the position OperatorCircle returns, and sent by
     * name in the request text.
     */
    String[] circleList = {
            "Andhra Pradesh",
            "Assam",
            "Bihar & Jharkhand",
            "Chennai",
            "Delhi & NCR",
            "Gujarat",
            "Haryana",
            "Himachal Pradesh",
            "Jammu & Kashmir",
            "Karnataka",
            "Kerala",
            "Kolkata",
            "Maharahstra & Goa ( Except Mumbai)",
            "Mumbai",
            "M P & Chattisgarh",
            "North East",
            "Orissa",
            "Punjab",
            "Rajasthan",
            "Tamilnadu",
            "Up(East)",
            "Up (West) & Uttarakhand",
            "West Bengal"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_phone);
        getSupportActionBar().hide();

        rechargeDescriptionText=(TextView)findViewById(R.id.rechargeDescriptionText);
        walletBalance=(TextView)findViewById(R.id.walletBalance);
        rechargeAmtText=(TextView)findViewById(R.id.rechargeAmtText);
        totalAmtText=(TextView)findViewById(R.id.totalAmtText);
        rechargeNowButton=(TextView)findViewById(R.id.rechargeNowButton);
        enterPhoneNumberEditText=(EditText) findViewById(R.id.enterPhoneNumberEditText);
        enterAmountEditText=(EditText)findViewById(R.id.enterAmountEditText);
        selectOperatorLayout=(RelativeLayout)findViewById(R.id.selectOperatorLayout);
        selectCircleLayout=(RelativeLayout)findViewById(R.id.selectCircleLayout);
        selectOperatorText=(TextView)findViewById(R.id.selectOperatorText);
        selectCircleText=(TextView)findViewById(R.id.selectCircleText);
        rechargePrepaidMobile=(TextView)findViewById(R.id.rechargePrepaidMobile);
        plusNineOne=(TextView)findViewById(R.id.plusNineOne);
        amtRupees=(TextView)findViewById(R.id.amtRupees);
        noteText=(TextView)findViewById(R.id.noteText);
        rechargeText=(TextView)findViewById(R.id.rechargeText);
        conversionFeeText=(TextView)findViewById(R.id.conversionFeeText);
        conversionFeeAmtText=(TextView)findViewById(R.id.conversionFeeAmtText);
        termsAndConditionsText=(TextView)findViewById(R.id.termsAndConditionsText);
        termsAndConditions=(TextView)findViewById(R.id.termsAndConditions);
        sharegeonLogoBack=(ImageView)findViewById(R.id.sharegeonLogo);

        // The font is loaded from assets once and shared by every text view below. Only
        // walletBalance also gets the bold style.
        arial_font=Typeface.createFromAsset(getAssets(),"fonts/arial.ttf");

        rechargeDescriptionText.setTypeface(arial_font);
        walletBalance.setTypeface(arial_font, Typeface.BOLD);
        rechargeAmtText.setTypeface(arial_font);
        totalAmtText.setTypeface(arial_font);
        rechargeNowButton.setTypeface(arial_font);
        enterPhoneNumberEditText.setTypeface(arial_font);
        enterAmountEditText.setTypeface(arial_font);
        selectOperatorText.setTypeface(arial_font);
        selectCircleText.setTypeface(arial_font);
        rechargePrepaidMobile.setTypeface(arial_font);
        plusNineOne.setTypeface(arial_font);
        amtRupees.setTypeface(arial_font);
        noteText.setTypeface(arial_font);
        rechargeText.setTypeface(arial_font);
        conversionFeeText.setTypeface(arial_font);
        conversionFeeAmtText.setTypeface(arial_font);
        termsAndConditionsText.setTypeface(arial_font);
        termsAndConditions.setTypeface(arial_font);

        // Fills the balance and description labels from preferences before the CURRENT_PAGE marker
        // is written. onResume repeats both steps each time the page comes back.
        updatePage();
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","RECHARGE_PHONE_PAGE");
        editor.commit();

        // The logo acts as a back button: it opens Redeem and finishes this activity, so this page
        // is not left underneath on the back stack.
        sharegeonLogoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myGroupIntent=new Intent(getApplicationContext(),Redeem.class);
                startActivity(myGroupIntent);
                finish();
            }
        });



        // Recomputes both labels on every keystroke, always adding the same fixed fee of 20 that
        // the click handler checks against the balance.
        enterAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(enterAmountEditText.getText().toString().trim().length()==0)
                {
                    // With an empty field the total is an int, so it prints as "Total ₹ 20" with
                    // no decimal part.
                    rechargeAmtText.setText(" Amt ₹ 0");
                    int totalAmount=20;
                    totalAmtText.setText("Total ₹ "+ totalAmount);
                }
                else
                {
                    rechargeAmtText.setText(" Amt ₹ "+ Integer.parseInt(enterAmountEditText.getText().toString().trim()));
                    // Here the total is a double, so typing "150" shows " Amt ₹ 150" and "Total ₹
                    // 170.0".
                    double totalAmount= Integer.parseInt(enterAmountEditText.getText().toString().trim()) +20;
                    totalAmtText.setText("Total ₹ "+ totalAmount);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Both selectors open OperatorCircle with request code 2. Only the "number" extra (1 for
        // operator, 2 for circle), which onActivityResult reads from the returned intent, tells
        // the two results apart.
        selectOperatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),OperatorCircle.class);
                intent.putExtra("list",operatorList);
                intent.putExtra("number",1);
                startActivityForResult(intent,2);
            }
        });


        selectCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),OperatorCircle.class);
                intent.putExtra("list",circleList);
                intent.putExtra("number",2);
                startActivityForResult(intent,2);
            }
        });


        // Checks run in a fixed order and only the first failure is reported: empty phone, length
        // not 10, empty amount, zero amount, non-zero share counter, balance below amount plus 20,
        // and operator or circle not chosen. The request is built only when all of them pass.
        rechargeNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
                // Balance and share counter are stored as strings: CURRENT_POINTS is parsed as a
                // float and MINIMUM_SHARE as an int. Both are read before any field is checked.
                float currentBalance = Float.parseFloat(prefs.getString("CURRENT_POINTS", ""));

                int currentMinimumShares=Integer.parseInt(prefs.getString("MINIMUM_SHARE", ""));


               if(enterPhoneNumberEditText.getText().toString().trim().length()==0)
               {
                   enterPhoneNumberEditText.setError("Enter the Phone number");
               }
               else if(enterPhoneNumberEditText.getText().toString().trim().length() != 10)
               {
                   enterPhoneNumberEditText.setError("Enter the Valid number");
               }
               else if(enterAmountEditText.getText().toString().trim().length()==0)
               {
                   enterAmountEditText.setError("Enter the amount");
               }
               else if(Integer.parseInt(enterAmountEditText.getText().toString().trim())==0)
               {
                   enterAmountEditText.setError("Enter the valid amount");
               }
               else if(currentMinimumShares != 0)
               {
                   Toast.makeText(getApplicationContext(), "Make atleast 5 shares to redeem",Toast.LENGTH_LONG).show();
               }
               else if(currentBalance <  Integer.parseInt(enterAmountEditText.getText().toString().trim())+20)
               {
                   Toast.makeText(getApplicationContext(), "Insufficient Balance",Toast.LENGTH_LONG).show();
               }
               else if(indexForOperator == -1 || indexForCircle == -1)
               {
                   Toast.makeText(getApplicationContext(), "Select the operator and circle",Toast.LENGTH_LONG).show();
               }
                else
               {
                   // Connectivity is checked before anything is built. When offline, nothing is
                   // sent and the request fields keep their previous values.
                   if(isConnected())
                   {
                       SharedPreferences prefsForVoucherData = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
                       // The text is reset to its header on each send, then one line each is
                       // appended for the target number, the user's own USER_NAME, the operator
                       // and circle names picked by index, and the amount.
                       dataToSend="Redeem Request \n"+"Recharge of :- "+enterPhoneNumberEditText.getText().toString().trim()+"\n";
                       dataToSend=dataToSend+"mobile number :- "+prefsForVoucherData.getString("USER_NAME","")+"\n";
                       dataToSend=dataToSend+"Operator :- "+operatorList[indexForOperator]+"\n";
                       dataToSend=dataToSend+"Circle :- "+circleList[indexForCircle]+"\n";
                       dataToSend=dataToSend+"Recharge Amount :- "+enterAmountEditText.getText().toString().trim()+"\n";
                       nameRedeem="Recharge of "+enterPhoneNumberEditText.getText().toString().trim();
                       // Integer arithmetic, so an amount of 150 is sent as "170", not as the
                       // "170.0" the total label shows.
                       amountRedeem=""+(Integer.parseInt(enterAmountEditText.getText().toString().trim())+20);
                       // Returns at once. The POST runs on the task's background thread and reads
                       // the fields set just above.
                       sendRedeemRequestToServer();
                   }
                   else
                   {
                       Toast.makeText(getApplicationContext(), "Please Check Your Network Connection and Try Again !!!",Toast.LENGTH_LONG).show();
                   }
               }


            }
        });


    }


      @Override
       protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
          super.onActivityResult(requestCode, resultCode, data);

              // Only request code 2 is handled, and a null data intent is ignored. resultCode is
              // not checked, so any returned intent is applied.
              if(requestCode == 2 && data != null)
              {
                  // The defaults mean an intent without a "number" extra counts as an operator
                  // result, and one without an "index" picks entry 0.
                  int number=data.getIntExtra("number",1);
                  int index=data.getIntExtra("index",0);
                  if(number==1)
                  {
                      indexForOperator=index;
                      selectOperatorText.setText(operatorList[index]);
                      // The label turns black once a real value replaces the placeholder text.
                      selectOperatorText.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                  }
                  else {
                      indexForCircle=index;
                      selectCircleText.setText(circleList[index]);
                      selectCircleText.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                  }
              }
        }

    /**
     * Returns true only when an active network exists and reports itself connected.
     * getActiveNetworkInfo returns null when no network is active.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    public void sendRedeemRequestToServer()
    {
        // The URL comes from the sendRedeem_url string resource. A new task object is made on
        // every call because an AsyncTask instance can be executed only once.
        new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.sendRedeem_url));
    }


    /**
     * Static, so it touches no activity state and receives everything as arguments. It returns the
     * response body, "Did not work!" when the entity stream is null, or "" when any exception
     * (network, encoding, missing entity) is caught and logged, so it never returns null.
     */
    public static String POST(String url, String username, String nameRedeem, String dataToSend, String amountRedeem){
        String result = "";

        try {

            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);


            // add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            // These four form field names are what the server receives, URL-encoded in the request
            // body.
            nameValuePairs.add(new BasicNameValuePair("mobileno", username));
            nameValuePairs.add(new BasicNameValuePair("name", nameRedeem));
            nameValuePairs.add(new BasicNameValuePair("data", dataToSend));
            nameValuePairs.add(new BasicNameValuePair("amount", amountRedeem));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // 3. execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 4. receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();

            // 5. convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }

        // 6. return result
        return result;
    }






    /**
     * Reads the stream line by line and joins the lines with no separator, so a multi-line
     * response comes back as one line. It closes the stream after reading, and an IOException
     * propagates to POST, where it is caught.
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
     * onPreExecute shows the progress dialog on the UI thread, doInBackground calls POST off the
     * UI thread, and onPostExecute dismisses the dialog and reads the JSON reply back on the UI
     * thread. pDialog is an activity field, so a second task started before the first ends
     * replaces the reference.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RechargePhone.this);
            pDialog.setMessage("Loading... Please Wait.");
            // Cancelable only lets the user dismiss the dialog. The task keeps running and
            // onPostExecute still fires.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            // USER_NAME is sent as "mobileno" and is also written into the request text by the
            // click handler.
            SharedPreferences prefs=SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            String username=prefs.getString("USER_NAME","");

            // Only the first URL argument is used.
            return POST(urls[0],username,nameRedeem,dataToSend,amountRedeem);
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
                // The isShowing check avoids dismissing a dialog the user already closed with the
                // back key.
                if (pDialog.isShowing())
                    pDialog.dismiss();

            if (result != null) {
                try {
                    Log.d("result",result);
                    // An empty or non-JSON body makes the JSONObject constructor throw, and getInt
                    // throws when "success" is missing, while optString tolerates a missing
                    // "message". Every such case ends in the catch below with the same toast.
                    JSONObject jsonObj = new JSONObject(result);
                    String messageInResponse = jsonObj.optString("message");
                    int success = jsonObj.getInt("success");
                    Log.d("success rate",""+success);
                    Log.d("OTP IN Response",messageInResponse);
                    // No screen change is made here on success. The shown balance changes only
                    // when updatePage runs again, for example from the receiver.
                    if(success==1)
                    {

                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),
                                "Error At server Please TRY AGIAN!!!", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Error At server Please TRY AGIAN!!!", Toast.LENGTH_LONG)
                            .show();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }
    }



    /**
     * Reads CURRENT_POINTS and MINIMUM_SHARE as stored strings and shows an empty value when a key
     * is missing. It is called from onCreate, from onResume and by receiver branches after they
     * write new values.
     */
    public void updatePage()
    {
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        walletBalance.setText("Wallet Balance : ₹ "+prefs.getString("CURRENT_POINTS", ""));
        rechargeDescriptionText.setText("● Recharge amount ₹ 10 to 500.\n" +
                "● Wallet balance should be ₹ 100.\n" +
                "● Recharge may take minimum 24/48 hrs. after balance deduction.\n" +
                "● Share minimum 5 advt("+prefs.getString("MINIMUM_SHARE", "")+" left) before each recharge.");
    }


    /**
     * Every extra is read as a string, and "type" selects the branches below. They are separate if
     * statements, but since the codes differ, an intent runs at most one of them. Counter branches
     * share one pattern: read the stored count, treat an empty value as 0, add 1, and store it
     * back as a string, so "3" becomes "4".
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

            String memberReadSuccessfullyCode = "711";
            String memberSharedSuccessfullyCode = "712";
            String postedSuccessfullyCOde = "713";

            String redeemRequestSentCode="800";
            String voucherReceivedCode="900";

            String newRegisteredCode="501";
            String pigeonAddedToGroupCode="500";
            String freePigeonAgain="505";
            String leftYourGroup="401";

            String msg = extras.getString("msg");
            String type = extras.getString("type");
            String link = extras.getString("link");
            String shareId = extras.getString("shareid");
            String count = extras.getString("count");
            String totalCount = extras.getString("total");
            String perRead = extras.getString("perread");
            String perShare = extras.getString("pershare");



            // prefs is read before any branch writes. The counters below are read through it after
            // their own keys were last committed, so each read sees the value just before its
            // increment.
            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            editor.putString("CURRENT_PAGE", "RECHARGE_PHONE_PAGE");
            editor.commit();

            // A new DatabaseHandler is created for every received intent.
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());


            // A member leaving raises both the registered-member and the group-member counters.
            if(type.equals(leftYourGroup))
            {
                int newRegisteredMemberCountInt=0;
                if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0)
                    newRegisteredMemberCountInt=0;
                else
                    newRegisteredMemberCountInt=  Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER","") );


                int newGroupMemberCountInt=0;


                if(prefs.getString("NEW_GROUP_MEMBER","").length()==0)
                    newGroupMemberCountInt=0;
                else
                    newGroupMemberCountInt=  Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER","") );

                Log.d("IN MY _GROUP",(newRegisteredMemberCountInt+1)+"");

                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER", (newRegisteredMemberCountInt+1)+"");
                editorForCount.putString("NEW_GROUP_MEMBER", (newGroupMemberCountInt+1)+"");
                editorForCount.commit();

            }


            // Counted only when msg is neither the stored IN_THE_GROUP_OF value nor the user's own
            // USER_NAME.
            if(type.equals(freePigeonAgain) &&!prefs.getString("IN_THE_GROUP_OF", "").equals(msg) && !prefs.getString("USER_NAME","").equals(msg) )
            {
                int newRegisteredMemberCountInt=0;
                if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0)
                    newRegisteredMemberCountInt=0;
                else
                    newRegisteredMemberCountInt=  Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER","") );
                Log.d("IN MY _GROUP",(newRegisteredMemberCountInt+1)+"");

                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER", (newRegisteredMemberCountInt+1)+"");
                editorForCount.commit();
            }


            // Raises only the registered-member counter.
            if(type.equals(newRegisteredCode))
            {
                int newRegisteredMemberCountInt=0;
                if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0)
                    newRegisteredMemberCountInt=0;
                else
                    newRegisteredMemberCountInt=  Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER","") );


                Log.d("IN MY _GROUP",(newRegisteredMemberCountInt+1)+"");

                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER", (newRegisteredMemberCountInt+1)+"");
                editorForCount.commit();
            }

            // Raises the NEW_VOUCHERS counter.
            if(type.equals(voucherReceivedCode))
            {
                int newVouchersCountInt=0;
                if(prefs.getString("NEW_VOUCHERS","").length()==0)
                    newVouchersCountInt=0;
                else
                    newVouchersCountInt=  Integer.parseInt(prefs.getString("NEW_VOUCHERS","") );


                Log.d("IN MY _GROUP",(newVouchersCountInt+1)+"");

                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_VOUCHERS", (newVouchersCountInt+1)+"");
                editorForCount.commit();
            }


            // All five share codes raise the same NEW_SHARES counter.
            if(type.equals(onlyTextShareCode) || type.equals(textWithLinkShareCode) || type.equals(onlyLinkShareCode) || type.equals(onlyImageShareCode) || type.equals(imageWithLinkShareCode))
            {
                int newSharesCountInt=0;
                if(prefs.getString("NEW_SHARES","").length()==0)
                    newSharesCountInt=0;
                else
                newSharesCountInt=  Integer.parseInt(prefs.getString("NEW_SHARES","") );

                Log.d("IN MY _GROUP",(newSharesCountInt+1)+"");
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_SHARES", (newSharesCountInt+1)+"");
                editorForCount.commit();
            }


            // Stores a GetRedeem row built from the shareid, count, msg and link extras. It then
            // overwrites CURRENT_POINTS with "perread", CURRENT_SHARE with "pershare" and
            // MINIMUM_SHARE with "total", and redraws the page.
            if(type.equals(redeemRequestSentCode))
            {

                db.addRedeem(new GetRedeem(shareId, count, msg, link));
                Log.d("Redeem Added", shareId+"\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: "+ totalCount + "\ncount"+count);

                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE", perShare);
                editorForShares.putString("MINIMUM_SHARE",totalCount);
                editorForShares.commit();
                updatePage();
            }


            // msg carries the contact's number. All three lookups are checked by an empty mobile
            // number rather than by null, so an empty number means not found.
            if(type.equals(pigeonAddedToGroupCode))
            {

                GetMobileNumber contact = db.getSingleAllContact(msg);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(msg);
                GetMobileNumber myGroupContact = db.getSingleMyGroupContact(msg);
                String name = db.getSingleAllContact(msg).getContactName();
                // Falls back to showing the raw number when the all-contacts entry has no name.
                if (name.length() == 0)
                    name = msg;

                String textToDisplay = "Your Contact " + name + " is accepted your Pigeon Request";
                Log.d("textToDisplay",textToDisplay);

                // When the contact is already in the group, no table changes. Otherwise: if it is
                // in no table, it is added to all three using msg as both name and number. If it
                // is only in all contacts, its name is copied into new registered and group rows.
                // If it is already registered, that row is updated and a group row is added.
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
                            GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, link, 0);
                            GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(contact.getContactName(), msg, count);
                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);
                        }

                    }
                    else
                    {

                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), msg, link, 0);
                        GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(registeredContact.getContactName(), msg, count);
                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                        db.addMyGroupContact(contactToAddInMyGroupContacts);
                    }

                }

                // Points, share values and the group-member counter are updated even when the
                // contact was already in the group.
                SharedPreferences.Editor editorPoints = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorPoints.putString("CURRENT_POINTS", perRead);
                editorPoints.putString("CURRENT_SHARE", perShare);
                editorPoints.commit();
                updatePage();


                int newGroupMemberCountInt=0;
                if(prefs.getString("NEW_GROUP_MEMBER","").length()==0)
                    newGroupMemberCountInt=0;
                else
                    newGroupMemberCountInt=  Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER","") );

                Log.d("IN MY _GROUP",(newGroupMemberCountInt+1)+"");
                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_GROUP_MEMBER", (newGroupMemberCountInt+1)+"");
                editorForCount.commit();

            }

            // Marks this member's entry for the share with status 2, refreshes the member's group
            // row with the count extra, and rewrites the share row. The rewrite copies every field
            // but the last, which the posted branch fills from getEarned, and puts the link extra
            // there instead.
            if (type.equals(memberReadSuccessfullyCode)) {
                db.updateMyShares(new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(), msg, 2));
                Log.d("Updated Data of "+memberReadSuccessfullyCode, shareId+"\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: "+ totalCount + "\ncount"+count);


                GetMobileNumber myGroupContactUpdate = db.getSingleMyGroupContact(msg);
                db.updateMyGroupContact(new GetMobileNumber(myGroupContactUpdate.getContactName(), msg, count));

                GetShares shareToUpdateEarned = db.getSingleShares(shareId);
                db.updateShares(new GetShares(shareToUpdateEarned.getShareIdFromServer(), shareToUpdateEarned.getShareType(),
                                shareToUpdateEarned.getShareMessage(), shareToUpdateEarned.getShareLink(),shareToUpdateEarned.getTotalCount(),shareToUpdateEarned.getRemainingCount(),
                                shareToUpdateEarned.getReadOrNot(),shareToUpdateEarned.getShareStatus(), shareToUpdateEarned.getPerRead(),
                                shareToUpdateEarned.getPerShare(), link));


                // The balance labels are refreshed from perread and pershare, as in the other
                // branches that change points.
                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE",perShare);
                editorForShares.commit();
                updatePage();

            }

            // Same as the read branch, but the member's entry gets status 3.
            if(type.equals(memberSharedSuccessfullyCode))
            {
                db.updateMyShares(new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(),msg, 3));
                Log.d("Updated Data of "+memberSharedSuccessfullyCode, shareId+"\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: "+ totalCount + "\ncount"+count);

                GetMobileNumber myGroupContactUpdate = db.getSingleMyGroupContact(msg);
                db.updateMyGroupContact(new GetMobileNumber(myGroupContactUpdate.getContactName(), msg, count));

                GetShares shareToUpdateEarned = db.getSingleShares(shareId);
                db.updateShares(new GetShares(shareToUpdateEarned.getShareIdFromServer(), shareToUpdateEarned.getShareType(),
                        shareToUpdateEarned.getShareMessage(), shareToUpdateEarned.getShareLink(),shareToUpdateEarned.getTotalCount(),shareToUpdateEarned.getRemainingCount(),
                        shareToUpdateEarned.getReadOrNot(),shareToUpdateEarned.getShareStatus(), shareToUpdateEarned.getPerRead(),
                        shareToUpdateEarned.getPerShare(), link));

                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE",perShare);
                editorForShares.commit();
                updatePage();
            }

            // Rewrites the share row with the read and status fields set to 1, keeping the earned
            // value. It then seeds a status-0 entry per group contact, stores "total" as
            // MINIMUM_SHARE and redraws, which changes whether the recharge button will pass.
            if (type.equals(postedSuccessfullyCOde))
            {

                GetShares sharesToUpdate=db.getSingleShares(shareId);
                db.updateShares(new GetShares(shareId, sharesToUpdate.getShareType(),
                        sharesToUpdate.getShareMessage(), sharesToUpdate.getShareLink(),sharesToUpdate.getTotalCount(),sharesToUpdate.getRemainingCount(),
                        1,1, sharesToUpdate.getPerRead(),
                        sharesToUpdate.getPerShare(), sharesToUpdate.getEarned()));

                Log.d("Updated Data of "+postedSuccessfullyCOde, shareId+"\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: "+ totalCount + "\ncount"+count);

                // Add a pending share entry for every group member
                List<GetMobileNumber> myGroupContacts = db.getAllMyGroupContacts();


                // One row is added per current group contact. With an empty group, no rows are
                // added, but MINIMUM_SHARE is still set.
                for (GetMobileNumber cn : myGroupContacts) {
                    String log = "contact Name: " + cn.getContactName() + " ,contact number: " + cn.getMobileNumber();
                    Log.d("Name: ", log);
                    db.addMyShares(new GetShares(shareId, cn.getContactName(), cn.getMobileNumber(), 0));
                }

                SharedPreferences.Editor editorForPostedSuccessfully = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForPostedSuccessfully.putString("MINIMUM_SHARE",totalCount);
                editorForPostedSuccessfully.commit();
                updatePage();

            }


        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means broadcasts arrive only while the
        // page is in the foreground. Senders must hold the C2D_MESSAGE permission, and the filter
        // action is the same string written to CURRENT_PAGE.
        registerReceiver(broadcastReceiver, new IntentFilter("RECHARGE_PHONE_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "RECHARGE_PHONE_PAGE");
        editor.commit();

        updatePage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That happens when onBackPressed has already removed it before this
            // onPause runs.
            unregisterReceiver(broadcastReceiver);
        }
        catch (IllegalArgumentException exception){}
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        // Clearing CURRENT_PAGE to "" marks that this page is no longer shown.
        editor.putString("CURRENT_PAGE", "");
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Back does the same cleanup as onPause early, then opens Redeem and finishes instead of
        // the default back behaviour. The onPause that follows relies on its own catch because the
        // receiver is already gone.
        try {
            unregisterReceiver(broadcastReceiver);
        }
        catch (IllegalArgumentException exception){}
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "");
        editor.commit();

        Intent myGroupIntent=new Intent(getApplicationContext(),Redeem.class);
        startActivity(myGroupIntent);
        finish();

    }

}
