package fr.obrerex.common.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This is a facility class in order to avoid to have a lot of duplicate find/replace in your code. Just initiate the preference file's name in the method {@link
 * #initSharedPreferences}, and every next change/set/save it will be recorded in the good file.
 */
public final class SharedPreferencesManager {
    /**
     * Every call reads the file name and mode current at that moment, so initSharedPreferences
     * redirects all later reads and writes. Until it is called, the name is null.
     */
    private String mCurrentPreferenceName;
    private int mMode;
    private static SharedPreferencesManager sInstance;

    private SharedPreferencesManager() {
        // The constructor stores itself as the shared instance.
        sInstance = this;
        mCurrentPreferenceName = null;
        mMode = Context.MODE_PRIVATE;
    }

    public static SharedPreferencesManager getInstance() {
        // The first call creates and stores the instance; later calls return that same one.
        return sInstance == null ? new SharedPreferencesManager() : sInstance;
    }

    /**
     * Set the shared preference's file in use.
     *
     * @param name    the name of the shared preference's file
     * @param mode    the mode in which the shared preference's file is in use
     */
    public void initSharedPreferences(String name, int mode) {
        // Call this before any get or save. Earlier calls use a null name with MODE_PRIVATE.
        mCurrentPreferenceName = name;
        mMode = mode;
    }

    /**
     * Get a {@code boolean} in the shared preference file.
     *
     * @param context the application's context
     * @param key     the key of the desire {@code boolean}
     * @param defVal  a default value that will be returned by default and if the {@code boolean} has not been found
     * @return the boolean stored in the file or the default value
     */
    public boolean getBoolean(final Context context, final String key, final boolean defVal) {
        // If the key holds a value of another type, the getter throws ClassCastException instead
        // of returning defVal.
        return context.getSharedPreferences(mCurrentPreferenceName, mMode).getBoolean(key, defVal);
    }

    /**
     * Save a {@code boolean} in the shared preferences file.
     *
     * @param context the application's context
     * @param key     the key of the value to save
     * @param val     the {@code boolean} value to save
     */
    public void saveBoolean(final Context context, final String key, final boolean val) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(mCurrentPreferenceName, mMode).edit();
        editor.putBoolean(key, val);
        // apply updates the in-memory value at once and writes to disk in the background, with no
        // result reported. This holds for every save method here.
        editor.apply();
    }

    /**
     * Get a {@code int} in the shared preference file.
     *
     * @param context the application's context
     * @param key     the key of the desire {@code int}
     * @param defVal  a default value that will be returned by default and if the {@code int} has not been found
     * @return the {@code int} stored in the file or the default value
     */
    public int getInteger(final Context context, final String key, final int defVal) {
        return context.getSharedPreferences(mCurrentPreferenceName, mMode).getInt(key, defVal);
    }

    /**
     * Save a {@code int} in the shared preferences file.
     *
     * @param context the application's context
     * @param key     the key of the value to save
     * @param val     the {@code int} value to save
     */
    public void saveInteger(final Context context, final String key, final int val) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(mCurrentPreferenceName, mMode).edit();
        editor.putInt(key, val);
        editor.apply();
    }

    /**
     * Get a {@code long} in the shared preference file.
     *
     * @param context the application's context
     * @param key     the key of the desire {@code long}
     * @param defVal  a default value that will be returned by default and if the {@code long} has not been found
     * @return the {@code long} stored in the file or the default value
     */
    public long getLong(final Context context, final String key, final long defVal) {
        return context.getSharedPreferences(mCurrentPreferenceName, mMode).getLong(key, defVal);
    }

    /**
     * Save a {@code long} in the shared preferences file.
     *
     * @param context the application's context
     * @param key     the key of the value to save
     * @param val     the {@code long} value to save
     */
    public void saveLong(final Context context, final String key, final long val) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(mCurrentPreferenceName, mMode).edit();
        editor.putLong(key, val);
        editor.apply();
    }

    /**
     * Get a {@code float} in the shared preference file.
     *
     * @param context the application's context
     * @param key     the key of the desire {@code float}
     * @param defVal  a default value that will be returned by default and if the {@code float} has not been found
     * @return the {@code float} stored in the file or the default value
     */
    public float getFloat(final Context context, final String key, final float defVal) {
        return context.getSharedPreferences(mCurrentPreferenceName, mMode).getFloat(key, defVal);
    }

    /**
     * Save a {@code float} in the shared preferences file.
     *
     * @param context the application's context
     * @param key     the key of the value to save
     * @param val     the {@code float} value to save
     */
    public void saveFloat(final Context context, final String key, final float val) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(mCurrentPreferenceName, mMode).edit();
        editor.putFloat(key, val);
        editor.apply();
    }

    /**
     * Get a {@code String} in the shared preference file.
     *
     * @param context the application's context
     * @param key     the key of the desire {@code String}
     * @param defVal  a default value that will be returned by default and if the {@code String} has not been found
     * @return the {@code String} stored in the file or the default value
     */
    public String getString(final Context context, final String key, final String defVal) {
        return context.getSharedPreferences(mCurrentPreferenceName, mMode).getString(key, defVal);
    }

    /**
     * Save a {@code String} in the shared preferences file.
     *
     * @param context the application's context
     * @param key     the key of the value to save
     * @param val     the {@code String} value to save
     */
    public void saveString(final Context context, final String key, final String val) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(mCurrentPreferenceName, mMode).edit();
        editor.putString(key, val);
        editor.apply();
    }

    /**
     * Remove a value by its key in the shared preferences file.
     *
     * @param context the application's context
     * @param key     the key of the value on the shared preferences file
     */
    public void removePreferences(final Context context, final String key) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(mCurrentPreferenceName, mMode).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Remove all saved values in the shared preferences file.
     *
     * @param context the application's context
     */
    public void clearAll(final Context context) {
        // Only the file currently selected is cleared, not files chosen by earlier
        // initSharedPreferences calls.
        context.getSharedPreferences(mCurrentPreferenceName, mMode).edit().clear().apply();
    }
}
