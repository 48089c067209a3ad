/*
 * Stand-in for the GCM client of Google Play services (com.google.android.gms:play-services-gcm is
 * not served to this build). It is not Google's code: it carries only the members the app calls.
 * register() gives the device a new push id, as GCM would; the push messages themselves come from
 * the backend stand-in's outbox, handed to the app as GCM's RECEIVE broadcasts by the host's side.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives the app a GCM client whose register() contacts no server: the id is the package name, a
 * colon and a hyphen-free random UUID, where Play services fetches a token from Google's servers.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * A new push id for this app on this device, for the given sender ids.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        return context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The kind of a received GCM intent: its message_type, or a plain message when it has none.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
