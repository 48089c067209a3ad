/*
 * Turns each Google Cloud Messaging push into local changes and user alerts. onHandleIntent copies
 * the message extras into the shared fields, reads the CURRENT_PAGE preference, and runs every
 * code block whose type matches and whose list of excluded pages does not contain that page. Each
 * block updates contact, group, share, redeem or voucher rows through DatabaseHandler and the
 * points preferences. It then either posts a notification or only plays the notification sound.
 * sendNotification picks the screen to open from the type field, so the fields must be filled
 * before it is called. The wake lock is released last, after all blocks have run.
 */
package li.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syrevia.shargeon.CreateNewGroup;
import com.syrevia.shargeon.InvitesPageAfterLoading;
import com.syrevia.shargeon.MyGroup;
import com.syrevia.shargeon.R;
import com.syrevia.shargeon.TodaysShare;
import com.syrevia.shargeon.VoucherHistory;
import com.syrevia.shargeon.util.GetMobileNumber;
import com.syrevia.shargeon.util.GetRedeem;
import com.syrevia.shargeon.util.GetShares;
import com.syrevia.shargeon.util.GetVouchers;
import com.syrevia.shargeon.util.InvitePageAdapter;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import database.DatabaseHandler;

/**
 * IntentService runs each delivered intent in turn on one worker thread, so the per-message fields
 * below are overwritten one message at a time and never by two messages at once.
 */
public class GCMNotificationIntentService extends IntentService {
	public int notifyID = 1;

	NotificationCompat.Builder builder;
	/**
	 * Per-message state. onHandleIntent overwrites these from each regular message's extras before
	 * any branch runs, and sendNotification reads the type field to pick the screen to open. GCM's
	 * own notices carry no type: it starts empty, so their notification opens TodaysShare.
	 */
	String type = "", msg, link, count, totalCount, shareId, perRead, perShare;
	
	/**
	 * The name given to super names IntentService's worker thread; the no-argument constructor
	 * lets the system create the service from the manifest.
	 */
	public GCMNotificationIntentService() {
		super("GcmIntentService");

	}

	/**
	 * Only regular messages update data. Send-error and deleted notices just post their bundle
	 * text through sendNotification. Within the regular branch the type blocks are separate if
	 * statements, not an else chain, so the order in which they appear is the order in which they
	 * are tested.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// getMessageType sorts the intent into send error, deleted-on-server or regular message;
		// any other value matches none of the three branches and the intent only has its wake lock
		// released.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An empty bundle skips all handling and goes straight to completeWakefulIntent at the
		// end.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that GCM will be extended in the future with new message types,
			 * just ignore any message types you're not interested in, or that you don't recognize.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// The bundle's toString text becomes the notification body, and the screen opened
				// is chosen from whatever the type field holds at this point.
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				// These page names are compared against the CURRENT_PAGE preference. When a block
				// lists a page, that block is skipped entirely while the page is current,
				// including its database and preference writes, not only its alert.
				final String CREATE_GROUP_PAGE = "CREATE_GROUP_PAGE";
				final String CREATE_NEW_PAGE = "CREATE_NEW_PAGE";
				final String TODAYS_SHARE_PAGE = "TODAYS_SHARE_PAGE";
				final String MY_PROFILE_PAGE = "MY_PROFILE_PAGE";
				final String MY_SHARE_DETAILS_PAGE = "MY_SHARE_DETAILS_PAGE";
				final String REDEEM_PAGE = "REDEEM_PAGE";
				final String GIFT_VOUCHERS_PAGE = "GIFT_VOUCHERS_PAGE";
				final String RECHARGE_PHONE_PAGE = "RECHARGE_PHONE_PAGE";
				final String MY_GROUP_PAGE = "MY_GROUP_PAGE";
				final String MY_SHARES_PAGE = "MY_SHARES_PAGE";
				final String REDEEM_HISTORY_PAGE = "REDEEM_HISTORY_PAGE";
				final String VOUCHER_HISTORY_PAGE = "VOUCHER_HISTORY_PAGE";

				/**
				 *  codes starting with 400, 500 and 600 represent changes of contacts and groups
				 * */

				final String NEW_REGISTERED_CODE = "501";
				final String LOST_PIGEON_CODE = "400";
				final String PIGEON_ADDED_TO_GROUP_CODE = "500";
				final String GOT_THE_INVITE_CODE = "600";
				final String ADDED_IN_TO_THE_GROUP_CODE = "502";
				final String INVITED_SUCCESSFULLY_CODE = "503";
				final String POINTS_AND_SHARE_CODE = "504";
				final String FREE_PIGEON_AGAIN = "505";
				final String LEFT_YOUR_GROUP = "401";

				/**
				 * codes starting with 700 represent the kind of share received
				 * */

				final String ONLY_TEXT_SHARE_CODE = "701";
				final String TEXT_WITH_LINK_SHARE_CODE = "702";
				final String ONLY_LINK_SHARE_CODE = "703";
				final String ONLY_IMAGE_SHARE_CODE = "704";
				final String IMAGE_WITH_LINK_SHARE_CODE = "705";


				/**
				 * codes starting with 710 represent the status of a share
				 * */
				final String SUCCESSFUL_DELIVERED_CODE = "710";
				final String MEMBER_READ_SUCCESSFULLY_CODE = "711";
				final String MEMBER_SHARED_SUCCESSFULLY_CODE = "712";
				final String POSTED_SUCCESSFULLY_CODE = "713";
				final String READ_SUCCESSFULLY_CODE = "714";
				final String MEMBER_ALREADY_RECEIIVED_CODE = "715";
				final String REACHED_MINIMUM_SHARE_CODE = "716";
				final String REMAINING_COUNT_CODE = "717";


				/**
				 *  code starting with 800, represents redeem stuff
				 * */

				final String REDEEM_REQUEST_SENT_CODE = "800";

				/**
				 * code starting with 900 represents a received voucher
				 * */

				final String VOUCHER_RECEIVED_CODE = "900";

				// All eight extras are read as strings, and only perread and pershare get a
				// default. A payload without them therefore makes the blocks that store points
				// write "" rather than null into CURRENT_POINTS and CURRENT_SHARE.
				type = extras.getString("type");
				msg = extras.getString("msg");
				link = extras.getString("link");
				shareId = extras.getString("shareid");
				count = extras.getString("count");
				totalCount = extras.getString("total");
				perRead = extras.getString("perread", "");
				perShare = extras.getString("pershare", "");

				Log.d("in gcm", "in gcm");
				Log.d("type", type);
				Log.d("notification", "\ntype : " + type + "\nmsg : " + msg + "\nlink : " + link + "\nshareid : " + shareId + "\ncount : " + count + "\ntotal : " + totalCount+"\nperread : "+perRead+"\npershare : "+perShare);

				// The preferences are read once per message here, so CURRENT_PAGE and the
				// membership checks below see the values as they stood when this message arrived.
				SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());

				// An empty CURRENT_PAGE selects the full notification path in the blocks below. A
				// page name selects the sound-only path. For example, with "TODAYS_SHARE_PAGE"
				// stored, a 505 message only plays the sound, while with nothing stored it posts a
				// notification.
				String current_page = prefs.getString("CURRENT_PAGE", "");

				DatabaseHandler db;
				GetMobileNumber contact;
				GetMobileNumber registeredContact;
				SharedPreferences.Editor editor;
				String textToDisplay, name;
				Uri notification;

				// code 505, represents that your contact is a free pigeon again
				if (type.equals(FREE_PIGEON_AGAIN) && !(current_page.equals(CREATE_NEW_PAGE))) {
					// Each block opens its own DatabaseHandler, so no handle is shared between
					// blocks.
					db = new DatabaseHandler(getApplicationContext());
					// Messages about the user's own group owner (IN_THE_GROUP_OF) or about the
					// user's own number (USER_NAME) are ignored, so neither table is touched and
					// no alert is given.
					if (!prefs.getString("IN_THE_GROUP_OF", "").equals(msg) && !prefs.getString("USER_NAME", "").equals(msg )) {	// checking whether the two becomes pigeons or not
						// The lookups return an object even when no row matches. The code treats
						// an empty mobile number in that object as "no row", and an empty contact
						// name falls back to the number from msg.
						contact = db.getSingleAllContact(msg);

						name = db.getSingleAllContact(msg).getContactName();

						if (name.length() == 0)
							name = msg;

						textToDisplay = "Your Contact " + name + " is free pigeon again, Add him to group";
						Log.d("textToDisplay", textToDisplay);

						// This reconciles the registered table and the all-contacts table for the
						// number in msg. With neither row present, both are added using the number
						// as the name. With only an all-contacts row, the registered row is added
						// under that name. With only a registered row, the all-contacts row is
						// added under the registered name. With both present, both are rewritten.
						if (db.getSingleRegisteredContact(msg).getMobileNumber().length() == 0) {
							if (contact.getMobileNumber().length() == 0) {
								GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
								GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, "", 0);
								db.addAllContact(contactToAddInAllContacts);
								db.addRegisteredContact(contactToAddInRegisteredContacts);
							}
							else {
								GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(contact.getContactName(), msg, 1, 0);
								GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, "", 0);
								db.addRegisteredContact(contactToAddInRegisteredContacts);
								db.updateAllContact(contactToAddInAllContacts);
							}
						}
						else {
							if (contact.getMobileNumber().length() == 0) {
								GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(db.getSingleRegisteredContact(msg).getContactName(), msg, 1, 0);
								GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(db.getSingleRegisteredContact(msg).getContactName(), msg, "", 0);
								db.addAllContact(contactToAddInAllContacts);
								db.updateRegisteredContact(contactToAddInRegisteredContacts);
							}
							else {
								GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(contact.getContactName(), msg, 1, 0);
								GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, "", 0);
								db.updateRegisteredContact(contactToAddInRegisteredContacts);
								db.updateAllContact(contactToAddInAllContacts);
							}
						}

						// The notification is posted only when no page is recorded; otherwise only
						// the sound plays.
						if (current_page.length() == 0) {
							sendNotification(textToDisplay);
						} else {
							try {
								// The sound is the raw notification resource addressed by package
								// and resource id. Any exception, such as a null ringtone, is
								// printed, and the remaining type blocks still run.
								notification = Uri.parse("android.resource://com.syrevia.shargeon/" + R.raw.notification);
								Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
								ringtone.play();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Code 401 is ignored on the group and create pages.
				// The membership and points updates below are skipped as well.
				if (type.equals(LEFT_YOUR_GROUP) && !current_page.equals(CREATE_GROUP_PAGE) && !current_page.equals(CREATE_NEW_PAGE)
						&& !current_page.equals(MY_GROUP_PAGE) ) {
					// The same table reconciliation as for code 505 follows. Before it, the number
					// is first removed from the MyGroup table if it has a row there.
					db = new DatabaseHandler(getApplicationContext());
					contact = db.getSingleAllContact(msg);
					name = db.getSingleAllContact(msg).getContactName();

					if (name.length() == 0)
						name = msg;

					textToDisplay = "Your Contact " + name + " left your group";
					Log.d("textToDisplay", textToDisplay);

					// deleting the contact from MyGroup
					if (db.getSingleMyGroupContact(msg).getMobileNumber().length() != 0)
						db.deleteSingleMyGroupContact(msg);

					// Four cases by row presence: none, all-contacts only, registered only, or
					// both. They map to adds or updates in the same way as in the 505 block.
					if (db.getSingleRegisteredContact(msg).getMobileNumber().length() == 0) {
						if (contact.getMobileNumber().length() == 0) {
							GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
							GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, "", 0);
							db.addAllContact(contactToAddInAllContacts);
							db.addRegisteredContact(contactToAddInRegisteredContacts);
						}
						else {
							GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(contact.getContactName(), msg, 1, 0);
							GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, "", 0);
							db.addRegisteredContact(contactToAddInRegisteredContacts);
							db.updateAllContact(contactToAddInAllContacts);
						}
					}
					else {
						if (contact.getMobileNumber().length() == 0) {
							GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(db.getSingleRegisteredContact(msg).getContactName(), msg, 1, 0);
							GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(db.getSingleRegisteredContact(msg).getContactName(), msg, "", 0);
							db.addAllContact(contactToAddInAllContacts);
							db.updateRegisteredContact(contactToAddInRegisteredContacts);
						}
						else {
							GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(contact.getContactName(), msg, 1, 0);
							GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, "", 0);
							db.updateRegisteredContact(contactToAddInRegisteredContacts);
							db.updateAllContact(contactToAddInAllContacts);
						}
					}

					// Points and share counts from the message overwrite the stored values
					// unchanged; nothing is added to the previous totals.
					editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editor.putString("CURRENT_POINTS", perRead);
					editor.putString("CURRENT_SHARE", perShare);
					editor.commit();

					if (current_page.length() == 0) {
						sendNotification(textToDisplay);
					} else {
						try {
							notification = Uri.parse("android.resource://com.syrevia.shargeon/" + R.raw.notification);
							Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
							ringtone.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// code 501, represents that your contact created new account
				if (type.equals(NEW_REGISTERED_CODE) && !current_page.equals(CREATE_GROUP_PAGE) && !current_page.equals(CREATE_NEW_PAGE) ) {
					// This block only adds rows and never rewrites an existing registered row. A
					// contact already registered keeps its stored data, and only the alert is
					// given.
					db = new DatabaseHandler(getApplicationContext());
					contact = db.getSingleAllContact(msg);

					name = db.getSingleAllContact(msg).getContactName();
					if (name.length() == 0)
						name = msg;

					textToDisplay = "Your Contact " + name + " is Registered to Share App, Be the First to Add Him to your Group";
					Log.d("textToDisplay", textToDisplay);

					// When the number is in all-contacts but not registered, the new registered
					// row copies getInviteSentOrNot from the all-contacts row instead of writing
					// 0.
					if (db.getSingleRegisteredContact(msg).getMobileNumber().length() == 0) {
						if (contact.getMobileNumber().length() == 0) {
							GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
							GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, "", 0);
							db.addAllContact(contactToAddInAllContacts);
							db.addRegisteredContact(contactToAddInRegisteredContacts);
						}
						else {
							GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, "", contact.getInviteSentOrNot());
							db.addRegisteredContact(contactToAddInRegisteredContacts);
						}
					}

					if (current_page.length() == 0) {
						sendNotification(textToDisplay);
					} else {
						try {
							notification = Uri.parse("android.resource://com.syrevia.shargeon/" + R.raw.notification);
							Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
							ringtone.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// code 400, represents that you lost a pigeon
				if (type.equals(LOST_PIGEON_CODE) && !current_page.equals(CREATE_GROUP_PAGE) && !current_page.equals(CREATE_NEW_PAGE)) {
					// The same IN_THE_GROUP_OF and USER_NAME filter as code 505 applies. Here the
					// link extra is stored as the third argument of the registered row.
					db = new DatabaseHandler(getApplicationContext());
					if (!prefs.getString("IN_THE_GROUP_OF", "").equals(msg) && !prefs.getString("USER_NAME", "").equals(msg)) {	// checking whether the two becomes pigeons or not
						contact = db.getSingleAllContact(msg);
						registeredContact = db.getSingleRegisteredContact(msg);

						name = db.getSingleAllContact(msg).getContactName();

						if (name.length() == 0)
							name = msg;

						textToDisplay = "You Lost " + name + " Pigeon";
						Log.d("textToDisplay", textToDisplay);

						// An existing registered row keeps its name but gets the new link value. A
						// missing row is added, and an all-contacts row is added as well only when
						// that number is absent there too.
						if (registeredContact.getMobileNumber().length() == 0) {
							if (contact.getMobileNumber().length() == 0) {
								GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
								GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, link, 0);
								db.addAllContact(contactToAddInAllContacts);
								db.addRegisteredContact(contactToAddInRegisteredContacts);
							}
							else {
								GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, link, 0);
								db.addRegisteredContact(contactToAddInRegisteredContacts);
							}
						}
						else {
							GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), msg, link, 0);
							db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
						}

						// Unlike the other blocks, this always posts a full notification, even
						// when a page is recorded.
						sendNotification(textToDisplay);
					}
				}

				// code 500, represents that your contact accepted your pigeon request
				if (type.equals(PIGEON_ADDED_TO_GROUP_CODE) && !current_page.equals(CREATE_GROUP_PAGE) && !current_page.equals(CREATE_NEW_PAGE) && !current_page.equals(REDEEM_PAGE)
						&& !current_page.equals(MY_GROUP_PAGE) && !current_page.equals(GIFT_VOUCHERS_PAGE) && !current_page.equals(RECHARGE_PHONE_PAGE) ) {
					// Skipped on the create, redeem, group, voucher and recharge pages. The count
					// extra is stored on the new MyGroup row.
					db = new DatabaseHandler(getApplicationContext());

					contact = db.getSingleAllContact(msg);
					registeredContact = db.getSingleRegisteredContact(msg);
					GetMobileNumber myGroupContact = db.getSingleMyGroupContact(msg);

					name = db.getSingleAllContact(msg).getContactName();
					if (name.length() == 0)
						name = msg;

					textToDisplay = "Your Contact " + name + " is accepted your Pigeon Request";
					Log.d("textToDisplay", textToDisplay);

					// Rows are added only when the number is not already in MyGroup. For a member
					// already present, the database is left as is, but the points preferences and
					// the alert below still run.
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
						else {
							GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), msg, link, 0);
							GetMobileNumber contactToAddInMyGroupContacts = new GetMobileNumber(registeredContact.getContactName(), msg, count);
							db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
							db.addMyGroupContact(contactToAddInMyGroupContacts);
						}
					}

					// As in the 401 block, perRead and perShare replace the stored points and
					// share values.
					editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editor.putString("CURRENT_POINTS", perRead);
					editor.putString("CURRENT_SHARE", perShare);
					editor.commit();

					if (current_page.length() == 0) {
						sendNotification(textToDisplay);
					} else {
						try {
							notification = Uri.parse("android.resource://com.syrevia.shargeon/" + R.raw.notification);
							Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
							ringtone.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// code 600, represents that your contact sent you a group request
				if (type.equals(GOT_THE_INVITE_CODE)) {
					// This block runs on every page and writes nothing to the database. It alerts
					// through sendNotificationForInvite, whose fixed id makes each new invite
					// replace the previous invite notification.
					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					name = db1.getSingleAllContact(msg).getContactName();
					if (name.length() == 0)
						name = msg;

					textToDisplay = "Your Contact " + name + " has sent you the Group Request.";
					Log.d("textToDisplay", textToDisplay);

					sendNotificationForInvite(textToDisplay);
				}

				// code 502, represents that you were added in to the group of your friend
				if (type.equals(ADDED_IN_TO_THE_GROUP_CODE)) {

					// The sender is stored as IN_THE_GROUP_OF before anything else. From then on,
					// later 505 and 400 messages naming this number are ignored by their filters.
					editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editor.putString("IN_THE_GROUP_OF", msg);
					editor.commit();

					db = new DatabaseHandler(getApplicationContext());

					contact = db.getSingleAllContact(msg);
					registeredContact = db.getSingleRegisteredContact(msg);

					name = db.getSingleAllContact(msg).getContactName();
					if (name.length() == 0)
						name = msg;

					// The user's own USER_NAME value is stored as the third argument of the
					// sender's registered row, in the slot where other blocks store link or "".
					String userName = prefs.getString("USER_NAME", "");

					if (registeredContact.getMobileNumber().length() == 0) {
						if (contact.getMobileNumber().length() == 0) {
							GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 0);
							GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(msg, msg, userName, 0);
							db.addAllContact(contactToAddInAllContacts);
							db.addRegisteredContact(contactToAddInRegisteredContacts);
						}
						else {
							GetMobileNumber contactToAddInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, userName, 0);
							db.addRegisteredContact(contactToAddInRegisteredContacts);
						}
					}
					else {
						GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), msg, userName, 0);
						db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
					}

					textToDisplay = "You became the " + name + "'s Pigeon";
					Log.d("textToDisplay", textToDisplay);
				}

				// code 503, represents invite posted successfully
				if (type.equals(INVITED_SUCCESSFULLY_CODE) && !current_page.equals(CREATE_GROUP_PAGE) && !current_page.equals(CREATE_NEW_PAGE)) {

					// Marks the invited number by writing 1 as the last argument of the
					// all-contacts row, and of the registered row when one exists, where other
					// blocks write 0. No alert is given for this code.
					db = new DatabaseHandler(getApplicationContext());

					contact = db.getSingleAllContact(msg);
					registeredContact = db.getSingleRegisteredContact(msg);

					name = db.getSingleAllContact(msg).getContactName();
					if (name.length() == 0)
						name = msg;

					textToDisplay = "Invitation To Your Contact " + name + " is sent successfully";
					Log.d("textToDisplay", textToDisplay);

					if (registeredContact.getMobileNumber().length() == 0) {
						if (contact.getMobileNumber().length() == 0) {
							GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(msg, msg, 1, 1);
							db.addAllContact(contactToAddInAllContacts);
						}
						else {
							GetMobileNumber contactToUpdateInAllContacts = new GetMobileNumber(contact.getContactName(), msg, 1, 1);
							db.updateAllContact(contactToUpdateInAllContacts);
						}
					}
					else {
						if (contact.getMobileNumber().length() == 0) {
							GetMobileNumber contactToAddInAllContacts = new GetMobileNumber(registeredContact.getContactName(), msg, 1, 1);
							GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(registeredContact.getContactName(), msg, "", 1);
							db.addAllContact(contactToAddInAllContacts);
							db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
						}
						else {
							GetMobileNumber contactToUpdateInAllContacts = new GetMobileNumber(contact.getContactName(), msg, 1, 1);
							GetMobileNumber contactToUpdateInRegisteredContacts = new GetMobileNumber(contact.getContactName(), msg, "", 1);
							db.updateAllContact(contactToUpdateInAllContacts);
							db.updateRegisteredContact(contactToUpdateInRegisteredContacts);
						}
					}
				}

				/**
				 * codes starting with 7, represents the shares posted by the Pigeons*/

				// new share received
				if ((type.equals(ONLY_TEXT_SHARE_CODE) || type.equals(TEXT_WITH_LINK_SHARE_CODE) || type.equals(ONLY_LINK_SHARE_CODE)
						|| type.equals(ONLY_IMAGE_SHARE_CODE) || type.equals(IMAGE_WITH_LINK_SHARE_CODE) ) && !current_page.equals(TODAYS_SHARE_PAGE)) {
					// A received share of any of the five content codes is stored with both
					// integer flags 0 and earned "0.0", together with the message's counts and
					// rates. While the Today's Share page is current, nothing is stored and no
					// alert is given.
					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					db1.addShares(new GetShares(shareId, type, msg, link, totalCount, count, 0, 0, perRead, perShare, "0.0"));
					textToDisplay = "New Share Received, Be the Pigeon";
					Log.d("Data of " + TEXT_WITH_LINK_SHARE_CODE, shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);

					if (current_page.length() == 0) {

						sendNotification(textToDisplay);
					} else {
						try {
							notification = Uri.parse("android.resource://com.syrevia.shargeon/" + R.raw.notification);
							Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
							ringtone.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

				/**
				 * codes starting with 71, represents the status of the share posted
				 * share status 1 means POSTED SUCCESSFULLY
				 * */

				// Share Posted Successfully
				if (type.equals(POSTED_SUCCESSFULLY_CODE) && !current_page.equals(TODAYS_SHARE_PAGE) && !current_page.equals(GIFT_VOUCHERS_PAGE) && !current_page.equals(RECHARGE_PHONE_PAGE)) {
					// The stored share is read back and rewritten with every field copied except
					// the share status, which becomes 1.
					db = new DatabaseHandler(getApplicationContext());
					GetShares sharesToUpdate = db.getSingleShares(shareId);
					// Updating the share status to POSTED SUCCESSFULLY
					db.updateShares(new GetShares(shareId, sharesToUpdate.getShareType(), sharesToUpdate.getShareMessage(), sharesToUpdate.getShareLink(),
							sharesToUpdate.getTotalCount(), sharesToUpdate.getRemainingCount(), sharesToUpdate.getReadOrNot(), 1, sharesToUpdate.getPerRead(), sharesToUpdate.getPerShare(), sharesToUpdate.getEarned()));
					Log.d("Updated Data of " + POSTED_SUCCESSFULLY_CODE, shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);

					// Inserting the details of the share to My Shares
					for (GetMobileNumber cn : db.getAllMyGroupContacts()) {
						String log = "contact Name: " + cn.getContactName() + " ,contact number: " + cn.getMobileNumber();
						// Writing Contacts to log
						Log.d("Name: ", log);

						db.addMyShares(new GetShares(shareId, cn.getContactName(), cn.getMobileNumber(), 0));
					}

					// updating the minimum share from servers count
					editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					// The message's total extra becomes the MINIMUM_SHARE preference.
					editor.putString("MINIMUM_SHARE", totalCount);
					editor.commit();
				}

				// share read successfully
				if (type.equals(READ_SUCCESSFULLY_CODE) && !current_page.equals(TODAYS_SHARE_PAGE)) {
					// Sets the share's read flag to 1 and writes 0 for the status instead of
					// copying the stored one; the other fields are copied.
					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					GetShares sharesToUpdate = db1.getSingleShares(shareId);
					db1.updateShares(new GetShares(shareId, sharesToUpdate.getShareType(), sharesToUpdate.getShareMessage(), sharesToUpdate.getShareLink(),
							sharesToUpdate.getTotalCount(), sharesToUpdate.getRemainingCount(), 1, 0, sharesToUpdate.getPerRead(), sharesToUpdate.getPerShare(), sharesToUpdate.getEarned()));
					Log.d("Updated Data of " + POSTED_SUCCESSFULLY_CODE, shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);
				}


				// setting the total count of the share
				if (type.equals(REMAINING_COUNT_CODE) && !current_page.equals(TODAYS_SHARE_PAGE)) {
					// Only the total count is replaced, with the message's total value; the
					// remaining count and all other fields are copied from the stored share.
					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					GetShares sharesToUpdate = db1.getSingleShares(shareId);
					db1.updateShares(new GetShares(shareId, sharesToUpdate.getShareType(), sharesToUpdate.getShareMessage(), sharesToUpdate.getShareLink(),
							totalCount, sharesToUpdate.getRemainingCount(), sharesToUpdate.getReadOrNot(),sharesToUpdate.getShareStatus(), sharesToUpdate.getPerRead(), sharesToUpdate.getPerShare(), sharesToUpdate.getEarned()));
					Log.d("Updated Data of " + POSTED_SUCCESSFULLY_CODE, shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);
				}

				// reached minimum share required to share
				if (type.equals(REACHED_MINIMUM_SHARE_CODE) && !current_page.equals(MY_SHARES_PAGE)) {
					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					GetShares sharesToUpdate = db1.getSingleShares(shareId);
					// The remaining count becomes "0", which My Shares shows as completed. The other fields are copied.
					db1.updateShares(new GetShares(shareId, sharesToUpdate.getShareType(), sharesToUpdate.getShareMessage(), sharesToUpdate.getShareLink(),
							sharesToUpdate.getTotalCount(), "0", sharesToUpdate.getReadOrNot(),sharesToUpdate.getShareStatus(), sharesToUpdate.getPerRead(), sharesToUpdate.getPerShare(), sharesToUpdate.getEarned()));
					Log.d("Updated Data of " + POSTED_SUCCESSFULLY_CODE, shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);
				}

				// contains points and shares along with minimum share
				if (type.equals(POINTS_AND_SHARE_CODE) && !current_page.equals(MY_PROFILE_PAGE)) {

					// For this code the msg and link extras carry the points and share values, not
					// text and a link, and total carries the minimum share.
					editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editor.putString("CURRENT_POINTS", msg);
					editor.putString("CURRENT_SHARE", link);
					editor.putString("MINIMUM_SHARE", totalCount);
					editor.commit();

					Log.d("points and shares", "Points " + msg + "\n link " + link + "\n minimum share " + totalCount);
				}

				/**
				 * status of the share among the pigeons of your group
				 * 0 means NOT DELIVERED
				 * 1 means SUCCESSFULLY DELIVERED
				 * 2 means YOUR PIGEON READ THE SHARE
				 * 3 means YOUR PIGEON SHARED THE SHARE
				 * 4 means YOUR PIGEON HAD ALREADY RECEIVED THE SHARE
				 * */

				if (type.equals(SUCCESSFUL_DELIVERED_CODE) && !current_page.equals(MY_SHARE_DETAILS_PAGE)) {
					// The member is identified by the number in msg, and their name comes from the
					// MyGroup table. The My Shares row for this share and member gets status 1.
					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					db1.updateMyShares(new GetShares(shareId, db1.getSingleMyGroupContact(msg).getContactName(), msg, 1));
					Log.d("Updated Data of " + SUCCESSFUL_DELIVERED_CODE, shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);
				}

				if (type.equals(MEMBER_ALREADY_RECEIIVED_CODE) && !current_page.equals(MY_SHARE_DETAILS_PAGE)) {

					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					// Same update as code 710, but with status 4.
					db1.updateMyShares(new GetShares(shareId, db1.getSingleMyGroupContact(msg).getContactName(), msg, 4));
					Log.d("Updated Data of " + SUCCESSFUL_DELIVERED_CODE, shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);
				}


				// if your pigeon opens your share not shared
				if (type.equals(MEMBER_READ_SUCCESSFULLY_CODE) && !current_page.equals(MY_SHARE_DETAILS_PAGE) && !current_page.equals(REDEEM_PAGE) && !current_page.equals(MY_GROUP_PAGE)
						&& !current_page.equals(GIFT_VOUCHERS_PAGE) && !current_page.equals(RECHARGE_PHONE_PAGE) && !current_page.equals(MY_SHARES_PAGE)) {
					// Three writes for one read event: the member's My Shares status becomes 2,
					// the member's MyGroup count is replaced by the count extra, and the share's
					// last field is replaced by the link extra. The user's points preferences are
					// then overwritten with perRead and perShare.
					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					db1.updateMyShares(new GetShares(shareId, db1.getSingleMyGroupContact(msg).getContactName(), msg, 2));
					Log.d("Updated Data of " + MEMBER_READ_SUCCESSFULLY_CODE, shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);

					// update earned points in my groups
					GetMobileNumber myGroupContactUpdate = db1.getSingleMyGroupContact(msg);
					// The MyGroup row is rebuilt from its stored name, the number and the
					// message's count, so the previous count is replaced, not added to.
					db1.updateMyGroupContact( new GetMobileNumber(myGroupContactUpdate.getContactName(), msg, count));

					// update share status with earning option
					GetShares shareToUpdateEarned = db1.getSingleShares(shareId);
					// Every field of the stored share is copied except the last constructor
					// argument, the field that starts as "0.0" for a new share, which takes the
					// link extra.
					db1.updateShares(
							new GetShares(shareToUpdateEarned.getShareIdFromServer(),shareToUpdateEarned.getShareType(),shareToUpdateEarned.getShareMessage(),
									shareToUpdateEarned.getShareLink(),shareToUpdateEarned.getTotalCount(),shareToUpdateEarned.getRemainingCount(),
									shareToUpdateEarned.getReadOrNot(),shareToUpdateEarned.getShareStatus(),shareToUpdateEarned.getPerRead(),shareToUpdateEarned.getPerShare(),
									link));

					editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editor.putString("CURRENT_POINTS", perRead);
					editor.putString("CURRENT_SHARE", perShare);

					editor.commit();
				}

				// if your pigeon shared the share among others
				if (type.equals(MEMBER_SHARED_SUCCESSFULLY_CODE) && !current_page.equals(MY_SHARE_DETAILS_PAGE) && !current_page.equals(REDEEM_PAGE) && !current_page.equals(MY_GROUP_PAGE)
						&& !current_page.equals(GIFT_VOUCHERS_PAGE) && !current_page.equals(RECHARGE_PHONE_PAGE) && !current_page.equals(MY_SHARES_PAGE)) {
					// Same sequence as code 711, but the My Shares status becomes 3.
					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					db1.updateMyShares(new GetShares(shareId, db1.getSingleMyGroupContact(msg).getContactName(), msg, 3));
					Log.d("Updated Data of " + SUCCESSFUL_DELIVERED_CODE, shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);

					// update earned points in my groups
					GetMobileNumber myGroupContactUpdate = db1.getSingleMyGroupContact(msg);
					db1.updateMyGroupContact( new GetMobileNumber(myGroupContactUpdate.getContactName(), msg, count));

					// update share status with earning option
					GetShares shareToUpdateEarned = db1.getSingleShares(shareId);
					db1.updateShares(
							new GetShares(shareToUpdateEarned.getShareIdFromServer(),shareToUpdateEarned.getShareType(),shareToUpdateEarned.getShareMessage(),
									shareToUpdateEarned.getShareLink(),shareToUpdateEarned.getTotalCount(),shareToUpdateEarned.getRemainingCount(),
									shareToUpdateEarned.getReadOrNot(),shareToUpdateEarned.getShareStatus(),shareToUpdateEarned.getPerRead(),shareToUpdateEarned.getPerShare(),
									link));

					editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editor.putString("CURRENT_POINTS", perRead);
					editor.putString("CURRENT_SHARE", perShare);



					editor.commit();
				}



				/**
				 * Redeem Stuff starts from here
				 * 800 - represents your redeem request posted to server successfully
				 * */
				if (type.equals(REDEEM_REQUEST_SENT_CODE) && !current_page.equals(REDEEM_HISTORY_PAGE) && !current_page.equals(RECHARGE_PHONE_PAGE) && !current_page.equals(GIFT_VOUCHERS_PAGE)) {
					// A redeem row is built from the shareid, count, msg and link extras. The
					// points, share and minimum-share preferences are then overwritten from the
					// same message.
					DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
					db1.addRedeem(new GetRedeem(shareId, count, msg, link));
					Log.d("Redeem Added", shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);

					// setting the points and share
					editor = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
					editor.putString("CURRENT_POINTS", perRead);
					editor.putString("CURRENT_SHARE", perShare);
					editor.putString("MINIMUM_SHARE", totalCount);
					editor.commit();
				}

				/**
				 * 900 - represents a received voucher
				 * */
				if (type.equals(VOUCHER_RECEIVED_CODE)) {

					// The voucher is stored only when the Voucher History page is not current, but
					// the alert below is given on every page.
					if (!current_page.equals(VOUCHER_HISTORY_PAGE)) {
						DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
						db1.addVoucher(new GetVouchers(msg, link, shareId, count, totalCount, perRead));
						Log.d("Voucher Added", shareId + "\n type: " + type + "\nmsg: " + msg + "\nlink: " + link + "\ntotal count: " + totalCount + "\ncount" + count);
					}

					// With no page recorded, the notification opens VoucherHistory through the 900
					// route in sendNotification.
					if (current_page.length() == 0) {
						sendNotification("Voucher Received");
					} else {
						try {
							notification = Uri.parse("android.resource://com.syrevia.shargeon/" + R.raw.notification);
							Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
							ringtone.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {

		// These codes must match the ones in onHandleIntent, because routing here compares the
		// shared type field against them.
		final String NEW_REGISTERED_CODE = "501";
		final String LOST_PIGEON_CODE = "400";
		final String PIGEON_ADDED_TO_GROUP_CODE = "500";
		final String GOT_THE_INVITE_CODE = "600";
		final String ADDED_IN_TO_THE_GROUP_CODE = "502";
		final String VOUCHER_RECEIVED_CODE = "900";
		final String LEFT_YOUR_GROUP = "401";
		final String FREE_PIGEON_AGAIN = "505";

		final String ONLY_TEXT_SHARE_CODE = "701";
		final String TEXT_WITH_LINK_SHARE_CODE = "702";
		final String ONLY_LINK_SHARE_CODE = "703";
		final String ONLY_IMAGE_SHARE_CODE = "704";
		final String IMAGE_WITH_LINK_SHARE_CODE = "705";

		// The if chain below assigns exactly one pending intent, and the final else catches every
		// unmatched type.
		PendingIntent resultPendingIntent;

		// new registered contact, lost pigeon or free pigeon again
		if (type.equals(NEW_REGISTERED_CODE) || type.equals(LOST_PIGEON_CODE) || type.equals(FREE_PIGEON_AGAIN)) {
			// The contact-change codes 501, 400 and 505 open CreateNewGroup. Each route uses
			// request code 0 with FLAG_ONE_SHOT, so the pending intent can be used only once.
			Intent resultIntent = new Intent(this, CreateNewGroup.class);
			resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		}

		/**
		 * pigeon request accepted or contact left your group*/
		else if (type.equals(PIGEON_ADDED_TO_GROUP_CODE) || type.equals(LEFT_YOUR_GROUP)) {
			// Codes 500 and 401 both open MyGroup.
			Intent resultIntent = new Intent(this, MyGroup.class);
			resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		}

		/**
		 * Represents your contact sent you a group request
		 * */
		else if (type.equals(GOT_THE_INVITE_CODE)) {
			Intent resultIntent = new Intent(this, InvitePageAdapter.class);
			resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		}

		/**
		 * Represents the shares posted by others
		 * */
		else if (type.equals(ONLY_TEXT_SHARE_CODE) || type.equals(TEXT_WITH_LINK_SHARE_CODE) || type.equals(ONLY_LINK_SHARE_CODE) || type.equals(ONLY_IMAGE_SHARE_CODE) || type.equals(IMAGE_WITH_LINK_SHARE_CODE) || type.equals(ADDED_IN_TO_THE_GROUP_CODE)) {
			// The five share codes and 502 open TodaysShare.
			Intent resultIntent = new Intent(this, TodaysShare.class);
			resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		}

		/**
		 * 900 - represents a received voucher
		 * */
		else if (type.equals(VOUCHER_RECEIVED_CODE)) {
			Intent resultIntent = new Intent(this, VoucherHistory.class);
			resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		} else {
			// Every other type goes here, including send-error and deleted notices, which carry no
			// type of their own.
			Intent resultIntent = new Intent(this, TodaysShare.class);
			resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		}


		// Set the notification content image
		Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

		int newNotificationCountInt;

		SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(getApplicationContext());

		// NEW_NOTIFICATION holds a decimal counter stored as a string, and empty counts as 0. For
		// example, a stored "4" posts this notification under id 4 and stores "5", so each call
		// uses a fresh id and notifications stack instead of replacing one another.
		String newNotificationCount = prefs.getString("NEW_NOTIFICATION", "");

		if (newNotificationCount.length() == 0)
			newNotificationCountInt = 0;
		else
			newNotificationCountInt = Integer.parseInt(prefs.getString("NEW_NOTIFICATION", ""));

		Log.d("IN MY _GROUP", "" + (newNotificationCountInt + 1));

		SharedPreferences.Editor editorForCount = SharedPreferencesManager.getSharedPreferencesEditor(getApplicationContext());
		editorForCount.putString("NEW_NOTIFICATION", "" + (newNotificationCountInt + 1));
		editorForCount.commit();

		int icon = R.mipmap.ic_launcher;

		// setWhen(0) fixes the timestamp, auto-cancel removes the notification when tapped, and
		// the raw sound resource is set explicitly. The defaults add only lights and vibration,
		// leaving out DEFAULT_SOUND so the custom sound is kept.
		Notification notification = new NotificationCompat.Builder(this)
		.setSmallIcon(icon)
		.setTicker(getApplicationContext().getResources().getString(R.string.app_name)).setWhen(0).setAutoCancel(true).setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH).setSound(Uri.parse("android.resource://com.syrevia.shargeon/" + R.raw.notification)).setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
		.setLargeIcon(picture).setContentText(msg).build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the counter value read before the increment, which matches the "4" posted in
		// the example above.
		notificationManager.notify(newNotificationCountInt, notification);

	}
	
	/**
	 * Used only for group requests (code 600). It differs from sendNotification in three ways: it
	 * uses one fixed notification id, it does not touch the NEW_NOTIFICATION counter, and with
	 * auto-cancel off the notification stays after it is tapped.
	 */
	private void sendNotificationForInvite(String msg) {

		final String GOT_THE_INVITE_CODE = "600";

		PendingIntent resultPendingIntent;

		// code 600, represents that your contact sent you a group request
		if (type.equals(GOT_THE_INVITE_CODE))
		{
			// Code 600 opens InvitesPageAfterLoading; any other type falls back to TodaysShare.
			Intent resultIntent = new Intent(this, InvitesPageAfterLoading.class);
			resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		} else
		{
			Intent resultIntent = new Intent(this, TodaysShare.class);
			resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		}


		// The constant id 3000 makes every invite notification replace the previous one instead of
		// adding a new entry.
		int noti = 3000;

		int icon = R.mipmap.ic_launcher;

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		// No priority is set here, unlike sendNotification. It shares the same raw sound and the
		// lights and vibration defaults.
		Notification notification = mBuilder.setSmallIcon(icon)
				.setTicker(getApplicationContext().getResources().getString(R.string.app_name))
				.setWhen(0).setAutoCancel(false)
				.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentIntent(resultPendingIntent)
				.setSound(Uri.parse("android.resource://com.syrevia.shargeon/" + R.raw.notification))
				.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
				.setContentText(msg)
				.build();

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(noti, notification);
	}
}
