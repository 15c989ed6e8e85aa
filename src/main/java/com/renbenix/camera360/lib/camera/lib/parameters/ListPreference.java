package com.renbenix.camera360.lib.camera.lib.parameters;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera setting: a key, a title, the values it may take (entry values) with their parallel
 * display entries, and a default. The chosen value is stored in PGCameraPreferences under the key;
 * getValue reads it back, or the default when nothing is stored.
 */
public class ListPreference implements Cloneable {
    private static final int NOT_FOUND = -1;

    private final String mKey;
    private final String mTitle;
    private String mDefaultValue = null;
    private String[] mEntryValues = new String[0];
    private CharSequence[] mEntries = new CharSequence[0];
    private boolean mEnabled = true;

    public ListPreference(String key, String title) {
        mKey = key;
        mTitle = title;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setDefault(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public void setEntryValues(String[] entryValues) {
        mEntryValues = entryValues == null ? new String[0] : entryValues;
    }

    public void setEntries(String[] entries) {
        mEntries = entries == null ? new CharSequence[0] : entries;
    }

    public String[] getEntryValues() {
        return mEntryValues;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public String getValue() {
        return PGCameraPreferences.get().getString(mKey, mDefaultValue);
    }

    public void setValueIndex(int index) {
        PGCameraPreferences.get().putString(mKey, mEntryValues[index]);
    }

    public void setValueByIndex(int index) {
        setValueIndex(index);
    }

    public int findIndexOfValue(String value) {
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].equals(value)) {
                return i;
            }
        }
        return NOT_FOUND;
    }

    /**
     * Keeps only the entry values (and their entries, by the same index) that are in supported.
     */
    public void filterUnsupported(List<String> supported) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<String> entryValues = new ArrayList<String>();
        for (int i = 0; i < mEntryValues.length; i++) {
            if (supported.indexOf(mEntryValues[i]) >= 0) {
                if (i < mEntries.length) {
                    entries.add(mEntries[i]);
                }
                entryValues.add(mEntryValues[i]);
            }
        }
        mEntries = entries.toArray(new CharSequence[entries.size()]);
        mEntryValues = entryValues.toArray(new String[entryValues.size()]);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
