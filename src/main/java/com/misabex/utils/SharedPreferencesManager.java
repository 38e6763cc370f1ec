/*
 * Reads and writes values in one private SharedPreferences file through two kinds of accessors.
 * The static methods use the caller's key as given. The instance methods pass every key through
 * calculateKey, which appends the current login so each user's values sit under separate keys in
 * the same file. The login is cached on the single instance: saveLoginString sets it, and
 * otherwise calculateKey loads it once from the stored "last_login" entry. Every method returns or
 * does nothing when the context is null, and each save commits before returning.
 */
package com.misabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    /**
     * Holds the one instance; because the login cache is an instance field, scoped reads and
     * writes only agree when they go through this same object.
     */
    private static SharedPreferencesManager instance;
    /**
     * Name of the preferences file that every method opens in MODE_PRIVATE.
     */
    public static final String PREFS_STVA = "STVAPreferences";

    private SharedPreferencesManager() {}

    /**
     * Created on the first call and reused afterwards.
     */
    public static SharedPreferencesManager getInstance() {

        if (instance == null) {
            instance = new SharedPreferencesManager();
        }

        return instance;
    }
    /*
     * Global
    */

    public static String getLoginString(Context context, String key, String defaultValue) {

        // A null context gives null rather than defaultValue; the key is used unscoped, which is
        // how calculateKey reads the stored login.
        if (context == null) {
            return null;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }


    public static long getUserLong(Context context, String key, long defaultValue) {

        // Returns 0 on a null context whatever defaultValue is; the getters below follow the same
        // rule with false, 0 or null.
        if (context == null) {
            return 0;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static void saveUserLong(Context context, String key, long value) {

        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(key, value);
        // commit writes synchronously, so the value is readable as soon as this returns.
        editor.commit();
    }

    /*
     * User's preferences
	*/

    public boolean getBoolean(Context context, String key, boolean defaultValue) {

        if (context == null) {
            return false;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        // The key is scoped to the login, so a value saved under the same key by the static
        // methods is a different entry.
        return settings.getBoolean(calculateKey(context, key), defaultValue);
    }

    public void saveBoolean(Context context, String key, boolean value) {

        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(calculateKey(context, key), value);
        editor.commit();
    }

    public int getInteger(Context context, String key, int defaultValue) {

        if (context == null) {
            return 0;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        return settings.getInt(calculateKey(context, key), defaultValue);
    }

    public void saveInteger(Context context, String key, int value) {

        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(calculateKey(context, key), value);
        editor.commit();
    }

    public long getLong(Context context, String key, long defaultValue) {

        if (context == null) {
            return 0;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        return settings.getLong(calculateKey(context, key), defaultValue);
    }

    public void saveLong(Context context, String key, long value) {

        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(calculateKey(context, key), value);
        editor.commit();
    }

    public float getFloat(Context context, String key, float defaultValue) {

        if (context == null) {
            return 0;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        return settings.getFloat(calculateKey(context, key), defaultValue);
    }

    public void saveFloat(Context context, String key, float value) {

        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putFloat(calculateKey(context, key), value);
        editor.commit();
    }

    public String getString(Context context, String key, String defaultValue) {

        if (context == null) {
            return null;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        return settings.getString(calculateKey(context, key), defaultValue);
    }

    public void saveString(Context context, String key, String value) {

        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(calculateKey(context, key), value);
        editor.commit();
    }


    public void saveLoginString(Context context, String key, String value) {

        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();

        // Whatever key was used, the saved value becomes the login that scopes all later
        // calculateKey results on this instance.
        login = value;
    }

    /**
     * Cache of the login; null until it is set in saveLoginString or loaded in calculateKey.
     */
    private String login;
    /**
     * Builds a preference key scoped to the last logged-in user.
     * 
     * @param key
     */
    public String calculateKey(Context context, String key) {

        if (context == null) {
            return null;
        }

        // Loaded only while the cache is null, so a later write to "last_login" that does not go
        // through saveLoginString on this instance is not picked up.
        if (login == null) {
            login = getLoginString(context, "last_login", "");
        }

        // For key "sound" and login "u42" this gives "sound@u42@"; every scoped getter, saver and
        // removePreferences builds keys here, so they all depend on this one format.
        return key + "@" + login + "@";
    }

    public void removePreferences(Context context, String key) {

        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_STVA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the entry scoped to the current login is removed; an unscoped entry with the same
        // key stays.
        editor.remove(calculateKey(context, key));
        editor.commit();
    }


}
