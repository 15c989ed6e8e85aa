/*
 * Finds the gallery's header, footer and photo-page bars in the host activity's layout and
 * switches their visibility to match the current page state: album grid, album set or single
 * photo. All clicks go through one listener. While the photo selector is waiting to tag, any click
 * other than the tag toggle first asks the user to stop tagging, then replays the click. Selected
 * items leave either as a result intent of path strings or through a background import task that
 * drives the activity's progress bar and then finishes the activity. setPhotoSelector must be
 * called before any click arrives, because onClick uses the selector directly.
 */
package com.renbenix.camera360.gallery.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbenix.camera360.gallery.ActivityState;
import com.renbenix.camera360.gallery.AlbumPage;
import com.renbenix.camera360.gallery.AlbumSetPage;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.PhotoPage;
import com.renbenix.camera360.gallery.RootActivity;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.lib.log.GLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.offline.ImportPicAsyncTask;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.utils.Statistics;

public class AlbumActionBar implements View.OnClickListener {

    /**
     * Log tag used by ImportTask; updateBottomBarState logs under its own literal instead.
     */
    private static final String TAG = " AlbumActionBar";

    /**
     * Host activity. updateHeadBar casts it to GalleryActivity, so the AlbumPage branch needs a
     * GalleryActivity host.
     */
    private RootActivity mActivity;

    //相册照片页面
    private View mAlbumHeadView, mAlbumBottomView;
    /**
     * Go-to-set header button, and the done button whose background, text colour, listener and
     * enabled state follow the selection count in updateSelectCounterText.
     */
    private TextView mAlbumHeadGoToSet, mAlbumHeadSelectDone;
    private TextView mAlbumTitle, mBottomPicCountView;
    private ImageView mCancelView, mAlbumSetHeadCancel;
    private View mAlbumSetHeadView;

    //点击Photo页面的顶部bar
    private View mPhotoPageBottomView, mPhotoPageTopView;
    private View mPhotoPageDeleteView;

    //baby state
    private TextView mBabyAgeState, mPicTimeAndOwner;
    private ImageView mStartBabyTag, mStopBabyTag;
    private View mBackToTimeLinePageView, mStartTagBabyParentView;
    private ProgressBar mProgressBar;

    /**
     * Supplies the selection lists, the tag-waiting mode and the current photo path. It is
     * injected through setPhotoSelector rather than the constructor.
     */
    private IPhotoSelector mPhotoSelector;
    /**
     * Current page state. It decides which bars updateHeadBar shows, and the tag toggle and
     * warning dialog cast it to AlbumPage.
     */
    private ActivityState mActivityState;
    public static final int REQUEST_CODE_USER_LOGIN = 1000;

    /**
     * Views are looked up at once, so this must run after the activity's content view is set, or
     * findViewById yields null.
     */
    public AlbumActionBar(RootActivity activity) {
        this.mActivity = activity;
        initHeadView();
    }

    private void initHeadView() {

        //相册照片页面
        mAlbumHeadView = mActivity.findViewById(R.id.album_head);
        mAlbumBottomView = mActivity.findViewById(R.id.panel_operations);
        mAlbumHeadGoToSet = (TextView) mActivity.findViewById(R.id.go_albumset);
        mAlbumHeadSelectDone = (TextView) mActivity.findViewById(R.id.select_done);
        mAlbumTitle = (TextView) mActivity.findViewById(R.id.album_title);
        mCancelView = (ImageView) mActivity.findViewById(R.id.select_cancel);

        //相册集合页面
        mAlbumSetHeadView = mActivity.findViewById(R.id.albumset_head);
        mAlbumSetHeadCancel = (ImageView) mActivity.findViewById(R.id.albumset_cancel);
        mBottomPicCountView = (TextView) mActivity.findViewById(R.id.select_count);

        //点击PhotoPage页面的顶部bar
        mPhotoPageBottomView = mActivity.findViewById(R.id.panel_photo_edit_rooter);
        // The delete button is found inside the photo bottom panel and gets its listener only
        // here. pause never clears it, unlike the header buttons.
        mPhotoPageDeleteView = mPhotoPageBottomView.findViewById(R.id.rooter_bar_single_delete);
        mPhotoPageDeleteView.setOnClickListener(this);

        mPhotoPageTopView = mActivity.findViewById(R.id.photopage_head);

        //baby state age
        mBackToTimeLinePageView = mActivity.findViewById(R.id.back_to_timeline_page);
        mBabyAgeState = (TextView) mActivity.findViewById(R.id.baby_age_state);
        mPicTimeAndOwner = (TextView) mActivity.findViewById(R.id.pic_time_and_owner);
        mStartTagBabyParentView = mActivity.findViewById(R.id.tag_baby_progress_view);
        mStartBabyTag = (ImageView) mActivity.findViewById(R.id.start_tag_baby);
        mStopBabyTag = (ImageView) mActivity.findViewById(R.id.stop_tag_baby);
        mProgressBar = (ProgressBar) mActivity.findViewById(R.id.progress_tag_baby);
    }

    /**
     * The time is epoch milliseconds formatted as yyyy/MM/dd in the default locale, so the second
     * line reads as year/month/day, then ", by ", then the owner.
     */
    public void updateBabyPicInfo(String babyAgeState, long babyPicTime, String babyOwner) {
        mBabyAgeState.setText(babyAgeState);

        String data = null;

        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            data = sdf1.format(new Date(babyPicTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPicTimeAndOwner.setText(data + ", by " + babyOwner);
    }

    /**
     * Avatar-selection variant: hides the import bottom panel and replaces the title with a fixed
     * prompt to pick an avatar photo.
     */
    public void updateSelectPageTopUI() {
        if (mAlbumBottomView != null) {
            mAlbumBottomView.setVisibility(View.GONE);
        }
        if (mAlbumTitle != null) {
            mAlbumTitle.setText("请选择头像照片");
        }
    }

    public void updateAlbumTitle(String title) {
        if (mAlbumTitle != null) {
            mAlbumTitle.setText(title);
        }
    }

    /**
     * Refreshes the bars at once, so a page change shows the right header without waiting for the
     * next resume.
     */
    public void setActvityState(ActivityState activityState) {
        this.mActivityState = activityState;
        updateHeadBar();
    }

    /**
     * Attaches this as listener for the bar buttons. pause detaches only four of them, so
     * back-to-timeline, the tag toggle and select-cancel stay live.
     */
    public void resume() {
        mAlbumHeadGoToSet.setOnClickListener(this);
        mAlbumSetHeadCancel.setOnClickListener(this);
        mBackToTimeLinePageView.setOnClickListener(this);
        mStartTagBabyParentView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        mAlbumBottomView.setOnClickListener(this);
        mAlbumHeadSelectDone.setOnClickListener(this);

        updateHeadBar();
    }

    /**
     * One branch per known page type; a null or other state leaves every bar as it was. AlbumPage
     * hides the bottom panel only in select-page mode and otherwise leaves it as
     * updateBottomBarState set it. PhotoPage also hides the count badge.
     */
    private void updateHeadBar() {
        if (mActivityState instanceof AlbumPage) {
            mAlbumHeadView.setVisibility(View.VISIBLE);
            mAlbumSetHeadView.setVisibility(View.GONE);
            mPhotoPageBottomView.setVisibility(View.GONE);
            mPhotoPageTopView.setVisibility(View.GONE);

            // This local shadows the field; the cast throws ClassCastException if the host is some
            // other RootActivity.
            final GalleryActivity mActivity = (GalleryActivity) this.mActivity;
            if (mActivity.sIsEnterSelectPage) {
                mAlbumBottomView.setVisibility(View.GONE);
            }

        } else if (mActivityState instanceof AlbumSetPage) {
            mAlbumHeadView.setVisibility(View.GONE);
            mAlbumSetHeadView.setVisibility(View.VISIBLE);
            mAlbumBottomView.setVisibility(View.GONE);
            mPhotoPageBottomView.setVisibility(View.GONE);
            mPhotoPageTopView.setVisibility(View.GONE);
        } else if (mActivityState instanceof PhotoPage) {
            mAlbumHeadView.setVisibility(View.GONE);
            mBottomPicCountView.setVisibility(View.GONE);
            mAlbumSetHeadView.setVisibility(View.GONE);
            mPhotoPageBottomView.setVisibility(View.VISIBLE);
            mPhotoPageTopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears go-to-set, done, set-cancel and the bottom panel. Clicks on the other registered
     * views still reach onClick while paused.
     */
    public void pause() {
        mAlbumHeadGoToSet.setOnClickListener(null);
        mAlbumHeadSelectDone.setOnClickListener(null);
        mAlbumSetHeadCancel.setOnClickListener(null);
        mAlbumBottomView.setOnClickListener(null);
    }

    public void setPhotoSelector(IPhotoSelector photoSelector) {
        this.mPhotoSelector = photoSelector;
    }

    /**
     * Single dispatcher for every view registered here. While tag-waiting mode is on, each click
     * except the tag toggle goes to a confirm dialog instead. On confirm the dialog leaves that
     * mode and calls this method again with the same view, so the action then runs.
     */
    @Override
    public void onClick(final View v) {
        //检查是否正在tag头像中, 如果tag了, 则需要提示用户是否要撤销自动截取头像. 若不撤销, tag将一直继续.
        if (mPhotoSelector.inWaittingForTagMode() && v.getId() != R.id.tag_baby_progress_view) {
            //弹出自定义提示框, 提示用户进行亲子tag截图处理.
            showWarningDialogWhenBabyTag(v);
            // Returning here means the original action waits for the user's answer, or never runs
            // if they decline.
            return;
        }

        switch (v.getId()) {
            // Going to the album set: with more than one stacked state it delegates to back
            // navigation. With a single state it replaces the current state with AlbumSetPage,
            // using the "media-type" and "media-path-id" bundle, unless the top state is a
            // PhotoPage, in which case the activity closes.
            case R.id.go_albumset:
                Bundle bundle = new Bundle();
                bundle.putInt("media-type", DataManager.MEDIA_TYPE_ALBUM_SET);
                bundle.putString("media-path-id", "path-set");
                // The GL render thread is locked around the state-stack change and unlocked after
                // the branch, so rendering does not run while states are swapped.
                mActivity.getGLRoot().lockRenderThread();
                if (mActivity.getStateManager().getStateCount() > 1) {
                    mActivity.onBackPressed();
                } else {
                    if (!(mActivity.getStateManager().getTopState() instanceof PhotoPage)) {
                        mActivity.getStateManager().switchState(mActivityState, AlbumSetPage.class, bundle);
                        // The user's role name is appended to the statistics label, so the event
                        // is split per role.
                        String role = Baby360.getMyAlbum().getMyRoleName();
                        Statistics.ImportedPic.babyImportedEvent("点击前往相簿列表(" + role + ")");
                    } else {
                        mActivity.finish();
                    }
                }
                mActivity.getGLRoot().unlockRenderThread();
                break;

            case R.id.select_done:
                // In story-select mode the chosen paths go back to the caller as a result.
                // Otherwise the selected Path objects are imported in the background.
                if (GalleryActivity.mStorySelectPage) {
                    mActivity.getGLRoot().lockRenderThread();

                    // A shallow clone is taken before clearOrderLists, so the list put in the
                    // intent keeps its entries even if the selector empties its own list.
                    ArrayList<String> selects = ((ArrayList<String>) mPhotoSelector.getSelectOrderLists().clone());


                    //清空已选中的数据
                    mPhotoSelector.clearOrderLists();

                    Intent data = new Intent();
                    data.putStringArrayListExtra("filePaths", selects);
                    // The caller receives RESULT_OK with the ordered file paths under "filePaths".
                    mActivity.setResult(Activity.RESULT_OK, data);
                    mActivity.finish();
                    mActivity.getGLRoot().unlockRenderThread();
                } else {
                    // The progress bar is shown at 1 before the task starts. ImportTask then
                    // reports further values and closes the activity when done.
                    mActivity.setImportPicProgressBarVisible(true, 1);
                    new ImportTask(mPhotoSelector.getSelectedPaths()).execute();
                }
                break;

            // Both cancel buttons drop the selection. The activity closes only when a page state
            // has been set, but the statistics event is logged either way.
            case R.id.select_cancel:
            case R.id.albumset_cancel:
                mPhotoSelector.clearOrderLists();
                if (mActivityState != null) {
                    mActivity.finish();
                }
                Statistics.ImportedPic.babyImportedEvent("点击关闭页面");
                break;

            case R.id.back_to_timeline_page:
                mActivity.finish();
                break;

            // Toggle. If tagging is running it pauses and shows the start icon; otherwise it
            // starts tagging and shows the stop icon and spinner. This branch bypasses the guard
            // at the top of onClick.
            case R.id.tag_baby_progress_view:
                if (mPhotoSelector.inWaittingForTagMode()) {
                    ((AlbumPage) mActivityState).pauseBabyTag();
                    mPhotoSelector.leaveWaittingForTagMode();
                    mStartBabyTag.setVisibility(View.VISIBLE);
                    mStopBabyTag.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Statistics.ImportedPic.babyImportedEvent("点击暂定自动识别");
                } else {
                    mStartBabyTag.setVisibility(View.INVISIBLE);
                    mStopBabyTag.setVisibility(View.VISIBLE);
                    ((AlbumPage) mActivityState).startBabyTag();
                    mProgressBar.setVisibility(View.VISIBLE);
                    Statistics.ImportedPic.babyImportedEvent("点击开始自动识别");
                }
                break;

            // Asks before deleting. The positive button deletes the photo the selector reports as
            // current; the negative one only closes the dialog.
            case R.id.rooter_bar_single_delete:
                BSAlertDialog.Builder builder = new BSAlertDialog.Builder(mActivity).setMessage(R.string.dlg_delete_item_msg);
                DialogInterface.OnClickListener dlgPosClickLis = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        mActivity.getDataManager().deleteSingle(mPhotoSelector.getCurrentPhotoPath(), true);
                    }
                };
                DialogInterface.OnClickListener dlgNegClickLis = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                builder
                        .setPositiveButton(R.string.pic_save_path_custom_ok, dlgPosClickLis)
                        .setNegativeButton(R.string.pic_save_path_custom_cancle, dlgNegClickLis)
                        .show();
                break;
        }
    }

    /**
     * Warning shown when a click arrives during tagging. Confirming resets the start icon, stops
     * tagging (the toggle only pauses it) and leaves waiting mode. Declining just closes the
     * dialog, and tagging goes on.
     */
    private void showWarningDialogWhenBabyTag(final View v) {
        String title = mActivity.getResources().getString(R.string.cancel_baby_tag_dialog_title);
        CommonAlertDialog warningDialog = new CommonAlertDialog(mActivity, title, "no_title", null);
        warningDialog.setPositiveOnClickLister(new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.cancel();
                mStartBabyTag.setImageResource(R.drawable.baby_tag_start);
                ((AlbumPage) mActivityState).stopBabyTag();
                mPhotoSelector.leaveWaittingForTagMode();
                // Replays the blocked click. Waiting mode is now off, so the guard in onClick lets
                // it through.
                AlbumActionBar.this.onClick(v);
            }
        });

        warningDialog.setNegativeOnClickLister(new CommonAlertDialog.NegativeOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.cancel();
            }
        });
        warningDialog.show();
    }

    /**
     * Restores the toggle to its idle look when tagging finishes. The work is posted through
     * runOnUiThread, so the method can be called off the UI thread.
     */
    public void updateBabyTagDoneUI() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStartBabyTag.setImageResource(R.drawable.baby_tag_start);
                mPhotoSelector.leaveWaittingForTagMode();
                mStartBabyTag.setVisibility(View.VISIBLE);
                mStopBabyTag.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows or hides both photo-page bars together, with slide-in or slide-out animations set just
     * before the visibility change.
     */
    public void updateViewBarState(boolean isShowBar) {
        GLogger.i("PhotoPage", " updateViewBarState isShowBar = " + isShowBar);
        if (isShowBar) {
            mPhotoPageTopView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.bs_anim_top_popup_port));
            mPhotoPageBottomView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.bs_anim_bottom_popup_port));

            mPhotoPageTopView.setVisibility(View.VISIBLE);
            mPhotoPageBottomView.setVisibility(View.VISIBLE);

        } else {
            mPhotoPageTopView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.bs_anim_top_popin_port));
            mPhotoPageBottomView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.bs_anim_bottom_popin_port));

            mPhotoPageTopView.setVisibility(View.GONE);
            mPhotoPageBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until a selector is set. For example, 3 selected shows badge "3", the active
     * style and an enabled done button. 0 makes the badge INVISIBLE, which keeps its space, and
     * disables and detaches done.
     */
    public void updateSelectCounterText() {
        if (mPhotoSelector != null) {
            int picCount = mPhotoSelector.getSelectedCount();
            if (picCount != 0) {
                if (mBottomPicCountView.getVisibility() != View.VISIBLE) {
                    mBottomPicCountView.setVisibility(View.VISIBLE);
                }
                mAlbumHeadSelectDone.setBackgroundResource(R.drawable.sure_bg);
                mAlbumHeadSelectDone.setTextColor(mActivity.getResources().getColor(R.color.baby_tag_color));
                mBottomPicCountView.setText(String.valueOf(picCount));
                mAlbumHeadSelectDone.setOnClickListener(this);
                mAlbumHeadSelectDone.setEnabled(true);
            } else {
                mBottomPicCountView.setVisibility(View.INVISIBLE);
                mAlbumHeadSelectDone.setBackgroundResource(R.drawable.sure_no_bg);
                mAlbumHeadSelectDone.setTextColor(mActivity.getResources().getColor(R.color.baby_tag_default_color));
                mAlbumHeadSelectDone.setOnClickListener(null);
                mAlbumHeadSelectDone.setEnabled(false);
            }
        }
    }

    /**
     * A count of 0 or less hides the panel but keeps its space. A positive count shows it only
     * outside select-page mode: 5 on the normal album page makes it visible.
     */
    public void updateBottomBarState(int picCount) {
        GLogger.i(" AlbumActionBar", "updateBottomBarState picCount = " + picCount);
        if (picCount <= 0) {
            mAlbumBottomView.setVisibility(View.INVISIBLE);
        } else if (!GalleryActivity.sIsEnterSelectPage) {
            mAlbumBottomView.setVisibility(View.VISIBLE);
        }
    }

    public View getBottomView() {
        return mAlbumBottomView;
    }

    /**
     * Connects the shared import task to this activity: progress goes to the activity's bar, and
     * completion closes the activity.
     */
    class ImportTask extends ImportPicAsyncTask {

        public ImportTask(ArrayList<Path> paths) {
            super(paths);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            GLogger.i(TAG, "onProgressUpdate values = " + String.valueOf(values.length));
            // Only the first published value is used as the progress amount; any others are only
            // counted in the log.
            mActivity.setImportPicProgressBarVisible(true, values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The superclass's completion step runs first; then the bar is hidden at 100 and the
            // activity closes.
            super.onPostExecute(aVoid);
            mActivity.setImportPicProgressBarVisible(false, 100);
            mActivity.finish();
        }
    }
}
