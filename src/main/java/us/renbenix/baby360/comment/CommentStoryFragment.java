/*
 * Comment page for a story item, whose header shows the story text, its date and a like button
 * above the inherited comment list. initData reads the story from the arguments. loadContent then
 * either draws it at once or, when BabyDataHelper.isEmpty judges it incomplete, first syncs it by
 * storyId; both paths draw the header, load comments, hide the progress bar and call
 * onContentLoaded, in that order. createHeader has to run before loading, since loading writes to
 * the header views it assigns. Visibility changes and destruction are passed on to the story text
 * view so it can release its bitmaps.
 */
package us.renbenix.baby360.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.offline.BabyAlbumSynchronizer;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.comment.view.StoryTextView;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyDataHelper;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.widget.shimmer.ShimmerTextView;
import us.renbenix.lib.async.AsyncResult;

/**
 * 说说评论类
 */
public class CommentStoryFragment extends CommentFragment {
    private static final String TAG = CommentStoryFragment.class.getSimpleName();

    private BabyStory mBabyStory;
    private StoryTextView mHeaderContentTxt;

    /**
     * With a null story no arguments are set, and initData later reports the missing story with a
     * toast.
     */
    protected static CommentStoryFragment newInstance(BabyStory object) {
        CommentStoryFragment mCommentStoryFragment = new CommentStoryFragment();
        if (object != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("babystory", object);
            mCommentStoryFragment.setArguments(bundle);
        }
        return mCommentStoryFragment;
    }

    @Override
    protected void loadContent() {
        if (BabyDataHelper.isEmpty(mBabyStory)) {
            mHeaderDefaultProgress.setVisibility(View.VISIBLE);
            // The synchronizer is given the application context rather than the activity.
            BabyAlbumSynchronizer babyAlbumSynchronizer = new BabyAlbumSynchronizer(getActivity().getApplicationContext(),
                    Baby360.getMyAlbum().getBabyId());
            // Only storyId of the incomplete story is used to fetch the full one.
            attachAsyncTaskResult(babyAlbumSynchronizer.syncStory(mBabyStory.storyId), new AsyncResult<BabyStory>() {
                @Override
                public void onSuccess(BabyStory babyStory) {
                    // The synced story replaces the field before the header and comments are drawn
                    // from it.
                    mBabyStory = babyStory;
                    processStory();
                    loadComment(false);
                    mHeaderDefaultProgress.setVisibility(View.GONE);
                    onContentLoaded();
                }

                @Override
                public void onError(Exception e) {
                    // On failure no comments are loaded; the base class error handler takes over.
                    mHeaderDefaultProgress.setVisibility(View.GONE);
                    onLoadContentError(e);
                }
            });
        } else {
            processStory();
            loadComment(false);
            mHeaderDefaultProgress.setVisibility(View.GONE);
            onContentLoaded();
        }
    }

    public void processStory() {
        // The title time is only updated when the host activity is a CommentPicActivity.
        if (getActivity() instanceof CommentPicActivity) {
            ((CommentPicActivity) getActivity()).updateTitleTime(mBabyStory);
        }
        mHeaderContentTxt.processStory(mBabyStory);
    }

    @Override
    protected ViewGroup createHeader() {
        // Assigns the inherited header fields (date, progress, like) that the base class and
        // loadContent use.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.comment_story_header, null);
        mHeaderDateTxt = (ShimmerTextView) viewGroup.findViewById(R.id.comment_list_header_date);
        mHeaderDefaultProgress = (ProgressBar) viewGroup.findViewById(R.id.comment_list_header_progress_default);
        mHeaderContentTxt = (StoryTextView) viewGroup.findViewById(R.id.comment_list_header_content);
        mHeaderLikeImg = (ImageView) viewGroup.findViewById(R.id.comment_list_header_like);
        // The fragment itself handles clicks on the like button and the date.
        mHeaderLikeImg.setOnClickListener(this);
        mHeaderContentTxt.setEmojiconSize(getResources().getDimensionPixelSize(R.dimen.emoji_size));
        mHeaderDateTxt.setOnClickListener(this);
        return viewGroup;
    }

    @Override
    protected boolean initData() {
        boolean ret = true;
        // The "babystory" key matches the one written by newInstance and by the pager adapter.
        mBabyStory = getArguments() != null ? (BabyStory) getArguments().getParcelable("babystory") : null;
        if (mBabyStory == null) {
            ret = false;
            CommonToast.makeText(getActivity(), "Error:No Photo", Toast.LENGTH_LONG).show();
        }
        return ret;
    }

    /**
     * Entry point for the pager adapter when setArguments is no longer allowed.
     */
    public void loadComment(BabyStory babyStory) {
        mBabyStory = babyStory;
        loadComment(false);
    }

    @Override
    public void loadComment(boolean showScrollToBottom) {
        loadComment(showScrollToBottom, mBabyStory);
    }

    @Override
    protected List<BabyComment> updateComment(boolean showBar) {
        return updateComment(mBabyStory, showBar);
    }

    @Override
    public BabyData getBabyData() {
        return mBabyStory;
    }

    /**
     * Unlike processStory(), this only redraws the text; it neither changes mBabyStory nor updates
     * the title.
     */
    public void processStory(BabyStory babyStory) {
        mHeaderContentTxt.processStory(babyStory);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Runs only while the first row is at the top of the list, passing the list height and
        // that row's top and bottom to the story text view.
        if (firstVisibleItem == 0 && view.getChildCount() > 0) {
            int listBottom = view.getHeight();
            // A height of 0 means the list has not been laid out yet, so the call is skipped.
            if (listBottom != 0) {
                int headerTop = view.getChildAt(0).getTop();
                int headerBottom = view.getChildAt(0).getBottom();
                mHeaderContentTxt.onScroll(view.getHeight(), headerTop, headerBottom);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check is needed because the hint can be set before the header view exists.
        if (!isVisibleToUser && mHeaderContentTxt != null) {
            mHeaderContentTxt.releaseAllBitmap();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The header text view is null when the view was never created.
        if (mHeaderContentTxt != null) {
            mHeaderContentTxt.destroyed();
        }
    }
}
