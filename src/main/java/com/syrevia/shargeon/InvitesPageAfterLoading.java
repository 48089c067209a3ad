/*
 * Shows the user's pending invites, checks a typed referral code and accepts it to join a group.
 * onCreate hides the referral area, marks this page as current in shared preferences, registers a
 * broadcast receiver and starts HttpAsyncTask. That task posts the user's number and lists only
 * invites whose numbers are not already in the local my-group table. The search button runs
 * HttpAsyncTaskForRefferalCodeCheck, and only its success reveals the OK button; OK runs
 * HttpAsyncTaskForAccept, which stores the group owner, writes local contact rows and opens
 * MyGroup. The three tasks share pDialog, mobileNumber_obj and referralCodeString, so the code
 * check must set referralCodeString before accept reads it.
 */
package com.syrevia.shargeon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.util.GetMobileNumber;
import com.syrevia.shargeon.util.InvitePageAdapter;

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
import org.json.JSONException;
import org.json.JSONObject;

public class InvitesPageAfterLoading extends AppCompatActivity{
	ListView invitesListView;
	TextView lookingForInvitesText,acceptInviteText,referralTitle,referradByText,okReferralButton;
	Typeface arial_font;
	EditText enterReferralCodeEditeText;
	TextView searchReferalButton;
	/**
	 * Rebuilt in each task's doInBackground from USER_NAME; it carries the user's own number into
	 * the POST helpers.
	 */
	GetMobileNumber mobileNumber_obj;
	/**
	 * Shared by all three tasks: each onPreExecute assigns a new dialog here, and each
	 * onPostExecute dismisses whichever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	/**
	 * invitesFromName, invitesFromNumber and firstLetter are parallel arrays rebuilt on every
	 * HttpAsyncTask result. Index i of each describes the same invite, and the three are handed
	 * together to InvitePageAdapter.
	 */
	String[] invitesFromName;
	String[] invitesFromNumber;
	String[] firstLetter;
	/**
	 * Captured from the referral box when search is tapped; the accept task reads it later, so it
	 * holds the last searched text, not what the box shows at accept time.
	 */
	String referralCodeString;


	 /**
	  * Registered in onCreate for the action "INVITES_AFTER_PAGE". It reads the "type" and "msg"
	  * extras and either reloads the invite list or bumps one of the notification counters, which
	  * are kept as decimal strings in shared preferences.
	  */
	 BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle b = intent.getExtras();
				String type = b.getString("type"); 
				String msg = b.getString("msg");
				// Codes are compared with equals against the "type" extra. The ifs are separate
				// rather than chained, but the codes are distinct, so at most one branch runs per
				// broadcast.
				String gotTheInviteCode = "600";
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
				SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
				// Re-marks the current page on every broadcast, before any branch is checked.
				editor.putString("CURRENT_PAGE", "INVITES_AFTER_PAGE");
				editor.commit();
				// An invite notification reloads the list by rerunning the same task that onCreate
				// starts.
				if(type.equals(gotTheInviteCode)){
					if(isConnected()){
						new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.getInvites_url));
					}else{
						Toast.makeText(getApplicationContext(),"Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
					}
				}
				// Leaving the group bumps both NEW_REGISTERED_MEMBER and NEW_GROUP_MEMBER by one.
				if(type.equals(leftYourGroup)){
					int newRegisteredMemberCountInt = 0;
					int newGroupMemberCountInt = 0;
					// A missing key returns the "" default, which counts as 0, so the first event
					// stores "1"; a stored "4" becomes "5". Every counter block below follows this
					// pattern.
					if(prefs.getString("NEW_REGISTERED_MEMBER", "").length()==0){
						newRegisteredMemberCountInt = 0;
					}else{
						newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
					}
					if(prefs.getString("NEW_GROUP_MEMBER", "").length()==0){
						newGroupMemberCountInt = 0;
					}else{
						newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
					}
					Log.d("IN MY _GROUP", ""+(newRegisteredMemberCountInt+1));
					SharedPreferences.Editor editorForCount=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editorForCount.putString("NEW_REGISTERED_MEMBER", ""+(newRegisteredMemberCountInt+1));
					editorForCount.putString("NEW_GROUP_MEMBER", ""+(newGroupMemberCountInt+1));
					editorForCount.commit();
				}
				
				// Counts only when msg is neither the owner saved in IN_THE_GROUP_OF nor the
				// user's own USER_NAME, so events about the user's own group or self are not
				// counted.
				if(type.equals(freePigeonAgain)){
					if(!(prefs.getString("IN_THE_GROUP_OF","")).equals(msg)&&!(prefs.getString("USER_NAME","")).equals(msg)){
						int newRegisteredMemberCountInt = 0;
						if(prefs.getString("NEW_REGISTERED_MEMBER", "").length()==0){
							newRegisteredMemberCountInt = 0;
						}else{
							newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
						}
						Log.d("IN MY _GROUP", ""+(newRegisteredMemberCountInt+1));
						SharedPreferences.Editor editorForCount=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
						editorForCount.putString("NEW_REGISTERED_MEMBER", ""+(newRegisteredMemberCountInt+1));
						editorForCount.commit();
					}
				}
				
				// A new registration bumps only NEW_REGISTERED_MEMBER.
				if(type.equals(newRegisteredCode)){
					
					int newRegisteredMemberCountInt = 0;
					if(prefs.getString("NEW_REGISTERED_MEMBER", "").length()==0){
						newRegisteredMemberCountInt = 0;
					}else{
						newRegisteredMemberCountInt = Integer.parseInt(prefs.getString("NEW_REGISTERED_MEMBER", ""));
					}
					Log.d("IN MY _GROUP", ""+(newRegisteredMemberCountInt+1));
					SharedPreferences.Editor editorForCount=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editorForCount.putString("NEW_REGISTERED_MEMBER", ""+(newRegisteredMemberCountInt+1));
					editorForCount.commit();
					
				}
				
				// Adding to a group bumps only NEW_GROUP_MEMBER.
				if(type.equals(pigeonAddedToGroupCode)){
					
					int newGroupMemberCountInt = 0;
					if(prefs.getString("NEW_GROUP_MEMBER", "").length()==0){
						newGroupMemberCountInt = 0;
					}else{
						newGroupMemberCountInt = Integer.parseInt(prefs.getString("NEW_GROUP_MEMBER", ""));
					}
					Log.d("IN MY _GROUP", ""+(newGroupMemberCountInt+1));
					SharedPreferences.Editor editorForCount=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editorForCount.putString("NEW_GROUP_MEMBER", ""+(newGroupMemberCountInt+1));
					editorForCount.commit();
				}
				// A voucher bumps its own NEW_VOUCHERS counter.
				if(type.equals(voucherReceivedCode)){
					
					int newVouchersCountInt = 0;
					if(prefs.getString("NEW_VOUCHERS", "").length()==0){
						newVouchersCountInt = 0;
					}else{
						newVouchersCountInt = Integer.parseInt(prefs.getString("NEW_VOUCHERS", ""));
					}
					Log.d("IN MY _GROUP", ""+(newVouchersCountInt+1));
					SharedPreferences.Editor editorForCount=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editorForCount.putString("NEW_VOUCHERS", ""+(newVouchersCountInt+1));
					editorForCount.commit();
				}
				
				// All five share codes feed the single NEW_SHARES counter; e.g. one text share and
				// one image share give "2".
				if((type.equals(onlyTextShareCode))||(type.equals(textWithLinkShareCode))||(type.equals(onlyLinkShareCode))||(type.equals(onlyImageShareCode))||(type.equals(imageWithLinkShareCode))){
					
					int newSharesCountInt = 0;
					if(prefs.getString("NEW_SHARES", "").length()==0){
						newSharesCountInt = 0;
					}else{
						newSharesCountInt = Integer.parseInt(prefs.getString("NEW_SHARES", ""));
					}
					
					Log.d("IN MY _GROUP", ""+(newSharesCountInt+1));
					SharedPreferences.Editor editorForCount=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editorForCount.putString("NEW_SHARES", ""+(newSharesCountInt+1));
					editorForCount.commit();
				}
			}																			 
		};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide the status bar
     		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
     		
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_invites_page_after_loading);
       
       
		
       invitesListView = (ListView)findViewById(R.id.invitesListView);
        lookingForInvitesText = (TextView)findViewById(R.id.lookingForInvitesText);
        acceptInviteText = (TextView)findViewById(R.id.acceptInviteText);
        enterReferralCodeEditeText = (EditText)findViewById(R.id.enterReferralCodeEditeText);
        searchReferalButton = (TextView)findViewById(R.id.searchReferalButton);
        referralTitle = (TextView)findViewById(R.id.referralTitle);
        referradByText = (TextView)findViewById(R.id.referradByText);
        okReferralButton = (TextView)findViewById(R.id.okReferralButton);
        
         getSupportActionBar().hide();
         arial_font = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
         lookingForInvitesText.setTypeface(arial_font);
         acceptInviteText.setTypeface(arial_font);
         searchReferalButton.setTypeface(arial_font);
         referralTitle.setTypeface(arial_font);
         referradByText.setTypeface(arial_font, Typeface.BOLD);
         okReferralButton.setTypeface(arial_font);
 		
 		// The referral result area starts hidden and the OK button disabled. Only a successful
 		// code check turns them on, so accept cannot be sent before a code has been checked.
 		referralTitle.setVisibility(View.GONE);
 		referradByText.setVisibility(View.GONE);
 		okReferralButton.setVisibility(View.GONE);
 		okReferralButton.setEnabled(false);
 		okReferralButton.setClickable(false);
       
        
        // The list stays hidden and the "looking" text shows until HttpAsyncTask's onPostExecute
        // decides which one to display.
        invitesListView.setVisibility(View.GONE);
        invitesListView.setVisibility(View.GONE);
        lookingForInvitesText.setVisibility(View.VISIBLE);
        
        // Opening the page resets NEW_NOTIFICATION to "0"; CURRENT_PAGE gets the same value the
        // receiver writes.
        SharedPreferences.Editor editor=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
        editor.putString("CURRENT_PAGE", "INVITES_AFTER_PAGE");
        editor.putString("NEW_NOTIFICATION", "0");
		editor.commit();
		
		// Only senders holding the C2D_MESSAGE permission from the app's Manifest class can reach
		// the receiver. It stays registered until onDestroy unregisters it.
		registerReceiver(broadcastReceiver, new IntentFilter("INVITES_AFTER_PAGE"), Manifest.permission.C2D_MESSAGE, null);
		
		searchReferalButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
					
					// Blank or whitespace-only input shows an error. Otherwise the untrimmed text
					// is stored, so " AB12 " is sent with its spaces.
					if(enterReferralCodeEditeText.getText().toString().trim().length()==0){
						enterReferralCodeEditeText.setError("Enter The referral Code!!!");
					}else{
						if(isConnected()){
							referralCodeString = enterReferralCodeEditeText.getText().toString();
				
							new HttpAsyncTaskForRefferalCodeCheck().execute(getApplicationContext().getResources().getString(R.string.searchReferral_url));
						
							}else{
				    		Toast.makeText(getApplicationContext(),"No internet connection!!!", Toast.LENGTH_LONG).show();
				  			}
					}
			}
		});
		
		okReferralButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 // An empty IN_THE_GROUP_OF means the user is in no group, and only then is the
				 // accept request sent. Otherwise a dialog asks the user to leave the current
				 // group first.
				 String inTheGroupOfString = SharedPreferencesManager.getSharedPreferences(getApplicationContext()).getString("IN_THE_GROUP_OF", "");
				if(inTheGroupOfString.length()==0){
					if(isConnected()){
						
						new HttpAsyncTaskForAccept().execute(getApplicationContext().getResources().getString(R.string.acceptReferral_url));
					}else{
			    		Toast.makeText(getApplicationContext(),"No internet connection!!!", Toast.LENGTH_LONG).show();
			  		}
				}else{
					
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){

				        @Override
				        public void onClick(DialogInterface dialog, int which){

				            // The dialog has only a positive button, which simply cancels it.
				            switch (which){
				            case DialogInterface.BUTTON_POSITIVE:
				                
				                dialog.cancel();
				                break;         
				            }
				        }
				    };

					AlertDialog.Builder builder = new AlertDialog.Builder(InvitesPageAfterLoading.this);
					builder.setMessage("You are already in someone else group, first leave that group and then accept this invite.").setPositiveButton("OK", dialogClickListener).show();
  
					
				}
			}
		});
		 
        // Initial load; no network shows a toast and leaves the "looking" text visible.
        if(isConnected()){
			new HttpAsyncTask().execute(getApplicationContext().getResources().getString(R.string.getInvites_url));
		}else{
			Toast.makeText(getApplicationContext(),"Please Check Your Network Connection and Try Again !!!", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Returns true only when an active network exists and reports connected. It is checked before
	 * each request, but says nothing about whether the server can be reached.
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
	 * Loads the invites for the current user and fills the list.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
            pDialog = new ProgressDialog(InvitesPageAfterLoading.this);
            pDialog.setMessage("Loading... Please Wait.");
            pDialog.setCancelable(true);
            pDialog.show();
	    }
		@Override
	    protected String doInBackground(String... urls) {
			// USER_NAME is sent as the user's mobile number.
			String username=SharedPreferencesManager.getSharedPreferences(getApplicationContext()).getString("USER_NAME", "");
			 mobileNumber_obj = new GetMobileNumber();
			Log.d("user name", ""+username);
			mobileNumber_obj.setMobileNumber(username);
			
	        return POST(urls[0], mobileNumber_obj);
	    }
	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String result) {
	    	// Hidden first; it reappears below only with the "No Invites Found.." text.
	    	lookingForInvitesText.setVisibility(View.GONE);
	          if (result != null)
	            	try {
	            		Log.d("result", result);
			        	
			            // Getting JSON Array node
			    		JSONArray invitesArray = new JSONArray(result);
			    		 DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			    		 
			    		// First pass only counts, because the arrays need their size. An invite
			    		// counts when getSingleMyGroupContact returns a contact with an empty
			    		// number, meaning that number is not in the my-group table. For example,
			    		// three invites with one already in the group give arrays of length 2.
			    		int countOfInvites = 0;
			    		
			    		for (int i = 0; i < invitesArray.length(); i++) {
			    			 JSONObject inviteObj = invitesArray.getJSONObject(i);
			    			 String invitesFromNumberString = inviteObj.optString("mobileno","");
			    			 
			    			 if((db.getSingleMyGroupContact(invitesFromNumberString)).getMobileNumber().length()==0){
			    				 countOfInvites++;
			    			 }
			    		 
			    		}
			    		invitesFromName = null;
				  		invitesFromNumber = null;
				  		firstLetter = null;
				  		
				  		invitesFromName = new String[countOfInvites];
				  		invitesFromNumber = new String[countOfInvites];
				  		firstLetter = new String[countOfInvites];
				  		
				  		// The second pass repeats the same filter in the same order, so it fills
				  		// exactly indexes 0 to count-1.
				  		countOfInvites=0;
				  		for (int i = 0; i < invitesArray.length(); i++) {
			    			 JSONObject inviteObj = invitesArray.getJSONObject(i);
			    			 String invitesFromNumberString = inviteObj.optString("mobileno","");
			    				 
			    			 if((db.getSingleMyGroupContact(invitesFromNumberString)).getMobileNumber().length()==0){
			    				 
			    				 invitesFromNumber[countOfInvites] = invitesFromNumberString;
			    				 
			    				 Log.d("contact "+countOfInvites, invitesFromNumber[countOfInvites]);
			    				 countOfInvites++;
			    			 }
				  		}
			    		
			    		// The name comes from the all-contacts table, or falls back to the number
			    		// when no name is stored. Its first character, upper-cased, becomes
			    		// firstLetter, e.g. "mira" gives "M". An empty name makes substring throw,
			    		// and the generic catch below then shows "No Invites Found..".
			    		for(int getNumbersIndex=0; getNumbersIndex<countOfInvites;getNumbersIndex++){
			    			
			    			 GetMobileNumber getContactNameObject = db.getSingleAllContact(invitesFromNumber[getNumbersIndex]);
			    			 if((getContactNameObject).getContactName().length()==0){
			    		    			 invitesFromName[getNumbersIndex] = invitesFromNumber[getNumbersIndex];
			    			 }else{
			    				 invitesFromName[getNumbersIndex] = (getContactNameObject).getContactName();
			    		    	
			    			 }
			    				 firstLetter[getNumbersIndex] = invitesFromName[getNumbersIndex].substring(0,1).toUpperCase() ;
					  }
			    
			    		// Zero remaining invites shows the message; otherwise the list replaces
			    		// it.
			    		if(countOfInvites==0){
			    			if(pDialog.isShowing()){
        			    		pDialog.dismiss();
			    			}
			    			lookingForInvitesText.setVisibility(View.VISIBLE);
			    			lookingForInvitesText.setText("No Invites Found..");
			    		}else{
			    			if(pDialog.isShowing()){
        			    		pDialog.dismiss();
			    			}
                            invitesListView.setVisibility(View.VISIBLE);
                            lookingForInvitesText.setVisibility(View.GONE);
                            lookingForInvitesText.setText("No Invites Found..");
                            
                            // The adapter gets the three parallel arrays, each of length
                            // countOfInvites.
                            invitesListView.setAdapter(new InvitePageAdapter(InvitesPageAfterLoading.this,InvitesPageAfterLoading.this,invitesFromName,invitesFromNumber,firstLetter));
			    		}
				  		} 
			            catch (JSONException jsonE) {
			                jsonE.printStackTrace();
			                if(pDialog.isShowing()){
			    				pDialog.dismiss();
			    			}
			                lookingForInvitesText.setVisibility(View.VISIBLE);
                            lookingForInvitesText.setText("No Invites Found..");
			            }catch (Exception e) {
			                e.printStackTrace();
			                if(pDialog.isShowing()){
			    				pDialog.dismiss();
			    			}
			                lookingForInvitesText.setVisibility(View.VISIBLE);
                            lookingForInvitesText.setText("No Invites Found..");
					     
		            }
	            else 

	               Log.e("ServiceHandler", "Couldn't get any data from the url");
	          }
			 
	   }
	/**
	 * The three POST helpers share one shape and differ only in their form fields. Each returns ""
	 * on any exception and "Did not work!" when the response has no content stream. This one sends
	 * the accept request.
	 */
	public static String POSTforAccpet(String url,GetMobileNumber mobileNumber_obj,String referralCodeText){
	        InputStream inputStream = null;
	        String result = "";
	        try {
	   		 
	            // 1. create HttpClient
	            HttpClient httpclient = new DefaultHttpClient();
	 
	            // 2. make POST request to the given URL
	            HttpPost httpPost = new HttpPost(url);
	 
		 
	            // inviteto carries the user's own number and mobileno carries the referral code
	            // that was checked.
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	            nameValuePairs.add(new BasicNameValuePair("inviteto",mobileNumber_obj.getMobileNumber()));
	            nameValuePairs.add(new BasicNameValuePair("mobileno",referralCodeText));
	 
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
	            // The exception is only logged; the caller receives "" and its JSON parse then
	            // fails into its own catch.
	            Log.d("InputStream", e.toString());
	        }
	 
	        // 7. return result
	        return result;
	    }
	/**
	 * Sends the user's number as mobileno and the typed text as code, so the server can validate
	 * the referral code.
	 */
	public static String POSTforReferralCodeCheck(String url,GetMobileNumber mobileNumber_obj,String referralCodeText){
	        InputStream inputStream = null;
	        String result = "";
	        try {
	   		 
	            // 1. create HttpClient
	            HttpClient httpclient = new DefaultHttpClient();
	 
	            // 2. make POST request to the given URL
	            HttpPost httpPost = new HttpPost(url);
	 
		 
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	            // Each task builds mobileNumber_obj before calling, so getMobileNumber here
	            // returns USER_NAME.
	            nameValuePairs.add(new BasicNameValuePair("mobileno",mobileNumber_obj.getMobileNumber()));
	            nameValuePairs.add(new BasicNameValuePair("code",referralCodeText));
	 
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
	 
	        // 7. return result
	        return result;
	    }
	/**
	 * Asks for the invites sent to the given number, using the single field mobileno.
	 */
	public static String POST(String url,GetMobileNumber mobileNumber_obj){
        InputStream inputStream = null;
        String result = "";
        try {
   		 
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
 
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
 
	 
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("mobileno",mobileNumber_obj.getMobileNumber()));
 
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
 
        // 7. return result
        return result;
    }
	/**
	 * Concatenates lines without their line breaks, so multi-line JSON still parses, since
	 * newlines between tokens are only whitespace. It closes the stream after the last line.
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
	 * Sends the accept request and, on success, records group membership locally and moves to
	 * MyGroup.
	 */
	private class HttpAsyncTaskForAccept extends AsyncTask<String, Void, String> {
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
            pDialog = new ProgressDialog(InvitesPageAfterLoading.this);
            pDialog.setMessage("Loading... Please Wait.");
            pDialog.setCancelable(true);
            pDialog.show();
	    }
		@Override
	    protected String doInBackground(String... urls) {
			String username=SharedPreferencesManager.getSharedPreferences(getApplicationContext()).getString("USER_NAME", "");
			 mobileNumber_obj = new GetMobileNumber();
			Log.d("user name", ""+username);
			mobileNumber_obj.setMobileNumber(username);
			
	        // Uses referralCodeString from the last successful search, because the OK button is
	        // enabled only after that search.
	        return POSTforAccpet(urls[0], mobileNumber_obj,referralCodeString);
	    }
	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String result) {
	    	
	          if (result != null)
	            	try {
	            		Log.d("result", result);
			        	
					        	    // Dismissed before parsing, so the dialog closes on every
					        	    // outcome that reaches this try.
					        	    if(pDialog.isShowing()){
					        			    	pDialog.dismiss();
	                                        }
	                              				    	
	                        			    	// Expects an object with an integer "success" and a
	                        			    	// "message". getInt throws when "success" is
	                        			    	// missing, which leads to the error toast; on
	                        			    	// success, message is used as the owner's number.
	                        			    	JSONObject jsonObj = new JSONObject(result);
						 	   	String messageInResponse = jsonObj.optString("message");
							    int success = jsonObj.getInt("success");
							    
							    // On success, INVITE_PAGE_LOADED is set and the owner goes into
							    // IN_THE_GROUP_OF. Later OK taps then show the already-in-group
							    // dialog, and the receiver's freePigeonAgain check skips this
							    // owner.
							    if(success==1){
							
							   		        	SharedPreferences.Editor editorForLoad=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
								  				editorForLoad.putString("INVITE_PAGE_LOADED", "DONE");
								  				editorForLoad.commit();
								  
								  				SharedPreferences.Editor editor1=SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
								  				editor1.putString("IN_THE_GROUP_OF", messageInResponse);
								  				editor1.commit();
								  				
							  		        	 // Three cases depend on which tables hold the owner.
							  		        	 // In neither table, the number is added to both,
							  		        	 // used as its own name. In all-contacts only, a
							  		        	 // registered row is added with that contact's name.
							  		        	 // Already registered, the row is updated with
							  		        	 // userName.
							  		        	 DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	                                             
							  		        	 // Adding contact of the friend for which the invite is accepted
											 GetMobileNumber contact = db.getSingleAllContact(messageInResponse);
											 GetMobileNumber registeredContact = db.getSingleRegisteredContact(messageInResponse);
							  		        	 String name = db.getSingleAllContact(messageInResponse).getContactName();
												     if(name.length()==0){			 
											           
							  		        	 }
											 			SharedPreferences prefs = SharedPreferencesManager
											 						.getSharedPreferences(getApplicationContext());
											 									 		String userName = prefs.getString("USER_NAME",
											 											"");
											 								if(registeredContact.getMobileNumber().length()==0){
											 									if(contact.getMobileNumber().length()==0){
											 										GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(messageInResponse, messageInResponse, 1, 0);
											 										GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(messageInResponse,messageInResponse, userName, 0);
											 										db.addAllContact(contactToAddInAllContacts);
											 										db.addRegisteredContact(contactToAddInRegisteredContacts);			   
													 								
											 									}else{											 										
											 										
											 										GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(),messageInResponse, userName, 0);
											 										db.addRegisteredContact(contactToAddInRegisteredContacts);
											 									}
											 								}else{
											 										GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(),messageInResponse, userName, 0);
											 										db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
											 								}
										
							   		// MyGroup is opened and this activity finished, so back
							   		// navigation does not return here.
							   		Intent openCreateGroupPage = new Intent(getApplicationContext(), MyGroup.class);
									startActivity(openCreateGroupPage);
				        				finish();
				        				}else{
				        					
									        // Any success value other than 1 shows the toast and
									        // leaves OK enabled, so the user can try again.
									        Toast.makeText(getApplicationContext(), "Error, Please Try Again!!!", Toast.LENGTH_LONG).show();
				        				}
				        			
				        		}								
									
					 catch (JSONException jsonE) {
			            	if(pDialog.isShowing()){
	                            				pDialog.dismiss();
	                                  				}
				                Toast.makeText(getApplicationContext(), "Error, Please Try Again!!!", Toast.LENGTH_LONG).show();
				            }catch (Exception e) {
			                e.printStackTrace();
			                if(pDialog.isShowing()){
					    	pDialog.dismiss();
					}
			                Toast.makeText(getApplicationContext(), "Error, Please Try Again!!!", Toast.LENGTH_LONG).show();
				     
		            }
	            else 

	               Log.e("ServiceHandler", "Couldn't get any data from the url");
	          }
			 
	   }
	
	/**
	 * Validates the typed referral code and shows or hides the accept controls.
	 */
	private class HttpAsyncTaskForRefferalCodeCheck extends AsyncTask<String, Void, String> {
		    @Override
		    protected void onPreExecute() {
		    	super.onPreExecute();
	            pDialog = new ProgressDialog(InvitesPageAfterLoading.this);
	            pDialog.setMessage("Loading... Please Wait.");
	            pDialog.setCancelable(true);
	            pDialog.show();
		    }
			@Override
		    protected String doInBackground(String... urls) {
				String username=SharedPreferencesManager.getSharedPreferences(getApplicationContext()).getString("USER_NAME", "");
				 mobileNumber_obj = new GetMobileNumber();
				Log.d("user name", ""+username);
				mobileNumber_obj.setMobileNumber(username);
				
		        // Stores nothing itself; referralCodeString was already set by the search click
		        // handler.
		        return POSTforReferralCodeCheck(urls[0], mobileNumber_obj,referralCodeString);
		    }
		    // onPostExecute displays the results of the AsyncTask.
		    @Override
		    protected void onPostExecute(String result) {
		    	
		          if (result != null)
		            	try {
		            		Log.d("result", result);
		            		
		            		   	if(pDialog.isShowing()){
        			    	pDialog.dismiss();
        			}
				        	 	JSONObject jsonObj = new JSONObject(result);
					         String messageInResponse = jsonObj.optString("message");
									    int success = jsonObj.getInt("success");
									    
									    // Success 1 shows the message as the referrer and enables
									    // OK. Any other value hides and disables OK and shows
									    // "Wrong referral code!!!".
									    if(success==1){
									           referralTitle.setVisibility(View.VISIBLE);
									        	referradByText.setVisibility(View.VISIBLE);
									        	okReferralButton.setVisibility(View.VISIBLE);
									        	okReferralButton.setClickable(true);
									        	okReferralButton.setEnabled(true);
									        	
									        	referradByText.setText(messageInResponse);
									       }else{
									        	referralTitle.setVisibility(View.VISIBLE);
												referradByText.setVisibility(View.VISIBLE);
												okReferralButton.setVisibility(View.GONE);
												okReferralButton.setClickable(false);
												okReferralButton.setEnabled(false);
												referradByText.setText("Wrong referral code!!!");
									        }
	            		
	            	}
		            		       
						
		                 catch (JSONException jsonE) {
				            	// A failed request returns "", which fails to parse and lands
				            	// here, so a network error looks the same as a wrong code.
				            	if(pDialog.isShowing()){
									    	pDialog.dismiss();
									}
				             	
				            	referralTitle.setVisibility(View.VISIBLE);
								referradByText.setVisibility(View.VISIBLE);
								okReferralButton.setVisibility(View.GONE);
								okReferralButton.setClickable(false);
								okReferralButton.setEnabled(false);
								referradByText.setText("Wrong referral code!!!");
				             
				            }catch (Exception e) {
				                e.printStackTrace();
				                if(pDialog.isShowing()){
						    	pDialog.dismiss();
						}
				                referralTitle.setVisibility(View.VISIBLE);
								referradByText.setVisibility(View.VISIBLE);
								okReferralButton.setVisibility(View.GONE);
								okReferralButton.setClickable(false);
								okReferralButton.setEnabled(false);
								referradByText.setText("Wrong referral code!!!");
					     
			            }
		            else 

		               Log.e("ServiceHandler", "Couldn't get any data from the url");
		          }
				 
		   }
	
	@Override
	public void onBackPressed(){
		  // Starts MyGroup without calling super, so this activity is not finished. It stays in
		  // the back stack with its receiver still registered until it is destroyed.
		  Intent i = new Intent(getApplicationContext(),MyGroup.class);
		  	startActivity(i);
		}

	@Override
	protected void onDestroy(){
		// Pairs with registerReceiver in onCreate; it runs before super.onDestroy so no broadcast
		// arrives after teardown.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
		

}
