/*
 * Declares the multi-select contract over a MediaSet; the three constants are the mode codes
 * passed to SelectionListener.onSelectionModeChange.
 */
package com.renbenix.album.selectors;

import com.renbenix.album.data.MediaSet;

public interface ISelector
{
    int ENTER_SELECTION_MODE = 1;
    int LEAVE_SELECTION_MODE = 2;
    int SELECT_ALL_MODE = 3;

    void setSourceMediaSet(MediaSet mediaSet);

    void setSelectionListener(SelectionListener listener);

    boolean inSelectionMode();

    void enterSelectionMode();

    void leaveSelectionMode();

    void selectAll();

    void deSelectAll();

    boolean inSelectAllMode();

    int getSelectedCount();
}
