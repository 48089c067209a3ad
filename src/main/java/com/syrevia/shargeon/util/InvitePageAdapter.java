/*
 * Shows a list of pending group invites, one row for each index of three parallel arrays (name,
 * number, first letter), and lets the user accept one. Tapping a row's accept view reads the
 * IN_THE_GROUP_OF preference: when it is empty and a network is up, a confirmation dialog starts
 * HttpAsyncTask, which posts that row's number and the stored USER_NAME to the accept-invite URL
 * on a background thread. On a JSON reply with success 1, onPostExecute stores the returned number
 * as the group owner, adds or updates that number in the local contact tables, opens the next
 * screen and finishes the host activity. The progress dialog is shared between onPreExecute and
 * onPostExecute through the pDialog field.
 */
package com.syrevia.shargeon.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.CreateYourGroup;
import com.syrevia.shargeon.MyGroup;
import com.syrevia.shargeon.R;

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

public class InvitePageAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private ProgressDialog pDialog;
    private Context context;
    AppCompatActivity activity;
    /**
     * Parallel arrays indexed by row position. getCount uses the name array's length, so the
     * number and first-letter arrays need at least as many entries or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] invitesContactName;
    String[] invitesContactNumber;
    String[] firstLetter;
    /**
     * Set to the tapped row's position before the confirmation dialog; the request itself gets its
     * position from HttpAsyncTask's constructor.
     */
    int currentValue;
    /**
     * Reassigned on every getView call, so it always holds the typeface loaded most recently.
     */
    Typeface arial_font;


    /**
     * activity is used as the owner of every dialog, and context is used for inflation, resources,
     * preferences and starting activities. onPostExecute casts context to Activity to finish it,
     * so context must be an Activity.
     */
    public InvitePageAdapter(AppCompatActivity activity, Context context, String[] invitesContactName, String[] invitesContactNumber, String[] firstLetter){
        this.context = context;
        this.activity = activity;
        mInflater = LayoutInflater.from(this.context);
        this.invitesContactName = invitesContactName;
        this.invitesContactNumber = invitesContactNumber;
        this.firstLetter = firstLetter;
    }

    @Override
    public int getCount() {
        return invitesContactName.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers must index the arrays by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TextView invitesFromName;
        TextView invitesFromNumber;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.invites_page_layout, parent, false);
        invitesFromName = (TextView)rowView.findViewById(R.id.invitesContactName);
        invitesFromNumber = (TextView)rowView.findViewById(R.id.invitesContactNumber);
        TextView acceptInviteButtom = (TextView)rowView.findViewById(R.id.acceptInvite);
        TextView firstLetterTextView = (TextView)rowView.findViewById(R.id.firstLetterCircle);

        // Loads the font from assets again for each row that is built.
        arial_font = Typeface.createFromAsset(context.getAssets(),"fonts/arial.ttf");        //creating arial font for text views...
        invitesFromName.setTypeface(arial_font, Typeface.BOLD);
        invitesFromNumber.setTypeface(arial_font);
        acceptInviteButtom.setTypeface(arial_font, Typeface.BOLD);

        firstLetterTextView.setText(firstLetter[position]);
        acceptInviteButtom.setClickable(true);
        invitesFromName.setText(invitesContactName[position]);
        invitesFromNumber.setText(invitesContactNumber[position]);
        acceptInviteButtom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String inTheGroupOfString;
                SharedPreferences sharedPref= SharedPreferencesManager.getSharedPreferences(context);
                // A missing key reads as "", which the next check treats as not being in any
                // group.
                inTheGroupOfString = sharedPref.getString("IN_THE_GROUP_OF", "");
                if(inTheGroupOfString.length() == 0){
                    // The network check happens on the tap, before the dialog; a connection lost
                    // after the dialog opens still sends the request, which then fails inside
                    // POST.
                    if(isConnected()){
                        Log.d("in connected","hurreeeyyyy");

                        currentValue = position;
/***************************************THIS IS USED TO DECIDE WHICH DIALOG BUTTON IS PRESSED*************************************************/

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The row position goes to the task's constructor, and the
                                        // URL from the string resource becomes urls[0] in
                                        // doInBackground.
                                        new HttpAsyncTask(position).execute(context.getResources().getString(R.string.acceptInvite_url));
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // "No" closes the dialog without sending any request.
                                        dialog.cancel();
                                        break;
                                }
                            }
                        };

/******************************************THIS IS USED TO SHOW THE DIALOG BOX*******************************************/
                        AlertDialog.Builder buildercall = new AlertDialog.Builder(activity);
                        // The builder takes the activity, not the plain context, because a dialog
                        // needs an activity window to attach to.
                        buildercall.setMessage("Are you sure, you want to be the Group Member of " + invitesContactName[position]).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();

                    }else{
                        Toast.makeText(context, "Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
                    }
                }else{
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.cancel();
                                    break;

                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // A user already in a group only gets an OK dialog, and no request is made.
                    builder.setMessage("You are already in someone else group, first leave that group and then accept this invite.").setPositiveButton("OK", dialogClickListener).show();

                }

            }
        });

        // Return the View you just created
        return rowView;
    }
    /**
     * Returns true only when an active network exists and reports connected; a null NetworkInfo,
     * as with no network at all, gives false.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Sends the invite row's number and the stored USER_NAME as form fields and returns the
     * response body as one string. Any exception is only logged, so a failure returns the initial
     * "" rather than null; a null response stream returns "Did not work!".
     */
    public String POST(String url, int inviteValue){
        InputStream inputStream = null;
        String result;
        result = "";
        try {
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // Capacity 2 matches the two pairs added below.
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            SharedPreferences prefs= SharedPreferencesManager.getSharedPreferences(context);
            // The default "" is sent as is when no user name is stored.
            String inviteto = prefs.getString("USER_NAME", "");
            Log.d("inviteto and mobileno ",inviteto + " " + invitesContactNumber[inviteValue]);

            nameValuePairs.add(new BasicNameValuePair("mobileno", invitesContactNumber[inviteValue]));  //sender number 
            nameValuePairs.add(new BasicNameValuePair("inviteto", inviteto)); //receiver number 


            // 3. set httpPost Entity
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // 4. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 5. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // 6. convert inputstream to string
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
     * readLine drops line terminators, so a body sent as {"success":1,<newline>"message":"x"}
     * comes back as {"success":1,"message":"x"}, which JSONObject still parses. The reader uses
     * the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
    /**
     * inviteValue is the row position whose number is sent. The progress dialog lives in the
     * adapter field pDialog, and every branch of onPostExecute dismisses it.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        int inviteValue;
        public HttpAsyncTask(int inviteValue){
            this.inviteValue = inviteValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the dialog goes into the adapter field
            // so onPostExecute can dismiss it.
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Accepting...Wait");
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... urls) {

            // Runs off the UI thread; only the first URL passed to execute is used.
            return POST(urls[0],inviteValue);
        }

        @Override
        protected void onPostExecute(String result) {

            // POST never returns null as shown, so a failed request arrives as "" or "Did not
            // work!", fails JSON parsing and ends in the catch, which dismisses the dialog.
            if(result != null){
                try {
                    Log.d("result",result);
                    JSONObject jsonObj = new JSONObject(result);
                    // optString yields "" when "message" is missing, while getInt throws when
                    // "success" is missing or not a number, which sends control to the catch.
                    String messageInResponse = jsonObj.optString("message");
                    int success = jsonObj.getInt("success");
                    Log.d("success rate", success + "");
                    Log.d("OTP IN Response", messageInResponse);
                    if (success == 1) {
                        /************************************************ THIS WILL DECIDE THAT FROM WHICH SCREEN USER IS ACCEPTING THE INVITE **************************************************************************/
                        Intent openCreateGroupPage;
                        SharedPreferences prefs= SharedPreferencesManager.getSharedPreferences(context);
                        // The first successful accept, while INVITE_PAGE_LOADED is still empty,
                        // opens CreateYourGroup; the flag is then set to "DONE", so each later
                        // accept opens MyGroup instead.
                        if(prefs.getString("INVITE_PAGE_LOADED", "").length() == 0){
                            openCreateGroupPage = new Intent(context, CreateYourGroup.class);
                        }else{
                            openCreateGroupPage = new Intent(context, MyGroup.class);
                        }

                        SharedPreferences.Editor editorForLoad= SharedPreferencesManager.getSharedPreferencesEditor(context);
                        editorForLoad.putString("INVITE_PAGE_LOADED", "DONE");
                        // commit writes synchronously, so the flag is stored before the next
                        // screen starts.
                        editorForLoad.commit();
                        /******************************************SHARED PREFERENCES UPDATION when user accept the invite ********************************************************************/

                        SharedPreferences.Editor editor1= SharedPreferencesManager.getSharedPreferencesEditor(context) ;
                        editor1.putString("IN_THE_GROUP_OF", messageInResponse);  //here messageInResponse is the mobile number of the person from whose group is accepted.
                        editor1.commit();



                        // The branches below treat a returned contact whose mobile number is empty
                        // as meaning no row exists for that number.
                        DatabaseHandler db = new DatabaseHandler(context);
                        GetMobileNumber contact = db.getSingleAllContact(messageInResponse);
                        GetMobileNumber registeredContact = db.getSingleRegisteredContact(messageInResponse);
                        String name = db.getSingleAllContact(messageInResponse).getContactName();
                        if(name.length() == 0){
                        }
                        String userName = prefs.getString("USER_NAME", "");      // get login user number


                        // Three cases: in neither table, the number is added to both and used as
                        // its own name; only in the all-contacts table, it is added to the
                        // registered table under the stored name; already registered, that row is
                        // updated with the login user's number.
                        if((registeredContact.getMobileNumber().length() == 0)){
                            if(contact.getMobileNumber().length() == 0){
                                GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(messageInResponse, messageInResponse, 1, 0);
                                GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(messageInResponse ,messageInResponse, userName, 0);
                                db.addAllContact(contactToAddInAllContacts);
                                db.addRegisteredContact(contactToAddInRegisteredContacts);
                            }else{
                                GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName() ,messageInResponse, userName, 0);
                                db.addRegisteredContact(contactToAddInRegisteredContacts);
                            }
                        }else{
                            GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), messageInResponse, userName, 0);
                            db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
                        }

                        // The dialog is dismissed before the new activity starts and this one
                        // finishes, since it belongs to the activity's window.
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        context.startActivity(openCreateGroupPage);
                        ((Activity)context).finish();

                    } else {
                        // A success value other than 1 leaves the user on this screen with nothing
                        // stored.
                        Toast.makeText(context,"Error At server Please TRY AGIAN!!!",Toast.LENGTH_LONG).show();
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Parsing, database and start-up errors all land here; the dialog is dismissed
                    // but no message is shown.
                    e.printStackTrace();
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            } else {
                // Only reached if doInBackground returns null.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }
    }

}
