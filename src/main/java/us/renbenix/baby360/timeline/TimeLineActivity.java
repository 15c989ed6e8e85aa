/*
 * Serves as the home timeline screen. On create or on a new intent it routes the user to the
 * guide, invitation or new-album screens, or it loads the current baby's timeline into a
 * pull-to-refresh list. That list is fed by a BabyTimeLineIterator through TimeLineAdapter, with a
 * sliding side menu beside it. While the screen is active it observes the album's photo, story and
 * video upload tasks and updates upload marks and the pending-count badge in place. List scroll
 * events drive the title bar: its background and icon tint fade in, and the title text swaps
 * between the app title and the baby's age. Photo recommendations produced by an
 * AutoAnalysisBabyPicThread are shown only while a timestamp saved in preferences has not moved
 * past the value read at launch. mIsValidUser gates the lifecycle work, and mBabyTimeLineIterator
 * and mAdapter's timeline are replaced whenever the album is switched.
 */
package us.renbenix.baby360.timeline;

import Ptr.PtrListView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.camera.event.RefreshTimeLineEvent;
import com.renbenix.camera360.downLoad.DownLoadCenter;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.babyAnalysise.AutoAnalysisBabyPicThread;
import com.renbenix.camera360.gallery.babyAnalysise.BabyPicAnalysisItem;
import com.renbenix.camera360.lib.ui.WebViewActivity;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DisplayUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;
import us.renbenix.baby360.album.BabyInvitationActivity;
import us.renbenix.baby360.album.BabyNewAlbumActivity;
import us.renbenix.baby360.album.PhotoRecommendFragment;
import us.renbenix.baby360.album.api.ApiMessageCenterV2;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyInfoChangeEvent;
import us.renbenix.baby360.album.model.CloseSlideMenuEvent;
import us.renbenix.baby360.album.model.GuidePageBackEvent;
import us.renbenix.baby360.album.model.LoginoutEvent;
import us.renbenix.baby360.album.model.PicMakeDoneEvent;
import us.renbenix.baby360.album.offline.BabyAlbumBuffer;
import us.renbenix.baby360.album.offline.BabyAlbumSynchronizer;
import us.renbenix.baby360.album.offline.BabyPhotoUploadTask;
import us.renbenix.baby360.album.utils.BabyAlbumUtils;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.comment.dynamic.SetDescriptionEvent;
import us.renbenix.baby360.login.BabyGuideActivity;
import us.renbenix.baby360.login.model.GetUserInfo;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.model.BabyDataGroup;
import us.renbenix.baby360.timeline.model.BabyDayTitle;
import us.renbenix.baby360.timeline.model.BabyMessage;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeLine;
import us.renbenix.baby360.timeline.model.BabyTimeLineIterator;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.timeline.view.StickyHeaderLayout;
import us.renbenix.baby360.utils.DialogUtil;
import us.renbenix.baby360.utils.Rsa;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.utils.TimeCounter;
import us.renbenix.baby360.wxapi.WXExtraInfo;
import us.renbenix.lib.async.AsyncIgnoreResult;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncSuccessResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.async.MultipleAsyncTaskFragmentActivity;
import us.renbenix.lib.network.HttpUtils;

/**
 * Acts as its own click, scroll, side-menu, upload-state, recommendation-refresh and
 * java.util.Observer target, so the callbacks below all arrive on this one instance and share its
 * fields.
 */
public class TimeLineActivity extends MultipleAsyncTaskFragmentActivity implements View.OnClickListener, SlidingMenuListener, AbsListView.OnScrollListener, AutoAnalysisBabyPicThread.UploadStateListener, PhotoRecommendFragment.TimeLineRefreshListener, Observer {


    private final String TAG = TimeLineActivity.class.getSimpleName();
    /**
     * Handler message code for showing the recommendation results; notifyBabyTagDone sends it with
     * a 2000 ms delay, and onPause removes it.
     */
    public static final int SHOW_RECOMMAND_PIC_MSG = 1; //接受自动提取宝宝图片结果

    private SlidingMenuFragment mSlidingMenuFragment;
    protected PtrListView mListView;
    protected TimeLineAdapter mAdapter;
    private ImageView mUploadImg;
    private TextView mUploadTxt;
    private ImageView mSlidingImg;
    private ImageView mGalleryImg;

    private ImageView mToTopImg;
    private ObjectAnimator mToTopAnimator;
    private ValueAnimator mTitleAnimator;
    /**
     * The middle visible list child and its top at the previous onScroll call; their difference
     * gives the per-callback scroll distance used by the title and button animations.
     */
    private View mPreCenterView;
    private int mPreViewTop;

    private TextView mTitleTxt;
    /**
     * mTitleStr holds the app title shown at the top of the timeline, and mTitleAgeStr holds the
     * age text of the nearest day header. Both are compared against mTitleTxt.getText() to decide
     * which of the two is currently displayed.
     */
    private String mTitleStr;
    private String mTitleAgeStr;
    private ViewGroup mTitleLayout;

    private ImageView mNewMessageIndicator;
    private SlidingMenu mSlidingMenu;

    protected BabyTimeLineIterator mBabyTimeLineIterator;
    /**
     * Wraps the inner ListView; it performs the smooth scroll-to-top, is told about scroll state
     * changes, and is stopped on every touch-down.
     */
    private AndroidBug36062Workaround mAndroidBug36062Workaround;

    private AutoAnalysisBabyPicThread mAutoAnalysisBabyPicThread;
    /**
     * Results handed over by the auto-analysis thread; null or empty when nothing is waiting to be
     * shown.
     */
    private ArrayList<BabyPicAnalysisItem> mResultAutoTagPicLists;

    /**
     * Snapshot of the BABY_TAG_LAST_TIME preference. Results are shown only while the stored time
     * is still less than or equal to this snapshot, and onResume never starts the analysis thread
     * while it is 0.
     */
    private long startTimeForAutoTagPic = 0; //开启app时的时间戳，用于判断是否需要显示自动提取结果


    public static final String TIME_LINE_SWITCH_ALBUM = "TIME_LINE_SWITCH_ALBUM";
    public static final String KEY_WX_INVITATION = "key_wx_invitation";

    public static final String TIME_LINE_RED_DOT_STATUS = "TIME_LINE_RED_DOT_STATUS";
    public static final boolean TIME_LINE_RED_DOT_STATUS_VALUE_DEFAULT = false;
    public static final String KEY_QUIT = "key_quit";
    public static final String TIME_LINE_AUTO_PULL_REFRESH = "TIME_LINE_AUTO_PULL_REFRESH";
    /**
     * Set from the TIME_LINE_AUTO_PULL_REFRESH extra in onNewIntent; checkTriggerPullRefresh
     * consumes it once and resets it.
     */
    private boolean mAutoPullRefresh = false;
    /**
     * True only after the checks in onCreate/onNewIntent find a logged-in user with a bound album
     * and no pending invitation; onResume then recomputes it from login state alone. onStart,
     * onPause, onDestroy and back handling skip their album work when it is false.
     */
    private boolean mIsValidUser = true;
    private ObjectAnimator mCameraBtnAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Key 1 is closed in onWindowFocusChanged, so the measured interval runs from here to the
        // first window focus.
        TimeCounter.start(1);
        super.onCreate(savedInstanceState);

        GLogger.i(TAG, "onCreate");

        // When the task already holds other activities and this instance came from a launcher tap,
        // it finishes at once so the existing task is shown instead of a second timeline. In that
        // case no views are set up, and later callbacks must tolerate null fields.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                PGLog.w(TAG, "Main Activity is not the root. Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }
        // initListener and initAnimators use the views that initView looks up, so these three
        // calls must keep this order after setContentView.
        setContentView(R.layout.timeline_activity);
        initView();
        initListener();
        initAnimators();

        UIContants.loadUIContants(this);


        SharedPreferences sharedPreferences = Baby360.getPreferences();
        // Reads the snapshot before any analysis thread can run, so later results can be compared
        // against the time as it stood at launch.
        startTimeForAutoTagPic = sharedPreferences.getLong(AutoAnalysisBabyPicThread.BABY_TAG_LAST_TIME, 0);
        GLogger.i(TAG, " startTimeForAutoTagPic = " + startTimeForAutoTagPic);


        // Registers the onEvent methods below; onDestroy unregisters them.
        PGEventBus.getInstance().register(this);

        //判断用户是否登录，如果没有登录，跳转到准备页面
        if (!User.create(this).isLogin()) {//使用这种方式判断是否已经登录
            mIsValidUser = false;
            // Not logged in: mIsValidUser stays false, so the lifecycle methods skip their album
            // work while the guide page is shown.
            startGuidePage();
        } else {
            // The album switch requested by the intent is applied before the invitation and
            // binding checks, because those checks and startShowTimeLineData read
            // Baby360.getMyAlbum().
            switchAlbumIfNeeded(getIntent());
            if (!checkWxInvitation(getIntent())) {
                if (!Baby360.getMyAlbum().isBound()) { //如果用户没有绑定任何宝宝，跳转到宝贝创建向导
                    mIsValidUser = false;
                    Intent albumIntent = new Intent(this, BabyNewAlbumActivity.class);
                    startActivity(albumIntent);
                } else {
                    mIsValidUser = true;
                    startShowTimeLineData();
                    // The user info request is fired with its result ignored, apart from the log
                    // text passed in.
                    new GetUserInfo(this).get(new AsyncIgnoreResult("获取用户信息成功"));
                    checkNewVisit();
                }
            } else {
                mIsValidUser = false;
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (TimeCounter.hasKey(1)) {
            long coast = TimeCounter.end(1);
            Map<String, String> map = new HashMap<String, String>();
            // Reports start-up time in 200 ms buckets using integer division. For example, 437 ms
            // gives 437/200 = 2, which becomes "400~600".
            map.put("start-up time", coast / 200 * 200 + "~" + (coast / 200 + 1) * 200);
            Statistics.onPerformance("启动时间", map);
            GLogger.i(TAG,"onWindowFocusChanged,启动耗时"+coast+"ms");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PGLog.i(TAG, "onNewIntent");

        super.onNewIntent(intent);
        // The KEY_QUIT extra is set by quit(); it finishes this instance instead of refreshing it.
        boolean quit = intent.getBooleanExtra(KEY_QUIT, false);
        if (quit) {
            finish();
        } else {
            SharedPreferences sharedPreferences = Baby360.getPreferences();
            // Re-reads the snapshot on every new intent, so results from a run that finished
            // before this point are still eligible to be shown.
            startTimeForAutoTagPic = sharedPreferences.getLong(AutoAnalysisBabyPicThread.BABY_TAG_LAST_TIME, 0);
            if (!Baby360.getAppUser().isLogin()) {
                mIsValidUser = false;
                Intent gotoStart = new Intent(this, BabyGuideActivity.class);
                startActivity(gotoStart);
            } else {
                // Closes an open side menu without animation before the album or content changes.
                if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
                    mSlidingMenu.showContent(false);
                }
                switchAlbumIfNeeded(intent);
                if (!checkWxInvitation(intent)) {
                    if (!Baby360.getMyAlbum().isBound()) { //如果用户没有绑定任何宝宝，跳转到宝贝创建向导
                        mIsValidUser = false;
                        Intent albumIntent = new Intent(this, BabyNewAlbumActivity.class);
                        startActivity(albumIntent);
                    } else {
                        mIsValidUser = true;
                        startShowTimeLineData();
                        if (intent != null) {
                            // mSlidingMenu is non-null here because startShowTimeLineData has just
                            // created it. When the extra is set, the menu is closed and
                            // checkTriggerPullRefresh starts a pull-from-start reload.
                            mAutoPullRefresh = intent.getBooleanExtra(TIME_LINE_AUTO_PULL_REFRESH, false);
                            if (mAutoPullRefresh) {
                                mSlidingMenu.showContent();
                            }
                            checkTriggerPullRefresh();
                        }
                        GLogger.v(TAG, "mAutoPullRefresh:" + mAutoPullRefresh);
                    }
                } else {
                    mIsValidUser = false;
                }
            }
        }
    }

    /**
     * When the extra is absent, a null babyId is passed through to switchMyAlbumIfNeeded
     * unchanged.
     */
    private void switchAlbumIfNeeded(Intent intent) {
        if (intent != null) {
            String babyId = intent.getStringExtra(TIME_LINE_SWITCH_ALBUM);
            Baby360.getAlbumManager().switchMyAlbumIfNeeded(babyId);
        }
    }

    /**
     * Blocks the calling thread for 1500 ms before opening the guide screen; an interruption is
     * only printed and the guide still opens.
     */
    private void startGuidePage() {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent gotoStart = new Intent(this, BabyGuideActivity.class);
        startActivity(gotoStart);
    }

    /**
     * Looks up every view that the listeners and title bar animations use. It then sets the title
     * bar fully transparent, with white icon tint and transparent title text, which is the state
     * before any scrolling.
     */
    private void initView() {
        mTitleStr = getString(R.string.setting_share_title_content);

        mSlidingImg = (ImageView) findViewById(R.id.timeline_top_menu);
        mGalleryImg = (ImageView) findViewById(R.id.timeline_gallery_btn);
        mUploadImg = (ImageView) findViewById(R.id.timeline_upload_btn);
        mUploadTxt = (TextView) findViewById(R.id.timeline_upload_txt);
        mTitleTxt = (TextView) findViewById(R.id.timeline_title_txt);
        mToTopImg = (ImageView) findViewById(R.id.timelime_to_top);
        mNewMessageIndicator = (ImageView) findViewById(R.id.timeline_top_red_dot);
        mTitleLayout = (ViewGroup) findViewById(R.id.timeline_titlebar);
        mListView = (PtrListView) findViewById(R.id.main_listview);
        mTitleTxt.setTextColor(getResources().getColor(R.color.title_bar_bg));
        resetTitlebarColor();

        // The workaround is built around the PtrListView's inner ListView, which is also what
        // receives the adapter and scroll listener.
        mAndroidBug36062Workaround = new AndroidBug36062Workaround(mListView.getListView());
    }


    private void initListener() {
        mSlidingImg.setOnClickListener(this);
        mGalleryImg.setOnClickListener(this);
        mUploadImg.setOnClickListener(this);
        mToTopImg.setOnClickListener(this);
        mTitleTxt.setOnClickListener(this);
        mTitleTxt.setText(mTitleStr);
    }

    /**
     * The null check covers an instance that finished in onCreate before initView ran, since
     * mIsValidUser defaults to true and onDestroy still calls this method.
     */
    private void unRegisterListener() {
        if (mSlidingImg != null) {
            mSlidingImg.setOnClickListener(null);
            mGalleryImg.setOnClickListener(null);
            mToTopImg.setOnClickListener(null);
            mTitleTxt.setOnClickListener(null);
        }

    }


    /**
     * Builds the timeline screen for the current album: pull-to-refresh setup, side menu and touch
     * hook first, then a fresh iterator and a BabyTimeLine made from cached baby info and family.
     * After that it flushes the album, checks messages, syncs the baby list, refreshes the
     * timeline, checks for app updates, and fetches the baby's members. onNewIntent calls it
     * again, so each step must tolerate repetition.
     */
    private void startShowTimeLineData() {
        createPullToRefreshView();
        createSlidingMenu();
        mListView.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger-down ends any scroll the workaround is still driving, so the user's
                // touch takes over.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mAndroidBug36062Workaround.scrollEnd();
                }
                // Returning false leaves the touch to the ListView, so normal scrolling and clicks
                // still work.
                return false;
            }
        });
        mBabyTimeLineIterator = Baby360.getMyAlbum().createBabyTimeLineIterator();
        BabyTimeLine babyTimeLine = new BabyTimeLine(getApplicationContext(), Baby360.getMyAlbum().getBabyInfo(), new BabyFamilyCache(this).getBabyFamily());

        // The adapter is created once and later given the new timeline, so the ListView keeps the
        // same adapter across onNewIntent calls.
        if (mAdapter == null) {
            mAdapter = new TimeLineAdapter(this, babyTimeLine, false);
            mListView.getListView().setAdapter(mAdapter);
        } else {
            mAdapter.setBabyTimeLine(babyTimeLine);
        }
        mAdapter.notifyDataSetChanged();
        Baby360.getMyAlbum().flush();
        checkNewMessages();

        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("key_push_statistics"))) {
            Statistics.onEvent("推送", "PUSH消息点击");
        }
        synBabyList();
        TimelineHelper.refreshTimeline(this);
        checkUpdate();
        // When the member fetch succeeds, TimelineHelper re-applies the family to the timeline.
        attachAsyncTaskResult(Baby360.getAlbumManager().getBabyMember(),
                new AsyncSuccessResult<BabyFamily>() {
                    @Override
                    public void onSuccess(BabyFamily babyFamilies) {
                        TimelineHelper.updateBabyFamily(TimeLineActivity.this);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLogger.i(TAG, "onDestroy");
        PGEventBus.getInstance().unregister(this);
        if (mIsValidUser) {
            stopListenUpload();
            if (mAutoAnalysisBabyPicThread != null) {
                // The listener is cleared after stopping so that a late callback from the thread
                // cannot reach this destroyed activity.
                mAutoAnalysisBabyPicThread.stopBabyTag(true);
                mAutoAnalysisBabyPicThread.setUploadStateListener(null);
            }
            mAdapter = null;
            if (null != mListView) {
                mListView.getListView().setAdapter(null);
            }
            mListView = null;
            unRegisterListener();
            //clean ImageLoader memory as soon as possible
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    private void createPullToRefreshView() {
        // BOTH lets a pull at the top reload from the start and a pull at the bottom load the next
        // page. doPullFromEnd switches to PULL_FROM_START once no pages remain.
        mListView.setMode(PtrListView.Mode.BOTH);
        mListView.setScrollingWhileRefreshingEnabled(true);

        mListView.getListView().setOnScrollListener(this);
        mListView.setOnRefreshListener(new PtrListView.OnRefreshListener() {
            @Override
            public void onPullEndToRefresh(PtrListView refreshView) {
                doPullFromEnd();
            }

            @Override
            public void onPullStartToRefresh(PtrListView refreshView) {
                doPullFromStart();
            }
        });
    }

    /**
     * Reloads the timeline from the first page by resetting the iterator. Without a network
     * connection it only stops the spinner and shows a toast. On error, a Fault with status 10917
     * opens the unbound dialog, other Faults end silently after the spinner stops, and a non-Fault
     * error shows the timeout toast.
     */
    private void doPullFromStart() {
        if (!ShareModuleUtil.hasNet(this)) {
            completePullListView();
            CommonToast.makeText(getApplicationContext(), getString(R.string.network_error_tip), 0).show();
            return;
        }
        attachAsyncTaskResult(mBabyTimeLineIterator.reset(), new AsyncResult<Void>() {
            public void onSuccess(Void result) {
                refreshList();
                completePullListView();
            }

            public void onError(Exception error) {
                completePullListView();
                GLogger.e(TAG, error);
                if (error instanceof Fault) {
                    Fault fault = (Fault) error;
                    if (fault.getStatus() == 10917) {
                        showUnbindedDialog();
                    }
                } else {
                    CommonToast.makeText(getApplicationContext(), getString(R.string.network_timeout), 0).show();
                }
            }
        });
    }

    /**
     * Loads the next page through moveNext, whose Boolean reports whether more data remains. The
     * list update is posted to the list view's queue. When nothing remains, the adapter's no-more
     * footer is shown and, 500 ms later, pulling from the end is disabled.
     */
    public void doPullFromEnd() {
        if (!ShareModuleUtil.hasNet(this)) {
            completePullListView();
            CommonToast.makeText(getApplicationContext(), getString(R.string.network_error_tip), 0).show();
            return;
        }
        attachAsyncTaskResult(mBabyTimeLineIterator.moveNext(), new AsyncResult<Boolean>() {
            public void onSuccess(final Boolean hasMore) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();

                        if (!hasMore) {
                            refreshList(false);
                            mAdapter.showNoMore();
                        } else {
                            refreshList(true);
                        }
                    }
                });


                // The mode switch is delayed and null-checked because onDestroy may clear
                // mListView before it runs.
                if (!hasMore && mAdapter != null) {
                    mListView.postDelayed(new Runnable() {
                        public void run() {
                            if (null != mListView) {
                                mListView.setMode(PtrListView.Mode.PULL_FROM_START);
                            }
                        }
                    }, 500);
                }
            }

            public void onError(Exception e) {
                completePullListView();
                CommonToast.makeText(getApplicationContext(), getString(R.string.network_timeout), 0).show();
            }
        });
    }

    /**
     * The dialog cannot be dismissed by touching outside it; its only exit is the positive button,
     * which switches the album via BabyAlbumUtils.
     */
    private void showUnbindedDialog() {
        PGLog.i("jdoe", "fuck------------------------");
        final CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.user_have_unbind));
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
                BabyAlbumUtils.switchAlbum(TimeLineActivity.this);
            }
        };
        dialog.setPositiveOnClickLister(positiveOnClickLister);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The to-top animator starts with placeholder values 0 to 0; animBottomBtn sets the real start
     * and end values before each run. It lasts 300 ms with an accelerating curve.
     */
    private void initAnimators() {
        runOnUiThread(new Runnable() {
            public void run() {
                mToTopAnimator = ObjectAnimator.ofFloat(mToTopImg, "translationY", 0, 0);
                mToTopAnimator.setDuration(300);
                mToTopAnimator.setInterpolator(new AccelerateInterpolator(2));
            }
        });

    }

    /**
     * Posted so that getMeasuredHeight is available after layout; the button is moved down by its
     * own height plus 20 dp, which takes it out of view.
     */
    public void hideToTopBtn() {
        if (null != mToTopImg) {
            mToTopImg.post(new Runnable() {
                public void run() {
                    mToTopImg.setTranslationY(mToTopImg.getMeasuredHeight() + DisplayUtil.dpToPx(20));
                }
            });
        }
    }

    protected void refreshList() {
        refreshList(true);
    }

    /**
     * Applies the iterator's current timeline to the adapter after first updating it with the
     * cached family and the album's baby info. It does nothing when the adapter is gone (after
     * onDestroy) or the iterator has no timeline. Passing false lets a caller change the adapter
     * further before notifying.
     */
    protected void refreshList(boolean notifyDataSetChanged) {
        if (mAdapter == null) {
            return;
        }
        GLogger.v(TAG, "refresh Timeline");
        BabyTimeLine babyTimeLine = mBabyTimeLineIterator.getTimeLine();
        if (babyTimeLine != null) {
            babyTimeLine.updateBabyFamily(new BabyFamilyCache(this).getBabyFamily());
            babyTimeLine.updateBabyInfo(this, Baby360.getMyAlbum().getBabyInfo());
            mAdapter.setBabyTimeLine(babyTimeLine);
            if (notifyDataSetChanged) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.timelime_to_top:
            // Both the to-top button and the title text scroll the list back to position 0; only
            // the title tap records a statistics event.
            case R.id.timeline_title_txt:
                if (view.getId() == R.id.timeline_title_txt) {
                    Statistics.onEvent("首页_首页各按钮点击", "点击顶部bar回到顶部");
                }
                mAndroidBug36062Workaround.smoothScrollPosition(0);
                break;
            case R.id.timeline_top_menu:
                Statistics.onEvent("首页_首页各按钮点击", "点击侧边栏");
                if (mSlidingMenu != null) {
                    mSlidingMenu.toggle();
                }
                // Opening the menu clears the stored red-dot flag and hides the dot on the title
                // bar.
                changeStatus(false);
                hideNewMessageIndicator();

                break;
            case R.id.timeline_gallery_btn:
                Statistics.onEvent("首页_首页各按钮点击", "点击相机按钮");
                showMenuDialog();
                break;
            case R.id.timeline_upload_btn:
                Statistics.onEvent("首页_首页各按钮点击", "点击查看上传进度");
                Intent intent = new Intent(this, UploadActivity.class);
                // onActivityResult handles this request code by notifying the adapter.
                startActivityForResult(intent, TimeLineAdapter.REQUEST_UPLOAD);
                break;
            default:
                break;
        }
    }

    private void showMenuDialog() {
        // The order of this array fixes the which indexes 0 to 3 handled below.
        String[] menus = {getString(R.string.timeline_menu_write_story),
                getString(R.string.timeline_menu_add_photo),
                getString(R.string.timeline_menu_record),
                getString(R.string.timeline_menu_mv)};
        DialogUtil.showSelectorDialog(this,
                menus,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {//写故事
                                Statistics.onEventWithRoleName("添加内容_选择添加内容", "写寄语",Baby360.getMyAlbum().getMyRoleName());
                                Intent intent1 = new Intent(TimeLineActivity.this, EditStoryActivity.class);
                                // Request code 1111 is matched in onActivityResult, where the
                                // returned story is inserted into the timeline.
                                startActivityForResult(intent1, 1111);
                                break;
                            }
                            case 1: {//添加宝宝照片
                                Statistics.onEventWithRoleName("添加内容_选择添加内容", "从手机相册里选择",Baby360.getMyAlbum().getMyRoleName());
                                GalleryActivity.launch(TimeLineActivity.this, false);
                                ImageLoader.getInstance().clearMemoryCache();
                                break;
                            }
                            case 2: {//录小视频
                                Statistics.onEventWithRoleName("添加内容_选择添加内容", "小视频",Baby360.getMyAlbum().getMyRoleName());
                                Intent intent = new Intent(TimeLineActivity.this, CameraActivity.class);
                                intent.putExtra("recorder", true);
                                TimeLineActivity.this.startActivity(intent);
                                break;
                            }
                            case 3: {//宝贝MV
                                Statistics.onEventWithRoleName("添加内容_选择添加内容", "宝贝MV",Baby360.getMyAlbum().getMyRoleName());
                                String url = "http://activity.example/childrenNative/app/views/childrenDay/index.html";

                                Map<String, String> parameters = new HashMap<String, String>();
                                // The user id and baby id are each passed through Rsa.encrypt
                                // before being added as query parameters.
                                parameters.put("user", Rsa.encrypt(Baby360.getAppUser().getInfo().userId, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBr5dSl5TJkvChVTr/Fr2P7AVtcBlxzbpoa8Kx3drGvBfSDepJH2QmnOVOd18tWMZFHPFRrT/kvK3wY+2lvWY0QID0nC1WCLu/pBHTTCaRPAsG7fbvSReU+SbC4Nyw0iG/PCgNL61I2I+pKmaTHdoX9+GmVJtmcuLWbF5wrXuRUwIDAQAB"));
                                parameters.put("babyId", Rsa.encrypt(Baby360.getMyAlbum().getBabyId(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBr5dSl5TJkvChVTr/Fr2P7AVtcBlxzbpoa8Kx3drGvBfSDepJH2QmnOVOd18tWMZFHPFRrT/kvK3wY+2lvWY0QID0nC1WCLu/pBHTTCaRPAsG7fbvSReU+SbC4Nyw0iG/PCgNL61I2I+pKmaTHdoX9+GmVJtmcuLWbF5wrXuRUwIDAQAB"));
                                parameters.put("platform", "android");
                                try {
                                    // If encoding fails, the URL stays without parameters and the
                                    // exception is reported to statistics.
                                    url = HttpUtils.getUrl(url, parameters);
                                } catch (UnsupportedEncodingException e) {
                                    Statistics.onThrowable(e);
                                }
                                Intent intent = new Intent(TimeLineActivity.this, WebViewActivity.class);
                                intent.putExtra("web_view_url", url);
                                // REQUEST_WEB returns to onActivityResult, which puts the list
                                // into the refreshing state.
                                TimeLineActivity.this.startActivityForResult(intent, TimeLineAdapter.REQUEST_WEB);
                            }
                            default:
                                break;
                        }
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Statistics.onEventWithRoleName("添加内容_选择添加内容", "取消",Baby360.getMyAlbum().getMyRoleName());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PGLog.i(TAG, "onResume");

        mListView.postDelayed(new Runnable() {
            public void run() {
                animTitlebarColor();
            }
        }, 50);


        // Recomputed from login state alone, so a logout while this screen was hidden disables the
        // album work below and in onPause.
        mIsValidUser = Baby360.getAppUser().isLogin();
        if (mIsValidUser) {

            if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
            Baby360.getMyAlbum().flush();
            if (getRedDotStatus()) {
                showNewMessageIndicator();
                showNewMessageSlideIndicator();
            } else {
                hideNewMessageIndicator();
            }
            // Pending results are shown only while the stored tag time has not advanced past the
            // snapshot. For example, with a snapshot of 1000, a stored time of 1000 shows them,
            // but 1200 discards them and hides the recommendation row.
            if (mResultAutoTagPicLists != null && mResultAutoTagPicLists.size() > 0) {
                SharedPreferences sharedPreferences = Baby360.getPreferences();
                long lastTagTime = sharedPreferences.getLong(AutoAnalysisBabyPicThread.BABY_TAG_LAST_TIME, 0);
                if (lastTagTime <= startTimeForAutoTagPic) {
                    PGLog.i("jdoe", "显示自动导入");
                    mAdapter.showPhotoRecommend(mResultAutoTagPicLists);
                } else {
                    PGLog.i("jdoe", "隐藏自动导入");
                    mResultAutoTagPicLists.clear();
                    mResultAutoTagPicLists = null;
                    mAdapter.hideRecommend(mListView.getListView());
                }
            }
            if (mAutoAnalysisBabyPicThread != null) {
                mAutoAnalysisBabyPicThread.resumeAutoTagThread();
            }
            PGLog.i(TAG, "mAutoAnalysisBabyPicThread  = " + mAutoAnalysisBabyPicThread + "startTimeForAutoTagPic =" + startTimeForAutoTagPic);
            String role = Baby360.getMyAlbum().getMyRoleName();
            // A new analysis run starts only for the father or mother role, only when a nonzero
            // snapshot exists, and only when no thread is held. notifyBabyTagDone sets the
            // reference back to null, so a later onResume can start another run.
            if (!TextUtils.isEmpty(role) && (role.equals(getString(R.string.role_father)) || role.equals(getString(R.string.role_mother))) && startTimeForAutoTagPic != 0 && mAutoAnalysisBabyPicThread == null) {
                mAutoAnalysisBabyPicThread = new AutoAnalysisBabyPicThread();
                mAutoAnalysisBabyPicThread.setUploadStateListener(this);
                mAutoAnalysisBabyPicThread.start();
            }
            if (mAdapter != null) {
                mAdapter.updateInviteStatus(false);
                // The adapter is refreshed only when checkAndShowInvite reports that it changed
                // the invite row.
                if (mAdapter.checkAndShowInvite(false)) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            PGLog.i("jdoe", " TimeLineActivity end:" + System.currentTimeMillis());
            getWindow().setBackgroundDrawable(null);
            checkNewMessages();
        }

    }

    /**
     * Clears the flag before starting the refresh, so the extra calls from
     * createInitiativePhotoList run at most one automatic pull.
     */
    protected void checkTriggerPullRefresh() {
        if (mAutoPullRefresh) {
            mAutoPullRefresh = false;
            mListView.setStartRefreshing();
            doPullFromStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsValidUser) {
            if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            if (mAutoAnalysisBabyPicThread != null) {
                mAutoAnalysisBabyPicThread.pauseAutoTagThread();
            }

            mHandler.removeMessages(SHOW_RECOMMAND_PIC_MSG);
            mHandler.removeMessages(REFRESH_TIME_LIEN_MSG);
        }
    }


    /**
     * Seeds the adapter's pending-upload count from the photo task of the iterator's baby and
     * updates the badge. It then registers this activity with the photo, story and video upload
     * tasks of the current album, whose changes arrive in update().
     */
    private void startListenUpload() {
        if (mBabyTimeLineIterator != null) {
            BabyPhotoUploadTask uploadTask = Baby360.getAlbumBuffer().getBabyPhotoUploadTask(mBabyTimeLineIterator.getTimeLine().getBabyInfo().babyId);
            if (mAdapter != null) {
                mAdapter.photosToUpload = uploadTask.queryDataCountToUpload();
                mAdapter.updateUploadStatus(mListView.getListView());
            }

            updateCloudIcon();
            BabyAlbumBuffer babyAlbumBuffer = Baby360.getAlbumBuffer();
            //监听上传任务
            babyAlbumBuffer.getBabyPhotoUploadTask(Baby360.getMyAlbum().getBabyId()).addObserver(this);
            babyAlbumBuffer.getBabyStoryUploadTask(Baby360.getMyAlbum().getBabyId()).addObserver(this);
            babyAlbumBuffer.getBabyVideoUploadTask(Baby360.getMyAlbum().getBabyId()).addObserver(this);
        }

    }

    /**
     * Looks up the tasks by the current album's baby id, so it must run before the album is
     * switched; onAlbumSwitched keeps that order.
     */
    private void stopListenUpload() {
        BabyAlbumBuffer babyAlbumBuffer = Baby360.getAlbumBuffer();
        babyAlbumBuffer.getBabyPhotoUploadTask(Baby360.getMyAlbum().getBabyId()).deleteObserver(this);
        babyAlbumBuffer.getBabyStoryUploadTask(Baby360.getMyAlbum().getBabyId()).deleteObserver(this);
        babyAlbumBuffer.getBabyVideoUploadTask(Baby360.getMyAlbum().getBabyId()).deleteObserver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mIsValidUser) {
            startListenUpload();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the adapter's outstanding image tasks whenever the screen is no longer visible.
        if (null != mAdapter) {
            mAdapter.cancleAllImageTask();
        }
        if (!mIsValidUser) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TimeLineAdapter.REQUEST_UPLOAD:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 1111:
                if (resultCode == RESULT_OK && data != null) {
                    TimelineHelper.insertStory(this, data);
                }
                break;

            case TimeLineAdapter.REQUEST_BODY_INFO:
                if (resultCode == RESULT_OK) {
                    TimelineHelper.updateBodyInfo(this, data);
                }
                break;
            case TimeLineAdapter.REQUEST_CHANGE_COVER:
                if (resultCode == RESULT_OK) {
                    TimelineHelper.updateCover(this, data);
                }
                break;
            case TimeLineAdapter.REQUEST_COMMENT:
                TimelineHelper.updateFromComment(this, data, resultCode);
                break;

            case TimeLineAdapter.REQUEST_FAMILY:
                TimelineHelper.updateBabyFamily(this);
                break;
            case TimeLineAdapter.REQUEST_BABY_INFO:
                if (resultCode == RESULT_OK) {
                    TimelineHelper.updateBabyInfo(this);
                }
                break;

            case TimeLineAdapter.REQUEST_USER_INFO:
                if (resultCode == RESULT_OK) {
                    TimelineHelper.updateUserInfo(this);
                }
                break;

            case TimeLineAdapter.REQUEST_DIRECTORY:
                TimelineHelper.updateFromChild(this, data);
                break;
            case TimeLineAdapter.REQUEST_WEB: {
                if (mListView != null) {
                    // Returning from the web page puts the list into its refreshing state.
                    mListView.setStartRefreshing();
                }
            }
            default:
                break;
        }
    }



    public static final int REFRESH_TIME_LIEN_MSG = 2; //接受刷新时光轴
    /**
     * A no-argument Handler binds to the Looper of the thread creating this activity, which is the
     * main thread, so both messages are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_RECOMMAND_PIC_MSG: {
                    if (mAdapter != null) {
                        mAdapter.showPhotoRecommend(mResultAutoTagPicLists);
                    }
                    break;
                }
                // Updates the photo task's total progress, flushes the album and reloads the first
                // page of the timeline, after a photo import from the recommendation row.
                case REFRESH_TIME_LIEN_MSG: {
                    String babyId = Baby360.getMyAlbum().getBabyId();
                    Baby360.getAlbumBuffer().getBabyPhotoUploadTask(babyId).notifyTotalProgress();
                    Baby360.getMyAlbum().flush();
                    createInitiativePhotoList();
                }
                default:
                    break;
            }
        }
    };

    /**
     * The event may be delivered off the UI thread, so the timeline refresh and progress update
     * are moved onto it.
     */
    public void onEvent(final RefreshTimeLineEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TimelineHelper.refreshTimeline(TimeLineActivity.this);//刷新时光轴项目
                if (mBabyTimeLineIterator != null) {
                    BabyPhotoUploadTask une = Baby360.getAlbumBuffer().getBabyPhotoUploadTask(mBabyTimeLineIterator.getTimeLine().getBabyInfo().babyId);
                    une.notifyTotalProgress();
                }
            }
        });
    }

    public void onEvent(BabyInfoChangeEvent event) {
    }

    /**
     * A null event is passed on as null data instead of being dropped.
     */
    public void onEvent(SetDescriptionEvent event) {
        TimelineHelper.updateBabyDataDescription(this, event == null ? null : event.babyData);
    }

    public void onEvent(GuidePageBackEvent event) {
        finish();
    }

    public void onEvent(StoryEditedEvent event) {
        TimelineHelper.updateStory(this, event.babyStory);
    }

    /**
     * On logout the side menu is closed without animation and all attached async results are
     * cancelled, so no stale callback touches the list.
     */
    public void onEvent(LoginoutEvent event) {
        PGLog.i("jdoe", "login out event");
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent(false);
        }

        cancelAllAsyncFutures();
    }

    public void onEvent(CloseSlideMenuEvent event) {
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent(false);
        }
    }

    public void onEvent(PicMakeDoneEvent event) {
        Baby360.getMyAlbum().flush();
    }

    @Override
    public void onAlbumSwitched(final BabyInfo babyInfo) {
        if (babyInfo == null) {
            mSlidingMenu.toggle();
        } else {
            mSlidingMenu.toggle();
            mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
                @Override
                public void onClosed() {
                    mSlidingMenu.setOnClosedListener(null);
                    cancelAllAsyncFutures();
                    // Observers must be removed before switchMyAlbum, because stopListenUpload
                    // finds the tasks through the current album's baby id.
                    stopListenUpload();
                    Baby360.getAlbumManager().switchMyAlbum(babyInfo.babyId); //切换宝宝
                    mBabyTimeLineIterator = Baby360.getMyAlbum().createBabyTimeLineIterator();
                    startListenUpload();
                    // The adapter is reset for the new baby: invite status, unread badge, timeline
                    // and loading state. createInitiativePhotoList then loads the first page.
                    mAdapter.updateInviteStatus(true);
                    mAdapter.removeUnReadMessages();
                    mAdapter.setBabyTimeLine(mBabyTimeLineIterator.getTimeLine());
                    mAdapter.setLoading();
                    createInitiativePhotoList();
                    String role = Baby360.getMyAlbum().getMyRoleName(); //切换后的角色不是爸爸或妈妈时隐藏导入照片提示
                    // A role other than father or mother hides the recommendation row and drops
                    // its results; an empty role leaves them as they are.
                    if (!TextUtils.isEmpty(role) && !role.equals(getString(R.string.role_father)) && !role.equals(getString(R.string.role_mother))) {
                        View view = findViewById(R.id.baby_pic_recommend);
                        if (view != null) {
                            mAdapter.hideRecommend(view);
                            mResultAutoTagPicLists = null;
                        }

                    }
                    TimelineHelper.resetCover(TimeLineActivity.this);
                    synBabyList();

                    PGLog.i("jdoe", "refresh gridView");
                    mSlidingMenuFragment.updateBabyGridView(); //更新侧边栏宝宝列头像

                    // The list returns to the top with any spinner stopped and the title bar
                    // reset. A pull-to-refresh state is set after 500 ms, null-checked in case the
                    // activity is destroyed by then.
                    mListView.getListView().setSelection(0);
                    mListView.onRefreshComplete();
                    resetTitlebarColor();
                    mListView.postDelayed(new Runnable() {
                        public void run() {
                            if (null != mListView) {
                                mListView.setStartRefreshing();
                            }
                        }
                    }, 500);
                    checkNewMessages();
                }
            });
        }
    }

    /**
     * Created only once per instance, so repeat calls from onNewIntent do not stack menus. The
     * fragment fills the menu container, and the menu attaches to the content with a 5 dp
     * left-to-right shadow that fades from transparent grey to half-opaque grey.
     */
    private void createSlidingMenu() {
        if (mSlidingMenuFragment == null) {
            mSlidingMenuFragment = new SlidingMenuFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.timeline_slide_menu_container, mSlidingMenuFragment)
                    .commit();

            // configure the SlidingMenu
            mSlidingMenu = new SlidingMenu(this);
            mSlidingMenu.setMode(SlidingMenu.LEFT);
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            mSlidingMenu.setBehindOffsetRes(R.dimen.timeline_slide_menu_behind_offset);
            mSlidingMenu.setFadeDegree(0.35f);
            mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
            mSlidingMenu.setMenu(R.layout.layout_slide_menu_container);
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x009a9a9a, 0x7f9a9a9a});
            mSlidingMenu.setShadowDrawable(gd);
            mSlidingMenu.setShadowWidth(DisplayUtil.dpToPx(this, 5));
        }
    }

    /**
     * 请求后台，同步当前用户有权限查询到的宝宝列表
     */
    public void synBabyList() {
        // The sync result is ignored here; the side menu is refreshed from the album manager in
        // other places, such as updateBabyGridView after an album switch.
        Baby360.getAlbumManager().syncBabyList().get(new AsyncIgnoreResult());

    }

    /**
     * Loads the first page through moveFirst and shows it from the top, or marks the adapter as
     * failed on error. Both paths then call checkTriggerPullRefresh, so a pending automatic pull
     * still runs.
     */
    private void createInitiativePhotoList() {

        attachAsyncTaskResult(mBabyTimeLineIterator.moveFirst(), new AsyncResult<Boolean>() {
            public void onSuccess(Boolean result) {
                mAdapter.setBabyTimeLine(mBabyTimeLineIterator.getTimeLine());
                mAdapter.notifyDataSetChanged();
                mListView.getListView().setSelection(0);
                checkTriggerPullRefresh();
            }

            public void onError(Exception error) {
                mAdapter.setLoadError();
                checkTriggerPullRefresh();
                GLogger.e(TAG, error);
            }
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            float rate = getTitleStatusRate();
            //使用中间状态时才精确处理到标题或天数
            animTitleState(rate, rate < 1.0f ? 0 : 2.0f);
        }

        if (mAndroidBug36062Workaround != null) {
            mAndroidBug36062Workaround.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() == 0) {
            return;
        }
        float disY = 0;
        if (mPreCenterView == null) {
            disY = 0;
        } else {
            //上一次位置和当前位置的距离
            disY = mPreViewTop - mPreCenterView.getTop();
        }

        // Uses the middle child, for example index 3 of 7 visible children. If its top was 300 and
        // is now 260, the next call gets disY 40, which is positive for content moving up and
        // hides the to-top button.
        mPreCenterView = view.getChildAt(view.getChildCount() / 2);
        mPreViewTop = mPreCenterView.getTop();


        if (disY != 0) {
            animTitle(disY);
            animBottomBtn(mToTopImg, mToTopAnimator, disY);
            animTitlebarColor();
        }
    }

    /**
     * Returns null when there is no list or its sticky header is not a StickyHeaderLayout; the
     * callers then reset the title bar.
     */
    private StickyHeaderLayout getHeaderLayout() {
        if (mListView == null || !(mListView.getStickyHeaderLayout() instanceof StickyHeaderLayout)) {
            return null;
        } else {
            return (StickyHeaderLayout) mListView.getStickyHeaderLayout();
        }
    }

    /**
     * Fades the title bar in as the sticky header scrolls under it. percent = 1 - (headerBottom -
     * titleHeight) / (headerHeight - titleHeight), clamped to 0..1, and a header without a parent
     * counts as 1. For example, header height 600, title height 100 and header bottom 350 give 1 -
     * 250/500 = 0.5.
     */
    protected void animTitlebarColor() {
        StickyHeaderLayout headerLayout = getHeaderLayout();
        if (headerLayout != null && headerLayout.getHeight() > 0) {
            float percent = 1.0f;
            if (headerLayout.getParent() == null) {
                percent = 1.0f;
            } else {
                percent = 1.0f - (float) (headerLayout.getBottom() - mTitleLayout.getHeight()) / (float) (headerLayout.getHeight() - mTitleLayout.getHeight());
                if (percent > 1.0f)
                    percent = 1.0f;
                if (percent < 0.0f)
                    percent = 0.0f;
            }


            // At percent 0.5 the background alpha is (int)(255 * 0.5) = 127 over white.
            mTitleLayout.setBackgroundColor(Color.argb((int) (255 * percent), 255, 255, 255));

            int dstColor = getResources().getColor(R.color.title_bar_bg);
            int color = getGradientColor(Color.WHITE, dstColor, percent);
            // MULTIPLY with white leaves the icons unchanged, so at percent 0 they keep their own
            // colors, and they move toward title_bar_bg as the bar fills in.
            ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            mGalleryImg.setColorFilter(filter);
            mSlidingImg.setColorFilter(filter);
            mUploadImg.setColorFilter(filter);
            mUploadTxt.getPaint().setColorFilter(filter);
            mUploadTxt.invalidate();

            setTitleTxtColor(headerLayout);

        } else {
            resetTitlebarColor();
        }
    }

    /**
     * Keeps the title text invisible until the header's bottom edge passes above the title bar.
     * After that, alpha = 1 - bottom / titleHeight; for example, bottom 40 with height 100 gives
     * 0.6. A header without a parent gives full alpha, and a null header gives none.
     */
    void setTitleTxtColor(View headerLayout) {
        int color = getResources().getColor(R.color.title_bar_bg);
        float alpiaPercent = 0.0f;
        if (headerLayout == null) {
            alpiaPercent = 0.0f;
        } else if (headerLayout.getParent() == null) {
            alpiaPercent = 1.0f;
        } else if (headerLayout.getBottom() < mTitleLayout.getHeight()) {
            alpiaPercent = 1.0f - (float) headerLayout.getBottom() / (float) mTitleLayout.getHeight();
        }
        // Shifts the alpha byte into the top 8 bits and masks it, then keeps only the RGB of
        // title_bar_bg; 0.6 becomes 153 (0x99) in the top byte.
        mTitleTxt.setTextColor((((int) (255 * alpiaPercent) << 24) & 0xff000000) | (color & 0x00ffffff));
    }

    /**
     * Sets the starting look with no scroll applied: a transparent bar, a white MULTIPLY tint
     * (gradient percent 0 is exactly white) and transparent title text.
     */
    void resetTitlebarColor() {
        mTitleLayout.setBackgroundColor(Color.TRANSPARENT);
        int color = getResources().getColor(R.color.title_bar_bg);
        color = getGradientColor(Color.WHITE, color, 0.0f);
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mGalleryImg.setColorFilter(filter);
        mSlidingImg.setColorFilter(filter);
        mUploadImg.setColorFilter(filter);
        mUploadTxt.getPaint().setColorFilter(filter);
        mUploadTxt.invalidate();

        mTitleTxt.setTextColor(Color.TRANSPARENT);
    }

    /**
     * Interpolates each ARGB channel linearly and truncates to int. For example, a channel going
     * from 255 to 51 at percent 0.5 gives 255 + (51 - 255) * 0.5 = 153.
     */
    private int getGradientColor(int srcColor, int dstColor, float percent) {
        int sa = Color.alpha(srcColor);
        int sr = Color.red(srcColor);
        int sg = Color.green(srcColor);
        int sb = Color.blue(srcColor);

        int fa = Color.alpha(dstColor);
        int fr = Color.red(dstColor);
        int fg = Color.green(dstColor);
        int fb = Color.blue(dstColor);

        return Color.argb((int) (sa + (fa - sa) * percent),
                (int) (sr + (fr - sr) * percent),
                (int) (sg + (fg - sg) * percent),
                (int) (sb + (fb - sb) * percent));
    }

    /**
     * Keeps the title text in step with the list position. With no day header above the first row,
     * it shows the app title and clears the age. Otherwise it refreshes the age text, swapping it
     * in if age is already displayed, and nudges the rate by disY / h / 2. For example, h 40 and
     * disY 20 move the rate by 0.25.
     */
    private void animTitle(float disY) {
        BabyDayTitle babyDayTitle = getTitleBabyDayTitle();
        if (babyDayTitle == null) {
            if (mTitleStr != mTitleTxt.getText()) {
                mTitleTxt.setText(mTitleStr);
            }
            mTitleAgeStr = null;
        } else {
            if (mTitleTxt.getText() == mTitleAgeStr) {
                mTitleAgeStr = babyDayTitle.getBabyAgeStr();

                if (mTitleTxt.getText() != mTitleAgeStr) {
                    mTitleTxt.setText(mTitleAgeStr);
                }
            } else {
                mTitleAgeStr = babyDayTitle.getBabyAgeStr();
            }

            int h = mTitleTxt.getHeight();
            // Skipped while the title has no height or a snap animation is running, so
            // scroll-driven changes do not fight the animator.
            if (h == 0) return;
            if (mTitleAnimator != null && mTitleAnimator.isRunning()) return;
            float rate = getTitleStatusRate();
            rate = rate + disY / h / 2;
            changeTitleStatusByRate(rate);
        }
    }

    /**
     * Does nothing while a previous slide is running. A positive disY slides the button down by
     * its height plus 20 dp; any other value slides it back to 0. Each run starts from the current
     * translation, so interrupted positions carry over.
     */
    private void animBottomBtn(View bottomBtn, ObjectAnimator animator, float disY) {
        if (animator == null || animator.isRunning()) {
            return;
        }

        if (disY > 0) {
            float y = bottomBtn.getMeasuredHeight() + DisplayUtil.dpToPx(20);
            animator.setFloatValues(bottomBtn.getTranslationY(), y);
        } else {
            float y = 0;
            animator.setFloatValues(bottomBtn.getTranslationY(), y);
        }
        animator.start();
    }

    /**
     * Encodes the title state as one number in 0..2: app title at alpha a gives 1 - a, and age
     * text at alpha a gives 1 + a. A fully visible title is therefore 0, and fully visible age
     * text is 2.
     */
    private float getTitleStatusRate() {
        float rate = 1.0f;
        if (mTitleTxt.getText().equals(mTitleStr)) {
            rate = 1.0f - mTitleTxt.getAlpha();
        } else {
            rate = 1.0f + mTitleTxt.getAlpha();
        }
        return rate;
    }

    /**
     * A new 200 ms snap starts only when none is running; an update that arrives during a snap is
     * ignored.
     */
    private void animTitleState(float from, float to) {
        if (mTitleAnimator == null || !mTitleAnimator.isRunning()) {
            mTitleAnimator = ValueAnimator.ofFloat(from, to);
            mTitleAnimator.setDuration(200);
            mTitleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue();
                    changeTitleStatusByRate(rate);
                }
            });
            mTitleAnimator.start();
        }
    }

    /**
     * Clamps the rate to 0..2 and shows one of the two texts. Below 1 the app title fades out and
     * slides up by h * rate; from 1 up the age text fades in from h * (2 - rate) below. For
     * example, with h 40, rate 0.5 gives alpha 0.5 at y -20, and rate 1.5 gives alpha 0.5 at y 20.
     */
    private void changeTitleStatusByRate(float rate) {
        int h = mTitleTxt.getHeight();

        if (rate < 0.0f) {
            rate = 0.0f;
        } else if (rate > 2.0f) {
            rate = 2.0f;
        }

        if (rate < 1.0f) {
            if (mTitleStr != mTitleTxt.getText()) {
                mTitleTxt.setText(mTitleStr);
            }
            mTitleTxt.setAlpha(1 - rate);
            mTitleTxt.setTranslationY(-h * rate);
        } else {
            if (mTitleTxt.getText() != mTitleAgeStr) {
                mTitleTxt.setText(mTitleAgeStr);
            }
            mTitleTxt.setAlpha(rate - 1);
            mTitleTxt.setTranslationY(h * (2 - rate));
        }
    }

    /**
     * Finds the day header for the first visible row, after subtracting the list's header views.
     * If that row is not a header, it scans backward for the nearest one above it and returns null
     * if none is found.
     */
    private BabyDayTitle getTitleBabyDayTitle() {
        if (mAdapter == null) return null;
        ListView listView = mListView.getListView();
        int position = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (mAdapter.getItem(position) instanceof BabyDayTitle) {
            return (BabyDayTitle) mAdapter.getItem(position);
        }

        //return latest dayTitle
        for (int i = position; i >= 0; i--) {
            if (mAdapter.getItem(i) instanceof BabyDayTitle) {
                return (BabyDayTitle) mAdapter.getItem(i);
            }
        }

        return null;
    }


    private void showNewMessageIndicator() {
        if (mAlbumNewMessageCount <= 0) {
            mNewMessageIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void showNewMessageSlideIndicator() {
        if (mSlidingMenuFragment != null) {

            mSlidingMenuFragment.showNewMessageIndicator();

        }
    }

    private void hideNewMessageIndicator() {
        mNewMessageIndicator.setVisibility(View.GONE);
    }

    /**
     * Persists the title-bar red-dot flag, which onResume reads back through getRedDotStatus;
     * commit writes synchronously.
     */
    public void changeStatus(boolean show) {
        SharedPreferences sharedPreferences = Baby360.getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TIME_LINE_RED_DOT_STATUS, show);
        editor.commit();
    }

    public boolean getRedDotStatus() {
        SharedPreferences sharedPreferences = Baby360.getPreferences();
        return sharedPreferences.getBoolean(TIME_LINE_RED_DOT_STATUS, TIME_LINE_RED_DOT_STATUS_VALUE_DEFAULT);
    }

    //保存侧边栏红点的显示状态
    public void changeSildeDotStatus(boolean show) {
        SharedPreferences sharedPreferences = Baby360.getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The side-menu dot uses its own key, so clearing the title-bar dot in onClick leaves it
        // set.
        editor.putBoolean("SLIDE_SHOW_RED_DOT", show);
        editor.commit();
    }

    /**
     * 自动导入宝宝图片结果
     */
    @Override
    public void notifyBabyTagDone(ArrayList<BabyPicAnalysisItem> result) {
        mAutoAnalysisBabyPicThread = null;
        SharedPreferences sharedPreferences = Baby360.getPreferences();
        long lastTagTime = sharedPreferences.getLong(AutoAnalysisBabyPicThread.BABY_TAG_LAST_TIME, 0);
        PGLog.i(TAG, "notifyBabyTagDone lastTagTime = " + lastTagTime + " startTimeForAutoTagPic  = " + startTimeForAutoTagPic);
        if (result != null) {
            PGLog.i(TAG, "notifyBabyTagDone lists = " + result.size());
        }
        if (lastTagTime <= startTimeForAutoTagPic) {
            mResultAutoTagPicLists = result;
            if (mResultAutoTagPicLists == null || mResultAutoTagPicLists.size() == 0) return;
            runOnUiThread(new Runnable() {
                public void run() {
                    mHandler.removeMessages(SHOW_RECOMMAND_PIC_MSG);
                    mHandler.sendEmptyMessageDelayed(SHOW_RECOMMAND_PIC_MSG, 2000);
                }
            });
        }
    }

    /**
     * Drops any held results and moves the snapshot up to the current stored time. A run that
     * finished earlier no longer counts as newer than the snapshot, so it can still be shown.
     */
    public void clearAutoTagBabyPicsResults() {
        PGLog.i("jdoe", "清楚数据");
        if (mResultAutoTagPicLists != null) {
            mResultAutoTagPicLists.clear();
            mResultAutoTagPicLists = null;
        }
        SharedPreferences sharedPreferences = Baby360.getPreferences();
        startTimeForAutoTagPic = sharedPreferences.getLong(AutoAnalysisBabyPicThread.BABY_TAG_LAST_TIME, 0);

    }

    //隐藏照片推荐，有导入照片时延迟刷新时光轴
    @Override
    public void onRefresh(boolean hasImportPhoto) {
        PGLog.i("jdoe", "Time refresh");
        mAdapter.hideRecommend(mListView.getListView());
        if (hasImportPhoto) {
            mHandler.removeMessages(REFRESH_TIME_LIEN_MSG);
            mHandler.sendEmptyMessageDelayed(REFRESH_TIME_LIEN_MSG, 1000);
        }
    }


    /**
     * Unread count for the current album, taken from the album after each message sync and passed
     * to the adapter.
     */
    private int mAlbumNewMessageCount = 0;

    /**
     * 获取当前宝宝的新消息
     */
    private void checkNewMessages() {
        final BabyAlbumSynchronizer imageBuffer = new BabyAlbumSynchronizer(getApplicationContext(), Baby360.getMyAlbum().getBabyId());
        attachAsyncTaskResult(imageBuffer.syncNewMessages(), new AsyncSuccessResult<ApiMessageCenterV2.Data>() {
            @Override
            public void onSuccess(ApiMessageCenterV2.Data baby360Messages) {
                mAlbumNewMessageCount = Baby360.getMyAlbum().getNewMessageCount();
                GLogger.i(TAG, "mAlbumNewMessageCount=" + mAlbumNewMessageCount);

                if (baby360Messages.message.size() > 0) {

                    List<BabyInfo> list = Baby360.getAlbumManager().getBabyList();//返回已经绑定的宝宝
                    int total = 0;
                    for (BabyMessage babyMessage : baby360Messages.message) {//判断绑定不绑定
                        BabyInfo babyMessageInfo = Baby360.getBabyInfo(babyMessage.babyId, list);
                        if (babyMessageInfo.isValid()) {
                            total++;
                        }
                    }
                    if (total > 0) {
                        changeStatus(true);
                        changeSildeDotStatus(true);
                        showNewMessageIndicator();
                        showNewMessageSlideIndicator();
                    }
                }
                if (mAdapter != null && mListView != null) {
                    mListView.postDelayed(new Runnable() {
                        public void run() {
                            if (null != mAdapter) {
                                mAdapter.showUnReadMessages(mAlbumNewMessageCount);
                            }
                        }
                    }, 1500);
                }
            }
        });
    }

    //隐藏掉侧边栏
    @Override
    public void onBackPressed() {
        // While the side menu is open, back closes it instead of leaving the screen.
        if (mIsValidUser && (mSlidingMenu != null) && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else
            super.onBackPressed();
    }

    /**
     * Ends the pull spinner after 200 ms, checking for null both before posting and when the
     * posted task runs, since onDestroy clears mListView.
     */
    private void completePullListView() {
        if (mListView != null) {
            mListView.postDelayed(new Runnable() {
                public void run() {
                    if (null != mListView) {
                        mListView.onRefreshComplete();
                    }
                }
            }, 200);
        }
    }

    /**
     * Starts DownLoadCenter's update check; both dialog callbacks are left empty, so this screen
     * does not react to the outcome.
     */
    private void checkUpdate() {
        GLogger.d(TAG, "----------------------> checkUpdate");
        DownLoadCenter updateCenter = new DownLoadCenter(this);
        updateCenter.setUpdateDialogStateListener(new DownLoadCenter.UpdateDialogStateListener() {
            @Override
            public void onUpdateGet(boolean isUpdate) {

            }

            @Override
            public void onExit(boolean isUpdate) {

            }
        });
        updateCenter.checkUpdate();
    }


    /**
     * Hides the upload button when nothing is pending, and caps the label at "99+". For example,
     * 150 shows "99+", 7 shows "7", and 0 shows an empty string.
     */
    private void updateCloudIcon() {
        if (mAdapter.photosToUpload <= 0) {
            mUploadImg.setVisibility(View.GONE);
        } else {
            mUploadImg.setVisibility(View.VISIBLE);
        }
        mUploadTxt.setText(mAdapter.photosToUpload > 99 ? "99+" : (mAdapter.photosToUpload <= 0 ? "" : String.valueOf(mAdapter.photosToUpload)));
    }

    @Override
    public void update(Observable observable, final Object o) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mAdapter || null == mListView) {
                    return;
                }
                if (o == null || o instanceof Integer) {
                    mAdapter.photosToUpload = (o instanceof Integer) ? ((Integer) o) : 0;
                    mAdapter.updateUploadStatus(mListView.getListView());
                    updateCloudIcon();
                    GLogger.i(TAG, "update num=" + mAdapter.photosToUpload);
                    return;
                }
                if (o instanceof BabyPhoto) {
                    // The adapter index may point to a group row holding several items, or to the
                    // item itself, so the matching object is found in either place.
                    int index = mAdapter.getGroupObjectIndex(o);
                    if (index >= 0 && index < mAdapter.getCount()) {
                        BabyPhoto babyPhoto = null;
                        Object obj = mAdapter.getItem(index);
                        if (obj instanceof BabyDataGroup) {
                            BabyDataGroup group = (BabyDataGroup) mAdapter.getItem(index);

                            for (int i = 0; group.getDatas() != null && i < group.getDatas().length; i++) {
                                if (o.equals(group.getDatas()[i])) {
                                    babyPhoto = (BabyPhoto) group.getDatas()[i];
                                    break;
                                }
                            }
                        } else if (obj instanceof BabyPhoto) {
                            babyPhoto = (BabyPhoto) obj;
                        }

                        if (babyPhoto != null) {
                            if (((BabyPhoto) o).isUploaded() != babyPhoto.isUploaded()) {
                                // findViewWithTag returns null for rows scrolled off screen. The
                                // model is still updated below, so those rows show the right mark
                                // when they are next bound.
                                ViewGroup viewGroup = (ViewGroup) mListView.getListView().findViewWithTag(babyPhoto);
                                View view = null;
                                if (viewGroup != null) {
                                    view = viewGroup.findViewById(R.id.photo_upload_mark);
                                }
                                if (view != null) {
                                    view.setVisibility(((BabyPhoto) o).isUploaded() == 1 ? View.GONE : View.VISIBLE);
                                }
                                babyPhoto.setUploaded(((BabyPhoto) o).isUploaded());
                            }
                        }
                    }
                } else if (o instanceof BabyStory) {

                    if (null == mAdapter || null == mAdapter.mItemList) {
                        return;
                    }
                    BabyStory babyStory = (BabyStory) o;
                    // Stories are found by equality in the adapter's item list instead of through
                    // getGroupObjectIndex.
                    int index = mAdapter.mItemList.indexOf(babyStory);
                    if (index >= 0) {
                        BabyStory story = (BabyStory) mAdapter.getItem(index);
                        if (story.isUploaded != babyStory.isUploaded) {
                            story.isUploaded = babyStory.isUploaded;
                            ViewGroup viewGroup = (ViewGroup) mListView.getListView().findViewWithTag(story);
                            View view = null;
                            if (viewGroup != null) {
                                view = viewGroup.findViewById(R.id.timeline_story_upload_mark);
                            }
                            if (view != null) {
                                view.setVisibility(babyStory.isUploaded == 1 ? View.GONE : View.VISIBLE);
                            }
                        }

                    }
                } else if (o instanceof BabyVideo) {

                    int index = mAdapter.getGroupObjectIndex(o);
                    if (index >= 0 && index < mAdapter.getCount()) {
                        BabyVideo babyVideo = null;
                        Object obj = mAdapter.getItem(index);

                        if (obj instanceof BabyDataGroup) {
                            BabyDataGroup group = (BabyDataGroup) mAdapter.getItem(index);
                            for (int i = 0; group.getDatas() != null && i < group.getDatas().length; i++) {
                                if (o.equals(group.getDatas()[i])) {
                                    babyVideo = (BabyVideo) group.getDatas()[i];
                                    break;
                                }
                            }
                        } else if (obj instanceof BabyVideo) {
                            babyVideo = (BabyVideo) obj;
                        }
                        if (babyVideo != null) {

                            if (((BabyVideo) o).isUploaded() != babyVideo.isUploaded()) {
                                ViewGroup viewGroup = (ViewGroup) mListView.getListView().findViewWithTag(babyVideo);
                                View view = null;
                                if (viewGroup != null) {
                                    view = viewGroup.findViewById(R.id.photo_upload_mark);
                                }
                                if (view != null) {
                                    view.setVisibility(((BabyVideo) o).isUploaded()? View.GONE : View.VISIBLE);
                                }
                                // Copies vId from the notified video into the adapter's copy once
                                // the upload mark has been updated.
                                babyVideo.vId = ((BabyVideo) o).vId;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks the album as visited only when the activity was started from the launcher.
     */
    private void checkNewVisit() {
        final Intent launchIntent = getIntent();
        if (launchIntent != null) {
            String action = launchIntent.getAction();
            if (launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                Baby360.getMyAlbum().markAsVisited();
            }
        }
    }

    /**
     * 返回true表示已跳转到邀请页面
     */
    private boolean checkWxInvitation(Intent intent) {
        boolean succ = false;
        if (intent != null) {
            WXExtraInfo info = (WXExtraInfo) intent.getSerializableExtra(TimeLineActivity.KEY_WX_INVITATION);
            if (info != null) {
                boolean isBind = Baby360.getAlbumManager().isBabyBinded(info.babyId);
                if (isBind) {//已经绑定，直接切换到该宝宝相册
                    if (info.babyId != null && !info.babyId.equals(Baby360.getMyAlbum().getBabyId())) {
                        Baby360.getAlbumManager().switchMyAlbum(info.babyId);
                    }
                    Baby360.getAlbumManager().clearWxInvitation();
                } else {
                    Intent wxInv = new Intent(this, BabyInvitationActivity.class);
                    startActivity(wxInv);
                    succ = true;
                }
            }
        }
        return succ;
    }


    /**
     * Starts the timeline without extras; an existing instance receives the intent in onNewIntent,
     * where it refreshes the current album.
     */
    public static void launch(Activity activity) {

        Intent intent = new Intent(activity, TimeLineActivity.class);
        // 复用已有实例，新的Intent通过onNewIntent传入
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The bundle's extras, such as TIME_LINE_SWITCH_ALBUM, KEY_WX_INVITATION or
     * TIME_LINE_AUTO_PULL_REFRESH, are read in onNewIntent on the reused instance.
     */
    public static void launch(Activity from, Bundle bundle) {
        Intent intent = new Intent(from, TimeLineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    /**
     * CLEAR_TOP removes the activities above the timeline, and the KEY_QUIT extra makes
     * onNewIntent finish it.
     */
    public static void quit(Activity from) {
        Intent intent = new Intent(from, TimeLineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_QUIT, true);
        from.startActivity(intent);
    }


}
