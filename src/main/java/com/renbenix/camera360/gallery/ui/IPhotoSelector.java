/*
 * Declares the contract for a photo-selection component that tracks which paths of a source
 * MediaSet are selected. It covers single toggles, select-all and deselect-all, and a selection
 * order, alongside two modes that callers enter and leave: a selection mode and a waiting-for-tag
 * mode. It also handles tag and slot-position bookkeeping used with an AlbumDataLoader, and
 * reports changes through a registered SelectionListener.
 */
package com.renbenix.camera360.gallery.ui;

import com.renbenix.camera360.gallery.AlbumDataLoader;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;

import java.util.ArrayList;
import java.util.List;

public interface IPhotoSelector {

    public interface SelectionListener {
        void onSelectionModeChange(int mode);

        void onSelectionChange();
    }

    /**
     * Extends the basic listener with per-slot callbacks. A single-slot change reports the slot's
     * new state together with the resulting selected count.
     */
    public interface SlotSelectionListener extends SelectionListener {
        void onSlotSelectionChange(boolean selected, int selectCount);

        //批量更新选中状态时，回调此方法一次
        void onBatchSlotSelectionChange(boolean selectAll, List<Integer> selectPositions);
    }

    /**
     * get user selected path list
     */
    ArrayList<Path> getSelected(boolean isOrigin);

    /**
     * set data source
     */
    void setSourceMediaSet(MediaSet mediaSet);

    /**
     * get data source
     */
    MediaSet getSourceMediaSet();

    int getTotalCount();

    boolean isItemSelected(Path path, int position);

    boolean inSelectionMode();

    int getSelectedCount();

    void toggle(Path path);

    void toggle(Path path, boolean isOrigin);

    void selectAll();

    void deSelectAll();

    Path getCurrentPhotoPath();

    void setCurrentPhotoPath(Path item);

    void enterSelectionMode();

    void enterWaittingForTagMode();

    void leaveSelectionMode();

    void leaveWaittingForTagMode();

    boolean inWaittingForTagMode();

    void clear();

    boolean isNeedShowSelectAllBtn();

    ArrayList<String> getSelectOrderLists();

    ArrayList<Path> getSelectedPaths();

    ArrayList<String> getSelectedFilePaths();

    boolean inSelectAllMode();

    void clearOrderLists();

    /**
     * Registers the listener that receives mode and selection change callbacks. Passing a
     * SlotSelectionListener also makes the slot-level callbacks available.
     */
    void setSelectionListener(SelectionListener listener);

    /**
     * Supplies the sort tags and the matching slot positions that the position-based toggle and
     * tag methods below work against.
     */
    void setTagsAndSlotPos(ArrayList<MediaSet.SortTag> tags, ArrayList<BaseSlotLayout.SlotPos> slotPos);

    void toggleSlot(int index, AlbumDataLoader dataLoader);

    void modifyTagCheckedState(int position, AlbumDataLoader dataLoader);

    void resetAllSCheckSetDate();

    void toggleTag(int position, boolean checked);

}
