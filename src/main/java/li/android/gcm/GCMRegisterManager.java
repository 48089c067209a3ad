/*
 * Two static helpers share one preference key. registerToGCM asks GoogleCloudMessaging for an id
 * on a background thread and stores it. getRegistrationId reads the value back and returns an
 * empty string until that store completes, so a read made right after registering may still see
 * the empty value.
 */
package li.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets the device's push id from the GCM client once and keeps it in the preferences.
 */
public class GCMRegisterManager {

    static final String PROPERTY_REG_ID = "GCM_REGISTRATION_ID";

    /**
     * The stored push id, or "" when the device has none yet.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(context);
        return prefs.getString(PROPERTY_REG_ID, "");
    }

    /**
     * Registers with GCM off the main thread and stores the id it gives.
     */
    public static void registerToGCM(final Context context, final String senderId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // register blocks on the network, which is why it runs inside doInBackground
                    // rather than on the caller's thread.
                    String regid = GoogleCloudMessaging.getInstance(context).register(senderId);
                    SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(context);
                    editor.putString(PROPERTY_REG_ID, regid);
                    // commit writes synchronously, which is acceptable here because this code runs
                    // off the main thread.
                    editor.commit();
                } catch (IOException e) {
                    // On failure the exception is only logged: the stored id keeps its earlier
                    // value and no retry is made.
                    Log.e("GCM", "register failed: " + e.getMessage());
                }
                return null;
            }
        }.execute();
    }
}
