/*
 * Batches writes to the push module's preferences file. Puts go into one editor that is opened on
 * first use and shared across calls, and only commit writes them out. Gets read the stored file,
 * so a value that was put but not yet committed is not returned.
 */
package us.renbenix.baby360.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push module's own preferences: values put are kept until {@link #commit()}.
 */
public class PushPreference {

    private static final String NAME = "push_preference";

    private final SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public PushPreference(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    public void putLong(String key, long value) {
        editor().putLong(key, value);
    }

    public boolean commit() {
        if (mEditor == null) {
            // With nothing pending, the file is not touched.
            return true;
        }
        boolean done = mEditor.commit();
        // The editor is dropped after every commit, even a failed one, so the next put opens a
        // fresh editor and changes that failed to write are lost.
        mEditor = null;
        return done;
    }

    private SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        return mEditor;
    }
}
