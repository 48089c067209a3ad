/*
 * Base for tests that need the backend. A BackendServer is started on port 18086 before each test
 * and stopped after it, and the helpers post to it through PushHost as other users' devices would.
 * This lets a test build up registrations, groups, shares and credits before it opens a screen.
 * Pushes for a number reach the app only when deliver is called, so each test decides when a
 * screen sees new data. The list helpers then read rows as the adapter binds them.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import backend.BackendServer;
import host.PushHost;

import java.util.ArrayList;
import java.util.List;

/** Job tests that run against the backend stand-in, with other users' phones made through its calls. */
public abstract class ServerTestCase extends AppTestCase {

    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start(18086);
    }

    @After
    public void stopServer() {
        // Runs after every test, including tests that stopped the server themselves to make
        // requests fail.
        server.stop();
    }

    /** Registers another phone as the app would, with its profile; returns its referral code. */
    protected String otherPhone(String number, String name) throws Exception {
        // Registration takes two posts. The first, with mobileno, returns a reply whose message
        // holds the OTP (see verifyIntent in SignUpTest). The second, with mobileno1, carries the
        // push id "push-<number>"; YourProfileTest reads the stored profile back from its reply.
        PushHost.post("/register", "mobileno", number);
        PushHost.post("/register", "mobileno1", number, "gcmid", "push-" + number);
        return new JSONObject(PushHost.post("/sendProfile", "mobileno", number, "name", name,
                "emailid", name.toLowerCase() + "@example.com", "dob", "1990-01-01", "city", "Pune",
                "pincode", "411001")).getString("message");
    }

    /** This device's user, registered and in the preferences as after sign-up. */
    protected String thisPhone(String number, String name) throws Exception {
        String code = otherPhone(number, name);
        // Stores the same number, code and push id the server was given, so the app's preferences
        // and the server agree about this user.
        setPrefs("USER_NAME", number, "REFERRAL_CODE", code, "GCM_REGISTRATION_ID", "push-" + number);
        return code;
    }

    /**
     * Hands the pushes queued for this number to the app and returns PushHost.deliver's result.
     */
    protected int deliver(String number) throws Exception {
        return PushHost.deliver(number);
    }

    /** The owner invites the member and the member accepts, as their phones would. */
    protected void joinGroup(String owner, String member) throws Exception {
        // The invite must come before the accept, and both name the same owner and member.
        PushHost.post("/createGroup", "mobileno", owner, "inviteto", member);
        PushHost.post("/acceptInvite", "mobileno", owner, "inviteto", member);
    }

    /** Each user visits the link of a new share that pays 5 Rs. a visit, as their phones would. */
    protected void earnFiveRupees(String... numbers) throws Exception {
        // The fifth argument of a 705 share is the rupees paid per link visit, as TodaysShareTest
        // shows with "5₹ on link visit", so this share pays 5.
        String share = publish("705", "Ad", "1", "1", "5", "10");
        for (String number : numbers) {
            // shareresult "4" is a link visit; readAndPass uses "2" for a read and "3" for passing
            // a share on.
            PushHost.post("/loadedSuccessful", "shareid", share, "mobileno", number, "shareresult", "4");
        }
    }

    /**
     * This phone's credits, as the server gets them from its earlier activity: it visits the links
     * of five new 705 shares (perLink ₹ each), member joins its group (push 500 carries the balance)
     * and it passes the five on (713: no shares left before a redeem). Delivers its pushes.
     */
    protected List<String> earn(String me, String code, String member, int perLink) throws Exception {
        // The ids are kept so that the same five shares can be passed on below.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // perShare is "2" and perLink is the rupees per visit. With perLink 60, five visits
            // give 5 × 60 = 300, which VouchersTest sees as ₹300.00.
            ids.add(publish("705", "Ad", "1", "2", String.valueOf(perLink), "10"));
            PushHost.post("/loadedSuccessful", "shareid", ids.get(i), "mobileno", me, "shareresult", "4");
        }
        otherPhone(member, "Member");
        // mobileno carries the owner's referral code, not a phone number; this is how the member
        // joins this phone's group.
        PushHost.post("/acceptReferral", "inviteto", member, "mobileno", code);
        for (String id : ids) {
            // Passed on only after the member has joined, so this phone has a group to pass them
            // to.
            PushHost.post("/postShare", "shareid", id, "mobileno", me, "shareresult", "3");
        }
        // A single delivery at the end hands every queued push to the app at once, including the
        // 500 push with the balance.
        deliver(me);
        return ids;
    }

    /** The advertiser publishes a share to every user registered now; returns its id. */
    protected String publish(String type, String msg, String perRead, String perShare, String count, String budget)
            throws Exception {
        return new JSONObject(PushHost.post("/publishShare", "type", type, "msg", msg, "perread", perRead,
                "pershare", perShare, "count", count, "budget", budget)).getString("shareid");
    }

    /** The member's phone joins the group of the owner with this referral code. */
    protected void join(String member, String ownerCode) throws Exception {
        // Same form as in earn: the owner is named by referral code in the mobileno field.
        PushHost.post("/acceptReferral", "inviteto", member, "mobileno", ownerCode);
    }

    /** Another phone reads the share and passes it on to its group, as its app would. */
    protected void readAndPass(String number, String shareId) throws Exception {
        PushHost.post("/seenSuccessful", "shareid", shareId, "mobileno", number, "shareresult", "2");
        PushHost.post("/postShare", "shareid", shareId, "mobileno", number, "shareresult", "3");
    }

    /** The list's row at this position, as the list lays it out now. */
    protected View row(ListView list, int position) {
        // populateItems lays out the ListView's children from the current adapter data, so
        // getChildAt sees fresh rows. A position with no laid-out child gives null.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Binds the list's first row as the list would, and checks that the adapter reports no data change meanwhile. */
    protected void assertBindsQuietly(ListView list) {
        // A one-element array lets the anonymous observer increment a counter that this method
        // reads afterwards.
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Passing null as convertView makes the adapter build a new row. A notifyDataSetChanged
        // call during getView would raise the count.
        list.getAdapter().getView(0, null, list);
        assertEquals("data changes reported while binding a row", 0, changes[0]);
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Each row of the list, as the adapter makes it: the texts of the two views, joined by a space. */
    protected static List<String> rows(ListView list, int firstId, int secondId) {
        List<String> rows = new ArrayList<>();
        // Binds every position the adapter reports, not only the visible rows, and each one into a
        // fresh view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // For example, a name "Voucher Name:- X" and an amount "250₹" become "Voucher Name:- X
            // 250₹".
            rows.add(((TextView) row.findViewById(firstId)).getText() + " " + ((TextView) row.findViewById(secondId)).getText());
        }
        return rows;
    }
}
