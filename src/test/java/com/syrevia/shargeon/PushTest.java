/*
 * Delivers server pushes to this phone with either no screen or one screen in front, then checks
 * their effects: rows in the registered, all-contacts and my-group tables read through
 * DatabaseHandler, the preferences, and the notifications posted. screensNotified maps each
 * notification to the activity class its content intent opens, so its list follows the order in
 * which notifications were posted. When a screen is in front, the push is expected to reach that
 * screen and post no notification.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHandler;
import host.PushHost;

/** Pushes change the local tables and preferences, then notify or reach the page showing. */
public class PushTest extends ServerTestCase {

    @Test
    public void anOwnerLearnsOfNewUsersInvitesAndMembersWithNoPageShowing() throws Exception {
        thisPhone("9200000001", "Jaya");
        otherPhone("9200000002", "Kiran");
        // Both posts name this phone as the inviter, so the single deliver below brings the news
        // of the new user, the invite and the acceptance together.
        PushHost.post("/createGroup", "mobileno", "9200000001", "inviteto", "9200000002");
        PushHost.post("/acceptInvite", "mobileno", "9200000001", "inviteto", "9200000002");
        deliver("9200000001");

        DatabaseHandler db = new DatabaseHandler(app());
        assertEquals("9200000002", db.getSingleRegisteredContact("9200000002").getMobileNumber());
        assertEquals(1, db.getSingleAllContact("9200000002").getInviteSentOrNot());
        assertEquals("9200000002", db.getSingleMyGroupContact("9200000002").getMobileNumber());
        assertEquals("5", prefs().getString("MINIMUM_SHARE", ""));
        assertEquals("0.00", prefs().getString("CURRENT_POINTS", ""));
        // Exactly two notifications, in order: one opening CreateNewGroup, then one opening
        // MyGroup.
        assertEquals(List.of(CreateNewGroup.class.getName(), MyGroup.class.getName()), screensNotified());
    }

    @Test
    public void aMemberIsInvitedThenAddedToTheGroup() throws Exception {
        thisPhone("9200000003", "Lata");
        otherPhone("9200000004", "Mohan");
        PushHost.post("/createGroup", "mobileno", "9200000004", "inviteto", "9200000003");
        deliver("9200000003");
        // The invite is looked up by notification id 3000, and its content intent must open
        // InvitesPageAfterLoading.
        Notification invite = shadowOf(notifications()).getNotification(3000);
        assertEquals(InvitesPageAfterLoading.class.getName(),
                shadowOf(invite.contentIntent).getSavedIntent().getComponent().getClassName());

        PushHost.post("/acceptInvite", "mobileno", "9200000004", "inviteto", "9200000003");
        deliver("9200000003");
        // Accepting stores the inviter in IN_THE_GROUP_OF, and the inviter's registered row
        // records this phone through getInTheGroupOf.
        assertEquals("9200000004", prefs().getString("IN_THE_GROUP_OF", ""));
        assertEquals("9200000003", new DatabaseHandler(app()).getSingleRegisteredContact("9200000004").getInTheGroupOf());
    }

    @Test
    public void othersLearnThatAContactWasTaken() throws Exception {
        thisPhone("9200000005", "Nisha");
        otherPhone("9200000006", "Om");
        otherPhone("9200000007", "Prem");
        deliver("9200000005");
        // This phone takes no part in the group and learns of it only from the pushes delivered
        // next.
        PushHost.post("/createGroup", "mobileno", "9200000006", "inviteto", "9200000007");
        PushHost.post("/acceptInvite", "mobileno", "9200000006", "inviteto", "9200000007");
        deliver("9200000005");

        assertEquals("9200000006", new DatabaseHandler(app()).getSingleRegisteredContact("9200000007").getInTheGroupOf());
        List<String> screens = screensNotified();
        // Only the last notification is checked here, and it must open CreateNewGroup.
        assertEquals(CreateNewGroup.class.getName(), screens.get(screens.size() - 1));
    }

    @Test
    public void aPageShowingGetsThePushInsteadOfANotification() throws Exception {
        thisPhone("9200000008", "Quasim");
        // NEW_REGISTERED_MEMBER starts at 0, so reading 1 afterwards shows the open
        // TermsAndConitions page handled the new-user push.
        setPrefs("NEW_REGISTERED_MEMBER", "0");
        launch(TermsAndConitions.class);
        otherPhone("9200000009", "Rekha");
        deliver("9200000008");

        assertEquals("1", prefs().getString("NEW_REGISTERED_MEMBER", ""));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals("9200000009", new DatabaseHandler(app()).getSingleRegisteredContact("9200000009").getMobileNumber());
    }

    @Test
    public void aGcmNoticeWithNoTypeIsNotified() throws Exception {
        // A GCM deleted_messages notice has no type field, yet it must still produce exactly one
        // notification that opens TodaysShare.
        PushHost.deliver(new JSONObject().put("message_type", "deleted_messages").put("total_deleted", "3"));

        assertEquals(List.of(TodaysShare.class.getName()), screensNotified());
    }

    private NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    /**
     * Every notification is expected to carry a content intent with an explicit component, because
     * getComponent is dereferenced here without a check.
     */
    private List<String> screensNotified() {
        List<String> screens = new ArrayList<>();
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            screens.add(shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        return screens;
    }
}
