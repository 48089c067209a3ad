/*
 * The host's side of push delivery, standing in for GCM on the device (the project has no GCM):
 * takes a device's messages from the backend stand-in's outbox and hands each to the app as GCM
 * would, as a RECEIVE broadcast with string extras for the manifest's receiver; then runs the
 * service that the receiver started, as Android would, and lets the main looper run.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import li.android.gcm.GCMNotificationIntentService;

public class PushHost {

    public static final String SERVER = "http://127.0.0.1:18086";

    /** Posts a form to the backend stand-in and returns its reply. */
    public static String post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            in.transferTo(reply);
            return reply.toString(StandardCharsets.UTF_8);
        }
    }

    /** Delivers every message waiting for this device's user; returns how many. */
    public static int deliver(String mobileno) throws Exception {
        JSONArray messages = new JSONArray(post("/outbox", "mobileno", mobileno));
        for (int i = 0; i < messages.length(); i++) {
            deliver(messages.getJSONObject(i));
        }
        return messages.length();
    }

    /** One push: the RECEIVE broadcast, then the notification service the receiver started. */
    public static void deliver(JSONObject message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        receive.addCategory(app.getPackageName());
        receive.setPackage(app.getPackageName());
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            receive.putExtra(key, message.getString(key));
        }
        // GCM holds the SEND permission that the manifest asks of the sender; Robolectric registers
        // the manifest receiver without it, so a broadcast naming that permission would reach no one.
        app.sendBroadcast(receive);
        idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!GCMNotificationIntentService.class.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            IntentServiceController<GCMNotificationIntentService> service =
                    Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create();
            Method handle = GCMNotificationIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service.get(), started);
            service.destroy();
            idle();
        }
    }

    /** Lets the main looper run what was posted, waiting a little for work on other threads. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
