/*
 * Receives push messages, hands each one to GCMNotificationIntentService under a wake lock, and
 * then re-broadcasts selected messages inside the app to the screen recorded as open. The open
 * screen comes from the CURRENT_PAGE preference and the message kind from the "type" extra. A page
 * block broadcasts only when its list of accepted codes contains that type, and it uses the page
 * name as the broadcast action. For the five share codes 701 to 705 the receiver also starts
 * HttpAsyncTask, which uses POST to send a delivery report built from the share id and the
 * USER_NAME preference. onReceive copies the extras into instance fields before starting the task,
 * because POST reads shareId from those fields on the background thread.
 */
package li.android.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.syrevia.shargeon.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends WakefulBroadcastReceiver to use its startWakefulService helper, which holds a partial
 * wake lock while the service is being started.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver
{
    /**
     * Copies of the payload extras from the latest onReceive call. Each is the empty string when
     * its key is absent. shareId is read again later by POST on the task's worker thread.
     */
    String type, msg, link, shareId,count,totalCount,perRead,perShare;
    /**
     * Context of the latest onReceive call. HttpAsyncTask uses it to read the report URL resource
     * and the USER_NAME preference after onReceive has returned.
     */
    Context allContext;

    /**
     * Forwards the intent to the notification service first, then routes it within the app.
     * CURRENT_PAGE holds a single value, so at most one page block matches. The two lists inside
     * the TODAYS_SHARE_PAGE block share no codes. Each message therefore produces at most one
     * in-app broadcast, plus one delivery report when it is a share type.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Explicitly specify that GCMNotificationIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success to the sender when this broadcast is delivered as an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
        allContext=context;
        // Page names are compared with the CURRENT_PAGE preference and reused as the action of the
        // in-app broadcast. A screen that wants these updates must register a receiver filtering
        // on exactly the same string.
        String CREATE_GROUP_PAGE="CREATE_GROUP_PAGE";
        String CREATE_NEW_PAGE="CREATE_NEW_PAGE";
        String TODAYS_SHARE_PAGE="TODAYS_SHARE_PAGE";
        String MY_PROFILE_PAGE="MY_PROFILE_PAGE";
        String UPDATE_PROFILE_PAGE="UPDATE_PROFILE_PAGE";
        String MY_SHARE_DETAILS_PAGE="MY_SHARE_DETAILS_PAGE";
        String REDEEM_PAGE="REDEEM_PAGE";
        String VOUCHER_LIST_PAGE="VOUCHER_LIST_PAGE";
        String MORE_PAGE="MORE_PAGE";
        String JUST_PAGE="JUST_PAGE";
        String GIFT_VOUCHERS_PAGE="GIFT_VOUCHERS_PAGE";
        String RECHARGE_PHONE_PAGE="RECHARGE_PHONE_PAGE";
        String MY_GROUP_PAGE="MY_GROUP_PAGE";
        String MY_SHARES_PAGE="MY_SHARES_PAGE";
        String REDEEM_HISTORY_PAGE="REDEEM_HISTORY_PAGE";
        String VOUCHER_HISTORY_PAGE="VOUCHER_HISTORY_PAGE";
        String INVITES_PAGE="INVITES_PAGE";
        String INVITES_AFTER_PAGE="INVITES_AFTER_PAGE";

        // Bundle.getString(key, default) returns the default when the key has no mapping. The
        // reads below therefore never yield null for a missing key.
        Bundle extras = intent.getExtras();

        // Type codes are held as strings and compared with equals. The payload text must match
        // exactly: "501" matches, but " 501" or "0501" matches nothing.
        String newRegisteredCode="501";
        String lostPigeonCode="400";
        String leftYourGroup="401";
        String pigeonAddedToGroupCode="500";
        String gotTheInviteCode="600";
        String invitedSuccessfullyCode="503";
        String pointsAndShare="504";
        String freePigeonAgain="505";

        // Codes 701 to 705 are the share kinds. They are accepted by most pages and also trigger
        // the delivery report further down.
        String onlyTextShareCode="701";
        String textWithLinkShareCode="702";
        String onlyLinkShareCode="703";
        String onlyImageShareCode="704";
        String imageWithLinkShareCode="705";
        String postedSuccessfullyCOde="713";
        String readSuccessfullyCode="714";
        String memberDeliveredSuccessfullyCode="710";
        String memberReadSuccessfullyCode="711";
        String memberSharedSuccessfullyCode="712";
        String memberAlreadyReceivedCode="715";
        String reachedMinimumShareCode="716";
        String remainingCountCode="717";

        // Code 800 reaches only REDEEM_HISTORY_PAGE, GIFT_VOUCHERS_PAGE and RECHARGE_PHONE_PAGE.
        String redeemRequestSentCode="800";

        // Code 900 is accepted by every page block except INVITES_PAGE, MY_PROFILE_PAGE and
        // REDEEM_HISTORY_PAGE.
        String voucherReceivedCode="900";


        // A payload without a "type" key gives the empty string, which matches no code. In that
        // case nothing is re-broadcast and no report is sent, although the service below still
        // received the intent.
        type=extras.getString("type","");
        msg=extras.getString("msg","");
        link=extras.getString("link","");
        // The payload key is lowercase "shareid". The stored value is what POST later sends as the
        // share identifier.
        shareId=extras.getString("shareid","");
        count=extras.getString("count","");
        totalCount=extras.getString("total","");
        perRead=extras.getString("perread","");
        perShare=extras.getString("pershare","");


        // An empty CURRENT_PAGE, as when it was never stored, equals none of the page names, so no
        // page block runs.
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(context);
        String current_page=prefs.getString("CURRENT_PAGE","");


        // INVITES_PAGE reacts only to code 600 and forwards just the "type" extra, without msg,
        // link or counts.
        if(current_page.equals(INVITES_PAGE))
        {
            if(type.equals(gotTheInviteCode))
            {
                Intent progressIntent = new Intent("INVITES_PAGE");
                // Restricting the intent to this package keeps the broadcast from reaching
                // receivers in other apps.
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                context.sendBroadcast(progressIntent);
            }
        }

        // This block, CREATE_GROUP_PAGE and CREATE_NEW_PAGE send the counters under camel-case
        // keys "perRead" and "perShare" and omit "shareid" and "total". Later blocks use lowercase
        // "perread" and "pershare" and include them.
        if(current_page.equals(INVITES_AFTER_PAGE))
        {
            // Accepts 600, the five share codes, and 900, 400, 501, 500, 401 and 505.
            if(type.equals(gotTheInviteCode)||type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("INVITES_AFTER_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("perRead", perRead);
                progressIntent.putExtra("perShare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }
        // Accepts 503 along with the group and member codes 400, 501, 500, 900, 401 and 505. It
        // does not accept the share codes 701 to 705.
        if(current_page.equals(CREATE_GROUP_PAGE))
        {
            if(type.equals(invitedSuccessfullyCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(voucherReceivedCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("CREATE_GROUP_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("perRead", perRead);
                progressIntent.putExtra("perShare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }

        // Accepts the same codes as CREATE_GROUP_PAGE plus the five share codes.
        if(current_page.equals(CREATE_NEW_PAGE))
        {
            if(type.equals(invitedSuccessfullyCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("CREATE_NEW_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("perRead", perRead);
                progressIntent.putExtra("perShare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }

        // This page has two separate type lists that build the same extras. Tracing the inputs:
        // type "702" goes to the first list, and the share check below also posts a delivery
        // report. Type "713" goes only to the second list.
        if(current_page.equals(TODAYS_SHARE_PAGE))
        {
            // The first list holds the eleven codes 701 to 705, 900, 400, 501, 500, 401 and 505.
            // Several later pages reuse exactly this set.
            if(type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("TODAYS_SHARE_PAGE");
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                progressIntent.setPackage(context.getPackageName());

                context.sendBroadcast(progressIntent);
            }
            // Codes 713, 714 and 717 are forwarded only while this page is open.
            if(type.equals(postedSuccessfullyCOde)||type.equals(readSuccessfullyCode)||type.equals(remainingCountCode))
            {
                Intent progressIntent = new Intent("TODAYS_SHARE_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }
        // Accepts the same eleven codes as the first TODAYS_SHARE_PAGE list, with the full set of
        // lowercase extras.
        if(current_page.equals(VOUCHER_LIST_PAGE))
        {
            if(type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("VOUCHER_LIST_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }
        // Uses the same eleven-code list and the same extras as VOUCHER_LIST_PAGE.
        if(current_page.equals(MORE_PAGE))
        {
            if(type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("MORE_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }
        // Uses the same eleven-code list and the same extras as VOUCHER_LIST_PAGE.
        if(current_page.equals(JUST_PAGE))
        {
            if(type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("JUST_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }
        // Uses the same eleven-code list and the same extras as VOUCHER_LIST_PAGE.
        if(current_page.equals(UPDATE_PROFILE_PAGE))
        {
            if(type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("UPDATE_PROFILE_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }
        // This check runs whatever page is open, so a share message always causes one report. For
        // example, type "704" arriving on MY_PROFILE_PAGE produces no broadcast but still starts
        // the task. The URL comes from the deliveredSuccessful_url string resource.
        if(type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode))
        {
            // Report the share as delivered to the server
            new HttpAsyncTask().execute(allContext.getResources().getString(R.string.deliveredSuccessful_url));
        }
        // Accepts the eleven common codes plus 716, 711 and 712.
        if(current_page.equals(MY_SHARES_PAGE))
        {
            if(type.equals(reachedMinimumShareCode)||type.equals(memberReadSuccessfullyCode)||type.equals(memberSharedSuccessfullyCode)||type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("MY_SHARES_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }
        // Only code 504 is forwarded here, and only type, msg, link and total are attached.
        if(current_page.equals(MY_PROFILE_PAGE))
        {
            if(type.equals(pointsAndShare))
            {
                Intent progressIntent = new Intent("MY_PROFILE_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("total", totalCount);
                context.sendBroadcast(progressIntent);
            }
        }
        // The effective set is the eleven common codes plus 711 and 712. Code 500 appears more
        // than once, but a single match is enough.
        if(current_page.equals(REDEEM_PAGE))
        {
            if(type.equals(pigeonAddedToGroupCode)||type.equals(memberReadSuccessfullyCode)||type.equals(memberSharedSuccessfullyCode)||type.equals(pigeonAddedToGroupCode)||type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("REDEEM_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }
        // Same effective set as REDEEM_PAGE: the eleven common codes plus 711 and 712.
        if(current_page.equals(MY_GROUP_PAGE))
        {
            if(type.equals(pigeonAddedToGroupCode)||type.equals(memberReadSuccessfullyCode)||type.equals(memberSharedSuccessfullyCode)||type.equals(pigeonAddedToGroupCode)||type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("MY_GROUP_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }

        // Accepts the eleven common codes plus the member codes 710, 711, 712 and 715.
        if(current_page.equals(MY_SHARE_DETAILS_PAGE))
        {
            if(type.equals(memberDeliveredSuccessfullyCode)||type.equals(memberReadSuccessfullyCode)||type.equals(memberSharedSuccessfullyCode)||type.equals(memberAlreadyReceivedCode)||type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("MY_SHARE_DETAILS_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }

        // Accepts the eleven common codes plus 711, 712, 713 and 800.
        if(current_page.equals(GIFT_VOUCHERS_PAGE))
        {
            if(type.equals(pigeonAddedToGroupCode)||type.equals(memberReadSuccessfullyCode)||type.equals(memberSharedSuccessfullyCode)||type.equals(pigeonAddedToGroupCode)||type.equals(postedSuccessfullyCOde)||type.equals(redeemRequestSentCode)||type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("GIFT_VOUCHERS_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }

        // Same effective set as GIFT_VOUCHERS_PAGE, including 713 and 800.
        if(current_page.equals(RECHARGE_PHONE_PAGE))
        {
            if(type.equals(pigeonAddedToGroupCode)||type.equals(memberReadSuccessfullyCode)||type.equals(memberSharedSuccessfullyCode)||type.equals(pigeonAddedToGroupCode)||type.equals(postedSuccessfullyCOde)||type.equals(redeemRequestSentCode)||type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(voucherReceivedCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("RECHARGE_PHONE_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }

        // Only code 800 is forwarded while the redeem history is open.
        if(current_page.equals(REDEEM_HISTORY_PAGE))
        {
            if(type.equals(redeemRequestSentCode))
            {
                Intent progressIntent = new Intent("REDEEM_HISTORY_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }

        // Accepts the same eleven codes as the first TODAYS_SHARE_PAGE list.
        if(current_page.equals(VOUCHER_HISTORY_PAGE))
        {
            if(type.equals(voucherReceivedCode)||type.equals(onlyTextShareCode)||type.equals(textWithLinkShareCode)||type.equals(onlyLinkShareCode)||type.equals(onlyImageShareCode)||type.equals(imageWithLinkShareCode)||type.equals(lostPigeonCode)||type.equals(newRegisteredCode)||type.equals(pigeonAddedToGroupCode)||type.equals(leftYourGroup)||type.equals(freePigeonAgain))
            {
                Intent progressIntent = new Intent("VOUCHER_HISTORY_PAGE");
                progressIntent.setPackage(context.getPackageName());
                progressIntent.putExtra("type", type);
                progressIntent.putExtra("msg", msg);
                progressIntent.putExtra("link", link);
                progressIntent.putExtra("shareid", shareId);
                progressIntent.putExtra("count", count);
                progressIntent.putExtra("total", totalCount);
                progressIntent.putExtra("perread", perRead);
                progressIntent.putExtra("pershare", perShare);
                context.sendBroadcast(progressIntent);
            }
        }
    }

    /**
     * Performs a blocking HTTP POST, so it is called only from doInBackground. The form sends
     * shareid from the shareId field, mobileno from the given username and a fixed shareresult of
     * "1". It returns the response body on success and the marker "Did not work!" when the entity
     * has no content stream. Any exception is logged and the empty string is returned.
     */
    public String POST(String url,String username)
    {
        InputStream inputStream = null;
        String result = "";
        try
        {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);
            // The list grows past its initial capacity as the three pairs are added.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("shareid", shareId));
            nameValuePairs.add(new BasicNameValuePair("mobileno", username));
            nameValuePairs.add(new BasicNameValuePair("shareresult", "1"));
            // Encodes the pairs as an application/x-www-form-urlencoded body. An encoding
            // exception here falls to the catch below.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // The response status is not checked. Whatever body the server returns, including an
            // error page, becomes the result.
            inputStream = httpResponse.getEntity().getContent();
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        }
        catch (Exception e)
        {
            // Failures from the request and from reading the body both end here. The method then
            // returns the initial empty string.
            Log.d("InputStream", e.toString());
        }
        return result;
    }

    /**
     * Joins every line of the stream with the line terminators removed, so a body of "ok\ndone"
     * becomes "okdone" and an empty body gives "". Decoding uses the platform default charset. The
     * stream is closed after a full read, while an IOException from readLine propagates to the
     * caller.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    /**
     * Runs the delivery report off the main thread. Each share message executes a new instance,
     * because an AsyncTask can be executed only once.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
        @Override
        protected String doInBackground(String... urls)
        {
            // Reads allContext, which onReceive set before starting this task. A missing USER_NAME
            // gives an empty mobileno in the request.
            SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(allContext);
            String username=prefs.getString("USER_NAME","");
            // Only the first URL is used. onReceive always passes exactly one.
            return POST(urls[0], username);
        }
        @Override
        protected void onPostExecute(String result)
        {
            // POST returns either a body, the failure marker or the empty string.
            if (result != null)
            {

                try
                {
                    // Logs the server's reply under the tag "result". An empty string here means
                    // the request failed and the cause was logged under "InputStream".
                    Log.d("result",result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            else
            {
                // Logs under the tag "ServiceHandler" when no result object is available.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }

    }
}
