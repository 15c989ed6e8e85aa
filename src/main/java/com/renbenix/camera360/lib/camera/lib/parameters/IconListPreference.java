package com.renbenix.camera360.lib.camera.lib.parameters;

import java.util.List;

/**
 * A ListPreference with one icon id per entry value, kept in step when entries are filtered.
 */
public class IconListPreference extends ListPreference {
    private int[] mIconIds = new int[0];

    public IconListPreference(String key, String title) {
        super(key, title);
    }

    public void setIconIds(int[] iconIds) {
        mIconIds = iconIds == null ? new int[0] : iconIds;
    }

    @Override
    public void filterUnsupported(List<String> supported) {
        String[] entryValues = getEntryValues();
        int[] iconIds = new int[entryValues.length];
        int count = 0;
        for (int i = 0; i < entryValues.length; i++) {
            if (supported.indexOf(entryValues[i]) >= 0) {
                iconIds[count++] = i < mIconIds.length ? mIconIds[i] : 0;
            }
        }
        mIconIds = new int[count];
        System.arraycopy(iconIds, 0, mIconIds, 0, count);
        super.filterUnsupported(supported);
    }
}
