/*
 * Tracks which thumbnails in a grid are checked, where slots are grouped into consecutive runs,
 * each described by a SortTag's index and count. The check state lives on the ThumbnailPos and
 * SortTag objects passed to setTagsAndSlotPos, which the selector changes in place and later reads
 * back to count or resolve the selection. Toggling a slot enters selection mode and recomputes its
 * tag's flag. It can leave the mode when nothing stays checked and auto-leave is on. In non-album
 * mode the selection is just the current photo path.
 */
package com.renbenix.album.selectors;

import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.MediaSet.SortTag;
import com.renbenix.album.views.layout.ThumbnailLayout.ThumbnailPos;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelector implements ISelector
{
    private ArrayList<SortTag> mTags;

    private ArrayList<ThumbnailPos> mSlotPos;

    private MediaPath mCurrentPath;

    /**
     * When true, unchecking the last checked slot leaves selection mode.
     */
    private boolean mAutoLeave = false;

    /**
     * false makes counting and path lookup use the single mCurrentPath instead of the slot list.
     */
    private boolean mIsAlbum = true;

    private boolean mInSelectionMode;

    private MediaSet mSourceMediaSet;

    private SelectionListener mListener;

    /**
     * Set by selectAll and cleared by deSelectAll or by leaving selection mode. Unchecking single
     * slots leaves it set.
     */
    private boolean mInverseSelection = false;

    public PhotoSelector(boolean isAlbum)
    {
        mIsAlbum = isAlbum;
    }

    public void selectAll()
    {
        // Does nothing until setTagsAndSlotPos has supplied both lists.
        if (mSlotPos != null && mTags != null)
        {
            mInverseSelection = true;
            for (ThumbnailPos slot : mSlotPos)
            {
                slot.isChecked = true;
            }

            for (SortTag tag : mTags)
            {
                tag.checked = true;
            }

            // The listener gets ENTER_SELECTION_MODE first, if the mode was off, then
            // SELECT_ALL_MODE.
            enterSelectionMode();

            if (mListener != null)
            {
                mListener.onSelectionModeChange(ISelector.SELECT_ALL_MODE);
            }
        }
    }

    public void deSelectAll()
    {
        // Has no null check, so setTagsAndSlotPos must have run first. It stays in selection mode
        // and reports SELECT_ALL_MODE, the same code selectAll sends.
        mInverseSelection = false;
        for (ThumbnailPos slot : mSlotPos)
        {
            slot.isChecked = false;
        }

        for (SortTag tag : mTags)
        {
            tag.checked = false;
        }

        if (mListener != null)
        {
            mListener.onSelectionModeChange(ISelector.SELECT_ALL_MODE);
        }
    }

    @Override
    public boolean inSelectAllMode()
    {
        return mInverseSelection;
    }

    public void setTagsAndSlotPos(ArrayList<SortTag> tags, ArrayList<ThumbnailPos> slotPos)
    {
        mTags = tags;
        mSlotPos = slotPos;
    }

    public void setCurrentPhotoPath(MediaPath path)
    {
        mCurrentPath = path;
    }

    public void setAutoLeaveSelectionMode(boolean enable)
    {
        mAutoLeave = enable;
    }

    @Override
    public void setSelectionListener(SelectionListener listener)
    {
        mListener = listener;
    }

    @Override
    public boolean inSelectionMode()
    {
        return mInSelectionMode;
    }

    @Override
    public void enterSelectionMode()
    {
        if (!mInSelectionMode)
        {
            mInSelectionMode = true;
            if (mListener != null)
            {
                mListener.onSelectionModeChange(ISelector.ENTER_SELECTION_MODE);
            }
        }
    }

    @Override
    public void leaveSelectionMode()
    {
        if (mInSelectionMode)
        {
            mInSelectionMode = false;
            mInverseSelection = false;
            // Clears every check so that entering the mode again starts from an empty selection.
            resetAllSCheckedState();
            if (mListener != null)
            {
                mListener.onSelectionModeChange(ISelector.LEAVE_SELECTION_MODE);
            }
        }
    }

    /**
     * Unchecks everything without changing the mode or calling the listener.
     */
    public void clear()
    {
        if (mSlotPos != null && mTags != null)
        {
            for (ThumbnailPos slot : mSlotPos)
            {
                slot.isChecked = false;
            }

            for (SortTag tag : mTags)
            {
                tag.checked = false;
            }
        }
    }

    public boolean isItemSelected(MediaPath itemId, int slotIndex)
    {
        // Returns false outside selection mode even if slots are still checked; only slotIndex is
        // consulted, never itemId.
        if (mSlotPos != null && mInSelectionMode && slotIndex < mSlotPos.size())
        {
            return mSlotPos.get(slotIndex).isChecked;
        }
        return false;
    }

    @Override
    public int getSelectedCount()
    {
        int ret = 0;
        if (mSlotPos != null && mTags != null)
        {
            // In album mode this counts checked slots. Otherwise it is 1 when a current path is
            // set. In either mode it is 0 before setTagsAndSlotPos.
            if (mIsAlbum)
            {
                for (ThumbnailPos slot : mSlotPos)
                {
                    if (slot.isChecked)
                    {
                        ret++;
                    }
                }
            }
            else if (mCurrentPath != null)
            {
                ret = 1;
            }
        }

        return ret;
    }

    public void toggleThumbnail(int slotIndex)
    {
        if (mSlotPos != null && mTags != null)
        {
            boolean selectState = !mSlotPos.get(slotIndex).isChecked;
            mSlotPos.get(slotIndex).isChecked = selectState;
            // The tag is recomputed after the slot flips, so its flag reflects the new slot state.
            modifyTagCheckedState(slotIndex);

            boolean changed = true;
            if (selectState)
            {
                enterSelectionMode();
            }
            else
            {
                // changed becomes false only when this uncheck leaves the mode, so the listener
                // gets LEAVE_SELECTION_MODE instead of onSelectionChange.
                int count = getSelectedCount();
                if (count == 0 && mAutoLeave)
                {
                    leaveSelectionMode();
                    changed = false;
                }
            }

            if (changed && mListener != null)
            {
                mListener.onSelectionChange();
            }
        }
    }

    public void toggleTag(int tagIndex, boolean select)
    {
        if (mSlotPos != null && mTags != null)
        {
            SortTag tag = mTags.get(tagIndex);
            // The tag owns slots index to index+count-1; index 4 with count 3 sets slots 4, 5 and
            // 6. The tag's own checked flag is not updated here.
            for (int i = tag.index; i < tag.index + tag.count; i++)
            {
                mSlotPos.get(i).isChecked = select;
            }

            // Here onSelectionChange fires before any mode change, the reverse of
            // toggleThumbnail's order.
            if (mListener != null)
            {
                mListener.onSelectionChange();
            }

            if (select)
            {
                enterSelectionMode();
            }
            else
            {
                int count = getSelectedCount();
                if (count == 0 && mAutoLeave)
                {
                    leaveSelectionMode();
                }
            }
        }
    }

    private void resetAllSCheckedState()
    {
        if (mSlotPos != null && mTags != null)
        {
            for (ThumbnailPos slot : mSlotPos)
            {
                slot.isChecked = false;
            }

            for (SortTag tag : mTags)
            {
                tag.checked = false;
            }
        }
    }

    private void modifyTagCheckedState(int slotIndex)
    {
        if (mSlotPos != null && mTags != null)
        {
            SortTag tag = findTag(slotIndex);
            // Scans the tag's slots from last to first and stops at the first unchecked one; the
            // tag is checked only when all of its slots are.
            for (int i = tag.index + tag.count - 1; i >= tag.index; i--)
            {
                if (!mSlotPos.get(i).isChecked)
                {
                    tag.checked = false;
                    return;
                }
            }

            tag.checked = true;
        }
    }

    /**
     * Expects tags in ascending index order and takes the tag before the first one whose index
     * exceeds slotIndex, or else the last tag. For example, with tag indexes 0, 5 and 9 and slot
     * 6, the loop stops at i=2 because 9 > 6 and returns the tag at 5.
     */
    private SortTag findTag(int slotIndex)
    {
        SortTag ret = null;
        if (mSlotPos != null && mTags != null)
        {
            for (int i = 0; i < mTags.size(); i++)
            {
                if (slotIndex < mTags.get(i).index)
                {
                    ret = mTags.get(i - 1);
                }
                else if (i == mTags.size() - 1)
                {
                    ret = mTags.get(i);
                }

                if (ret != null)
                {
                    break;
                }
            }
        }
        return ret;
    }

    public ArrayList<MediaPath> getSelectedPaths()
    {
        ArrayList<MediaPath> ret = null;
        if (mIsAlbum)
        {
            if (mSlotPos != null && mTags != null)
            {
                // The MediaSet given to setSourceMediaSet resolves the checked slots into paths,
                // using the count from getSelectedCount.
                ret = mSourceMediaSet.getMediaItem(mSlotPos, getSelectedCount());
            }
        }
        else
        {
            // A single-photo selector returns a one-element list, whose element is null if no
            // current path was set.
            ret = new ArrayList<>();
            ret.add(mCurrentPath);
        }
        return ret;
    }

    public ArrayList<MediaItem> getSelectedMediaItems()
    {
        // Stays null in non-album mode; only album selections resolve to MediaItem objects.
        ArrayList<MediaItem> ret = null;
        if (mIsAlbum)
        {
            if (mSlotPos != null && mTags != null)
            {
                // Paths are resolved first, then turned into an array for the lookup by id.
                List<MediaPath> list = mSourceMediaSet.getMediaItem(mSlotPos, getSelectedCount());
                MediaPath[] pathArray = list.toArray(new MediaPath[list.size()]);
                ret = mSourceMediaSet.getMediaItemByIds(pathArray);
            }
        }
        return ret;
    }

    @Override
    public void setSourceMediaSet(MediaSet set)
    {
        mSourceMediaSet = set;
    }

    public MediaSet getSourceMediaSet()
    {
        return mSourceMediaSet;
    }
}
