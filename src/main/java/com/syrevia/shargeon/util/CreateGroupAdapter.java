/*
 * Backs a list where row 0 is a title and each later row shows a contact with an invite button,
 * reading four parallel arrays indexed by list position. Tapping a row's button stores that
 * position in currentValue and starts a background task that POSTs the user's stored number and
 * the chosen contact's number to an address read from resources. The task shows a progress dialog
 * before the request and dismisses it once the JSON reply, or its absence, is handled.
 * updateCreateGroupAdapter swaps all four arrays at once and redraws the list.
 */
package com.syrevia.shargeon.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.R;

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

public class CreateGroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	String[] chat_msg = null;
	int send_receive_status[] = null;
	int flip = 0;
	/**
	 * Position of the last tapped row. It is written on the UI thread before the task starts and
	 * read by POST and onClickWhatsApp to pick the contact number.
	 */
	int currentValue;
	Typeface arial_font;
	View currentView;
	/**
	 * Shared between the task's onPreExecute and onPostExecute; each run replaces it with a new
	 * dialog.
	 */
	private ProgressDialog pDialog;

	/**
	 * These four arrays are parallel: index i of each describes the same row. Each must be at
	 * least as long as the names array, since getCount uses that length. Index 0 of names holds
	 * the title text.
	 */
	String allRegAndUnRegContactName[];
	String allRegAndUnRegContactNumber[];
	int inviteSentOrNot[];
	AppCompatActivity activity;
	String firstLetter[];

	public CreateGroupAdapter(AppCompatActivity activity, Context appContext,
			String[] allRegAndUnRegContactName,
			String[] allRegAndUnRegContactNumber,
			int[] inviteSentOrNot, String[] firstLetter) {

		context = appContext;
		this.activity = activity;
		mInflater = LayoutInflater.from(context);
		this.allRegAndUnRegContactName = allRegAndUnRegContactName;
		this.allRegAndUnRegContactNumber = allRegAndUnRegContactNumber;
		this.inviteSentOrNot = inviteSentOrNot;
		this.firstLetter = firstLetter;
	}

	/**
	 * Replaces all four arrays together so they stay index-aligned, then notifyDataSetChanged
	 * makes the list call getCount and getView again.
	 */
	public void updateCreateGroupAdapter(String[] allRegAndUnRegContactName,
			String[] allRegAndUnRegContactNumber,
			int[] inviteSentOrNot, String[] firstLetter) {
		this.allRegAndUnRegContactName = allRegAndUnRegContactName;
		this.allRegAndUnRegContactNumber = allRegAndUnRegContactNumber;
		this.inviteSentOrNot = inviteSentOrNot;
		this.firstLetter = firstLetter;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count comes from the names array alone, title row included; a title plus 3
		// contacts gives 4.
		return allRegAndUnRegContactName.length;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers work from the position and the arrays; getItemId simply returns
		// the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's subviews, found once per inflated layout and kept as the view's tag, so
	 * recycled rows skip findViewById. ref holds the position the row was last bound to.
	 */
	class ViewHolder {
		TextView titleText;

		TextView registeredContactNameText;
		TextView registeredContactNumberText;
		TextView addToGroupButton;
		ImageView greenTickRegistered;
		RelativeLayout displayRegisteredContactLayout;
		TextView firstLetterCircleRegisteredTextView;

		int ref;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Only a fresh view is inflated and searched; a recycled one brings its holder back from
		// the tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.create_group_list_layout,
					null);
			holder = new ViewHolder();

			holder.titleText = (TextView) convertView
					.findViewById(R.id.titleText);

			holder.displayRegisteredContactLayout = (RelativeLayout) convertView
					.findViewById(R.id.displayRegisteredContactLayout);

			holder.registeredContactNameText = (TextView) convertView
					.findViewById(R.id.registeredContactName);
			holder.registeredContactNumberText = (TextView) convertView
					.findViewById(R.id.registeredContactNumber);
			holder.addToGroupButton = (TextView) convertView
					.findViewById(R.id.addToGroupButton);
			holder.greenTickRegistered = (ImageView) convertView
					.findViewById(R.id.greenTickRegistered);
			holder.firstLetterCircleRegisteredTextView = (TextView) convertView
					.findViewById(R.id.firstLetterCircleRegisteredContact);

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ref = position;
		currentView = convertView;

		// The font is loaded from assets on every bind and then applied to the four text views.
		arial_font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/arial.ttf");
		holder.titleText.setTypeface(arial_font, Typeface.BOLD);
		holder.registeredContactNameText.setTypeface(arial_font, Typeface.BOLD);
		holder.registeredContactNumberText.setTypeface(arial_font);
		holder.addToGroupButton.setTypeface(arial_font, Typeface.BOLD);

		// A recycled row may carry state from another position, so the title, contact block and
		// tick are hidden and the button made unclickable before the branch below sets what this
		// row needs.
		holder.titleText.setVisibility(View.GONE);
		holder.displayRegisteredContactLayout.setVisibility(View.GONE);
		holder.greenTickRegistered.setVisibility(View.GONE);
		holder.addToGroupButton.setClickable(false);

		// Position 0 is the title row: only the title text shows, taken from names[0], and the
		// contact arrays are not read.
		if (position == 0) {

			holder.titleText.setVisibility(View.VISIBLE);
			holder.displayRegisteredContactLayout.setVisibility(View.GONE);
			holder.addToGroupButton.setClickable(false);
			holder.titleText.setText(allRegAndUnRegContactName[position]);

		} else {

			holder.titleText.setVisibility(View.GONE);
			holder.displayRegisteredContactLayout.setVisibility(View.VISIBLE);
			holder.addToGroupButton.setClickable(true);
			holder.firstLetterCircleRegisteredTextView
					.setText(firstLetter[position]);
			holder.registeredContactNameText
					.setText(allRegAndUnRegContactName[position]);
			Log.d("ContactName", allRegAndUnRegContactName[position]);
			holder.registeredContactNumberText
					.setText(allRegAndUnRegContactNumber[position]);
			// A flag of 0 means no invite yet, so the button reads Add on the accent background.
			// Any other value, such as 1, shows Request Sent, disables the button, drops its
			// background and shows the green tick.
			if (inviteSentOrNot[position] == 0) {
				holder.addToGroupButton.setText("Add");
				holder.addToGroupButton.setClickable(true);
				holder.addToGroupButton.setEnabled(true);
				holder.addToGroupButton.setBackgroundResource(R.color.colorAccent);
				holder.greenTickRegistered.setVisibility(View.GONE);
			} else {
				holder.addToGroupButton.setText("Request Sent");
				holder.addToGroupButton.setClickable(false);
				holder.addToGroupButton.setEnabled(false);
				holder.greenTickRegistered.setVisibility(View.VISIBLE);
				
				holder.addToGroupButton.setBackgroundResource(0);
				holder.addToGroupButton.setPadding(0, 5, 0, 5);
				

			}

			// The listener captures this row's position. On a tap it checks connectivity first;
			// without a network it only shows a toast.
			holder.addToGroupButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isConnected()) {
						Log.d("in connected", "hurreeeyyyy");
						// Must be set before execute, because POST reads currentValue on the
						// background thread to choose the number to send.
						currentValue = position;
						new HttpAsyncTask()
								.execute(context.getResources()
										.getString(R.string.createGroup_url));
					} else {
						Toast.makeText(
								context,
								"Please Check Your Network Connection and Try Again !!!",
								Toast.LENGTH_LONG).show();
					}

				}
			});

		}
		return convertView;
	}

	/**
	 * Builds an smsto URI from the tapped contact's number with a leading plus, so a number 123
	 * gives smsto:+123. It checks that a fixed app package is installed; if getPackageInfo throws
	 * NameNotFoundException, a short toast appears instead of the activity starting.
	 */
	public void onClickWhatsApp(View v) {

		PackageManager pm = activity.getPackageManager();

		try {
			Uri mUri = Uri
					.parse("smsto:+" + allRegAndUnRegContactNumber[currentValue]);

			Log.d("uri", mUri.toString());
			pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
			Intent mIntent = new Intent("android.intent.action.SENDTO", mUri);
			mIntent.setPackage("com.whatsapp");
			mIntent.putExtra(Intent.EXTRA_TEXT, "The text goes here");
			mIntent.putExtra("chat", true);
			activity.startActivity(mIntent);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(activity.getApplicationContext(),
					"WhatsApp not Installed", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * doInBackground runs POST off the UI thread, while onPreExecute and onPostExecute run on the
	 * UI thread, so the dialog is shown and dismissed there.
	 */
	private class HttpAsyncTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Adding Friend...Wait");
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {
			return POST(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			// A null reply only dismisses the dialog and logs. Otherwise the reply is parsed as
			// JSON: success 1 just dismisses the dialog, and any other value also shows an error
			// toast. Invalid JSON or a missing success key throws, and the catch dismisses the
			// dialog too.
			if (result != null) {
				try {
					Log.d("result", result);
					JSONObject jsonObj = new JSONObject(result);
					String messageInResponse = jsonObj.optString("message");

					int success = jsonObj.getInt("success");

					Log.d("success rate", "" + success);
					Log.d("OTP IN Response", messageInResponse);

					if (success == 1) {
						if (pDialog.isShowing())
							pDialog.dismiss();
					} else {
						if (pDialog.isShowing())
							pDialog.dismiss();
						Toast.makeText(context,
								"Error At server Please TRY AGIAN!!!",
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (pDialog.isShowing())
						pDialog.dismiss();
				}
			} else {
				if (pDialog.isShowing())
					pDialog.dismiss();
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
		}
	}

	/**
	 * Runs on the background thread. Sends a form-encoded POST with two fields: mobileno, the
	 * USER_NAME preference or empty if unset, and inviteto, the number at currentValue. Any
	 * exception is logged and the initial value is returned.
	 */
	public String POST(String url) {

		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			SharedPreferences prefs = SharedPreferencesManager
					.getSharedPreferences(context);
			String mob = prefs.getString("USER_NAME", "");
			Log.d("mobileno", mob);
			Log.d("inviteto", allRegAndUnRegContactNumber[currentValue]);
			nameValuePairs.add(new BasicNameValuePair("mobileno", mob));
			nameValuePairs.add(new BasicNameValuePair("inviteto",
					allRegAndUnRegContactNumber[currentValue]));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			// A null content stream yields a fixed text that is not JSON, so the parse in
			// onPostExecute throws and its catch dismisses the dialog.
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
	 * Reads line by line and joins without separators, since readLine drops line ends; "{\"a\":"
	 * then "1}" becomes "{\"a\":1}". Closes the stream after the last line.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;
		inputStream.close();
		return result;

	}
}
