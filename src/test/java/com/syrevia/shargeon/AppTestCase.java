/*
 * Base for the Robolectric tests. prefs and setPrefs go through the same SharedPreferencesManager
 * the app uses. launch runs an activity through its full start-up lifecycle with setup(). waitFor
 * and nextStarted let a test block until background work has posted its results to the main
 * looper, after which the test asserts on the intents that shadowOf(app()) has recorded.
 */
package com.syrevia.shargeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import li.android.gcm.SharedPreferencesManager;

/** What the job tests share: the app, its preferences, and waiting for its threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return SharedPreferencesManager.getSharedPreferences(app());
    }

    /**
     * Arguments come as key, value pairs, all stored as strings, so the count must be even. For
     * example, setPrefs("USER_NAME", "9876543210", "REFERRAL_CODE", "AB12") writes two entries in
     * one commit.
     */
    protected void setPrefs(String... keysAndValues) {
        SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferencesEditor(app());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while other threads work; fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round idles the paused main looper, which runs whatever worker threads have
            // posted, such as AsyncTask results, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // final idle still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // The sleep gives worker threads time to progress between rounds.
            Thread.sleep(20);
        }
    }

    /** The next activity the app started, waiting for it; checks its class. */
    protected Intent nextStarted(Class<? extends Activity> expected) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it pulled. getNextStartedActivity
        // removes that intent from the queue, so each started activity can be checked only once.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        // The match is by class name taken from the intent's component.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
