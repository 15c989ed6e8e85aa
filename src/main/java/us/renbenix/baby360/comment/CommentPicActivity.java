/*
 * Shows a swipeable full-screen pager of a baby's photos, stories and videos, opened either from a
 * timeline or from an album photo list, and lets the user comment or reply, pick emoji, share,
 * save, change an item's date, edit a story or delete an item. onCreate builds mDataList and
 * mCurItem from the intent. onPageSelected keeps mCurItem, the age shown in the title and the
 * allowed menu entries in step with the pager, while the adapter's fragments get the comment, date
 * and story updates for the current page. Edits raise mChanged, mChangedDate and per-item flags in
 * mChangedDataList, and onBackPressed packs them into the result intent and writes the list back
 * to the timeline. The emoji panel's height is measured while the keyboard is up and kept in the
 * "input_height" preference.
 */
package us.renbenix.baby360.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DisplayUtil;
import com.rockerhieu.emoji.emojicon.EmojiconEditText;
import com.rockerhieu.emoji.emojicon.ExpressionPagerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.StoryImageSaver;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.album.view.WaterImageView;
import us.renbenix.baby360.comment.view.ChatBottomLayout;
import us.renbenix.baby360.comment.view.KeyboardLayout;
import us.renbenix.baby360.share.ShareManager;
import us.renbenix.baby360.share.SharePicViewDialog;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.EditStoryActivity;
import us.renbenix.baby360.timeline.StoryEditedEvent;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyDataHelper;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.baby360.timeline.model.BabyTimeLine;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.DialogUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.widget.shimmer.Shimmer;
import us.renbenix.lib.async.AsyncTaskFragmentActivity;

/**
 * The activity is its own listener for clicks, pager page changes, share-channel picks, IME
 * actions, keyboard show/hide from the root KeyboardLayout, soft-input changes from
 * AndroidBug5497Workaround and the date picker, so each callback reads and updates the same
 * mCurItem and mDataList fields.
 */
public class CommentPicActivity extends AsyncTaskFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, SharePicViewDialog.ShareClickListener,
        TextView.OnEditorActionListener, KeyboardLayout.onKybdsChangeListener, AndroidBug5497Workaround.OnSoftInputStatusListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = "CommentPicActivity";

    private HeaderViewPager mViewPager;
    private ImageView backImg, mMoreImg;
    private ImageView mCommentImg;
    private TextView mDateTxt;
    private ChatBottomLayout mChatBottomLayout;
    private ProgressBar mProgressbar;
    /**
     * Extra key under which onBackPressed returns the item the calling timeline should scroll to;
     * it may hold a BabyPhoto, BabyVideo or BabyStory. The two START_FROM keys below are read in
     * onCreate and choose which timeline supplies the data.
     */
    public static final String CUR_PHOTO = "cur_photo";
    public static final String START_FROM_TIMELINE = "start_from_timeline";
    public static final String START_FROM_CHILD_TIMELINE = "start_from_child_timeline";
    /**
     * Created in onCreate only when the cached baby info has a non-empty name; while it is null,
     * checkPermission hides story editing and canDeleteData returns false, so only "save to local"
     * is offered.
     */
    public BabyAlbum mBabyAlbum;
    private ViewGroup mBottomBar;
    private CommentFragmentPagerAdapter mPagerAdapter;
    private EmojiconEditText mEditText;
    /**
     * Items shown by the pager, in pager order. When mChangedDataList exists it is kept
     * index-aligned with this list, so deletions must remove from both at the same index.
     */
    private List<BabyData> mDataList;// 从时间轴界面进来，时间轴数据
    private BabyData mCurItem;// 点击的图片
    private String mCurrentPath;// URL
    private BabyTimeLine mBabyTimeLine;
    private ImageView mShareImg;// 分享
    private KeyboardLayout mRootLayout;
    private InputMethodManager mImm;
    private ExpressionPagerView mExpressionPagerView;
    private ImageView mFaceImg;
    private Window mWindow;
    /**
     * Pending scroll target for the current fragment's comment list. The comment button sets it to
     * Integer.MAX_VALUE, and onSoftInputStatusChange uses it once when the keyboard appears, then
     * sets it to -1; any negative value means nothing is pending.
     */
    public int posToScroll = Integer.MAX_VALUE;
    private WaterImageView mImageView;
    /**
     * Height of the on-screen navigation keys in pixels, measured in onWindowFocusChanged and
     * subtracted when GetIput_height works out the emoji panel height; it stays 0 until a measured
     * difference appears.
     */
    private int virtual_key = 0;// 虚拟按键高度
    private DisplayMetrics mDm = new DisplayMetrics();
    private SharedPreferences mSp = null;
    /**
     * Last state from onKeyBoardStateChange; -2 means no state has been reported yet, and
     * onBackPressed only hides the soft input once a real state has arrived.
     */
    private int mKeyboardState = -2;
    /**
     * Set by any comment, deletion, date or story change; returned as the "changed" extra and, for
     * timeline entries, the condition for writing mDataList back to the timeline.
     */
    private boolean mChanged = false;
    private boolean mStoryChanged = false;
    private TextView mEditStoryTxt;
    private boolean mStartFromTimeline, mStartFromChildTimeline;
    private BabyInfo mBabyInfo;
    private String mDefaultHintStr;
    private AnimatorSet mShowChatbottomSet;
    private AnimatorSet mHideChatbottomSet;
    /**
     * Comment being answered. replyComment sets it, and sendMsg then calls replyComment on the
     * item instead of addComment. A move gesture over the pager clears it and restores the default
     * hint.
     */
    private BabyComment mToReplyComment;
    /**
     * Range of timestamps the timeline covers, set in onCreate only for timeline entries.
     * checkAndDelete does nothing while mEndDate is still -1.
     */
    private long mStartDate = -1, mEndDate = -1;
    private boolean mChangedDate = false;
    /**
     * Returned under the "deleted" extra only when the screen was opened from the child timeline.
     */
    private ArrayList<Parcelable> mDeletedData = new ArrayList<Parcelable>();// 如果是从亲子时间轴进入大图界面，被删除的图片需要回传到亲子时间轴
    /**
     * One flag per mDataList entry, null meaning untouched and true meaning its date was changed
     * here; it exists only for timeline entries.
     */
    private List<Boolean> mChangedDataList;
    /**
     * Direction of the last page change, from onPageSelected; after a deletion, false moves the
     * pager back one page so browsing continues the same way.
     */
    private boolean mScrollToRight = true;
    private int mPrePageIndex;
    /**
     * Static, so it is shared by every instance. While true, touches go straight to normal
     * dispatch and the keyboard and soft-input callbacks skip their emoji-height and scroll
     * handling.
     */
    public static boolean descriptionEditMode = false;// 描述编辑模式
    /**
     * Entries for the "more" dialog, rebuilt by checkPermission; their order is the position that
     * showMoreMenu switches on (0 save, 1 change date, 2 delete), so with a single entry only
     * saving is reachable.
     */
    private String[] mMoreMenuStrs;
    protected CommentShareController shareController;
    protected SharePicViewDialog sharePicViewDialog;
    protected Shimmer mShimmer;

    /**
     * Setup must run in this order: views and listeners first, then data from the intent, then the
     * pager, because the adapter, the title text and checkPermission all read mDataList, mCurItem
     * and mBabyAlbum. Any missing data ends the activity through finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);
        Intent it = getIntent();
        // Without a launching intent there is no data source, so the activity closes before
        // building any views.
        if (it == null) {
            finish();
            return;
        }

        shareController = new CommentShareController(this);
        mShimmer = new Shimmer();

        // Registers this activity for soft-input show/hide reports; onSoftInputStatusChange uses
        // them to scroll the comment list once the keyboard is up.
        AndroidBug5497Workaround.assistActivity(this).setOnSoftInputStatusListener(this);
        // Screen size in pixels, used for the half-screen fallback height of the emoji panel and
        // for the 60% and 80% keyboard thresholds.
        getWindowManager().getDefaultDisplay().getMetrics(mDm);

        mWindow = getWindow();
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Private preference file whose "input_height" string holds the measured emoji panel
        // height in pixels.
        mSp = this.getSharedPreferences("UserMessage", MODE_PRIVATE);
        initView();
        initListener();

        // 更改默认删除按钮 图标
        Drawable del_drawable = new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("drawable://2130838590"));
        // The drawable above is loaded synchronously through ImageLoader and used as both tab
        // icons and the delete key image of the emoji tab that this call adds.
        mExpressionPagerView.addEmojiTab("emoji", del_drawable, del_drawable, R.drawable.expression_del_btn, 3);

        // 获得数据
        mStartFromTimeline = it.getBooleanExtra(START_FROM_TIMELINE, false);
        mStartFromChildTimeline = it.getBooleanExtra(START_FROM_CHILD_TIMELINE, false);
        // The child-timeline flag chooses which timeline iterator supplies mBabyTimeLine; later
        // writes in onBackPressed and deleteBabyData go back to that same timeline object.
        if (mStartFromChildTimeline) {
            mBabyTimeLine = Baby360.getMyAlbum().getChildBabyTimeLineIterator().getTimeLine();
        } else {
            mBabyTimeLine = Baby360.getMyAlbum().getBabyTimeLineIterator().getTimeLine();
        }

        // A timeline entry copies the timeline's whole list; an album-list entry takes its list
        // from the "photo_list" extra. Either way the clicked item comes from "click_photo".
        if (mStartFromTimeline) {// 从时间轴中点击的图片
            initItemList();
            mCurItem = (BabyData) it.getParcelableExtra("click_photo");
        } else {// 从相册列表中点击的图片
            List<BabyPhoto> photoList = it.getParcelableArrayListExtra("photo_list");
            mDataList = new ArrayList<BabyData>(photoList);
            mCurItem = (BabyData) it.getParcelableExtra("click_photo");
        }
        // indexOf relies on BabyData.equals. An unknown clicked item falls back to the first page:
        // indexOf gives -1, index becomes 0, and mCurItem is replaced by mDataList.get(0).
        int index = mDataList.indexOf(mCurItem);
        if (index < 0)
            index = 0;
        // Replaces the parceled copy with the list's own instance, so later edits and indexOf
        // lookups act on the object the pager and timeline hold.
        if (index >= 0 && index < mDataList.size())
            mCurItem = mDataList.get(index);

        // Continues only with a non-empty list, a current item, and a baby id on a photo or video;
        // anything else takes the else branch and finishes.
        if (mDataList != null && mDataList.size() != 0 && mCurItem != null &&
                (!(mCurItem instanceof BabyPhoto) || ((BabyPhoto) mCurItem).getBabyId() != null) &&
                (!(mCurItem instanceof BabyVideo) || ((BabyVideo) mCurItem).babyId != null)) {
            if (mStartFromTimeline) {
                // Extras from the child timeline override the range; otherwise the last element's
                // timestamp is used as the start and the first element's as the end.
                mStartDate = it.getLongExtra("childTimelineBegin", BabyDataHelper.getTimeStamp(mDataList.get(mDataList.size() - 1)));
                mEndDate = it.getLongExtra("childTimelineEnd", BabyDataHelper.getTimeStamp(mDataList.get(0)));
                // new Boolean[n] gives n nulls, meaning "unchanged". It is wrapped in an ArrayList
                // because Arrays.asList is fixed-size, and deleteBabyData needs remove().
                Boolean[] boolArr = new Boolean[mDataList.size()];
                mChangedDataList = new ArrayList<Boolean>(Arrays.asList(boolArr));
            }

            // Shows the edit button for stories; checkPermission at the end of onCreate then
            // narrows this to stories the album allows editing.
            if (mCurItem instanceof BabyStory) {
                mEditStoryTxt.setVisibility(View.VISIBLE);
            } else {
                mEditStoryTxt.setVisibility(View.GONE);
            }

            GLogger.i(TAG, "oncreate mCurItem:" + mCurItem.toString());
            String babyId = mCurItem.babyId;
            mCurrentPath = BabyDataHelper.getImageUri(mCurItem);

            // 从缓存中获得babyInfo
            BabyInfoCache babyInfoCache = new BabyInfoCache(this);
            // Baby info is looked up by the current item's baby id among all cached entries; when
            // none is found the hint, album and permissions stay unset.
            mBabyInfo = Baby360.getBabyInfo(babyId, babyInfoCache.getAllBabyInfo());
            if (mBabyInfo != null && !TextUtils.isEmpty(mBabyInfo.babyName)) {
                TextPaint p = mEditText.getPaint();
                // The baby name is cut in the middle with an ellipsis so it fits one screen width
                // in the edit text's paint before going into the comment hint.
                float len = DisplayUtil.getScreenWidth(this);
                CharSequence name = TextUtils.ellipsize(mBabyInfo.babyName, p, len, TextUtils.TruncateAt.MIDDLE);
                mDefaultHintStr = String.format(getString(R.string.comment_hint), name);
                mChatBottomLayout.getEditText().setHint(mDefaultHintStr);
                mBabyAlbum = new BabyAlbum(getApplicationContext(), mBabyInfo.babyId);
            }
            // Timeline entries show the baby's age at the item's time at once. Album-list entries
            // keep share, comment and more disabled until updateTitleTime receives the loaded
            // current item.
            if (mStartFromTimeline) {
                long timeStamp = BabyDataHelper.getTimeStamp(mCurItem);
                mDateTxt.setText(BabyTimeFormater.getBabyAgeStr(this, timeStamp, mBabyInfo));// 显示宝宝年龄
            } else {
                mShareImg.setEnabled(false);
                mCommentImg.setEnabled(false);
                mMoreImg.setEnabled(false);
            }

            // Keeps one page on each side alive; onPageSelected tells exactly those two neighbours
            // they moved away.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setOnPageChangeListener(this);
            mViewPager.setBackgroundColor(Color.BLACK);
            mPagerAdapter = new CommentFragmentPagerAdapter(getSupportFragmentManager(), mDataList);
            mViewPager.setAdapter(mPagerAdapter);
            // Jumps without animation to the clicked item and records it as the previous page, so
            // the first real page change reports its direction correctly.
            if (mDataList != null && index >= 0 && index < mDataList.size()) {
                mViewPager.setCurrentItem(index, false);
                mPrePageIndex = index;
            }

            mImageView = (WaterImageView) findViewById(R.id.image_view);

            // 获得最佳表情高度
            if (!mSp.getString("input_height", "").trim().equals("")) {
                // Applies a previously measured emoji panel height so the panel matches the
                // keyboard before the first measurement of this session.
                ViewGroup.LayoutParams layout = mExpressionPagerView.getLayoutParams();
                layout.height = Integer.valueOf(mSp.getString("input_height", ""));
                mExpressionPagerView.setLayoutParams(layout);
            }
            // Builds the "more" menu and the story edit button for the first item; this needs
            // mBabyAlbum and mCurItem, which are set above.
            checkPermission();// 检查权限
        } else {
            finish();
            GLogger.i(TAG, "oncreate 无数据,退出-");
        }
    }

    /**
     * Copies the timeline list so that pager edits and deletions do not touch the timeline until
     * onBackPressed writes back. On an empty timeline mDataList stays empty, so onCreate's later
     * check also takes its finish branch.
     */
    private void initItemList() {
        mDataList = new ArrayList<BabyData>();
        List<BabyData> dataList = mBabyTimeLine.getBabyDataList();
        if (dataList == null || dataList.size() == 0) {
            finish();
            GLogger.i(TAG, "oncreate 无数据,退出-");
        } else {
            mDataList.addAll(dataList);
        }

    }

    /**
     * 初始化View
     */
    private void initView() {
        // Finds every view used later; it must run before initListener, which attaches listeners
        // to these fields.
        mRootLayout = (KeyboardLayout) findViewById(R.id.comment_layout);
        mEditText = (EmojiconEditText) findViewById(R.id.chatbottom_edittext);
        mShareImg = (ImageView) findViewById(R.id.comment_bottombar_share);
        mMoreImg = (ImageView) findViewById(R.id.comment_bottombar_delete);
        mCommentImg = (ImageView) findViewById(R.id.comment_bottombar_comment);
        mBottomBar = (ViewGroup) findViewById(R.id.comment_bottombar);
        mProgressbar = (ProgressBar) findViewById(R.id.baby_pic_download_progress);
        mViewPager = (HeaderViewPager) findViewById(R.id.comment_viewpager);
        mChatBottomLayout = (ChatBottomLayout) findViewById(R.id.comment_chatbbottom_layout);
        mExpressionPagerView = (ExpressionPagerView) findViewById(R.id.chatbottom_expression_view);
        mFaceImg = (ImageView) findViewById(R.id.chatbottom_face);

        mDateTxt = (TextView) findViewById(R.id.title_text_title);
        mEditStoryTxt = (TextView) findViewById(R.id.title_right_btn);

        // Restyles the shared title bar: colored edit text on the right, white background, 18sp
        // age text in the middle, and a blue back arrow.
        int txtColor = getResources().getColor(R.color.title_bar_bg);
        mEditStoryTxt.setTextColor(txtColor);
        mEditStoryTxt.setText(getString(R.string.comment_edit_story));// 编辑
        ((View) mDateTxt.getParent()).setBackgroundColor(Color.WHITE);
        mDateTxt.setVisibility(View.VISIBLE);
        mDateTxt.setTextColor(getResources().getColor(R.color.comment_textcolor));
        mDateTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        backImg = (ImageView) findViewById(R.id.title_back_btn);
        backImg.setImageResource(R.drawable.title_back_blue_selector);

        // Emoji picked in the panel are inserted into this edit text.
        mExpressionPagerView.setEditText(mEditText);
    }

    /**
     * 设置监听
     */
    private void initListener() {
        // The send button, the face button and the bottom bar icons all route to onClick; keyboard
        // changes go to onKeyBoardStateChange.
        backImg.setOnClickListener(this);
        mFaceImg.setOnClickListener(this);
        mShareImg.setOnClickListener(this);
        mMoreImg.setOnClickListener(this);
        mCommentImg.setOnClickListener(this);
        mChatBottomLayout.setOnSendBtnClickListener(this);
        mChatBottomLayout.getEditText().setOnEditorActionListener(this);
        mRootLayout.setOnkbdStateListener(this);
        mEditStoryTxt.setOnClickListener(this);
    }

    /**
     * 去掉监听
     */
    private void unRegisterListener() {
        // Mirrors initListener exactly and is called from onDestroy, so no view keeps a reference
        // back to the finished activity through a listener.
        backImg.setOnClickListener(null);
        mFaceImg.setOnClickListener(null);
        mShareImg.setOnClickListener(null);
        mMoreImg.setOnClickListener(null);
        mCommentImg.setOnClickListener(null);
        mChatBottomLayout.setOnSendBtnClickListener(null);
        mChatBottomLayout.getEditText().setOnEditorActionListener(null);
        mRootLayout.setOnkbdStateListener(null);
        mEditStoryTxt.setOnClickListener(null);
    }

    /**
     * 按钮事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Share, comment and more first log an analytics event tagged with
        // the current item's type and role name.
        switch (v.getId()) {
            case R.id.chatbottom_send:
                sendMsg();
                break;
            case R.id.chatbottom_face:// 表情按钮
                onFaceBtnClick();
                break;
            case R.id.comment_bottombar_share:
                if (mCurItem instanceof BabyPhoto) {
                    Statistics.onEventWithRoleName("大图详情页面_页面各种操作", "点击分享按钮", ((BabyPhoto) mCurItem).roleName);
                    // A photo is shared from the bitmap already shown by the current fragment, so
                    // sharing is refused with a toast until that fragment reports SUCCESS.
                    if (CommentFragment.LoadPicStatus.SUCCESS != getCurLoadingStatus()) {
                        CommonToast.makeText(this, R.string.can_not_share_pic_tips, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    GLogger.i(TAG, "mCurrentPath = " + mCurrentPath);

                    BabyPhoto photo = (BabyPhoto) mCurItem;

                    // If the adapter has no bitmap for the current page, the click does nothing.
                    Bitmap photoBitmap = mPagerAdapter.getShowingBitmap(mViewPager.getCurrentItem());

                    if (photoBitmap != null) {
                        DialogUtil.showSharePhotoDialog(getSupportFragmentManager(), photoBitmap, photo.getDescription(), BabyDataHelper.getTimeStamp(mCurItem));
                    }

                } else if (mCurItem instanceof BabyStory) {
                    Statistics.onEventWithRoleName("寄语详情页面_页面各操作", "点击分享按钮", ((BabyStory) mCurItem).roleName);
                    showShareDialog();
                } else if (mCurItem instanceof BabyVideo) {
                    Statistics.onEventWithRoleName("视频详情页面_页面各操作", "点击分享按钮", ((BabyVideo) mCurItem).roleName);
                    // A video without a vId cannot be shared; the user gets a toast and no dialog.
                    if (((BabyVideo) mCurItem).vId == null) {
                        CommonToast.makeText(this, R.string.can_not_share_video_tips, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showShareDialog();
                }
                break;
            case R.id.comment_bottombar_comment:
                // 评论
                if (mCurItem instanceof BabyPhoto) {
                    Statistics.onEventWithRoleName("大图详情页面_页面各种操作", "点击评论按钮", ((BabyPhoto) mCurItem).roleName);
                } else if (mCurItem instanceof BabyStory) {
                    Statistics.onEventWithRoleName("寄语详情页面_页面各操作", "点击评论按钮", ((BabyStory) mCurItem).roleName);
                } else if (mCurItem instanceof BabyVideo) {
                    Statistics.onEventWithRoleName("视频详情页面_页面各操作", "点击评论按钮", ((BabyVideo) mCurItem).roleName);
                }
                // Shows the input bar and keyboard. posToScroll is set to Integer.MAX_VALUE, and
                // onSoftInputStatusChange passes it to the current fragment once the keyboard has
                // appeared.
                showChatBottom();
                posToScroll = Integer.MAX_VALUE;
                break;
            case R.id.comment_bottombar_delete:
                if (mCurItem instanceof BabyPhoto) {
                    Statistics.onEventWithRoleName("大图详情页面_页面各种操作", "点击更多按钮", ((BabyPhoto) mCurItem).roleName);
                } else if (mCurItem instanceof BabyStory) {
                    Statistics.onEventWithRoleName("寄语详情页面_页面各操作", "点击更多按钮", ((BabyStory) mCurItem).roleName);
                } else if (mCurItem instanceof BabyVideo) {
                    Statistics.onEventWithRoleName("视频详情页面_页面各操作", "点击更多按钮", ((BabyVideo) mCurItem).roleName);
                }
                showMoreMenu();
                break;
            case R.id.title_back_btn:
                onBackPressed();
                break;
            // Opens the story editor with request code 1111; the edited story comes back through
            // onActivityResult.
            case R.id.title_right_btn:
                Statistics.onEventWithRoleName("寄语详情页面_页面各操作", "点击编辑寄语", mCurItem.roleName);
                if (mCurItem instanceof BabyStory) {
                    Intent it = new Intent(this, EditStoryActivity.class);
                    it.putExtra("story", (BabyStory) mCurItem);
                    startActivityForResult(it, 1111);
                }
                break;
        }
    }

    /**
     * Builds a new dialog only when none is showing, which blocks stacked dialogs on repeated
     * taps. Videos get no "more" button; stories get one.
     */
    private void showShareDialog() {
        if (sharePicViewDialog == null || !sharePicViewDialog.isShowing()) {
            sharePicViewDialog = new SharePicViewDialog(this);
            sharePicViewDialog.setShareClickListener(this);
            sharePicViewDialog.show();
            if (mCurItem instanceof BabyVideo) {
                sharePicViewDialog.removeMorBtn();
            } else {
                sharePicViewDialog.addMorBtn();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1111 is the story editor. The edited story replaces the old one at the same
        // mDataList index and in the adapter, and is posted on the event bus; if the old item is
        // no longer in the list, nothing changes.
        switch (requestCode) {
            case 1111:
                if (resultCode == RESULT_OK && data != null && mDataList != null) {
                    BabyStory babyStory = data.getParcelableExtra("story");
                    if (babyStory != null) {
                        int i = mDataList.indexOf(mCurItem);
                        if (i >= 0) {
                            mStoryChanged = true;
                            mCurItem = babyStory;
                            mDataList.set(i, babyStory);
                            mChanged = true;

                            // 修改adapter数据
                            mPagerAdapter.updateStory(mViewPager.getCurrentItem(), babyStory);

                            PGEventBus.getInstance().post(new StoryEditedEvent(babyStory));

                        }
                    }
                }

                break;
            default:
                break;
        }
        // The superclass still receives every result, so fragments and other request codes are
        // handled as usual.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 表情 按钮 键盘切换
     */
    private void onFaceBtnClick() {
        // Switches between emoji panel and keyboard. Both branches set ALWAYS_HIDDEN | ADJUST_PAN
        // so the window does not resize during the swap. The panel is made INVISIBLE, not GONE,
        // while the keyboard opens, so it keeps its space; onKeyBoardStateChange removes it if the
        // keyboard then hides.
        if (mExpressionPagerView.getVisibility() == View.VISIBLE) {// 已经处于显示
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mExpressionPagerView.setVisibility(View.INVISIBLE);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            showSoftInput();

            // 获得最佳表情高度
            ViewGroup.LayoutParams category_layout_params = mExpressionPagerView.getLayoutParams();
            // Panel height is the stored measurement, or half the screen if none exists; for
            // example a 1920-pixel-high screen gives 960.
            if (!mSp.getString("input_height", "").trim().equals("")) {
                category_layout_params.height = Integer.valueOf(mSp.getString("input_height", ""));
            } else {
                category_layout_params.height = (int) (mDm.heightPixels * 0.5);
            }
            mExpressionPagerView.setLayoutParams(category_layout_params);
        } else {
            // 默认隐藏
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Opening the panel hides the keyboard; hideSoftInput also switches the face icon to
            // the keyboard image so the next tap switches back.
            mExpressionPagerView.setVisibility(View.VISIBLE);
            hideSoftInput();
            // 获得最佳表情高度
            ViewGroup.LayoutParams category_layout_params = mExpressionPagerView.getLayoutParams();
            if (!mSp.getString("input_height", "").trim().equals("")) {
                category_layout_params.height = Integer.valueOf(mSp.getString("input_height", ""));
            } else {
                category_layout_params.height = (int) (mDm.heightPixels * 0.5);
            }
            mExpressionPagerView.setLayoutParams(category_layout_params);
        }
    }

    /**
     * Back is handled in steps, and only the first that applies runs: close the share dialog, hide
     * the emoji panel, let the current fragment consume it, and finally return the result and
     * finish.
     */
    @Override
    public void onBackPressed() {

        Intent it = null;
        if (mCurItem instanceof BabyPhoto) {
            Statistics.onEvent("大图详情页面_页面各种操作", "点击返回按钮");
        } else if (mCurItem instanceof BabyStory) {
            Statistics.onEvent("寄语详情页面_页面各操作", "点击返回按钮");
        } else if (mCurItem instanceof BabyVideo) {
            Statistics.onEvent("视频详情页面_页面各操作", "点击返回按钮");
        }

        if (sharePicViewDialog != null && sharePicViewDialog.isShowing()) {
            sharePicViewDialog.cancel();
            // Clears the image view used for sharing when the share dialog is closed.
            mImageView.setImageBitmap(null);// 分享
            return;
        } else if (mExpressionPagerView.getVisibility() != View.GONE) {
            mExpressionPagerView.setVisibility(View.GONE);
            return;
        } else if (mPagerAdapter == null || mViewPager == null || !mPagerAdapter.onBackPressed(mViewPager.getCurrentItem())) {

            if (mKeyboardState != -2) {
                hideSoftInput();
            }

            it = new Intent();
            // If the current item's date was changed here, it may now sit elsewhere in the
            // timeline, so the returned item is the nearest unchanged one. Example: flags [null,
            // true] at index 1 give index 0 and mDataList.get(0).
            int index = mViewPager.getCurrentItem();// 时间轴滚动到 被修改的位置
            // mCurItem修改过日期以后，应该跳转到最邻近的未修改过的位置
            Boolean dateChanged = null;
            if (mChangedDataList != null && index >= 0 && index < mChangedDataList.size())
                dateChanged = mChangedDataList.get(index);

            // The local copy shadows the field, so the substitution only affects what is returned,
            // not the activity's state.
            Object mCurItem = this.mCurItem;
            if (dateChanged != null && dateChanged) {
                index = searchNearestUnChangedItem(index);
                if (index >= 0 && mDataList != null && index < mDataList.size()) {
                    mCurItem = mDataList.get(index);
                    GLogger.i(TAG, "存在日期已修改过的数据，时间线将跳转到," + index + ":" + mCurItem);
                }
            }

            if (mCurItem instanceof BabyPhoto) {
                it.putExtra(CUR_PHOTO, (BabyPhoto) mCurItem);
            } else if (mCurItem instanceof BabyVideo) {
                it.putExtra(CUR_PHOTO, (BabyVideo) mCurItem);
            } else if (mCurItem instanceof BabyStory) {
                it.putExtra(CUR_PHOTO, (BabyStory) mCurItem);
            }
            it.putExtra("changed", mChanged);
            it.putExtra("changedDate", mChangedDate);

            // The child timeline receives the deleted items themselves; the "deleted" extra is
            // absent for other entries.
            if (mStartFromChildTimeline) {// 如果从亲子时间轴进入，将被删除的图片Uri回传到亲子时间轴，不再回传storyDate
                it.putParcelableArrayListExtra("deleted", mDeletedData);
            }

            setResult(RESULT_OK, it);
            // Works on a copy so that checkAndDelete removes out-of-range items only from what is
            // saved, not from the pager's list.
            List<BabyData> tempList = new ArrayList<BabyData>(mDataList);// 需要保存的数据

            // Only date edits can move items outside the timeline range, so the range check runs
            // only then.
            if (mChangedDate) {
                // 移除日期超出时间线范围的数据
                checkAndDelete(tempList);
            }

            // Writes back only for timeline entries that had a change; a failure is reported to
            // statistics and back navigation still completes.
            if (mStartFromTimeline && mChanged) {
                try {
                    mBabyTimeLine.setBabyDataList(tempList);
                } catch (Exception e) {
                    Statistics.onThrowable(e);
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * 修改过日期 邻近的未修改的位置
     */
    private int searchNearestUnChangedItem(int pos) {
        // Scans backward from pos, inclusive, for the first unchanged flag (null or false), then
        // forward from pos + 1, and returns 0 if every flag is true. Example: [null, true, true]
        // with pos 2 returns 0 from the backward scan. pos must be below the list size;
        // onBackPressed checks this.
        int i;
        for (i = pos; i >= 0; i--) {
            Boolean changed = mChangedDataList.get(i);
            if (changed == null || !changed) {
                return i;
            }
        }

        for (i = pos + 1; i < mChangedDataList.size(); i++) {
            Boolean changed = mChangedDataList.get(i);
            if (changed == null || !changed) {
                return i;
            }
        }

        return 0;
    }

    /**
     * 删除 修改日期 超过亲子时间线 的Data
     */
    public void checkAndDelete(List<BabyData> mDataList) {
        // Walks from the end so removing an element does not shift elements still to be visited.
        // Since && binds tighter than ||, an item is removed when its timestamp is before
        // mStartDate, or when it is after mEndDate and the entry came from the child timeline. The
        // parameter hides the field of the same name.
        if (mDataList != null && mEndDate >= 0)
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                if (mDataList.get(i).getTimeStamp() < mStartDate ||
                        BabyDataHelper.getTimeStamp(mDataList.get(i)) > mEndDate && mStartFromChildTimeline) {
                    GLogger.i(TAG, String.valueOf(mDataList.get(i)) + "时间已超出时间线范围，被移除");
                    mDataList.remove(i);
                }
            }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any pager movement hides the download progress bar.
        mProgressbar.setVisibility(View.GONE);

    }

    /**
     * Accepts the item only in album-list mode, only once baby info exists, and only when it
     * equals mCurItem. It then takes the passed instance, refreshes the path and age title, and
     * enables the buttons onCreate disabled.
     */
    public void updateTitleTime(BabyData item) {
        if (mDateTxt != null && item != null && mBabyInfo != null && !mStartFromTimeline && item.equals(mCurItem)) {
            mCurItem = item;
            mCurrentPath = BabyDataHelper.getImageUri(mCurItem);

            long timeStamp = BabyDataHelper.getTimeStamp(item);// 显示宝宝年龄
            mDateTxt.setText(BabyTimeFormater.getBabyAgeStr(this, timeStamp, mBabyInfo));

            mShareImg.setEnabled(true);
            mCommentImg.setEnabled(true);
            mMoreImg.setEnabled(true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Moves mCurItem to the new page. The path is the photo URI, the video cover URL, or an
        // empty string for stories, and the title shows the baby's age at the item's timestamp.
        if (mDataList != null && position < mDataList.size()) {
            mCurItem = mDataList.get(position);

            if (mCurItem instanceof BabyPhoto) {
                mCurrentPath = ((BabyPhoto) mCurItem).getUri();
                mDateTxt.setText(BabyTimeFormater.getBabyAgeStr(this, BabyDataHelper.getTimeStamp(mCurItem), mBabyInfo));
            } else if (mCurItem instanceof BabyVideo) {
                mCurrentPath = ((BabyVideo) mCurItem).getCoverUrl();
                mDateTxt.setText(BabyTimeFormater.getBabyAgeStr(this, BabyDataHelper.getTimeStamp(mCurItem), mBabyInfo));
            } else if (mCurItem instanceof BabyStory) {
                mCurrentPath = "";
                mDateTxt.setText(BabyTimeFormater.getBabyAgeStr(this, BabyDataHelper.getTimeStamp(mCurItem), mBabyInfo));
            }
            //显示验证权限
            if (mCurItem instanceof BabyStory) {
                mEditStoryTxt.setVisibility(View.VISIBLE);
            } else {
                mEditStoryTxt.setVisibility(View.GONE);
            }
        }
        // The adapter is told which neighbours left view and which page is current, matching the
        // offscreen limit of one.
        if (mPagerAdapter != null) {
            int cur = mViewPager.getCurrentItem();
            mPagerAdapter.notifyMoveAway(cur - 1);
            mPagerAdapter.notifyMoveAway(cur + 1);
            mPagerAdapter.notifySelected(cur);
        }

        // Equal indices, as when deleteBabyData calls this for the same page, leave the direction
        // unchanged.
        if (mPrePageIndex > position) {
            mScrollToRight = false;
        } else if (mPrePageIndex < position) {
            mScrollToRight = true;
        }

        // The old index is kept so the swipe-direction analytics below compare against the page
        // actually left.
        int prePageIndex = mPrePageIndex;
        mPrePageIndex = position;
        checkPermission();// 检查权限

        if (mCurItem instanceof BabyPhoto) {
            Statistics.onEvent("大图_大图页面PV", "从其他大图滑动进入");
        } else if (mCurItem instanceof BabyStory) {
            Statistics.onEvent("寄语详情页面_寄语页面PV", "从其他内容滑动进入");
        } else if (mCurItem instanceof BabyVideo) {
            Statistics.onEvent("视频详情页面_视频页面PV", "从其他内容滑动进入");
        }

        // A lower index is logged as a right swipe and a higher one as a left swipe, matching the
        // finger direction that reveals that page.
        if (position < prePageIndex) {
            if (mCurItem instanceof BabyPhoto) {
                Statistics.onEvent("大图详情页面_页面各种操作", "向右滑动");
            } else if (mCurItem instanceof BabyStory) {
                Statistics.onEvent("寄语详情页面_页面各操作", "向右滑动");
            } else if (mCurItem instanceof BabyVideo) {
                Statistics.onEvent("视频详情页面_页面各操作", "向右滑动");
            }

        } else if (position > prePageIndex) {
            if (mCurItem instanceof BabyPhoto) {
                Statistics.onEvent("大图详情页面_页面各种操作", "向左滑动");
            } else if (mCurItem instanceof BabyStory) {
                Statistics.onEvent("寄语详情页面_页面各操作", "向左滑动");
            } else if (mCurItem instanceof BabyVideo) {
                Statistics.onEvent("视频详情页面_页面各操作", "向左滑动");
            }
        }

    }

    /**
     * 检查 权限
     */
    private void checkPermission() {
        // Rebuilds the menu for the new current item. Date change and delete appear only when
        // canDeleteData allows, which keeps showMoreMenu's positions 1 and 2 out of reach
        // otherwise.
        if (canDeleteData()) {
            mMoreMenuStrs = new String[] {getString(R.string.comment_save_to_local), getString(R.string.comment_change_date), getString(R.string.comment_delete_content)};
        } else {
            mMoreMenuStrs = new String[] {getString(R.string.comment_save_to_local)};
        }

        // Overrides the visibility set by onCreate and onPageSelected: the edit button appears
        // only for stories the album lets this user edit.
        if (mCurItem instanceof BabyStory && mBabyAlbum != null && mBabyAlbum.canEditStory((BabyStory) mCurItem)) {
            mEditStoryTxt.setVisibility(View.VISIBLE);
        } else {
            mEditStoryTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 是否允许 修改删除数据
     */
    protected boolean canDeleteData() {
        // True only with an album, permission for the item's owner userId, and a timeline entry,
        // so items opened from an album list can never have their date changed or be deleted.
        return mBabyAlbum != null && mBabyAlbum.canDeleteData(mCurItem.userId) && mStartFromTimeline;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Go, Send and Done actions, and a raw Enter key, all send the comment and return true to
        // consume the event; any other action returns false so the editor applies its default
        // handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_DONE:
                sendMsg();
                break;
            default:
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    sendMsg();
                } else {
                    return false;
                }
        }
        return true;
    }

    /**
     * 发送msg
     */
    private void sendMsg() {
        // Sends only non-empty text when there is a current item and baby info. The comment is a
        // reply when mToReplyComment is set, otherwise a new comment.
        String text = mChatBottomLayout.getEditText().getEditableText().toString();
        if (!TextUtils.isEmpty(text) && mCurItem != null && mBabyInfo != null) {
            mChanged = true;
            if (mToReplyComment == null) {
                if (mCurItem instanceof BabyPhoto) {
                    Statistics.onEventWithRoleName("大图_发送评论", "写新评论", mCurItem.roleName);
                } else if (mCurItem instanceof BabyStory) {
                    Statistics.onEventWithRoleName("寄语详情页面_发送评论", "写新评论", mCurItem.roleName);
                } else if (mCurItem instanceof BabyVideo) {
                    Statistics.onEventWithRoleName("视频详情页面_发送评论", "写新评论", mCurItem.roleName);
                }

                mCurItem.addComment(text);

            } else {
                if (mCurItem instanceof BabyPhoto) {
                    Statistics.onEventWithRoleName("大图_发送评论", "回复评论", mCurItem.roleName);
                } else if (mCurItem instanceof BabyStory) {
                    Statistics.onEventWithRoleName("寄语详情页面_发送评论", "回复评论", mCurItem.roleName);
                } else if (mCurItem instanceof BabyVideo) {
                    Statistics.onEventWithRoleName("视频详情页面_发送评论", "回复评论", mCurItem.roleName);
                }
                mCurItem.replyComment(mToReplyComment, text);
            }

            List<BabyComment> commentList = null;
            if (mPagerAdapter != null) {

                // The current fragment refreshes and returns its comment list, which is copied
                // back onto the item so the saved data matches what is shown.
                commentList = mPagerAdapter.updateFragment(mViewPager.getCurrentItem(), true);

            }
            if (commentList != null) {
                BabyDataHelper.setCommentList(mCurItem, commentList);
            }

            // After sending, the input is cleared, and the emoji panel, keyboard and input bar are
            // closed in that order, bringing back the normal bottom bar.
            mChatBottomLayout.getEditText().setText("");// 清空输入框
            hideExpressionView();// 隐藏表情view
            hideSoftInput();// 隐藏输入法
            hideChatBottom();// 隐藏输入View
        }
    }

    /**
     * 删除评论
     */
    public void deletedComment() {
        // Comment deletions are done elsewhere; only the change flag is recorded here so
        // onBackPressed reports and saves it.
        mChanged = true;
    }

    @Override
    public void onShareItemClick(SharePicViewDialog dialog, int position) {
        // Every channel needs the network; without it a toast is shown and the dialog stays open.
        if (!ShareModuleUtil.hasNet(this)) {
            CommonToast.makeText(this, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        int ShareChanelFlag = position;

        PGLog.i(TAG, "ShareChanelFlag onShareItemClick   " + ShareChanelFlag);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // The share dialog is dismissed before the progress dialog appears. The pressed position
        // is also passed on as the channel flag.
        showProgressDialog();
        if (mCurItem instanceof BabyPhoto) {

        } else if (mCurItem instanceof BabyStory) {
            // The save position renders the story to a local image; every other position renders
            // it for sharing on the chosen channel.
            if (position == ShareManager.POSITION_SAVE) {
                shareController.shareStory(StoryImageSaver.SAVE_STORY, ShareChanelFlag, (BabyStory) mCurItem);
            } else {
                shareController.shareStory(StoryImageSaver.SHARE_STORY, ShareChanelFlag, (BabyStory) mCurItem);
            }
        } else if (mCurItem instanceof BabyVideo) {

            // A null openUrl becomes an empty string before Uri.parse. The baby name shared with a
            // video comes from the album's own baby info, not from mBabyInfo.
            Uri cover = Uri.parse(((BabyVideo) mCurItem).getCoverUrl());
            String openUrl = ((BabyVideo) mCurItem).openUrl;
            if (openUrl == null)
                openUrl = "";
            Uri path = Uri.parse(openUrl);
            shareController.shareVideo(cover, path, Baby360.getMyAlbum().getBabyInfo().babyName, "", ShareChanelFlag, (BabyVideo) mCurItem);

        }

    }

    /**
     * 回复评论
     */
    public void replyComment(BabyComment comment) {
        // A null comment is ignored. Otherwise the hint names the comment author's role and the
        // input bar opens; sendMsg then sends a reply.
        if (comment != null) {
            mToReplyComment = comment;
            String hintStr = String.format(getString(R.string.comment_reply_hint), comment.roleName);
            mChatBottomLayout.getEditText().setHint(hintStr);
            showChatBottom();
        }
    }

    @Override
    public void onKeyBoardStateChange(int state) {
        // Records the state even in description edit mode. When the keyboard shows with no stored
        // height, or one above 60% of the screen, it is measured again: on a 1920-pixel screen a
        // stored 1200 is above 1152 and triggers GetIput_height. Integer.valueOf defaults to "0"
        // here, so a missing value counts as unmeasured.
        mKeyboardState = state;
        if (!descriptionEditMode) {
            if (state == KeyboardLayout.KEYBOARD_STATE_SHOW) {
                int input_height = Integer.valueOf(mSp.getString("input_height", "0"));
                if (input_height == 0 || input_height > mDm.heightPixels * 0.6f) {
                    new GetIput_height().execute("");// 获得最佳表情高度
                }

            } else if (state == KeyboardLayout.KEYBOARD_STATE_HIDE && mExpressionPagerView.getVisibility() == View.INVISIBLE) {
                hideExpressionView();
            }
        }
    }

    /**
     * 获取表情 键盘
     */
    private class GetIput_height extends AsyncTask<String, Void, String> {

        /**
         * Sleeps one second so the keyboard can finish opening, then derives the emoji height from
         * the bottom edge of the input bar. The value is stored only when the IME is active and
         * that edge is above 80% of the screen; for example, screen 1920, bar bottom 1100 and
         * virtual_key 60 give 760.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int[] location = new int[2];
            mChatBottomLayout.getLocationOnScreen(location);
            int y = location[1];
            int barBottom = y + mChatBottomLayout.getHeight();

            // 软键盘已显示，记录表情面板高度
            if (mImm.isActive() && barBottom < mDm.heightPixels * 0.8) {
                int face_height = mDm.heightPixels - barBottom - virtual_key;
                System.out.println("11----------face_height:" + face_height);
                SharedPreferences.Editor editor = mSp.edit();
                editor.putString("input_height", String.valueOf(face_height));
                // commit() writes synchronously, which is acceptable here because doInBackground
                // runs off the UI thread.
                editor.commit();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the stored height is applied to the panel's
            // layout here.
            if (!mSp.getString("input_height", "").trim().equals("")) {
                ViewGroup.LayoutParams layout = mExpressionPagerView.getLayoutParams();
                layout.height = Integer.valueOf(mSp.getString("input_height", ""));
                mExpressionPagerView.setLayoutParams(layout);
            }
        }

    }

    @Override
    public void onSoftInputStatusChange(boolean isShow) {
        // Acts only when the keyboard appears outside description edit mode. A pending posToScroll
        // is sent to the current fragment, then set to -1 so the scroll happens once per comment
        // button press.
        if (!descriptionEditMode && isShow) {
            GLogger.i(TAG, "onSoftInputStatusChange,scroll to:" + posToScroll);
            if (mPagerAdapter != null && posToScroll >= 0) {// 滚动到posToScroll
                mPagerAdapter.scrollToPosition(mViewPager.getCurrentItem(), posToScroll);
                posToScroll = -1;
            }
        }
    }

    /**
     * 视频下载完毕
     */
    public void onVideoSaved(String savedVideoUri) {
        // Forwards the saved notification only when the current item is a video whose URL equals
        // the saved one, so a download finishing after the user paged away does not update another
        // page.
        if (mPagerAdapter != null && mViewPager != null && mCurItem instanceof BabyVideo && savedVideoUri != null && savedVideoUri.equals(((BabyVideo) mCurItem).getVideoUrl())) {
            mPagerAdapter.notifyVideoSaved(mViewPager.getCurrentItem());
        }
    }

    /**
     * 显示聊天底栏
     */
    private void showChatBottom() {
        // A running hide animation is ended first so the two sets never fight over the same views.
        if (mHideChatbottomSet != null && mHideChatbottomSet.isRunning()) {
            mHideChatbottomSet.end();
        }

        // The set is built on first use and reused. The bottom bar fades out in 100ms and is then
        // GONE; after that the input bar becomes visible, takes focus, opens the keyboard, and
        // fades in over 100ms.
        if (mShowChatbottomSet == null) {
            ObjectAnimator goneAnimator = ObjectAnimator.ofFloat(mBottomBar, "alpha", 1, 0);
            goneAnimator.setDuration(100);
            goneAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mBottomBar.setVisibility(View.GONE);
                }
            });
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mChatBottomLayout, "alpha", 0, 1);
            showAnimator.setDuration(100);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mChatBottomLayout.setVisibility(View.VISIBLE);
                    mChatBottomLayout.getEditText().requestFocus();
                    showSoftInput();
                }
            });

            mShowChatbottomSet = new AnimatorSet();
            mShowChatbottomSet.play(showAnimator).after(goneAnimator);

        }

        mShowChatbottomSet.start();
    }

    /**
     * 显示软键盘
     */
    private void showSoftInput() {
        // SHOW_FORCED opens the keyboard even when the user did not tap the field. The face icon
        // switches to the emoji image, offering a switch to the panel.
        if (mImm != null) {
            mImm.showSoftInput(mChatBottomLayout.getEditText(), InputMethodManager.SHOW_FORCED);
        }
        mFaceImg.setImageResource(R.drawable.comment_face_selector);
    }

    /**
     * 隐藏软键盘
     */
    private boolean hideSoftInput() {
        // The face icon always switches to the keyboard image. The result is true only when the
        // IME reports that it actually hid a keyboard, which dispatchTouchEvent uses to decide
        // whether to swallow a touch.
        mFaceImg.setImageResource(R.drawable.comment_keyboard_selector);
        return mChatBottomLayout != null && mImm != null && mImm.hideSoftInputFromWindow(mChatBottomLayout.getEditText().getApplicationWindowToken(), 0);
    }

    /**
     * 隐藏 聊天底栏
     */
    private void hideChatBottom() {
        // Reverse of showChatBottom with 200ms fades. It starts only while the input bar is
        // visible, so repeated move events do not replay the animation.
        if (mShowChatbottomSet != null && mShowChatbottomSet.isRunning()) {
            mShowChatbottomSet.end();
        }

        if (mHideChatbottomSet == null) {
            ObjectAnimator goneAnimator = ObjectAnimator.ofFloat(mChatBottomLayout, "alpha", 1, 0);
            goneAnimator.setDuration(200);
            goneAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mChatBottomLayout.setVisibility(View.GONE);
                }
            });
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mBottomBar, "alpha", 0, 1);
            showAnimator.setDuration(200);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mBottomBar.setVisibility(View.VISIBLE);
                }
            });

            mHideChatbottomSet = new AnimatorSet();
            mHideChatbottomSet.play(showAnimator).after(goneAnimator);
        }

        if (mChatBottomLayout.getVisibility() == View.VISIBLE)
            mHideChatbottomSet.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard so it is not left open over another screen.
        hideSoftInput();// 隐藏软键盘
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the pager and adapter fields are null; methods that may still be called, such
        // as getCurLoadingStatus and onVideoSaved, check them for null.
        unRegisterListener();// 去掉监听
        mViewPager.destroyDrawingCache();
        mViewPager.removeAllViews();

        mViewPager = null;
        mPagerAdapter = null;
    }

    /**
     * 获得当前Item
     */
    public BabyPhoto getCurBabyPhoto() {
        // Returns null when the current item is a story or a video.
        return mCurItem instanceof BabyPhoto ? (BabyPhoto) mCurItem : null;
    }

    public BabyData getCurItem() {
        return mCurItem;
    }

    /**
     * 获得相册
     */
    public BabyAlbum getBabyAlbum() {
        return mBabyAlbum;
    }

    /**
     * 提示照片已被删除
     */
    public void notifyDeletedPhoto(final BabyPhoto babyPhoto) {
        // After the alert is confirmed the photo is removed like a user deletion; if the list or
        // adapter is already gone, the activity first goes back.
        final CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.comment_notify_deleted_photo));
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
                if (mPagerAdapter == null || mDataList == null || mDataList.size() == 0) //可能删除了?
                {
                    CommentPicActivity.this.onBackPressed();
                }
                if (babyPhoto != null) {
                    deleteBabyData(babyPhoto);
                }
            }
        };
        dialog.setPositiveOnClickLister(positiveOnClickLister);
        dialog.show();
    }

    /**
     * Description :删除弹窗
     */
    public void showDeleteDialog(final Object dateToDelete) {
        // The two trailing arguments build the dialog without a title. Confirming removes the item
        // and logs analytics; cancelling only closes the dialog.
        final CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.comment_delete_confirm), "no_title", "");
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();

                if (mPagerAdapter == null || mDataList == null || mDataList.size() == 0) //可能删除了?
                {
                    CommentPicActivity.this.onBackPressed();
                }
                if (dateToDelete != null) {
                    deleteBabyData(dateToDelete);
                }
                if (mCurItem instanceof BabyPhoto) {
                    Statistics.onEventWithRoleName("大图_更多", "删除内容", ((BabyPhoto) mCurItem).roleName);
                } else if (mCurItem instanceof BabyStory) {
                    Statistics.onEventWithRoleName("寄语详情页面_更多", "删除内容", ((BabyStory) mCurItem).roleName);
                } else if (mCurItem instanceof BabyVideo) {
                    Statistics.onEventWithRoleName("视频详情页面_更多", "删除内容", ((BabyVideo) mCurItem).roleName);
                }
            }
        };
        dialog.setPositiveOnClickLister(positiveOnClickLister);
        dialog.setNegativeOnClickLister(new CommonAlertDialog.NegativeOnClickLister() {
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除图片
     */
    private void deleteBabyData(Object babyData) {
        // Deletes from the album by type and returns silently for any other type. Errors are
        // printed and leave the screen as it was at the point of failure.
        try {
            if (babyData instanceof BabyPhoto) {
                Baby360.getMyAlbum().deletePhoto((BabyPhoto) babyData);
            } else if (babyData instanceof BabyStory) {
                Baby360.getMyAlbum().deleteStory((BabyStory) babyData);
            } else if (babyData instanceof BabyVideo) {
                Baby360.getMyAlbum().deleteVideo((BabyVideo) babyData);
            } else {
                return;
            }

            int index;
            // The flag is removed at the item's index before the item leaves mDataList, because
            // indexOf must still find it; this keeps the two lists aligned.
            if (mChangedDataList != null) {
                index = mDataList.indexOf(babyData);
                if (index >= 0 && index < mChangedDataList.size())
                    mChangedDataList.remove(index);
            }

            mDataList.remove(babyData);
            if (mStartFromChildTimeline && babyData instanceof Parcelable) {// 从亲子时间轴进入的图片，需要记录被删除的图片
                mDeletedData.add((Parcelable) babyData);
            }
            if (mBabyTimeLine != null && mBabyTimeLine.getBabyDataList() != null) {
                // The timeline's own list also loses the item, and mChanged becomes true if it
                // held it, without clearing an earlier true.
                mChanged = mBabyTimeLine.getBabyDataList().remove(babyData) || mChanged;
            }

            index = mViewPager.getCurrentItem();

            // Once the item is gone the same page index holds the following item, which becomes
            // current.
            mCurItem = mPagerAdapter.getBabyData(index);// 删除后自动切换到其下一位

            // Deleting the last item refreshes the pager and leaves through onBackPressed;
            // otherwise onPageSelected refreshes title, menu and neighbours for the item that
            // moved into place.
            if (mDataList.size() == 0) {
                mPagerAdapter.notifyDataSetChanged();
                onBackPressed();
            } else {
                mPagerAdapter.notifyDataSetChanged();
                onPageSelected(index);
            }

            // If the user was browsing towards lower indices, the pager steps back one page.
            // Example: swiping from page 3 to 2 and deleting there shows page 1.
            if (!mScrollToRight && index > 0) {
                mViewPager.setCurrentItem(index - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Description edit mode gets normal dispatch. Otherwise touches inside the pager are
        // filtered first, and touches outside it go to the window and then to onTouchEvent.
        if (descriptionEditMode) {
            return super.dispatchTouchEvent(ev);
        } else {
            if (isInArea(mViewPager, ev)) {// 屏蔽mViewPager手势
                switch (ev.getAction()) {
                    // A drag over the pager closes the input bar and drops any reply target, then
                    // falls through to the down handling below.
                    case MotionEvent.ACTION_MOVE:
                        // 动画：隐藏mChatBottomLayout 显示mBottomBar
                        hideChatBottom();
                        mToReplyComment = null;
                        mChatBottomLayout.getEditText().setHint(mDefaultHintStr);
                        // fall through
                    case MotionEvent.ACTION_DOWN:
                        // If the touch closed a keyboard or a visible emoji panel, it is swallowed
                        // so the pager does not also react; otherwise it goes through normal
                        // dispatch.
                        boolean intercept = false;
                        if (hideSoftInput() || mExpressionPagerView.getVisibility() == View.VISIBLE)// 隐藏软键盘
                            intercept = true;
                        hideExpressionView();// 隐藏表情键盘
                        if (intercept)// 如果有键盘或表情面板可以被隐藏，进行隐藏即可，不需要进行基类的操作
                            return true;
                        if (super.dispatchTouchEvent(ev)) {
                            return true;
                        }
                        return false;
                }
            }
            return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
        }
    }

    /**
     * Removes the panel entirely and returns the window to ADJUST_RESIZE, setting the mode only
     * when it differs from the current one.
     */
    private void hideExpressionView() {
        mExpressionPagerView.setVisibility(View.GONE);
        int mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (mWindow.getAttributes().softInputMode != mode) {
            mWindow.setSoftInputMode(mode);
        }
    }

    /**
     * 判断点击位置
     */
    private boolean isInArea(View v, MotionEvent event) {
        // Compares the event's x and y with the view's rectangle in window coordinates, using
        // strict bounds so points exactly on an edge count as outside; a null view or event gives
        // false.
        if (v == null || event == null) {
            return false;
        } else {
            boolean isIn = false;
            int left;
            int top;
            int bottom;
            int right;
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            left = leftTop[0];
            top = leftTop[1];
            bottom = top + v.getHeight();
            right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                isIn = true;
            }
            return isIn;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The visible frame's top is taken as the status bar height. Screen height minus (status
        // bar + root layout) is stored as virtual_key: 1920 - (60 + 1800) gives 60. An exact match
        // keeps the previous value.
        if (hasFocus) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            int mobileheight = statusBarHeight + mRootLayout.getHeight();
            if (mobileheight != mDm.heightPixels) {
                virtual_key = mDm.heightPixels - mobileheight;
            }
        }
    }

    /**
     * 获得当前大图的下载状态,用于控制分享、下载图片
     */
    private CommentFragment.LoadPicStatus getCurLoadingStatus() {
        // Reports ERROR when the adapter or pager is missing, which blocks photo sharing after
        // onDestroy.
        return mPagerAdapter != null && mViewPager != null ? mPagerAdapter.getLoadingStatus(mViewPager.getCurrentItem()) : CommentFragment.LoadPicStatus.ERROR;
    }

    /**
     * The dialog lists mMoreMenuStrs, and the clicked position selects save, date change or
     * delete. If the data is already gone, the activity goes back first.
     */
    private void showMoreMenu() {
        if (mMoreMenuStrs != null) {
            DialogUtil.showSelectorDialog(this, mMoreMenuStrs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    if (mPagerAdapter == null || mDataList == null || mDataList.size() == 0) //可能删除了?
                    {
                        CommentPicActivity.this.onBackPressed();
                    }
                    switch (position) {
                        case 0://保存到本地
                            // Saving needs the network for every type; a photo is downloaded, a
                            // story is rendered with the save mode, and a video is downloaded.
                            if (!ShareModuleUtil.hasNet(CommentPicActivity.this)) {
                                CommonToast.makeText(CommentPicActivity.this, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            showProgressDialog();
                            if (mCurItem instanceof BabyPhoto) {
                                shareController.startDownloadPhoto(CommentPicActivity.this, (BabyPhoto) mCurItem);
                            } else if (mCurItem instanceof BabyStory) {
                                shareController.shareStory(StoryImageSaver.SAVE_STORY, ShareManager.POSITION_SAVE, (BabyStory) mCurItem);
                            } else if (mCurItem instanceof BabyVideo) {
                                shareController.startDownloadVideo((BabyVideo) mCurItem);
                            }
                            break;
                        case 1://修改日期
                            // The picker opens on the item's current timestamp and reports back to
                            // onDateSet on this activity.
                            DialogUtil.showTimePickerDialog(CommentPicActivity.this, BabyDataHelper.getTimeStamp(mCurItem), CommentPicActivity.this);
                            if (mCurItem instanceof BabyPhoto) {
                                Statistics.onEventWithRoleName("大图_更多", "修改日期", ((BabyPhoto) mCurItem).roleName);
                            } else if (mCurItem instanceof BabyStory) {
                                Statistics.onEventWithRoleName("寄语详情页面_更多", "修改日期", ((BabyStory) mCurItem).roleName);
                            } else if (mCurItem instanceof BabyVideo) {
                                Statistics.onEventWithRoleName("视频详情页面_更多", "修改日期", ((BabyVideo) mCurItem).roleName);
                            }
                            break;
                        case 2://删除
                            // The item is taken from the adapter for the page shown, not from
                            // mCurItem, and a null result shows no dialog.
                            Object dataToDelete = mPagerAdapter.getBabyData(mViewPager.getCurrentItem());// 获得picItem
                            if (dataToDelete != null) {
                                showDeleteDialog(dataToDelete);
                            }
                            break;
                    }
                }
            }, null);
        }

    }

    public String getCurRoleName() {
        return mCurItem.roleName;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Applies the picked day to the current item, then refreshes the title and the current
        // fragment. The item is flagged in mChangedDataList so onBackPressed can choose an
        // unchanged scroll target and check the timeline range.
        long newTime = changeDate(mCurItem, year, monthOfYear, dayOfMonth);

        if (mDateTxt != null) {
            mDateTxt.setText(BabyTimeFormater.getBabyAgeStr(this, newTime, mBabyInfo));
        }

        if (mPagerAdapter != null && mViewPager != null) {
            mPagerAdapter.updateDate(mViewPager.getCurrentItem());
        }

        if (mChangedDataList != null && mDataList != null) {
            int index = mDataList.indexOf(mCurItem);
            if (index >= 0 && index < mChangedDataList.size())
                mChangedDataList.set(index, true);
        }
        mChanged = true;
        mChangedDate = true;
    }

    /**
     * Keeps the time of day from the item's old timestamp and replaces only year, month and day;
     * the month is zero-based, as DatePicker supplies it and Calendar.set expects. A null item
     * returns 0 and changes nothing.
     */
    private long changeDate(BabyData data, int year, int month, int day) {
        long newDateMills;
        if (data == null) {
            newDateMills = 0;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(data.getTimeStamp());
            calendar.set(year, month, day);
            newDateMills = calendar.getTimeInMillis();
            data.changeDate(newDateMills);
        }
        return newDateMills;
    }

    /**
     * Lets other code record an edit so onBackPressed reports and saves it.
     */
    public void setChanged() {
        mChanged = true;
    }

    public BabyInfo getBabyInfo() {
        return mBabyInfo;
    }

}
