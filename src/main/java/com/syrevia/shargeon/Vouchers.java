/*
 * A single screen for redeeming one gift voucher. The starting intent supplies a title and an
 * image code; the screen shows the stored wallet balance and remaining-share count, and lets the
 * user pick a face value and a quantity with plus and minus buttons. On submit, it checks those
 * stored values against the chosen total. If they pass, it builds a text summary in fields that a
 * background task posts to a server as form data. While the screen is resumed, a broadcast
 * receiver applies push updates to shared preferences and a local database and refreshes the
 * visible balance. Shared preferences carry state between the submit handler, the receiver and the
 * refresh method.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class Vouchers extends AppCompatActivity {

    /**
     * View references filled in onCreate; every method that touches them assumes onCreate has
     * already run.
     */
    TextView voucherTitleTextView,voucherDescriptionText,selectAmountDisplayText,selectQuantityDisplayText,getVoucherNowButton,walletBalanceText,selectAmountText,selectQuantityText,
            howToUseText,termsAndConditionsText,termsAndConditions,walletBalance,howToUse;
    ImageView voucherIcon,sharegeonLogoBack,minusButtonForSelectAmount,plusButtonForSelectAmount,minusButtonForSelectQuantity,plusButtonForSelectQuantity;
    RelativeLayout howToUseLayout,termsAndConditionsLayout;
    ScrollView howToUseScroll,termsAndConditionsScroll;

    /**
     * title comes from the starting intent; voucherAmunt is set by the submit handler to the
     * chosen face value as text ("250", "500" or "1000").
     */
    String title,voucherAmunt;
    /**
     * clickForAmount is a step from 1 to 3 that maps to face values 250, 500 and 1000;
     * clickForQuantity is the quantity itself, from 1 to 3. Both start at 1 to match the "250" and
     * "1" shown by onCreate.
     */
    int  voucher_image_code,clickForAmount=1,clickForQuantity=1;
    /**
     * Request payload fields written on the UI thread just before the task starts and read later
     * by doInBackground, so they must be fully assigned before sendRedeemRequestToServer is
     * called.
     */
    String dataToSend="Voucher Request:\n",nameRedeem="",amountRedeem="";

    /**
     * Shared between onPreExecute, which creates and shows the dialog, and onPostExecute, which
     * dismisses it.
     */
    private ProgressDialog pDialog;
    Typeface arial_font;
    /**
     * 0/1 toggle flags recording whether each expandable section is open; they start at 0 because
     * onCreate hides both scroll views.
     */
    int howToUseLayoutClick=0;
    int termsAndConditionsLayoutClick=0;


    /**
     * Rereads balance and remaining-share count from preferences on every call, so the receiver
     * can call this after committing new values and the screen shows them at once.
     */
    public void updatePage(){
        final SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
        walletBalance.setText("\u20B9"+prefs.getString("CURRENT_POINTS",""));
        voucherDescriptionText.setText("● Minimum 5 shares ("+prefs.getString("MINIMUM_SHARE","")+" left)  to redeem each gift voucher.\n" +
                "● Wallet balance should be minimum ₹ 300.00;\n" +
                "● You will get voucher within 24/48 hours by mail.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and setContentView so the window is
        // set up without the notification bar from the start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vouchers);
        getSupportActionBar().hide();

        voucherTitleTextView=(TextView)findViewById(R.id.createPigeonText);
        voucherIcon = (ImageView)findViewById(R.id.voucherIcon);
        minusButtonForSelectAmount = (ImageView) findViewById(R.id.minusButtonForSelectAmount);
        plusButtonForSelectAmount = (ImageView)findViewById(R.id.plusButtonForSelectAmount);
        minusButtonForSelectQuantity = (ImageView) findViewById(R.id.minusButtonForSelectQuantity);
        plusButtonForSelectQuantity = (ImageView)findViewById(R.id.plusButtonForSelectQuantity);

        walletBalance = (TextView)findViewById(R.id.walletBalance);
        voucherDescriptionText = (TextView)findViewById(R.id.voucherDescriptionText);
        selectAmountDisplayText = (TextView)findViewById(R.id.selectAmountDisplayText);
        selectQuantityDisplayText = (TextView)findViewById(R.id.selectQuantityDisplayText);
        getVoucherNowButton = (TextView)findViewById(R.id.getVoucherNowButton);
        walletBalanceText=(TextView)findViewById(R.id.walletBalanceText);
        selectAmountText=(TextView)findViewById(R.id.selectAmountText);
        selectQuantityText=(TextView)findViewById(R.id.selectQuantityText);
        howToUseText=(TextView)findViewById(R.id.howToUseText);
        howToUse=(TextView)findViewById(R.id.howToUse);
        termsAndConditionsText=(TextView)findViewById(R.id.termsAndConditionsText);
        termsAndConditions=(TextView)findViewById(R.id.termsAndConditions);

        howToUseLayout = (RelativeLayout)findViewById(R.id.howToUseLayout);
        howToUseScroll = (ScrollView)findViewById(R.id.howToUseScroll);
        termsAndConditionsLayout = (RelativeLayout)findViewById(R.id.termsAndConditionsLayout);
        termsAndConditionsScroll = (ScrollView)findViewById(R.id.termsAndConditionsScroll);
        // Both detail sections start collapsed, which is what the click flags at value 0 assume.
        termsAndConditionsScroll.setVisibility(View.GONE);
        howToUseScroll.setVisibility(View.GONE);
        sharegeonLogoBack =(ImageView)findViewById(R.id.sharegeonLogo);

        arial_font = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        walletBalance.setTypeface(arial_font);
        voucherDescriptionText.setTypeface(arial_font);
        selectAmountDisplayText.setTypeface(arial_font);
        selectQuantityDisplayText.setTypeface(arial_font);
        getVoucherNowButton.setTypeface(arial_font);
        walletBalanceText.setTypeface(arial_font);
        selectAmountText.setTypeface(arial_font);
        selectQuantityText.setTypeface(arial_font);
        howToUseText.setTypeface(arial_font);
        howToUse.setTypeface(arial_font);
        termsAndConditionsText.setTypeface(arial_font);
        termsAndConditions.setTypeface(arial_font);

        // The activity must be started with extras holding "title" and "image"; getExtras() is
        // dereferenced directly.
        Intent intent=getIntent();
        title=intent.getExtras().getString("title");
        voucher_image_code=intent.getExtras().getInt("image");
        // These starting texts must agree with clickForAmount = 1 and clickForQuantity = 1,
        // because the submit handler prices the order from the counters, not from the displayed
        // text.
        selectAmountDisplayText.setText("250");
        selectQuantityDisplayText.setText("1");

        voucherTitleTextView.setText(title);

        // Image codes 1, 2 and 3 each pick a drawable plus matching terms and how-to strings; any
        // other code leaves whatever the layout supplies.
        if(voucher_image_code == 1){
            voucherIcon.setImageResource(R.drawable.amazon_voucher);
            termsAndConditions.setText(getApplicationContext().getResources().getString(R.string.termsAndConditionsForAmazon));
            howToUse.setText(getApplicationContext().getResources().getString(R.string.howToRedeemForAmazon));
        }
        else if(voucher_image_code == 2){
            voucherIcon.setImageResource(R.drawable.flipkart_voucher);
            termsAndConditions.setText(getApplicationContext().getResources().getString(R.string.termsAndConditionsForFlipkart));
            howToUse.setText(getApplicationContext().getResources().getString(R.string.howToRedeemForFlipkart));
        }
        else if(voucher_image_code == 3){
            voucherIcon.setImageResource(R.drawable.dominos_voucher);
            termsAndConditions.setText(getApplicationContext().getResources().getString(R.string.termsAndConditionsForDominos));
            howToUse.setText(getApplicationContext().getResources().getString(R.string.howToRedeemForDominos));
        }

        // Runs after the views are bound, since it writes into walletBalance and
        // voucherDescriptionText.
        updatePage();

        // Each tap flips howToUseScroll between visible and gone and keeps the flag in step, so
        // two taps return it to the collapsed state.
        howToUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(howToUseLayoutClick==0){
                    howToUseScroll.setVisibility(View.VISIBLE);
                    howToUseLayoutClick=1;
                }else{
                    howToUseScroll.setVisibility(View.GONE);
                    howToUseLayoutClick=0;
                }
            }
        });

        termsAndConditionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(termsAndConditionsLayoutClick==0){
                    termsAndConditionsScroll.setVisibility(View.VISIBLE);
                    termsAndConditionsLayoutClick=1;
                }else{
                    termsAndConditionsScroll.setVisibility(View.GONE);
                    termsAndConditionsLayoutClick=0;
                }
            }
        });

        // The logo acts as a back button: it opens the voucher list and finishes this screen, so
        // this screen is not left on the back stack.
        sharegeonLogoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myGroupIntent=new Intent(getApplicationContext(),GiftVouchersList.class);
                startActivity(myGroupIntent);
                finish();
            }
        });

        // Stores this screen's page key; onResume writes it again and onPause clears it.
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "GIFT_VOUCHERS_PAGE");
        editor.commit();

        // Steps the face value down one level (1000 to 500 to 250). At level 1 nothing matches, so
        // 250 is the floor.
        minusButtonForSelectAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickForAmount == 2){
                    selectAmountDisplayText.setText("250");
                    clickForAmount = 1;
                }
                else if(clickForAmount == 3){
                    selectAmountDisplayText.setText("500");
                    clickForAmount = 2;
                }
            }
        });

        // Steps the face value up one level (250 to 500 to 1000). At level 3 nothing matches, so
        // 1000 is the ceiling.
        plusButtonForSelectAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickForAmount == 1){
                    selectAmountDisplayText.setText("500");
                    clickForAmount = 2;
                }
                else if(clickForAmount == 2){
                    selectAmountDisplayText.setText("1000");
                    clickForAmount = 3;
                }
            }
        });

        // Lowers quantity by one, with 1 as the floor; the displayed text is set by hand to stay
        // in step with the counter.
        minusButtonForSelectQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickForQuantity == 2){
                    selectQuantityDisplayText.setText("1");
                    clickForQuantity = 1;
                }
                else if(clickForQuantity == 3){
                    selectQuantityDisplayText.setText("2");
                    clickForQuantity = 2;
                }
            }
        });

        // Raises quantity by one, with 3 as the ceiling.
        plusButtonForSelectQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickForQuantity == 1){
                    selectQuantityDisplayText.setText("2");
                    clickForQuantity = 2;
                }
                else if(clickForQuantity == 2){
                    selectQuantityDisplayText.setText("3");
                    clickForQuantity = 3;
                }
            }
        });

        getVoucherNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
                // Both preferences must hold numeric strings before this runs, because parseFloat
                // and parseInt are applied to them directly.
                float currentBalance = Float.parseFloat(prefs.getString("CURRENT_POINTS",""));
                int currentMinimumShares = Integer.parseInt(prefs.getString("MINIMUM_SHARE",""));

                String minimumSharesString= prefs.getString("MINIMUM_SHARE","");
                Log.d("minimum shares",minimumSharesString);

                // totalAmount is quantity times face value. For example, level 2 with quantity 3
                // gives 3 * 500 = 1500. Since both counters stay in 1..3, the total is always
                // between 250 and 3000.
                int totalAmount = 0;
                if(clickForAmount==1){
                    totalAmount = clickForQuantity*250;
                    voucherAmunt = "250";
                }
                else if(clickForAmount == 2){
                    totalAmount = clickForQuantity*500;
                    voucherAmunt = "500";
                }
                else if(clickForAmount == 3){
                    totalAmount = clickForQuantity*1000;
                    voucherAmunt = "1000";
                }

                // Any remaining-share count other than 0 blocks redemption before the balance is
                // checked. For example, MINIMUM_SHARE "2" shows the shares message even with a
                // large balance.
                if(currentMinimumShares!=0){
                    Toast.makeText(getApplicationContext(),"Make atleast 5 shares to redeem",Toast.LENGTH_LONG).show();
                }
                else if(currentBalance<totalAmount){
                    Toast.makeText(getApplicationContext(),"Insufficient Balance",Toast.LENGTH_LONG).show();
                }
                else{
                    // Connectivity is checked only after both rules pass, so the network message
                    // appears only for an order that is otherwise valid.
                    if(isConnected()){
                        SharedPreferences prefsForVoucherData = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
                        // each request starts from a fresh header
                        dataToSend="Voucher Request:\n"+"Voucher Name:- "+title+"\n";
                        // The mobile number line uses the USER_NAME preference. Title "X",
                        // quantity 2 and level 2 produce lines for name X, the number, quantity 2,
                        // amount 500 and total 1000, with no newline after the last line.
                        dataToSend=dataToSend+"mobile number:- "+prefsForVoucherData.getString("USER_NAME","")+"\n";
                        dataToSend=dataToSend+"quantity :- "+clickForQuantity+"\n";
                        dataToSend=dataToSend+"Amunt :- "+voucherAmunt+"\n";
                        dataToSend=dataToSend+"total Amount:- "+totalAmount;
                        // nameRedeem and amountRedeem go in their own form fields alongside the
                        // full summary; amountRedeem is the total, not the face value.
                        nameRedeem="Voucher Name:- "+title;
                        amountRedeem=""+totalAmount;
                        // Called last so that every field the background task reads already holds
                        // this request's values.
                        sendRedeemRequestToServer();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Please Check Your Network Connection and Try Again !!!",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so the null check
        // comes before isConnected().
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Creates a new task each time, since an AsyncTask instance can be executed only once; the URL
     * comes from a string resource.
     */
    public void sendRedeemRequestToServer(){
        new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.sendRedeem_url));
    }

    /**
     * Sends a blocking form POST and returns the response body as one string. Any exception is
     * logged and "" is returned; "Did not work!" is returned when the entity has no content
     * stream. The HTTP status code is not checked, so an error page body is returned like any
     * other response.
     */
    public static String POST(String url,String username,String nameRedeem,String dataToSend,String amountRedeem) {
        InputStream inputStream = null;
        String result = "";
        try {

            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // The four form fields are mobileno, name, data and amount; UrlEncodedFormEntity sends
            // them as an application/x-www-form-urlencoded body.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("mobileno",username));
            nameValuePairs.add(new BasicNameValuePair("name",nameRedeem));
            nameValuePairs.add(new BasicNameValuePair("data",dataToSend));
            nameValuePairs.add(new BasicNameValuePair("amount",amountRedeem));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // 3. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 4. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 5. convert inputStream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            // Swallowing the exception here means callers tell failure apart only by the returned
            // string, which stays "" if the request never completed.
            Log.d("InputStream", e.toString());
        }

        // 6. return result
        return result;
    }

    /**
     * Reads the stream line by line and joins the lines without separators, so a multi-line body
     * comes back as one line. The stream is closed only when reading finishes without an
     * exception.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // String concatenation in a loop copies the accumulated text on every line, which is fine
        // for short server replies.
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
    /**
     * Runs POST off the UI thread and shows a progress dialog around it. onPreExecute and
     * onPostExecute run on the UI thread, and doInBackground runs on a worker thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Vouchers.this);
            pDialog.setMessage("Loading... Please Wait.");
            // Making the dialog cancelable only lets the user dismiss it; the request keeps
            // running, and onPostExecute checks isShowing before dismissing.
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... urls) {
            // USER_NAME is read again here and sent as mobileno; it is the same key the summary
            // text uses for the mobile number.
            SharedPreferences preferencesUserDetails = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            String username = preferencesUserDetails.getString("USER_NAME","");
            // Reads the activity fields set by the submit handler; urls[0] is the resource URL
            // passed to execute.
            return POST(urls[0],username,nameRedeem,dataToSend,amountRedeem);
        }
        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // POST never returns null, so a failed request arrives here as "" or the fallback
            // text, and JSONObject then fails to parse it.
            if (result != null) {
                try{
                    Log.d("result",result);
                    JSONObject jsonObj = new JSONObject(result);
                    String messageInResponse=jsonObj.optString("message");
                    // getInt throws if "success" is missing or not a number, which falls through
                    // to the catch and shows the same error toast as a non-1 value.
                    int success = jsonObj.getInt("success");
                    Log.d("success rate",""+success);
                    Log.d("OTP IN Response",messageInResponse);
                    // Only a failure is reported here; when success equals 1, the dialog is
                    // dismissed and nothing else happens.
                    if(success != 1){
                        Toast.makeText(getApplicationContext(),"Error At server Please TRY AGIAN!!!",Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error At server Please TRY AGIAN!!!",Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Handles push broadcasts while the screen is resumed. The "type" extra picks one of the code
     * branches below. The branches are separate ifs, but the codes are all different, so at most
     * one runs for a given type. The other extras are read up front, and each branch uses only
     * some of them.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            // Codes compared with the "type" extra; the variable names are the only meaning given
            // to them here.
            String onlyTextShareCode = "701";
            String textWithLinkShareCode = "702";
            String onlyLinkShareCode = "703";
            String onlyImageShareCode = "704";
            String imageWithLinkShareCode = "705";
            String memberReadSuccessfullyCode = "711";
            String memberSharedSuccessfullyCode = "712";
            String postedSuccessfullyCOde = "713";
            String redeemRequestSentCode = "800";
            String voucherReceivedCode = "900";
            String newRegisteredCode="501";
            String pigeonAddedToGroupCode="500";
            String freePigeonAgain="505";
            String leftYourGroup = "401";

            // Bundle.getString returns null for absent keys; only type is dereferenced for every
            // message, so the others matter only in the branches that use them.
            String msg = bundle.getString("msg");
            String type = bundle.getString("type");
            String link = bundle.getString("link");
            String shareId = bundle.getString("shareid");
            String count = bundle.getString("count");
            String totalCount = bundle.getString("total");
            String perRead = bundle.getString("perread");
            String perShare = bundle.getString("pershare");

            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
            // Every incoming message rewrites the page key, the same value onResume stores.
            editor.putString("CURRENT_PAGE","GIFT_VOUCHERS_PAGE");
            editor.commit();




            // A database handler is created for every broadcast, whether or not the branch that
            // runs uses it.
            DatabaseHandler db= new DatabaseHandler(getApplicationContext());

            // Badge counters are stored as strings. An empty value counts as 0, so the first event
            // stores "1". This branch bumps both the new-registered and the new-group-member
            // counters.
            if(type.equals(leftYourGroup)){

                int newRegisteredMemberCountInt;
                if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
                    newRegisteredMemberCountInt = 0;
                }
                else{
                    newRegisteredMemberCountInt  = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER",""));
                }

                int newGroupMemberCountInt;
                if(prefs.getString("NEW_GROUP_MEMBER","").length()==0){
                    newGroupMemberCountInt = 0;
                }
                else{
                    newGroupMemberCountInt  = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER",""));
                }


                Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));

                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER",""+(newRegisteredMemberCountInt+1));
                editorForCount.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                editorForCount.commit();

            }


            // Bumps the new-registered counter only when msg differs from both the stored
            // IN_THE_GROUP_OF value and the user's own USER_NAME.
            if(type.equals(freePigeonAgain)){

                if(!prefs.getString("IN_THE_GROUP_OF","").equals(msg) && !prefs.getString("USER_NAME","").equals(msg)){

                    int newRegisteredMemberCountInt;
                    if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
                        newRegisteredMemberCountInt = 0;
                    }
                    else{
                        newRegisteredMemberCountInt  = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER",""));
                    }

                    Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));

                    SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                    editorForCount.putString("NEW_REGISTERED_MEMBER",""+(newRegisteredMemberCountInt+1));
                    editorForCount.commit();
                }
            }


            // Same read-increment-write pattern for NEW_REGISTERED_MEMBER: "" becomes "1" and "4"
            // becomes "5".
            if(type.equals(newRegisteredCode)){

                int newRegisteredMemberCountInt;
                if(prefs.getString("NEW_REGISTERED_MEMBER","").length()==0){
                    newRegisteredMemberCountInt = 0;
                }
                else{
                    newRegisteredMemberCountInt  = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER",""));
                }

                Log.d("IN MY _GROUP",""+(newRegisteredMemberCountInt+1));

                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_REGISTERED_MEMBER",""+(newRegisteredMemberCountInt+1));
                editorForCount.commit();

            }

            // Increments NEW_VOUCHERS with the same empty-means-zero rule.
            if(type.equals(voucherReceivedCode)){

                int newVouchersCountInt;
                if(prefs.getString("NEW_VOUCHERS","").length()==0){
                    newVouchersCountInt = 0;
                }
                else{
                    newVouchersCountInt  = Integer.parseInt(prefs.getString("NEW_VOUCHERS",""));
                }

                Log.d("IN MY _GROUP",""+(newVouchersCountInt+1));

                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_VOUCHERS",""+(newVouchersCountInt+1));
                editorForCount.commit();

            }


            // Any of the five share codes bumps the single NEW_SHARES counter.
            if(type.equals(onlyTextShareCode) || type.equals(textWithLinkShareCode) || type.equals(onlyLinkShareCode) || type.equals(onlyImageShareCode) || type.equals(imageWithLinkShareCode)){

                int newSharesCountInt;
                if(prefs.getString("NEW_SHARES","").length()==0){
                    newSharesCountInt = 0;
                }
                else{
                    newSharesCountInt  = Integer.parseInt(prefs.getString("NEW_SHARES",""));
                }

                Log.d("IN MY _GROUP",""+(newSharesCountInt+1));

                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_SHARES",""+(newSharesCountInt+1));
                editorForCount.commit();

            }



            // Records the redeem locally, then replaces balance, share value and remaining-share
            // count with the values sent in the message, and refreshes the labels.
            if(type.equals(redeemRequestSentCode)){

                // Argument order follows the GetRedeem constructor: shareid, count, msg, link.
                db.addRedeem(new GetRedeem(shareId,count,msg,link));
                Log.d("Redeem Added",shareId+"\n type: "+type+"\nmsg: "+msg+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount"+count);

                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                // perread is stored as CURRENT_POINTS, which is the balance the submit handler
                // parses, so it must be numeric text for the next submit.
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE", perShare);
                editorForShares.putString("MINIMUM_SHARE",totalCount);
                editorForShares.commit();

                updatePage();


            }


            // msg holds a mobile number. Each of the three tables is looked up by it, and an empty
            // mobile number in a result is taken to mean that table has no row for msg.
            if(type.equals(pigeonAddedToGroupCode)){

                GetMobileNumber contact = db.getSingleAllContact(msg);
                GetMobileNumber registeredContact = db.getSingleRegisteredContact(msg);
                GetMobileNumber myGroupContact = db.getSingleMyGroupContact(msg);

                String textToDisplay;

                // Falls back to the raw number when the stored contact name is empty; the
                // resulting text is only logged.
                String name = db.getSingleAllContact(msg).getContactName();
                if(name.length() == 0){
                    name = msg;
                }
                textToDisplay = "Your Contact "+name+" is accepted your Pigeon Request";
                Log.d("textToDisplay",textToDisplay);


                // Adds the number to only the tables it is missing from. Already in my-group
                // leaves the database unchanged. Registered only: the registered row is updated
                // and a my-group row added. Known contact only: registered and my-group rows are
                // added under the stored name. Unknown: rows are added in all three tables, with
                // the number as the name.
                if(myGroupContact.getMobileNumber().length()==0){

                    if(registeredContact.getMobileNumber().length()==0){

                        if(contact.getMobileNumber().length() == 0){

                            // The number is used as both name and number because no stored name
                            // exists; link goes into the registered row and count into the
                            // my-group row.
                            GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg,msg,1,0);
                            GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg,msg,link,0);
                            GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(msg,msg,count);

                            db.addAllContact(contactToAddInAllContacts);
                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);

                        }
                        else{
                            GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(),msg,link,0);
                            GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(contact.getContactName(),msg,count);

                            db.addRegisteredContact(contactToAddInRegisteredContacts);
                            db.addMyGroupContact(contactToAddInMyGroupContacts);
                        }

                    }
                    else{
                        GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(),msg,link,0);
                        GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(registeredContact.getContactName(),msg,count);

                        db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                        db.addMyGroupContact(contactToAddInMyGroupContacts);
                    }

                }




                // Balance and share value are updated whether or not any database row changed, and
                // then the labels are refreshed.
                SharedPreferences.Editor editorPoints = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorPoints.putString("CURRENT_POINTS", perRead);
                editorPoints.putString("CURRENT_SHARE", perShare);
                editorPoints.commit();

                updatePage();

                // NEW_GROUP_MEMBER is increased after the points update, with the empty-means-zero
                // rule.
                int newGroupMemberCountInt;
                if(prefs.getString("NEW_GROUP_MEMBER","").length()==0){
                    newGroupMemberCountInt = 0;
                }
                else{
                    newGroupMemberCountInt  = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER",""));
                }

                Log.d("IN MY _GROUP",""+(newGroupMemberCountInt+1));

                SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForCount.putString("NEW_GROUP_MEMBER",""+(newGroupMemberCountInt+1));
                editorForCount.commit();

            }


            // Marks this contact's entry for shareId with status 2, replaces the contact's
            // my-group count with the count extra, rebuilds the share record with link as its
            // final argument, then applies the new balance.
            if(type.equals(memberReadSuccessfullyCode)){


                // The contact name comes from the my-group table; getContactName() is called
                // directly on the lookup result.
                GetShares newShare = new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(), msg, 2);
                db.updateMyShares(newShare);
                Log.d("Updated Data of "+memberReadSuccessfullyCode,shareId+"\n type: "+type+"\nmsg: "+msg+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount"+count);

                GetMobileNumber myGroupContactUpdate = db.getSingleMyGroupContact(msg);
                GetMobileNumber myGroupContactAdd = new GetMobileNumber(myGroupContactUpdate.getContactName(),msg,count);
                db.updateMyGroupContact(myGroupContactAdd);

                // Every field is copied from the stored share except the last constructor
                // argument. That argument is where the 713 branch passes getEarned(), and here it
                // receives the link extra.
                GetShares shareToUpdateEarned = db.getSingleShares(shareId);
                GetShares shareToUpdate = new GetShares(shareToUpdateEarned.getShareIdFromServer(),shareToUpdateEarned.getShareType(),shareToUpdateEarned.getShareMessage(),shareToUpdateEarned.getShareLink(),shareToUpdateEarned.getTotalCount(),
                        shareToUpdateEarned.getRemainingCount(),shareToUpdateEarned.getReadOrNot(),shareToUpdateEarned.getShareStatus(),shareToUpdateEarned.getPerRead(),shareToUpdateEarned.getPerShare(),link);
                db.updateShares(shareToUpdate);



                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE", perShare);
                editorForShares.commit();

                updatePage();


            }

            // Same flow as code 711, except the contact's entry for shareId gets status 3 instead
            // of 2.
            if(type.equals(memberSharedSuccessfullyCode)){


                GetShares newShare = new GetShares(shareId, db.getSingleMyGroupContact(msg).getContactName(), msg, 3);
                db.updateMyShares(newShare);
                Log.d("Updated Data of "+memberSharedSuccessfullyCode,shareId+"\n type: "+type+"\nmsg: "+msg+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount"+count);

                GetMobileNumber myGroupContactUpdate = db.getSingleMyGroupContact(msg);
                GetMobileNumber myGroupContactAdd = new GetMobileNumber(myGroupContactUpdate.getContactName(),msg,count);
                db.updateMyGroupContact(myGroupContactAdd);

                GetShares shareToUpdateEarned = db.getSingleShares(shareId);
                GetShares shareToUpdate = new GetShares(shareToUpdateEarned.getShareIdFromServer(),shareToUpdateEarned.getShareType(),shareToUpdateEarned.getShareMessage(),shareToUpdateEarned.getShareLink(),shareToUpdateEarned.getTotalCount(),
                        shareToUpdateEarned.getRemainingCount(),shareToUpdateEarned.getReadOrNot(),shareToUpdateEarned.getShareStatus(),shareToUpdateEarned.getPerRead(),shareToUpdateEarned.getPerShare(),link);
                db.updateShares(shareToUpdate);



                SharedPreferences.Editor editorForShares = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                editorForShares.putString("CURRENT_POINTS", perRead);
                editorForShares.putString("CURRENT_SHARE", perShare);
                editorForShares.commit();

                updatePage();

            }


            // Marks the share as posted, creates a status-0 tracking row for every my-group
            // contact, then stores total as the remaining-share count.
            if(type.equals(postedSuccessfullyCOde)){


                GetShares sharesToUpdate = db.getSingleShares(shareId);
                // The two 1 arguments take the positions that the 711 branch fills from
                // getReadOrNot() and getShareStatus(); the earned value is carried over unchanged.
                GetShares newShare = new GetShares(shareId,sharesToUpdate.getShareType(),sharesToUpdate.getShareMessage(),sharesToUpdate.getShareLink(),sharesToUpdate.getTotalCount(),sharesToUpdate.getRemainingCount(),1,1,sharesToUpdate.getPerRead(),
                        sharesToUpdate.getPerShare(),sharesToUpdate.getEarned());
                db.updateShares(newShare);
                Log.d("Updated Data of "+postedSuccessfullyCOde,shareId+"\n type: "+type+"\nmsg: "+msg+"\nlink: "+link+"\ntotal count: "+totalCount+"\ncount"+count);

                // Rows are added only for contacts in the my-group table at this moment; contacts
                // added later get no row for this share.
                List<GetMobileNumber> myGroupContacts = db.getAllMyGroupContacts();

                for (GetMobileNumber cn : myGroupContacts) {
                    String log = "contact Name: " + cn.getContactName() + " ,contact number: " + cn.getMobileNumber();
                    Log.d("Name: ", log);
                    // Status 0 is the starting value, and the 711 and 712 branches later move a
                    // row to 2 or 3.
                    GetShares myShares = new GetShares(shareId,cn.getContactName(),cn.getMobileNumber(),0);
                    db.addMyShares(myShares);
                }



                SharedPreferences.Editor editorForPostedSuccessfully = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
                // The submit handler blocks redemption unless this value parses to 0, so this
                // update decides whether the next redeem is allowed.
                editorForPostedSuccessfully.putString("MINIMUM_SHARE",totalCount);
                editorForPostedSuccessfully.commit();

                updatePage();


            }


        }
    };


    @Override
    public void onResume(){
        super.onResume();
        // Registering with the C2D_MESSAGE permission means only senders holding that permission
        // can deliver "GIFT_VOUCHERS_PAGE" broadcasts to this receiver.
        registerReceiver(broadcastReceiver, new IntentFilter("GIFT_VOUCHERS_PAGE"), Manifest.permission.C2D_MESSAGE, null);
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","GIFT_VOUCHERS_PAGE");
        editor.commit();
    }

    /**
     * Unregisters so that no updates arrive while the screen is paused, and clears the page key.
     */
    @Override
    protected void onPause(){
        super.onPause();
        try{
            // onBackPressed may already have unregistered the receiver, and a second unregister
            // throws IllegalArgumentException, which is ignored here.
            unregisterReceiver(broadcastReceiver);
        }catch(IllegalArgumentException e){

        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","");
        editor.commit();
    }

    /**
     * Replaces the default back behaviour: it tears down the receiver and page key itself, then
     * goes to the voucher list and finishes, without calling super.
     */
    @Override
    public void onBackPressed() {
        try{
            unregisterReceiver(broadcastReceiver);
        }catch(IllegalArgumentException e){

        }
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE","");
        editor.commit();
        // Matches the logo handler, so both exits land on the same list screen.
        Intent myGroupIntent=new Intent(getApplicationContext(),GiftVouchersList.class);
        startActivity(myGroupIntent);
        finish();
    }
}
