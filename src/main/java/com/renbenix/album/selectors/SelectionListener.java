/*
 * Receives a selector's ISelector mode codes, plus a signal whenever the checked items change.
 */
package com.renbenix.album.selectors;

public interface SelectionListener
{
    void onSelectionModeChange(int mode);

    void onSelectionChange();
}
