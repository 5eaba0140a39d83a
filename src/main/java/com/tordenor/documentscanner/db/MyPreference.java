package com.tordenor.documentscanner.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper around one private preferences file. Writes use apply, so they are asynchronous.
 */
public class MyPreference {
    /**
     * Name of the shared preference, used to deposit data relating to the app
     * in shared preferences
     */
    public static final String PREFS_NAME = "appname_prefs";
    public String KEY_TAG = "tag";
    public String KEY_HOME_GRID = "laynote";
    public String KEY_NOTE_GRID = "laygroup";
    public String KEY_SORT_NOTE = "sortnotes";
    public String KEY_SORT_ORDER_NOTE = "sortordernotes";
    public String KEY_SORT_GROUP = "sortgroup";
    public String KEY_SORT_ORDER_GROUP = "sortordergroup";
    public String KEY_VOL = "volumeClick";
    /**
     * Shared preferences
     */
    private SharedPreferences prefs;
    /**
     * The current context
     */
    private Context context;

    public MyPreference(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the count from before this launch and then stores it plus one. The first call
     * returns 0 and stores 1. Once the stored count reaches 11, it stops increasing, so later
     * calls always return 11.
     */
    public int getLaunchCount(Context context) {
        int launchCount = 0;
        // The constructor already sets prefs; this only reloads it if that lookup returned null.
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        launchCount = prefs.getInt("launch_count", 0);
        if (launchCount <= 10) {
            // increment launch count
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("launch_count", launchCount + 1);
            editor.apply();
        }
        return launchCount;
    }

    /**
     * Check whether the given shared preference exists
     *
     * @param key     - the key to look for which is also known as the
     *                "shared preference name"
     * @param context - the current app context
     * @return true if the preference does not exist, false if it does
     */
    public boolean sharedPreferenceExist(Context context, String key) {
        // load shared preferences into the class variable "prefs"
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        // test for the presence of the given shared preference
        // if it cannot find it in shared preferences, return true, if it can
        // find it, returns false
        return !prefs.contains(key);
    }

    // ####
    // This section contains the getters and setters through which data can
    // be saved and retrieved for use in other activities
    // set int
    public void setInt(Context context, String key, int value) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // get int
    public int getInt(Context context, String key) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        // A missing key reads as 0, so it cannot be told apart from a stored 0.
        return prefs.getInt(key, 0);
    }

    // set string
    public void setString(Context context, String key, String value) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // get string
    public String getString(Context context, String key) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        // A missing key reads as an empty string.
        return prefs.getString(key, "");
    }

    // get string
    public String getString(Context context, String key, String defValue) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }

        return prefs.getString(key, defValue);
    }

    public void setBoolean(Context context, String key, boolean value) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    // get boolean
    public boolean getBoolean(Context context, String key) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        // A missing key reads as false.
        return prefs.getBoolean(key, false);
    }
}
