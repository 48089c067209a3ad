/*
 * Both helpers open the same file by name in private mode, so every caller, tests included, reads
 * and writes a single shared store.
 */
package li.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one private preferences file: the user, the push id, the counters and the current page.
 */
public class SharedPreferencesManager {

    private static final String PREFS_NAME = "shargeon_prefs";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor, and its changes take effect only when that editor's commit
     * or apply runs.
     */
    public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }
}
