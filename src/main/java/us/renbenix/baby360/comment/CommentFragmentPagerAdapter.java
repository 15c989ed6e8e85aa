/*
 * Pages through a list of BabyData items, giving each page a comment fragment that fits the item's
 * kind, and remembers the live fragments by position so the host screen can forward calls to the
 * right page. getItem builds a photo, video or story fragment. instantiateItem then hands the
 * current item to that fragment, through arguments when still allowed or through loadComment when
 * not, and records a weak reference in a sparse array that destroyItem clears. Returning
 * POSITION_NONE makes every data change rebuild all pages. The forwarding methods do nothing, or
 * return null, ERROR or false, when no fragment is live at the given position.
 */
package us.renbenix.baby360.comment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyVideo;

/**
 * 评论联动的Adapter
 */
public class CommentFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The caller's list is kept by reference, so changes to it show up after notifyDataSetChanged.
     */
    private List<BabyData> mItemList;
    /**
     * Weak references keep this map from holding fragments alive after the fragment manager lets
     * them go.
     */
    private SparseArray<WeakReference<CommentFragment>> mFragmentSparseArray;

    public CommentFragmentPagerAdapter(FragmentManager fm, List<BabyData> itemList) {
        super(fm);

        mItemList = itemList;
        mFragmentSparseArray = new SparseArray<WeakReference<CommentFragment> >();
    }

    @Override
    public Fragment getItem(int position) {
        Object obj = null;
        // An out-of-range position leaves obj null and falls through to a photo fragment with no
        // arguments.
        if (position >= 0 && position < getCount()) {
            obj = mItemList.get(position);
        }
        Fragment fragment;
        if (obj instanceof BabyPhoto) {
            fragment = CommentFragment.newInstance((BabyPhoto) obj);
        } else if (obj instanceof BabyVideo) {
            fragment = CommentVideoFragment.newInstance((BabyVideo) obj);
        } else if (obj instanceof BabyStory) {
            fragment = CommentStoryFragment.newInstance((BabyStory) obj);
        } else {
            fragment = CommentFragment.newInstance(null);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either a fragment restored from saved state or a new one from
        // getItem.
        Object object = super.instantiateItem(container, position);
        if (object instanceof CommentFragment) {
            CommentFragment commentFragment = (CommentFragment) object;
            if (position >= 0 && position < getCount()) {
                Object obj = mItemList.get(position);
                // A fresh bundle is built on every call so a restored fragment is handed the item
                // now at this position. The keys must match those read back in each fragment's
                // initData.
                Bundle bundle = new Bundle();
                // Subclasses are checked before the base branch, because both are also
                // CommentFragment. The base branch runs only when the item is a BabyPhoto.
                if (object instanceof CommentVideoFragment) {
                    bundle.putParcelable("babyvideo", (BabyVideo)obj);
                    // setArguments throws IllegalStateException once the fragment's state has been
                    // saved; the item is then passed through loadComment instead.
                    try {
                        ((CommentVideoFragment) commentFragment).setArguments(bundle);
                    } catch (IllegalStateException e) {
                        ((CommentVideoFragment) commentFragment).loadComment((BabyVideo)obj);
                    }
                } else if (object instanceof CommentStoryFragment) {
                    bundle.putParcelable("babystory", (BabyStory)obj);
                    try {
                        ((CommentStoryFragment) commentFragment).setArguments(bundle);
                    } catch (IllegalStateException e) {
                        ((CommentStoryFragment) commentFragment).loadComment((BabyStory)obj);
                    }
                } else if (obj instanceof BabyPhoto) {
                    bundle.putParcelable("babyphoto", (BabyPhoto)obj);
                    try {
                        commentFragment.setArguments(bundle);
                    } catch (IllegalStateException e) {
                        commentFragment.loadComment((BabyPhoto)obj);
                    }
                }
            }
            // SparseArray.append falls back to a normal put when the key isn't larger than the
            // last one, so an older entry at the same position is replaced.
            mFragmentSparseArray.append(position, new WeakReference<CommentFragment>(commentFragment));
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed first so forwarding calls stop reaching a fragment that is being
        // torn down.
        mFragmentSparseArray.delete(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every fragment is treated as stale on a data change, so all pages are destroyed and
        // rebuilt.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    private CommentFragment getFragment(int pos) {
        WeakReference<CommentFragment> weakReference = mFragmentSparseArray.get(pos);
        // Null when the position was never instantiated, has been destroyed, or the fragment was
        // garbage collected.
        return weakReference == null ? null : weakReference.get();
    }

    /**
     * 通知刷新显示
     * @param pos 位置
     * @param showScrollToBottom 是否显示“到底部」
     */
    public List<BabyComment> updateFragment(int pos, boolean showScrollToBottom) {
        CommentFragment fragment = getFragment(pos);
        // Returns null when no fragment is live at pos.
        return fragment != null ? fragment.updateComment(showScrollToBottom) : null;
    }

    public void scrollToPosition(int itemPosition, int pos) {
        CommentFragment fragment = getFragment(itemPosition);
        if (fragment != null) {
            fragment.scrollToPosition(pos);
        }
    }

    public void scrollToId(int pos, int id) {
        CommentFragment fragment = getFragment(pos);
        if (fragment != null) {
            fragment.scrollToId(id);
        }
    }

    public BabyData getBabyData(int pos) {
        CommentFragment fragment = getFragment(pos);
        return fragment != null ? fragment.getBabyData() : null;
    }

    public void scrollToBottom(int pos) {
        CommentFragment fragment = getFragment(pos);
        if (fragment != null) {
            fragment.scrollToBottom();
        }
    }

    public void notifySelected(int pos) {
        CommentFragment fragment = getFragment(pos);
        if (fragment != null) {
            fragment.onSelected();
        }
    }

    public CommentFragment.LoadPicStatus getLoadingStatus(int pos) {
        CommentFragment fragment = getFragment(pos);
        // ERROR stands in for the status when no fragment is live at pos.
        return fragment != null ? fragment.getLoadingStatus() : CommentFragment.LoadPicStatus.ERROR;
    }

    public void updateStory(int position, BabyStory babyStory) {
        CommentFragment fragment = getFragment(position);
        // Only story pages react; other page kinds ignore the call.
        if (fragment instanceof CommentStoryFragment) {
            ((CommentStoryFragment) fragment).processStory(babyStory);
        }
    }

    public void updateDate(int position) {
        CommentFragment fragment = getFragment(position);
        if (fragment != null) {
            fragment.updateDate();
        }
    }

    public Bitmap getShowingBitmap(int position) {
        CommentFragment fragment = getFragment(position);
        return fragment != null ? fragment.getShowingBitmap() : null;
    }

    public void notifyMoveAway(int position) {
        CommentFragment fragment = getFragment(position);
        if (fragment != null) {
            fragment.onMovedAway();
        }
    }

    public void notifyVideoSaved(int position) {
        CommentFragment fragment = getFragment(position);
        // Only video pages react; other page kinds ignore the call.
        if (fragment instanceof CommentVideoFragment) {
            ((CommentVideoFragment)fragment).onVideoSaved();
        }
    }

    public boolean onBackPressed(int pos) {
        CommentFragment fragment = getFragment(pos);
        // False means the back press was not handled here.
        return fragment != null ? fragment.onBackPressed() : false;
    }
}
