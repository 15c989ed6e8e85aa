/*
 * Tracks which photo slots are checked in a gallery picker, possibly across several albums,
 * through one shared instance. For each album, keyed by the current bucket id, it keeps the slot
 * list, the tag (group) list and the source media set. setTagsAndSlotPos registers or restores
 * these lists as the current mSlotPos and mTags, which the toggle and query methods then act on.
 * Toggling a slot or a tag flips isChecked flags, updates the tag's checked flag where applicable,
 * notifies the listener and may enter selection mode. Counts and selected paths are summed over
 * every stored album, and getSelectedPaths reads the per-album counts that getSelectedCount
 * writes, so the count should be taken first.
 */
package com.renbenix.camera360.gallery.ui;

import com.renbenix.camera360.gallery.AlbumDataLoader;
import com.renbenix.camera360.gallery.data.LocalMediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.utils.Statistics;

/**
 * Description : 图片选择工具
 */
public class PhotoSelector implements IPhotoSelector {

    /**
     * Mode codes passed to SelectionListener.onSelectionModeChange; selectAll and deSelectAll both
     * send SELECT_ALL_MODE.
     */
    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;
    public static final int SELECT_ALL_MODE = 3;
    public static final int ENTER_WAITTING_FOR_TAG_MODE = 4;
    public static final int LEAVE_WAITTING_FOR_TAG_MODE = 5;

    /**
     * mTags and mSlotPos are the same list objects that are stored in allAlbumSlotMap for the
     * current bucket, so flag changes made through them are also seen by the per-album loops in
     * getSelectedCount and getSelectedPaths.
     */
    private ArrayList<MediaSet.SortTag> mTags;
    private ArrayList<BaseSlotLayout.SlotPos> mSlotPos;
    private MediaSet mSourceMediaSet;

    private boolean mInSelectionMode;
    /**
     * Set by selectAll; while true, isItemSelected answers true for every slot and
     * getSelectedCount returns the current slot count, without reading or changing any isChecked
     * flag.
     */
    private boolean mInverseSelection;
    private SelectionListener mListener;

    private boolean mIsInTagBabyMode;
    private Path mCurrentPath;
    /**
     * Key used by setTagsAndSlotPos, so setCurrentBucketId must be called before it for each album
     * shown.
     */
    private String mCurrentAlbumBucketId;
    //排序：页面选择的照片先后顺序
    private ArrayList<String> mOrderPicPathLists = new ArrayList<String>();

    /**
     * One record per bucket id seen by setTagsAndSlotPos; entries stay until clearResource empties
     * the map.
     */
    private Map<String, AlbumSlotInfo> allAlbumSlotMap = new HashMap<String, AlbumSlotInfo>();
    /**
     * Per-album record. selectCount is written only by getSelectedCount and read only by
     * getSelectedPaths.
     */
    private static class AlbumSlotInfo{
        private MediaSet sourceMediaSet;//每个bucketid对应一个sourceMediaSet
        private ArrayList<BaseSlotLayout.SlotPos> slotPos;//每个bucketid对应一个slotPos
        private ArrayList<MediaSet.SortTag> tags;//每个bucketid对应一个sortTag
        private int selectCount = 0;//每个bucketid对应选中的照片数量

        public int getSelectCount() {
            return selectCount;
        }

        public void setSelectCount(int selectCount) {
            this.selectCount = selectCount;
        }

        public MediaSet getSourceMediaSet() {
            return sourceMediaSet;
        }

        public void setSourceMediaSet(MediaSet sourceMediaSet) {
            this.sourceMediaSet = sourceMediaSet;
        }

        public ArrayList<BaseSlotLayout.SlotPos> getmSlotPos() {
            return slotPos;
        }

        public void setmSlotPos(ArrayList<BaseSlotLayout.SlotPos> mSlotPos) {
            this.slotPos = mSlotPos;
        }

        public ArrayList<MediaSet.SortTag> getmTags() {
            return tags;
        }

        public void setmTags(ArrayList<MediaSet.SortTag> mTags) {
            this.tags = mTags;
        }

    }

    private PhotoSelector() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and the JVM guarantees thread-safe creation; all selection state lives in
     * that instance.
     */
    private static class SingletonHolder {
        private static final PhotoSelector INSTANCE = new PhotoSelector();
    }

    public static PhotoSelector getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Null before the first setTagsAndSlotPos with a non-empty list, and again after
     * clearResource.
     */
    public ArrayList<BaseSlotLayout.SlotPos> getCurrentBucketSlotPos(){
        return mSlotPos;
    }




    /**
     * An empty slotPos list is ignored. On the first call for a bucket id the given lists become
     * current and are saved with the current mSourceMediaSet, which must therefore be set
     * beforehand. On later calls the saved lists are restored so earlier checks survive, and they
     * are replaced only when the slot or tag count differs. For example, with 12 saved slots, a
     * fresh list of 12 keeps the old checks, while a list of 13 replaces them and fires
     * onSelectionChange.
     */
    @Override
    public void setTagsAndSlotPos(ArrayList<MediaSet.SortTag> tags, ArrayList<BaseSlotLayout.SlotPos> slotPos) {
        GLogger.i("PhotoSelector", "setTagsAndSlotPos tags = " + tags.size() + " slotPos.size = " + slotPos.size());
        if(slotPos.size() != 0){

            if(!allAlbumSlotMap.containsKey(mCurrentAlbumBucketId)){
                GLogger.i("PhotoSelector","setTagsAndSlotPos bucketId need add into map");
                mTags = tags;
                mSlotPos = slotPos;
                AlbumSlotInfo albumSlotInfo = new AlbumSlotInfo();
                albumSlotInfo.setmSlotPos(mSlotPos);
                albumSlotInfo.setmTags(mTags);
                albumSlotInfo.setSourceMediaSet(mSourceMediaSet);
                allAlbumSlotMap.put(mCurrentAlbumBucketId,albumSlotInfo);
            }else{
                GLogger.i("PhotoSelector","setTagsAndSlotPos get the slotPos from map mSlotPos = " + mSlotPos.size() + " slotPos = " + slotPos.size());
                AlbumSlotInfo info = allAlbumSlotMap.get(mCurrentAlbumBucketId);
                //如果之前保存过，则直接取出
                mSlotPos = info.getmSlotPos();
                mTags = info.getmTags();
                // A size change means the saved flags no longer line up with slot indexes, so the
                // fresh unchecked lists take over.
                if(mSlotPos.size() != slotPos.size() || mTags.size() != tags.size()){
                    mSlotPos = slotPos;
                    mTags = tags;

                    info.setmTags(mTags);
                    info.setmSlotPos(mSlotPos);

                    if(mListener != null){
                        mListener.onSelectionChange();
                    }

                }
            }
        }
    }

    public void setCurrentBucketId(String bucketId) {
        mCurrentAlbumBucketId = bucketId;
        GLogger.i("PhotoSelector","setCurrentBucketId bucketId = " + bucketId);
    }

    @Override
    public void setCurrentPhotoPath(Path path) {
        this.mCurrentPath = path;
    }

    @Override
    public Path getCurrentPhotoPath() {
        return mCurrentPath;
    }

    @Override
    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }

    @Override
    public boolean inSelectionMode() {
        return mInSelectionMode;
    }

    /**
     * Notifies only on the actual transition, so repeated calls send one ENTER_SELECTION_MODE.
     */
    @Override
    public void enterSelectionMode() {
        if (!mInSelectionMode) {
            mInSelectionMode = true;
            if (mListener != null) {
                mListener.onSelectionModeChange(ENTER_SELECTION_MODE);
            }
        }
    }

    /**
     * The inverse flag is cleared even when not in selection mode. Checks are reset only in the
     * current album's lists; other saved albums keep theirs.
     */
    @Override
    public void leaveSelectionMode() {
        mInverseSelection = false;
        if (mInSelectionMode) {
            mInSelectionMode = false;
            resetAllSCheckSetDate();
            if (mListener != null) {
                mListener.onSelectionModeChange(LEAVE_SELECTION_MODE);
            }

        }
    }

    @Override
    public boolean inSelectAllMode() {
        return mInverseSelection;
    }

    @Override
    public boolean inWaittingForTagMode() {
        return mIsInTagBabyMode;
    }

    /**
     * Independent of selection mode; both flags can be true at once.
     */
    @Override
    public void enterWaittingForTagMode() {
        if (!mIsInTagBabyMode) {
            mIsInTagBabyMode = true;
            if (mListener != null) {
                mListener.onSelectionModeChange(ENTER_WAITTING_FOR_TAG_MODE);
            }
        }
    }

    @Override
    public void leaveWaittingForTagMode() {
        if (mIsInTagBabyMode) {
            mIsInTagBabyMode = false;
            if (mListener != null) {
                mListener.onSelectionModeChange(LEAVE_WAITTING_FOR_TAG_MODE);
            }
        }
    }

    /**
     * Same effect as resetAllSCheckSetDate: clears only the current album's flags and sends no
     * notification.
     */
    @Override
    public void clear() {
        if (null == mSlotPos) {
            return;
        }
        if (null == mTags) {
            return;
        }
        for (BaseSlotLayout.SlotPos slot : mSlotPos) {
            slot.isChecked = false;
        }
        for (com.renbenix.camera360.gallery.data.MediaSet.SortTag tag : mTags) {
            tag.checked = false;
        }
    }

    @Override
    public boolean isNeedShowSelectAllBtn() {
        return false;
    }

    /**
     * itemId is not used. Explicit flags are read only in selection mode, and an index past the
     * end gives false.
     */
    @Override
    public boolean isItemSelected(Path itemId, int slotIndex) {
        boolean result = false;
        if (mInverseSelection) {
            result = true;
        } else {
            if (mSlotPos != null && mInSelectionMode) {
                if(slotIndex >= mSlotPos.size()){
                    return result;
                }
                result = mSlotPos.get(slotIndex).isChecked;
            }
        }
        return result;
    }

    /**
     * Unlike isItemSelected, this reads the flag whether or not selection mode is on.
     */
    public boolean isItemWaitingTag(int slotIndex) {
        boolean isWittingForTag = false;
        if (mSlotPos != null) {
            if(slotIndex >= mSlotPos.size()){
                return isWittingForTag;
            }
            isWittingForTag = mSlotPos.get(slotIndex).isWaittingForTag;
        }
        return isWittingForTag;
    }

    /**
     * -1 signals that no source media set has been assigned.
     */
    @Override
    public int getTotalCount() {
        return mSourceMediaSet == null ? -1 : mSourceMediaSet.getMediaItemCount();
    }

    /**
     * The inverse flag is set before enterSelectionMode, so a listener handling
     * ENTER_SELECTION_MODE already sees inSelectAllMode() as true.
     */
    @Override
    public void selectAll() {
        mInverseSelection = true;
        enterSelectionMode();
        if (mListener != null) {
            mListener.onSelectionModeChange(SELECT_ALL_MODE);
        }
    }

    /**
     * Sets selection mode directly, so no ENTER_SELECTION_MODE is sent, and clears only the
     * current album's flags. The listener receives the same SELECT_ALL_MODE code as for selectAll,
     * but inSelectAllMode() now returns false.
     */
    @Override
    public void deSelectAll() {
        mInSelectionMode = true;
        mInverseSelection = false;
        resetAllSCheckSetDate();

        if (mListener != null) {
            mListener.onSelectionModeChange(SELECT_ALL_MODE);
        }
    }

    /**
     * Returns 0 when there is no current album. Otherwise it counts checked slots per saved album
     * and stores each album's count for getSelectedPaths. For example, 3 checked slots in one
     * album and 2 in another give 5. In inverse mode it returns the current album's slot count and
     * leaves the stored counts unchanged.
     */
    @Override
    public int getSelectedCount() {

        int total = 0;
        if (mSlotPos == null) {
            return total;
        }
        if (mTags == null) {
            return total;
        }

        if (mInverseSelection) {
            total = mSlotPos.size();
        } else {
            // 累加所有相册中选中的照片数量
            Iterator iterator = allAlbumSlotMap.keySet().iterator();
            int bucketSelectCount = 0;
            while(iterator.hasNext()){
                bucketSelectCount = 0;
                String bucketid = (String)iterator.next();
                AlbumSlotInfo info = allAlbumSlotMap.get(bucketid);
                ArrayList<BaseSlotLayout.SlotPos> slotPos = info.getmSlotPos();
                GLogger.i("PhotoSelector","getSelectedCount slotPos =" + slotPos.size());
                for(BaseSlotLayout.SlotPos sPos : slotPos){
                    if(sPos.isChecked){
                        bucketSelectCount++;
                    }
                }
                GLogger.i("PhotoSelector","getSelectedCount bucketid = " + bucketid + " bucketSelectCount = " + bucketSelectCount);

                //更新每个bucketid的选中item个数
                info.setSelectCount(bucketSelectCount);

                total += bucketSelectCount;
            }
        }
        return total;
    }

    /**
     * Unlike isItemSelected there is no range check, so slotIndex must be a valid slot index.
     */
    public boolean isChecked(int slotIndex) {

        boolean isCheckd = false;
        if (mSlotPos == null) {
            return isCheckd;
        }
        if (mTags == null) {
            return isCheckd;
        }
        isCheckd = mSlotPos.get(slotIndex).isChecked;
        return isCheckd;
    }

    /**
     * Flips the slot, clears its waiting-for-tag mark and recomputes its tag's checked flag before
     * notifying. Checking a slot enters selection mode, but unchecking the last checked slot does
     * not leave it.
     */
    @Override
    public void toggleSlot(int slotIndex, AlbumDataLoader dataLoader) {
        if (mSlotPos == null) {
            return;
        }
        if (mTags == null) {
            return;
        }
        boolean isCheckd = !mSlotPos.get(slotIndex).isChecked;
        mSlotPos.get(slotIndex).isChecked = isCheckd;
        mSlotPos.get(slotIndex).isWaittingForTag = false;
        GLogger.i("PhotoSelector","toggleSlot slotIndex = " + slotIndex + "checked =  " + isCheckd + " mCurrentAlbumBucketId = " + mCurrentAlbumBucketId);
        modifyTagCheckedState(slotIndex, dataLoader);
        if (mListener != null) {
            mListener.onSelectionChange();
            if (mListener instanceof SlotSelectionListener) {
                ((SlotSelectionListener) mListener).onSlotSelectionChange(isCheckd, slotIndex);
            }

        }
        if (isCheckd) {
            enterSelectionMode();

            Statistics.ImportedPic.babyImportedEvent("点击选择照片");

        } else {
            Statistics.ImportedPic.babyImportedEvent("点击照片去掉选择");
        }

    }

    /**
     * Sends no notification, and slotIndex must be within the current slot list.
     */
    public void setWaittingForTagSlot(int slotIndex, boolean isWait) {
        if (mSlotPos == null) {
            return;
        }
        if (mTags == null) {
            return;
        }
        mSlotPos.get(slotIndex).isWaittingForTag = isWait;

    }

    /**
     * Sets every slot in the tag's range [index, index + count), skipping slots the loader has not
     * loaded and items already imported, and logs a statistics event for each changed slot. For
     * example, a tag with index 4 and count 3 covers slots 4, 5 and 6. The batch callback still
     * receives every index in the range, including skipped ones, and the tag's own checked flag is
     * not changed here.
     */
    public void toggleTag(int tagIndex, boolean checked, AlbumDataLoader albumDataLoader) {
        if (mSlotPos == null) {
            return;
        }
        if (mTags == null) {
            return;
        }
        com.renbenix.camera360.gallery.data.MediaSet.SortTag tag = mTags.get(tagIndex);
        boolean isCheckd = checked;
        int start = tag.index;
        for (int i = start; i < start + tag.count; i++) {
            LocalMediaItem info = (LocalMediaItem) albumDataLoader.get(i);
            if (info != null) {
                if (!info.isImport) {
                    mSlotPos.get(i).isChecked = isCheckd;
                    if (isCheckd) {
                        Statistics.ImportedPic.babyImportedEvent("点击选择照片");
                    } else {
                        Statistics.ImportedPic.babyImportedEvent("点击照片去掉选择");
                    }
                    mSlotPos.get(i).isWaittingForTag = false;
                }
            }
        }
        if (mListener != null) {
            mListener.onSelectionChange();
            if (mListener instanceof SlotSelectionListener) {
                ArrayList slotIndexList = new ArrayList();
                for (int i = start; i < start + tag.count; i++) {
                    slotIndexList.add(Integer.valueOf(i));
                }
                ((SlotSelectionListener) mListener).onBatchSlotSelectionChange(isCheckd, slotIndexList);
            }
        }
        if (isCheckd) {
            enterSelectionMode();
        }
    }

    /**
     * Same as the loader variant but without the import check or statistics, so every slot in the
     * tag's range is set.
     */
    @Override
    public void toggleTag(int tagIndex, boolean checked) {
        if (mSlotPos == null) {
            return;
        }
        if (mTags == null) {
            return;
        }
        com.renbenix.camera360.gallery.data.MediaSet.SortTag tag = mTags.get(tagIndex);
        boolean isCheckd = checked;
        int start = tag.index;
        for (int i = start; i < start + tag.count; i++) {
            mSlotPos.get(i).isChecked = isCheckd;
            mSlotPos.get(i).isWaittingForTag = false;
        }
        if (mListener != null) {
            mListener.onSelectionChange();
            if (mListener instanceof SlotSelectionListener) {
                ArrayList slotIndexList = new ArrayList();
                for (int i = start; i < start + tag.count; i++) {
                    slotIndexList.add(Integer.valueOf(i));
                }
                ((SlotSelectionListener) mListener).onBatchSlotSelectionChange(isCheckd, slotIndexList);
            }
        }
        if (isCheckd) {
            enterSelectionMode();
        }
    }


    /**
     * Acts only on the current album's lists; the saved lists of other buckets are not touched.
     */
    @Override
    public void resetAllSCheckSetDate() {
        if (null == mSlotPos) {
            return;
        }
        if (null == mTags) {
            return;
        }
        for (BaseSlotLayout.SlotPos slot : mSlotPos) {
            slot.isChecked = false;
        }
        for (com.renbenix.camera360.gallery.data.MediaSet.SortTag tag : mTags) {
            tag.checked = false;
        }
    }

    /**
     * A tag counts as checked when every loaded, non-imported slot in its range is checked. The
     * scan runs from the last slot backwards and stops at the first loaded, non-imported slot that
     * is unchecked. Slots the loader returns null for are ignored, so a range with nothing loaded
     * ends up checked. Example: in a range 10 to 13 where 12 is imported and the others are
     * checked, the tag becomes checked.
     */
    @Override
    public void modifyTagCheckedState(int slotIndex, AlbumDataLoader dataLoader) {
        if (mSlotPos == null) {
            return;
        }
        if (mTags == null) {
            return;
        }
        com.renbenix.camera360.gallery.data.MediaSet.SortTag tag = findTag(slotIndex);
        int start = tag.index;
        for (int slotIndexTmp = start + tag.count - 1; slotIndexTmp >= start; slotIndexTmp--) {
            LocalMediaItem item = (LocalMediaItem) dataLoader.get(slotIndexTmp);
            if (item != null) {
                if (!this.mSlotPos.get(slotIndexTmp).isChecked && !item.isImport) {
                    tag.checked = false;
                    return;
                }
            }
        }
        tag.checked = true;
    }

    /**
     * True when every loaded item in the tag's range is already imported; unloaded items are
     * ignored, and false is returned when there is no current album.
     */
    public boolean checkAllPicImportedState(int tagIndex, AlbumDataLoader dataLoader) {
        if (mSlotPos == null) {
            return false;
        }
        if (mTags == null) {
            return false;
        }
        com.renbenix.camera360.gallery.data.MediaSet.SortTag tag = mTags.get(tagIndex);
        int start = tag.index;
        for (int slotIndexTmp = start + tag.count - 1; slotIndexTmp >= start; slotIndexTmp--) {
            LocalMediaItem item = (LocalMediaItem) dataLoader.get(slotIndexTmp);
            if (item != null) {
                if (!item.isImport) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Expects tags sorted by ascending start index and returns the last tag whose index is not
     * greater than slotIndex. With tag starts 0, 5 and 9, slot 7 stops at the third tag because 7
     * < 9 and returns the second tag, while slot 12 reaches the end of the list and returns the
     * last tag.
     */
    private MediaSet.SortTag findTag(int slotIndex) {
        if (mSlotPos == null) {
            return null;
        }
        if (mTags == null) {
            return null;
        }
        com.renbenix.camera360.gallery.data.MediaSet.SortTag tag = null;
        for (int tagIndex = 0; tagIndex < mTags.size(); tagIndex++) {
            if (slotIndex < mTags.get(tagIndex).index) {
                tag = mTags.get(tagIndex - 1);
            } else if (tagIndex == mTags.size() - 1) {
                tag = mTags.get(tagIndex);
            }
            if (tag != null) {
                break;
            }
        }
        return tag;
    }


    /**
     * Does nothing; selection here is by slot index rather than by path.
     */
    @Override
    public void toggle(Path path) {

    }

    @Override
    public void toggle(Path path, boolean checked) {

    }

    /**
     * Returns null when there is no current album. Otherwise it merges the paths of every saved
     * album, in HashMap iteration order, so album order is not fixed. Each album's slot list and
     * the count last stored by getSelectedCount are passed to that album's media set.
     */
    @Override
    public ArrayList<Path> getSelectedPaths() {
        ArrayList<Path> paths = null;
        if (mSlotPos == null) {
            return paths;
        }
        if (mTags == null) {
            return paths;
        }
        // 合并所有相册中选中的图片
        paths = new ArrayList<Path>();
        Iterator iterator = allAlbumSlotMap.keySet().iterator();
        while(iterator.hasNext()){
            String bucketid = (String) iterator.next();
            AlbumSlotInfo info = allAlbumSlotMap.get(bucketid);
            GLogger.i("PhotoSelector","getSelectedPaths bucketid = " + bucketid + " info.getmSlotPos() = " + info.getmSlotPos().size());
            MediaSet mediaSet = info.getSourceMediaSet();
            ArrayList<Path> path = mediaSet.getMediaItem(info.getmSlotPos(),info.getSelectCount());
            GLogger.i("PhotoSelector","getSelectedPaths path = " + path.size());
            paths.addAll(path);
        }
        GLogger.i("PhotoSelector","getSelectedPaths paths = " + paths.size());


        return paths;
    }

    @Override
    public ArrayList<Path> getSelected(boolean expandSet) {
        return null;
    }

    /**
     * Maps each selected Path to its path id, and returns an empty list instead of null when there
     * is no current album.
     */
    @Override
    public ArrayList<String> getSelectedFilePaths() {
        List<Path> selected = getSelectedPaths();
        if (selected == null) {
            return new ArrayList<String>();
        }
        ArrayList<String> result = new ArrayList<String>(selected.size());
        for (Path path : selected) {
            result.add(path.getPathId());
        }
        return result;
    }

    @Override
    public void setSourceMediaSet(MediaSet sourceMediaSet) {
        mSourceMediaSet = sourceMediaSet;
    }

    @Override
    public MediaSet getSourceMediaSet() {
        return mSourceMediaSet;
    }

    /**
     * Leaving selection mode first clears the current album's flags and notifies the listener;
     * only then are the current lists and every saved album dropped. The order list, source media
     * set and bucket id are kept.
     */
    public void clearResource() {
        leaveSelectionMode();
        leaveWaittingForTagMode();
        mSlotPos = null;
        mTags = null;
        if (allAlbumSlotMap != null) {
            allAlbumSlotMap.clear();
        }
    }

    /**
     * 添加pathid到选择图片集合
     */
    public void addPathToOrderList(String pathid){
        // Records pick order; the same id can be added more than once.
        if(mOrderPicPathLists != null){
            mOrderPicPathLists.add(pathid);
        }
    }

    /**
     * 从选择图片集合中remove pathid
     */
    public void removePathFromOrderPath(String pathid){
        // ArrayList.remove(Object) removes only the first matching occurrence.
        if(mOrderPicPathLists != null){
            mOrderPicPathLists.remove(pathid);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect this
     * selector.
     */
    @Override
    public ArrayList<String> getSelectOrderLists(){
        return mOrderPicPathLists;
    }

    /**
     * Empties the pick-order list without touching slot flags or albums.
     */
    @Override
    public void clearOrderLists(){
        if(mOrderPicPathLists != null){
            mOrderPicPathLists.clear();
        }
    }
}
