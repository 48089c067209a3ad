/*
 * Binds a list of shares fetched from a server to rows whose layout depends on each share's type
 * code, and posts "read" and "share" results back over HTTP. The constructor and
 * updateTodaysShareAdapter copy the parallel arrays into static position-keyed maps. getView reads
 * those maps to pick a layout, fill it and attach click handlers. The handlers load images through
 * Universal Image Loader and start one of the two AsyncTasks. Each task shows a blocking dialog,
 * posts a form from its background thread and checks on the UI thread that the reply parses as
 * JSON.
 */
package com.syrevia.shargeon.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.R;
import com.syrevia.shargeon.WebViewForLink;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import database.DatabaseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import li.android.gcm.SharedPreferencesManager;

import org.json.JSONObject;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Rows are identified only by list position, and every lookup goes through the static maps.
 * Callers must therefore keep the arrays passed in and the maps aligned index for index.
 */
public class TodaysShareAdapter extends BaseAdapter {


	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Parallel per-share arrays. Index i of each one describes the same share, and every array
	 * must have at least shareType.length entries or the copy loops throw
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] shareType,shareId,shareMsg,shareLink,totalCount,remainingCount,perRead,perShare;

	/**
	 * Per-share read state, compared in getView against 0 (not yet opened) and, for
	 * image-with-link rows, also against 1.
	 */
	int[] readOrNot;

	/**
	 * The maps are static, so every adapter instance reads and writes the same nine maps, and the
	 * key is the list position. The background tasks look up the share id here by the position
	 * captured at click time.
	 */
	public static HashMap<Integer, String> shareTypeList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> shareIdList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> shareMsgList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> shareLinkList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> totalCountList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> remainingCountList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> perReadList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> perShareList = new HashMap<Integer, String>();
	public static HashMap<Integer, Integer> readOrNotList = new HashMap<Integer, Integer>();

	Typeface arial_font;


	// Share type codes as sent by the server
	String onlyTextShareCode = "701";
	String textWithLinkShareCode = "702";
	String onlyLinkShareCode = "703";
	String onlyImageShareCode = "704";
	String imageWithLinkShareCode = "705";

	/**
	 * Holds the position most recently bound by getView, and is used only for the log line at the
	 * end of getView.
	 */
	int currentValue;

	/**
	 * Universal Image Loader singleton. displayImage calls on it load share images asynchronously
	 * into the row's ImageView and report progress through the listeners passed with each call.
	 */
	protected ImageLoader imageLoader  = ImageLoader.getInstance();
	/**
	 * Built in the constructor and in updateTodaysShareAdapter, and passed to every displayImage
	 * call in getView.
	 */
	DisplayImageOptions options;

	private ProgressDialog pDialog;
	/**
	 * Used for assets, the application context and as the owner of the ProgressDialogs; a dialog
	 * needs an activity window to show. The separate context field is used for inflating,
	 * resources, preferences and starting the web view.
	 */
	AppCompatActivity activity;

	/**
	 * Caches the views of all three row layouts, attached to the row with setTag. A recycled row
	 * can then be rebound for any share type without repeating findViewById.
	 */
	class ViewHolder {

		TextView textToPostTextView,textToPostShareDetails,textToPostShareButton,viewsLeftInPercentageForOnlyText;

		ImageView imageToPostTextView;
		TextView imageToPostShareDetails,imageToPostShareButton,viewsLeftInPercentageForOnlyImage;
		ProgressBar progressBarForOnlyImage,progressBarForImageWithLink;

		TextView viewsLeftInPercentageForImageWithLink;
		TextView imageWithLinkToPostShareDetails;
		TextView imageWithLinkToPostShareButton;
		TextView imageWithLinkToPostLink;
		ImageView imageWithLinkToPostTextView;
		RelativeLayout textToPostHideLayout,imageToPostHideLayout,imageWithLinkToPostHideLayout;
		RelativeLayout newOnlyTextShareLayout,newOnlyImageShareLayout,newImageWithLinkShareLayout;

		TextView textToPostShareTitle,imageToPostShareTitle,imageWithLinkToPostShareTitle;
		/**
		 * Position currently bound to this holder. Click handlers read it when the click happens,
		 * not when the listener was created, so a recycled row acts on the share it is showing
		 * now.
		 */
		int ref;
	}

	/**
	 * Stores the arrays, mirrors them into the static maps and sets up image loading. getView
	 * cannot run before this, because it reads the maps and the display options.
	 */
	public TodaysShareAdapter (AppCompatActivity activity,Context ctx ,String[] shareType,String[] shareId,String[] shareMsg,String[] shareLink,String[] totalCount,
							   String[] remainingCount,int[] readOrNot,String[] perRead,	String[] perShare) {

		this.context = ctx ;
		this.activity = activity;
		this.mInflater = LayoutInflater.from(context);
		this.shareType = shareType;
		this.shareId = shareId;
		this.shareMsg = shareMsg;
		this.shareLink = shareLink;
		this.totalCount = totalCount;
		this.remainingCount = remainingCount;
		this.readOrNot = readOrNot;
		this.perRead = perRead;
		this.perShare = perShare;

		// Copies by index up to shareType.length. Entries are added without clearing first, so
		// keys at or beyond the new length keep whatever an earlier fill left there.
		for (int i = 0; i < shareType.length; i++) {
			shareTypeList.put(i, this.shareType[i]);
			shareIdList.put(i, this.shareId[i]);
			shareMsgList.put(i, this.shareMsg[i]);
			shareLinkList.put(i, this.shareLink[i]);
			totalCountList.put(i, this.totalCount[i]);
			remainingCountList.put(i, this.remainingCount[i]);
			readOrNotList.put(i, this.readOrNot[i]);
			perReadList.put(i, this.perRead[i]);
			perShareList.put(i, this.perShare[i]);
		}


		// Images are cached in memory and on disk. RGB_565 keeps 2 bytes per pixel instead of 4,
		// so a 1000x1000 image takes about 2,000,000 bytes rather than 4,000,000. An empty URI
		// shows the splash drawable.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.splash)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
	}

	/**
	 * Replaces the data of an existing adapter in place. It clears and refills the static maps and
	 * then asks the list to redraw, so visible rows are rebound from the new data.
	 */
	public void updateTodaysShareAdapter (String[] shareType,String[] shareId,String[] shareMsg,String[] shareLink,String[] totalCount,
										  String[] remainingCount,int[] readOrNot,String[] perRead,	String[] perShare) {

		this.shareType = shareType;
		this.shareId = shareId;
		this.shareMsg = shareMsg;
		this.shareLink = shareLink;
		this.totalCount = totalCount;
		this.remainingCount = remainingCount;
		this.readOrNot = readOrNot;
		this.perRead = perRead;
		this.perShare = perShare;

		// Clearing before refilling guarantees that no key at or beyond the new arrays' length
		// survives from the previous data.
		shareTypeList.clear();
		shareIdList.clear();
		shareMsgList.clear();
		shareLinkList.clear();
		totalCountList.clear();
		remainingCountList.clear();
		readOrNotList.clear();
		perReadList.clear();
		perShareList.clear();

		for (int i = 0; i < shareType.length; i++) {
			shareTypeList.put(i, this.shareType[i]);
			shareIdList.put(i, this.shareId[i]);
			shareMsgList.put(i, this.shareMsg[i]);
			shareLinkList.put(i, this.shareLink[i]);
			totalCountList.put(i, this.totalCount[i]);
			remainingCountList.put(i, this.remainingCount[i]);
			readOrNotList.put(i, this.readOrNot[i]);
			perReadList.put(i, this.perRead[i]);
			perShareList.put(i, this.perShare[i]);
		}


		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.splash)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		// Must come after the maps are refilled, because the getView calls it triggers read from
		// them.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count comes from shareId, while the maps are filled up to shareType.length. Both
		// arrays must be the same length for every row to find its map entries.
		return shareId.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; everything about a row is looked up by position in the static
		// maps.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Builds or recycles a row, hides all three type layouts, then shows and fills only the one
	 * matching the share's type code. Handlers are attached according to the read state and the
	 * completion count, and any other type code leaves the row with all three layouts hidden.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final ViewHolder holder;
		// Only a newly inflated row does the findViewById lookups; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.todays_shares_list_view_layout, null);
			holder = new ViewHolder();
			holder.newOnlyTextShareLayout = (RelativeLayout)convertView.findViewById(R.id.newOnlyTextShareLayout);
			holder.viewsLeftInPercentageForOnlyText = (TextView)convertView.findViewById(R.id.viewsLeftInPercentageForOnlyText);
			holder.textToPostShareDetails = (TextView)convertView.findViewById(R.id.textToPostShareDetails);
			holder.textToPostShareButton = (TextView)convertView.findViewById(R.id.textToPostShareButton);
			holder.textToPostTextView = (TextView)convertView.findViewById(R.id.textToPostTextView);
			holder.textToPostHideLayout = (RelativeLayout)convertView.findViewById(R.id.textToPostHideLayout);
			holder.textToPostShareTitle = (TextView)convertView.findViewById(R.id.textToPostShareTitle);

			holder.newOnlyImageShareLayout = (RelativeLayout)convertView.findViewById(R.id.newOnlyImageShareLayout);
			holder.viewsLeftInPercentageForOnlyImage = (TextView)convertView.findViewById(R.id.viewsLeftInPercentageForOnlyImage);
			holder.imageToPostShareDetails = (TextView)convertView.findViewById(R.id.imageToPostShareDetails);
			holder.imageToPostShareButton = (TextView)convertView.findViewById(R.id.imageToPostShareButton);
			holder.imageToPostTextView = (ImageView)convertView.findViewById(R.id.imageToPostTextView);
			holder.imageToPostHideLayout = (RelativeLayout)convertView.findViewById(R.id.imageToPostHideLayout);
			holder.progressBarForOnlyImage = (ProgressBar)convertView.findViewById(R.id.progressBarForOnlyImage);
			holder.imageToPostShareTitle = (TextView)convertView.findViewById(R.id.imageToPostShareTitle);

			holder.newImageWithLinkShareLayout = (RelativeLayout)convertView.findViewById(R.id.newImageWithLinkShareLayout);
			holder.viewsLeftInPercentageForImageWithLink = (TextView)convertView.findViewById(R.id.viewsLeftInPercentageForImageWithLink);
			holder.imageWithLinkToPostShareDetails = (TextView)convertView.findViewById(R.id.imageWithLinkToPostShareDetails);
			holder.imageWithLinkToPostShareButton = (TextView)convertView.findViewById(R.id.imageWithLinkToPostShareButton);
			holder.imageWithLinkToPostLink = (TextView)convertView.findViewById(R.id.imageWithLinkToPostLink);
			holder.imageWithLinkToPostTextView = (ImageView)convertView.findViewById(R.id.imageWithLinkToPostTextView);
			holder.imageWithLinkToPostHideLayout = (RelativeLayout)convertView.findViewById(R.id.imageWithLinkToPostHideLayout);
			holder.progressBarForImageWithLink = (ProgressBar)convertView.findViewById(R.id.progressBarForImageWithLink);
			holder.imageWithLinkToPostShareTitle = (TextView)convertView.findViewById(R.id.imageWithLinkToPostShareTitle);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}


		// Must be set before any branch below, since every lookup and every click handler goes
		// through holder.ref.
		holder.ref = position;

		// The typeface is loaded from the asset file on every bind, then applied in bold to
		// percentages, details and buttons, and in regular weight to the message and titles.
		arial_font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/arial.ttf");

		holder.viewsLeftInPercentageForOnlyText.setTypeface(arial_font, Typeface.BOLD);
		holder.viewsLeftInPercentageForOnlyImage.setTypeface(arial_font, Typeface.BOLD);
		holder.viewsLeftInPercentageForImageWithLink.setTypeface(arial_font, Typeface.BOLD);

		holder.textToPostShareDetails.setTypeface(arial_font, Typeface.BOLD);
		holder.imageToPostShareDetails.setTypeface(arial_font, Typeface.BOLD);
		holder.imageWithLinkToPostShareDetails.setTypeface(arial_font, Typeface.BOLD);

		holder.textToPostShareButton.setTypeface(arial_font, Typeface.BOLD);
		holder.imageToPostShareButton.setTypeface(arial_font, Typeface.BOLD);
		holder.imageWithLinkToPostShareButton.setTypeface(arial_font, Typeface.BOLD);

		holder.textToPostTextView.setTypeface(arial_font);
		holder.textToPostShareTitle.setTypeface(arial_font);
		holder.imageToPostShareTitle.setTypeface(arial_font);
		holder.imageWithLinkToPostShareTitle.setTypeface(arial_font);

		// A recycled row may still show the layout of the share it held before, so all three are
		// reset to hidden and disabled first.
		holder.newOnlyTextShareLayout.setVisibility(View.GONE);
		holder.newOnlyTextShareLayout.setEnabled(false);

		holder.newOnlyImageShareLayout.setVisibility(View.GONE);
		holder.newOnlyImageShareLayout.setEnabled(false);

		holder.newImageWithLinkShareLayout.setVisibility(View.GONE);
		holder.newImageWithLinkShareLayout.setEnabled(false);

		Log.d("readOrNot in adapter", ""+String.valueOf(readOrNotList.get(holder.ref)));
		Log.d("sharecode in adapter", ""+ shareTypeList.get(holder.ref));

		currentValue = holder.ref;
		// Parsed from the share's totalCount string, which is also shown as the "Share Left"
		// percentage. The value must be an integer string or parseInt throws; "0" means the share
		// is complete, and the value is captured once per bind for the handlers below.
		final int remainingCountInt = Integer.parseInt(totalCountList.get(holder.ref));
		// Text-only share (701): the message is shown only after the share is marked read, and
		// sharing is posted from the share button.
		if(shareTypeList.get(holder.ref).equals(onlyTextShareCode)) {

			holder.newOnlyTextShareLayout.setVisibility(View.VISIBLE);
			holder.newOnlyTextShareLayout.setEnabled(true);
			holder.viewsLeftInPercentageForOnlyText.setText("Share Left "+totalCountList.get(holder.ref)+"%");
			holder.textToPostShareDetails.setText(perReadList.get(holder.ref)+""+"\u20b9 Per Read\n"+perShareList.get(holder.ref)+""+"\u20b9 Per Share");

			// Unread: the hide layout covers the message. Tapping it either does nothing (share
			// complete) or reports the read to the server.
			if(readOrNotList.get(holder.ref) == 0) {
				holder.textToPostHideLayout.setVisibility(View.VISIBLE);
				holder.textToPostShareButton.setEnabled(true);
				holder.textToPostShareButton.setClickable(true);
				holder.textToPostHideLayout.setClickable(true);
				holder.textToPostHideLayout.setEnabled(true);

				// A completed share gets the "late" title, and both listeners are cleared, so a
				// recycled row's old handlers cannot fire.
				if(remainingCountInt == 0) {

					holder.textToPostShareTitle.setText("Oops, You are late, share has been already completed.");
					holder.textToPostHideLayout.setOnClickListener(null);
					holder.textToPostShareButton.setOnClickListener(null);

				}else {
					holder.textToPostShareTitle.setText(R.string.tap_to_read_share);

					holder.textToPostHideLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Posts the read result for this position. No UI change follows here,
							// because nothing in this class updates readOrNotList afterwards; the
							// row changes only when new data arrives through
							// updateTodaysShareAdapter.
							new ReadSuccessfullTask(holder.ref).execute(context.getResources().getString(R.string.seenSuccessful_url));
						}
					});

					// Before reading, the share button only explains that the share must be opened
					// first.
					holder.textToPostShareButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(activity.getApplicationContext(), "You have to open the share first to share", Toast.LENGTH_LONG).show();

						}
					});

				}

			}else {
				// Read: the cover is removed, the message text is shown and the share button posts
				// a share.
				holder.textToPostHideLayout.setVisibility(View.GONE);
				holder.textToPostHideLayout.setClickable(false);
				holder.textToPostHideLayout.setEnabled(false);
				holder.textToPostShareButton.setClickable(true);
				holder.textToPostShareButton.setEnabled(true);

				holder.textToPostTextView.setText(shareMsgList.get(holder.ref));
				holder.textToPostShareButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The position is taken from holder.ref at click time and passed to the
						// task, which uses it to look up the share id after the background work
						// starts.
						final int selectedPosition = holder.ref;
						DatabaseHandler db = new DatabaseHandler(activity.getApplicationContext());
						// Sharing needs at least one stored group contact, so an empty list stops
						// the post with a message.
						List<GetMobileNumber> groups = db.getAllMyGroupContacts();
						// Checked before the contact check, so a completed share reports "late"
						// even when the group is empty.
						if(remainingCountInt == 0) {
							Toast.makeText(activity.getApplicationContext(), "OOPS.. You are late share is completed....!!!", Toast.LENGTH_LONG).show();
						}else {

							if(groups.size() == 0) {
								Toast.makeText(activity.getApplicationContext(), "You have no Pigeon's in your group, You Must have atleast one pigeon to share", Toast.LENGTH_LONG).show();
							}else {

								// Posts shareresult 3 for this share through HttpAsyncTask.
								new HttpAsyncTask(selectedPosition).execute(context.getResources().getString(R.string.postShare_url));

							}
						}
					}
				});
			}
		}
		// Image-only share (704): the share message holds the image URI, which is loaded into the
		// row's ImageView.
		if(shareTypeList.get(holder.ref).equals(onlyImageShareCode)) {

			holder.newOnlyImageShareLayout.setVisibility(View.VISIBLE);
			holder.newOnlyImageShareLayout.setEnabled(true);
			holder.viewsLeftInPercentageForOnlyImage.setText("Share Left "+totalCountList.get(holder.ref)+"%");
			holder.imageToPostShareDetails.setText(perReadList.get(holder.ref)+""+"\u20b9 Per Read\n"+perShareList.get(holder.ref)+""+"\u20b9 Per Share");


			// Unread: tapping the cover downloads the image, and the read is reported only after
			// the image has finished loading.
			if(readOrNotList.get(holder.ref) == 0) {
				holder.imageToPostHideLayout.setVisibility(View.VISIBLE);
				holder.imageToPostShareButton.setEnabled(true);
				holder.imageToPostShareButton.setClickable(true);
				holder.imageToPostHideLayout.setClickable(true);
				holder.imageToPostHideLayout.setEnabled(true);

				if(remainingCountInt == 0) {

					holder.imageToPostShareTitle.setText("Oops, You are late, share has been already completed.");
					holder.imageToPostHideLayout.setOnClickListener(null);
					holder.imageToPostShareButton.setOnClickListener(null);

				}else {
					holder.imageToPostShareTitle.setText(R.string.tap_to_view_share);

					holder.imageToPostHideLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Checked at tap time; offline, a toast is shown and no load or read
							// post is started.
							if(isConnected()) {

								imageLoader.displayImage(shareMsgList.get(holder.ref),
										holder.imageToPostTextView, options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {

												// Progress starts at 0 and the bar becomes visible.
												// The failure and completion callbacks both hide it
												// again.
												holder.progressBarForOnlyImage.setProgress(0);
												holder.progressBarForOnlyImage.setVisibility(View.VISIBLE);
											}

											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

												holder.progressBarForOnlyImage.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

												holder.progressBarForOnlyImage.setVisibility(View.GONE);

												// Reported only on a successful load, so a failed
												// download leaves the share unread.
												new ReadSuccessfullTask(holder.ref).execute(context.getResources().getString(R.string.seenSuccessful_url));
											}
										}, new ImageLoadingProgressListener() {
											@Override
											public void onProgressUpdate(String imageUri, View view, int current, int total) {
												// Converts bytes loaded into a percentage, for
												// example 512 of 2048 gives round(25.0) = 25.
												holder.progressBarForOnlyImage.setProgress(Math.round(100.0f * current / total));
											}
										});
							}else {

								Toast.makeText(context, "Not Internet Connection", Toast.LENGTH_LONG).show();

							}
						}
					});

					// Same first-open rule as the text share: before reading, sharing only shows a
					// message.
					holder.imageToPostShareButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(activity.getApplicationContext(), "You have to open the share first to share", Toast.LENGTH_LONG).show();

						}
					});

				}

			}else {

				// Read image share: the image is loaded during binding, so connectivity is checked
				// now rather than on a tap.
				if(isConnected()) {


					holder.imageToPostHideLayout.setVisibility(View.GONE);
					holder.imageToPostHideLayout.setClickable(false);
					holder.imageToPostHideLayout.setEnabled(false);
					holder.imageToPostShareButton.setClickable(true);
					holder.imageToPostShareButton.setEnabled(true);
					// While the image loads, the cover is shown again and the share button is
					// disabled. Completion or failure removes the cover and re-enables sharing, so
					// the cover doubles as a loading guard.
					imageLoader.displayImage(shareMsgList.get(holder.ref),
							holder.imageToPostTextView, options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {

									holder.progressBarForOnlyImage.setProgress(0);
									holder.progressBarForOnlyImage.setVisibility(View.VISIBLE);
									holder.imageToPostHideLayout.setVisibility(View.VISIBLE);
									holder.imageToPostShareButton.setEnabled(false);
									holder.imageToPostShareButton.setClickable(false);
									holder.imageToPostHideLayout.setClickable(true);
									holder.imageToPostHideLayout.setEnabled(true);

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

									holder.progressBarForOnlyImage.setVisibility(View.GONE);
									holder.imageToPostHideLayout.setVisibility(View.GONE);
									holder.imageToPostHideLayout.setClickable(false);
									holder.imageToPostHideLayout.setEnabled(false);
									holder.imageToPostShareButton.setClickable(true);
									holder.imageToPostShareButton.setEnabled(true);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

									holder.progressBarForOnlyImage.setVisibility(View.GONE);
									holder.imageToPostHideLayout.setVisibility(View.GONE);
									holder.imageToPostHideLayout.setClickable(false);
									holder.imageToPostHideLayout.setEnabled(false);
									holder.imageToPostShareButton.setClickable(true);
									holder.imageToPostShareButton.setEnabled(true);
								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total) {
									holder.progressBarForOnlyImage.setProgress(Math.round(100.0f * current / total));
								}
							}
					);


					// Same share flow as the text share: completed shares and an empty group block
					// the post, otherwise HttpAsyncTask posts shareresult 3.
					holder.imageToPostShareButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final int selectedPosition = holder.ref;
							DatabaseHandler db = new DatabaseHandler(activity.getApplicationContext());
							List<GetMobileNumber> groups = db.getAllMyGroupContacts();
							if(remainingCountInt == 0) {
								Toast.makeText(activity.getApplicationContext(), "OOPS.. You are late share is completed....!!!", Toast.LENGTH_LONG).show();
							}else {

								if(groups.size() == 0) {
									Toast.makeText(activity.getApplicationContext(), "You have no Pigeon's in your group, You Must have atleast one pigeon to share", Toast.LENGTH_LONG).show();
								}else {

									new HttpAsyncTask(selectedPosition).execute(context.getResources().getString(R.string.postShare_url));

								}
							}
						}
					});
			}else {


					// This toast appears on every bind of this row while offline, since the check
					// runs inside getView.
					Toast.makeText(context, "Not Internet Connection", Toast.LENGTH_LONG).show();

				}
			}


		}

		// Image-with-link share (705): the row adds a link line and has three read states, 0, 1
		// and any other value.
		if(shareTypeList.get(holder.ref).equals(imageWithLinkShareCode)) {

			holder.newImageWithLinkShareLayout.setVisibility(View.VISIBLE);
			holder.newImageWithLinkShareLayout.setEnabled(true);
			holder.viewsLeftInPercentageForImageWithLink.setText("Share Left "+totalCountList.get(holder.ref)+"%");
			// Three amounts joined with the rupee sign, e.g. perRead "0.5", perShare "1" and
			// remainingCount "2" give "0.5₹ Per Read", "1₹ Per Share" and "2₹ on link visit" on
			// separate lines.
			holder.imageWithLinkToPostShareDetails.setText(perReadList.get(holder.ref)+""+"\u20b9 Per Read\n"+perShareList.get(holder.ref)+""
					+"\u20b9 Per Share\n"+remainingCountList.get(holder.ref)+""+"\u20b9 on link visit");

			// Unread: same cover flow as the image share, with the read posted after the image
			// loads successfully.
			if(readOrNotList.get(holder.ref) == 0) {
				holder.imageWithLinkToPostHideLayout.setVisibility(View.VISIBLE);
				holder.imageWithLinkToPostShareButton.setEnabled(true);
				holder.imageWithLinkToPostShareButton.setClickable(true);
				holder.imageWithLinkToPostHideLayout.setClickable(true);
				holder.imageWithLinkToPostHideLayout.setEnabled(true);

				if(remainingCountInt == 0) {

					holder.imageWithLinkToPostShareTitle.setText("Oops, You are late, share has been already completed.");
					holder.imageWithLinkToPostHideLayout.setOnClickListener(null);
					holder.imageWithLinkToPostShareButton.setOnClickListener(null);

				}else {
					holder.imageWithLinkToPostShareTitle.setText(R.string.tap_to_view_share);

					holder.imageWithLinkToPostHideLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if(isConnected()) {

								imageLoader.displayImage(shareMsgList.get(holder.ref),
										holder.imageWithLinkToPostTextView, options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {
												// Unlike the image-only row, the progress bar's
												// visibility is not changed when loading starts
												// here, only its progress is reset.
												holder.progressBarForImageWithLink.setProgress(0);
											}

											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												holder.progressBarForImageWithLink.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												holder.progressBarForImageWithLink.setVisibility(View.GONE);

												new ReadSuccessfullTask(holder.ref).execute(context.getResources().getString(R.string.seenSuccessful_url));
											}
										}, new ImageLoadingProgressListener() {
											@Override
											public void onProgressUpdate(String imageUri, View view, int current, int total) {
												holder.progressBarForImageWithLink.setProgress(Math.round(100.0f * current / total));
											}
										});
							}else {

								Toast.makeText(context, "Not Internet Connection", Toast.LENGTH_LONG).show();

							}
						}
					});

					holder.imageWithLinkToPostShareButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(activity.getApplicationContext(), "You have to open the share first to share", Toast.LENGTH_LONG).show();

						}
					});

				}

			}else if (readOrNotList.get(holder.ref) ==1) {

				// Read state 1: the image is shown and the link opens in the web view, but the
				// share button only tells the user to visit the link first.
				if(isConnected()) {

					holder.imageWithLinkToPostHideLayout.setVisibility(View.GONE);
					holder.imageWithLinkToPostHideLayout.setClickable(false);
					holder.imageWithLinkToPostHideLayout.setEnabled(false);
					holder.imageWithLinkToPostShareButton.setClickable(true);
					holder.imageWithLinkToPostShareButton.setEnabled(true);
					imageLoader.displayImage(shareMsgList.get(holder.ref),
							holder.imageWithLinkToPostTextView, options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {

									holder.progressBarForImageWithLink.setProgress(0);
									holder.progressBarForImageWithLink.setVisibility(View.VISIBLE);
									holder.imageWithLinkToPostHideLayout.setVisibility(View.VISIBLE);
									holder.imageWithLinkToPostShareButton.setEnabled(false);
									holder.imageWithLinkToPostShareButton.setClickable(false);
									holder.imageWithLinkToPostHideLayout.setClickable(true);
									holder.imageWithLinkToPostHideLayout.setEnabled(true);

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									holder.progressBarForImageWithLink.setVisibility(View.GONE);
									holder.imageWithLinkToPostHideLayout.setVisibility(View.GONE);
									holder.imageWithLinkToPostHideLayout.setClickable(false);
									holder.imageWithLinkToPostHideLayout.setEnabled(false);
									holder.imageWithLinkToPostShareButton.setClickable(true);
									holder.imageWithLinkToPostShareButton.setEnabled(true);
									// The link text is filled only once loading ends, on failure
									// as well as on success, so it appears even when the image
									// does not.
									holder.imageWithLinkToPostLink.setText(shareLinkList.get(holder.ref));
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									holder.progressBarForImageWithLink.setVisibility(View.GONE);
									holder.imageWithLinkToPostHideLayout.setVisibility(View.GONE);
									holder.imageWithLinkToPostHideLayout.setClickable(false);
									holder.imageWithLinkToPostHideLayout.setEnabled(false);
									holder.imageWithLinkToPostShareButton.setClickable(true);
									holder.imageWithLinkToPostShareButton.setEnabled(true);
									holder.imageWithLinkToPostLink.setText(shareLinkList.get(holder.ref));
								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total) {
									holder.progressBarForImageWithLink.setProgress(Math.round(100.0f * current / total));
								}
							}
					);


					// In this state sharing is not posted from the adapter; the message directs
					// the user to the link instead.
					holder.imageWithLinkToPostShareButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Toast.makeText(activity.getApplicationContext(), "Click on link and visit the website to share", Toast.LENGTH_LONG).show();

						}
					});

					// Opens WebViewForLink with the share's link and server share id as the "url"
					// and "shareId" extras, read from the maps by the position bound at click
					// time.
					holder.imageWithLinkToPostLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent i = new Intent(context,WebViewForLink.class);
							i.putExtra("url", shareLinkList.get(holder.ref));
							i.putExtra("shareId", shareIdList.get(holder.ref));
							context.startActivity(i);
						}
					});

				}else {

					Toast.makeText(context, "Not Internet Connection", Toast.LENGTH_LONG).show();

				}

			}else {

				// Any other read state: the link opens the web view and the share button posts a
				// share, as in the read image share.
				if(isConnected()) {

					holder.imageWithLinkToPostHideLayout.setVisibility(View.GONE);
					holder.imageWithLinkToPostHideLayout.setClickable(false);
					holder.imageWithLinkToPostHideLayout.setEnabled(false);
					holder.imageWithLinkToPostShareButton.setClickable(true);
					holder.imageWithLinkToPostShareButton.setEnabled(true);

					// Attached before the image load starts, so the link can be tapped while the
					// image is still loading, though its text is set only once loading ends.
					holder.imageWithLinkToPostLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent i = new Intent(context,WebViewForLink.class);
							i.putExtra("url", shareLinkList.get(holder.ref));
							i.putExtra("shareId", shareIdList.get(holder.ref));
							context.startActivity(i);
						}
					});

					imageLoader.displayImage(shareMsgList.get(holder.ref),
							holder.imageWithLinkToPostTextView, options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {

									holder.progressBarForImageWithLink.setProgress(0);
									holder.progressBarForImageWithLink.setVisibility(View.VISIBLE);
									holder.imageWithLinkToPostHideLayout.setVisibility(View.VISIBLE);
									holder.imageWithLinkToPostShareButton.setEnabled(false);
									holder.imageWithLinkToPostShareButton.setClickable(false);
									holder.imageWithLinkToPostHideLayout.setClickable(true);
									holder.imageWithLinkToPostHideLayout.setEnabled(true);

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

									holder.progressBarForImageWithLink.setVisibility(View.GONE);
									holder.imageWithLinkToPostHideLayout.setVisibility(View.GONE);
									holder.imageWithLinkToPostHideLayout.setClickable(false);
									holder.imageWithLinkToPostHideLayout.setEnabled(false);
									holder.imageWithLinkToPostShareButton.setClickable(true);
									holder.imageWithLinkToPostShareButton.setEnabled(true);
									holder.imageWithLinkToPostLink.setText(shareLinkList.get(holder.ref));
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

									holder.progressBarForImageWithLink.setVisibility(View.GONE);
									holder.imageWithLinkToPostHideLayout.setVisibility(View.GONE);
									holder.imageWithLinkToPostHideLayout.setClickable(false);
									holder.imageWithLinkToPostHideLayout.setEnabled(false);
									holder.imageWithLinkToPostShareButton.setClickable(true);
									holder.imageWithLinkToPostShareButton.setEnabled(true);
									holder.imageWithLinkToPostLink.setText(shareLinkList.get(holder.ref));
								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total) {
									holder.progressBarForImageWithLink.setProgress(Math.round(100.0f * current / total));
								}
							}
					);


					// Same guarded share post as the other read branches.
					holder.imageWithLinkToPostShareButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final int selectedPosition = holder.ref;
							DatabaseHandler db = new DatabaseHandler(activity.getApplicationContext());
							List<GetMobileNumber> groups = db.getAllMyGroupContacts();
							if(remainingCountInt == 0) {
								Toast.makeText(activity.getApplicationContext(), "OOPS.. You are late share is completed....!!!", Toast.LENGTH_LONG).show();
							}else {

								if(groups.size() == 0) {
									Toast.makeText(activity.getApplicationContext(), "You have no Pigeon's in your group, You Must have atleast one pigeon to share", Toast.LENGTH_LONG).show();
								}else {

									new HttpAsyncTask(selectedPosition).execute(context.getResources().getString(R.string.postShare_url));

								}
							}
						}
					});
				}else {


					Toast.makeText(context, "Not Internet Connection", Toast.LENGTH_LONG).show();

				}
			}
		}


		// currentValue equals the position bound in this call.
		Log.d("current Value not in if",""+currentValue);

		return convertView;
	}

	/**
	 * Opens a GET connection that follows redirects and returns its body stream only for HTTP 200.
	 * Any other status returns null.
	 */
	private InputStream OpenHttpConnection(String urlString) throws IOException
	{
		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();

		// URLs whose connection is not an HttpURLConnection are rejected before any request is
		// made.
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		}
		catch (Exception ex)
		{
			// Every failure while connecting or reading the status is turned into this
			// IOException, and the original cause is dropped.
			throw new IOException("Error connecting");
		}
		return in;
	}

	/**
	 * Fetches and decodes an image through OpenHttpConnection. On an IOException the stack trace
	 * is printed and null is returned.
	 */
	private Bitmap DownloadImage(String URL)
	{
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = OpenHttpConnection(URL);
			// Decoding reads the whole stream before it is closed on the next line.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * True only when an active network exists and reports itself connected; with no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Blocking form POST that reports a read (shareresult 2) for the share at selectedPosition. It
	 * must run off the UI thread, which is why only ReadSuccessfullTask calls it.
	 */
	public String POSTReadSuccessfull(String url, String username,int selectedPosition){
		InputStream inputStream = null;
		String result = "";
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// make POST request to the given URL
			HttpPost httpPost = new HttpPost(url);

			// Three form fields: shareid from the static map, mobileno from the caller, and the
			// fixed result code 2.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			// The list position is mapped to the server share id through the static map.
			nameValuePairs.add(new BasicNameValuePair("shareid", shareIdList.get(selectedPosition)));

			// Logs every stored share id next to the requested position. The loop relies on the
			// keys being 0 to size-1, which the fill loops produce.
			for (int i = 0; i < shareIdList.size(); i++) {
				Log.d("shareId List "+i,shareIdList.get(i)+" current value "+selectedPosition);
			}
			Log.d("read successfully",shareIdList.get(selectedPosition)+" "+String.valueOf(readOrNotList.get(selectedPosition)));
			nameValuePairs.add(new BasicNameValuePair("mobileno", username));
			nameValuePairs.add(new BasicNameValuePair("shareresult", "2"));

			// set form parameters as the request entity
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// receive response as inputStream
			inputStream =  httpResponse.getEntity().getContent();

			// convert inputstream to string
			if(inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";

		} catch (Exception e) {
			// Any failure, including network errors and a missing map entry, is only logged, and
			// the method returns "".
			Log.d("InputStream", e.toString());
		}

		return result;
	}

	/**
	 * Blocking form POST that reports a share (shareresult 3) for the share at selectedPosition.
	 * The user name is read here, unlike POSTReadSuccessfull, where the caller passes it in.
	 */
	public String POST(String url, int selectedPosition){
		InputStream inputStream = null;
		String result = "";
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// make POST request to the given URL
			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			// The user name is stored under USER_NAME; if it is absent, an empty mobileno is sent.
			final SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(context);

			final String username = prefs.getString("USER_NAME","");

			Log.d(" share id ",username+" "+shareIdList.get(selectedPosition));

			nameValuePairs.add(new BasicNameValuePair("mobileno", username));

			nameValuePairs.add(new BasicNameValuePair("shareresult", "3"));

			nameValuePairs.add(new BasicNameValuePair("shareid", shareIdList.get(selectedPosition)));

			// set form parameters as the request entity
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// receive response as inputStream
			inputStream =  httpResponse.getEntity().getContent();

			// convert inputstream to string
			if(inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";

		} catch (Exception e) {
			// As in POSTReadSuccessfull, failures leave the result as "", so the caller sees an
			// empty string, not null.
			Log.d("InputStream", e.toString());
		}

		return result;
	}

	/**
	 * Reads the whole body line by line and closes the stream. readLine drops line breaks, so
	 * "a\nb" comes back as "ab".
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// Plain concatenation rebuilds the string on each line, which is quadratic in the number
		// of lines.
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Runs POST for one position: a blocking dialog on the UI thread, the request in the
	 * background, then a JSON check of the reply on the UI thread.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Created when the task is constructed, which happens in a click handler on the UI thread.
		 * The activity supplies the window the dialog needs.
		 */
		ProgressDialog pDialog = new ProgressDialog(activity);
		int selectedPosition;

		public HttpAsyncTask(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			pDialog.setMessage("Sharing Please Wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {


			// Only the first URL argument is used; execute is always given the postShare_url
			// string resource.
			return POST(urls[0],selectedPosition);

		}
		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {


			// POST always returns a non-null string, so this branch runs and dismisses the dialog
			// on every completion.
			if (result != null) {

				if (pDialog.isShowing()) {

					pDialog.dismiss();

				}

				try {
					Log.d("result",result);
					// The parsed object is discarded. Parsing only checks the reply, so a non-JSON
					// body, including "" after a failed request, shows the error toast.
					new JSONObject(result);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Error At server Please TRY AGIAN!!!", Toast.LENGTH_LONG).show();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
		}
	}

	/**
	 * Same structure as HttpAsyncTask, but it reports a read through POSTReadSuccessfull. It is
	 * started from the text cover tap and after an image finishes loading.
	 */
	private class ReadSuccessfullTask extends AsyncTask<String, Void, String> {

		/**
		 * Created inside the click handler or the image-loading callback that constructs the task,
		 * and shown without a cancel option until onPostExecute dismisses it.
		 */
		ProgressDialog pDialog = new ProgressDialog(activity);

		int selectedPosition;

		public ReadSuccessfullTask(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			pDialog.setMessage("Loading share.Please Wait");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {

			// The user name is read in the background thread and passed on as the mobileno field.
			final SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(context);

			final String username = prefs.getString("USER_NAME","");

			// POSTReadSuccessfull also never returns null, so the dialog below is always
			// dismissed.
			return POSTReadSuccessfull(urls[0], username, selectedPosition);

		}
		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {


			if (result != null) {

				if (pDialog.isShowing()) {

					pDialog.dismiss();

				}

				try {
					Log.d("result",result);
					// As in HttpAsyncTask, only parseability is checked. No map or row state is
					// updated from the reply.
					new JSONObject(result);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Error At server Please TRY AGIAN!!!", Toast.LENGTH_LONG).show();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
		}
	}

}
