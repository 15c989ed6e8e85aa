/*
 * Activity screen for writing a new story or editing an existing one in a single EditText that
 * mixes text, emoji and up to MAX_PIC_COUNT pictures. Each picture is stored in the text as a
 * "<img path img>" marker covered by a StoryClickImageSpan. On save, getContent splits the editor
 * text at those spans into mContentList, recording picture positions in mImageIndexes.
 * generateWish then turns that list into a JSON array of Txt and Img blocks, which createBabyWish
 * writes into a BabyStory that is returned under the "story" extra. The soft keyboard and the
 * emoji panel share the bottom of the screen, and the panel height is measured from the keyboard
 * and cached as "input_height" in the "UserMessage" preferences.
 */
package us.renbenix.baby360.timeline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.util.DisplayUtil;
import com.rockerhieu.emoji.emojicon.EmojiconSpan;
import com.rockerhieu.emoji.emojicon.ExpressionPagerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.album.offline.BabyStoryUploadTask;
import us.renbenix.baby360.album.utils.BabyInfoUtils;
import us.renbenix.baby360.album.view.ClickableMovementMethod;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.album.view.StoryClickImageSpan;
import us.renbenix.baby360.comment.AndroidBug5497Workaround;
import us.renbenix.baby360.comment.LoadingImageSpan;
import us.renbenix.baby360.comment.view.KeyboardLayout;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeLine;
import us.renbenix.baby360.timeline.view.PriorTouchMovmentMethodEditText;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncTaskFragmentActivity;

/**
 * 编辑或添加亲友寄语
 *
 */
public class EditStoryActivity extends AsyncTaskFragmentActivity implements View.OnClickListener, KeyboardLayout.onKybdsChangeListener, StoryClickImageSpan.ClearImageSpanListener, View.OnTouchListener {

    private static final String TAG = EditStoryActivity.class.getSimpleName();

    /**
     * Result extra key under which the gallery returns the list of chosen picture paths, read in
     * onActivityResult.
     */
    public static final String FILE_PATH = "filePaths";

    public static final String PIC_COUNT = "PIC_COUNT";

    /**
     * Cap on the editor's character count, enforced by the LengthFilter, the emoji panel and
     * insertSpan. Marker text counts toward it, so each picture uses the full length of its "<img
     * ... img>" string.
     */
    private static final int MAX_TEXT_LEN = 2000;

    /** 每个故事最多插入的图片数 */
    public static final int MAX_PIC_COUNT = 3;

    private ImageView backImg;
    private PriorTouchMovmentMethodEditText mContentEditText;
    private KeyboardLayout mRootLayout;
    private ImageView mSaveBtn;
    private ViewGroup mBottomBar;
    private InputMethodManager mImm;
    private BabyTimeLine mBabyTimeLine;

    /**
     * Screen height in pixels not covered by the status bar plus the root layout, set in
     * onWindowFocusChanged and subtracted when the keyboard height is measured; it stays 0 when
     * the two heights add up to the full screen.
     */
    private int virtual_key = 0;

    private DisplayMetrics mDm = new DisplayMetrics();
    private SharedPreferences mSp = null;
    private Window mWindow;
    private ImageView mFaceImg;
    private ImageView mSaveImg;
    private ExpressionPagerView mExpressionPagerView;
    private ImageView mInsertPicImg;

    /**
     * Stays -2 until KeyboardLayout reports a state; onBackPressed only issues a hide request once
     * some state has been reported.
     */
    private int mKeyboardState = -2;

    private BabyStory mBabyStory;
    /**
     * Filled by getContent in document order: text runs and picture paths alternate as they appear
     * in the editor.
     */
    private List<String> mContentList = new ArrayList<String>();
    /** mContentList中图片条目的下标 */
    private List<Integer> mImageIndexes = new ArrayList<Integer>();

    /**
     * Incremented for every picture span inserted and decremented when a span reports it was
     * cleared; lacuchGallery counts spans in the text instead of using this value.
     */
    private int mImageCount = 0;

    private boolean mIsEditWish = false;
    private BabyInfo mBabyInfo;
    /** 用于表示是否插入了文字信息 统计用的 */
    private boolean mIsInsertContent = false;
    /** 输入框中是寄语原有的文字信息 比较时使用 */
    private String mContentBeforeEdit;
    /** 用于表示是否已经插入过图片 统计用的 */
    private boolean mIsInsertPic = false;
    /** 用于表示是否已经插入过表情 统计用的 */
    private boolean mIsInsertEmoji = false;
    /** 恢复原有寄语时为true 这时的改动不是用户的操作 不统计 */
    private boolean mRestoring = false;
    /**
     * Loaded pictures are kept in the memory cache, so getCachedBitmap can find them on a later
     * insert.
     */
    private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    /**
     * Every span made by either genSpan overload is kept here so onDestroy can release it.
     */
    private List<StoryClickImageSpan> mClickSpans = new LinkedList<StoryClickImageSpan>();
    private String mDefaultHintStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views. initListener and initData
        // also rely on those views, so the three init calls keep this order.
        setContentView(R.layout.editwish_activity);
        getWindow().setBackgroundDrawable(null);
        // mDm holds the screen size used for panel heights and for the keyboard-measuring
        // thresholds.
        getWindowManager().getDefaultDisplay().getMetrics(mDm);

        mWindow = getWindow();
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mSp = getSharedPreferences("UserMessage", 0);

        initView();
        initListener();
        initData();

        //初始化加载表情
        Drawable drawable = new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("drawable://2130838590"));
        // Adds the emoji tab, using the same drawable for both of its icon states.
        mExpressionPagerView.addEmojiTab("emoji", drawable, drawable, R.drawable.expression_del_btn, 3);
        mBabyTimeLine =  Baby360.getMyAlbum().getBabyTimeLineIterator().getTimeLine();

        BabyInfoCache cache =  new BabyInfoCache(this);

        mBabyInfo = cache.getBabyInfo();
        // The hint shows the baby's name, shortened in the middle so it fits the screen width in
        // the edit text's paint; with no cached name the layout's own hint stays.
        if (mBabyInfo != null && !TextUtils.isEmpty(mBabyInfo.babyName)) {
            TextPaint p = mContentEditText.getPaint();
            float len = DisplayUtil.getScreenWidth(this);
            CharSequence name = TextUtils.ellipsize(mBabyInfo.babyName, p , len, TextUtils.TruncateAt.MIDDLE);
            mDefaultHintStr = String.format(this.getString(R.string.comment_hint), name);
            mContentEditText.setHint(mDefaultHintStr);
        }

        // A panel height cached by an earlier measurement is applied before the panel is first
        // shown.
        if (!mSp.getString("input_height", "").trim().equals("")) {
            ViewGroup.LayoutParams layout = mExpressionPagerView.getLayoutParams();
            layout.height = Integer.valueOf(mSp.getString("input_height", ""));
            mExpressionPagerView.setLayoutParams(layout);
        }

        // When the keyboard reappears while the panel is VISIBLE or INVISIBLE, the panel is forced
        // VISIBLE so that onFaceBtnClick takes its "switch to keyboard" branch. That leaves the
        // panel INVISIBLE with its space still reserved and the face icon reset.
        AndroidBug5497Workaround.assistActivity(this).setOnSoftInputStatusListener(new AndroidBug5497Workaround.OnSoftInputStatusListener() {
            @Override
            public void onSoftInputStatusChange(boolean isShow) {
                if (isShow) {
                    if (mExpressionPagerView.getVisibility() != View.GONE) {
                        mExpressionPagerView.setVisibility(View.VISIBLE);
                        onFaceBtnClick();
                    }
                }
            }
        });
    }

    private void initView() {
        mSaveBtn = (ImageView) findViewById(R.id.title_right_img_btn);
        mRootLayout = (KeyboardLayout) findViewById(R.id.editwish_layout);
        mBottomBar = (ViewGroup) findViewById(R.id.editwish_bottom);
        mInsertPicImg = (ImageView) findViewById(R.id.editwish_bottom_pic);
        mInsertPicImg.setOnClickListener(this);
        mContentEditText = (PriorTouchMovmentMethodEditText) findViewById(R.id.editwish_content);
        mContentEditText.setPriorMovementMethod(ClickableMovementMethod.getInstance());
        // The filter drops typed or pasted text past MAX_TEXT_LEN characters.
        mContentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LEN)});
        mContentEditText.setEmojiconSize(getResources().getDimensionPixelSize(R.dimen.emoji_size));
        mFaceImg = (ImageView) findViewById(R.id.editwish_bottom_face);
        mExpressionPagerView = (ExpressionPagerView) findViewById(R.id.editwish_expression_view);
        mExpressionPagerView.setEditText(mContentEditText);
        mExpressionPagerView.setMaxContentLen(MAX_TEXT_LEN);

        ((TitleView) findViewById(R.id.editwish_title)).setTiTleText(R.string.wish_add_wish);
        mSaveImg = (ImageView) findViewById(R.id.title_right_img_btn);
        mSaveImg.setVisibility(View.VISIBLE);
        mSaveImg.setOnClickListener(this);
        backImg = (ImageView) findViewById(R.id.title_back_btn);
        mContentEditText.setOnTouchListener(this);
        mContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (s.toString().endsWith("img>")) {
                }
                // Only logs; no state depends on beforeTextChanged.
                PGLog.i("zhouwei", "before.......");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each statistics event fires at most once per activity, guarded by its flag.
                // mRestoring keeps initData's rebuild of an existing story from counting as user
                // input, and the event label depends on whether a story is being edited or written
                // new.
                if (s != null && !mRestoring) {
                    if (!mIsInsertEmoji) {
                        // Emoji are found by scanning the whole text for EmojiconSpan, not only
                        // the changed range, so any emoji present counts the first time this runs.
                        EmojiconSpan[] emojiconSpans = s.getSpans(0, s.length(), EmojiconSpan.class);
                        if (emojiconSpans.length > 0) {
                            if (mBabyStory != null) {
                                Statistics.BabyStory.onEvent("\u7f16\u8f91\u5bc4\u8bed_\u7f16\u8f91\u5bc4\u8bed", "\u63d2\u5165\u8868\u60c5");
                            } else {
                                Statistics.BabyStory.onEvent("\u5199\u5bc4\u8bed_\u5199\u5bc4\u8bed", "\u63d2\u5165\u8868\u60c5");
                            }
                            mIsInsertEmoji = true;
                        }
                    }

                    if (!mIsInsertContent) {
                        if (s.length() > 0) {
                            if (mBabyStory != null) {
                                Statistics.BabyStory.onEvent("\u7f16\u8f91\u5bc4\u8bed_\u7f16\u8f91\u5bc4\u8bed", "\u5199\u6587\u5b57");
                            } else {
                                Statistics.BabyStory.onEvent("\u5199\u5bc4\u8bed_\u5199\u5bc4\u8bed", "\u5199\u6587\u5b57");
                            }
                            mIsInsertContent = true;
                        }
                    }
                }
            }
        });
    }

    private void initData() {
        // Ensures getEditableText has a buffer before restored content is appended.
        if (mContentEditText.getText() == null) {
            mContentEditText.setText("");
        }
        if (getIntent() != null) {
            // An intent without a "story" extra means a new story. Both early returns leave
            // mContentBeforeEdit null, which onBackPressed treats as "compare against empty text".
            mBabyStory = getIntent().getParcelableExtra("story");
            if (mBabyStory == null) {
                return;
            }
            List<Object> objectList = mBabyStory.getContentList();
            if (objectList == null || objectList.size() == 0) {
                return;
            }
            // Restored text is appended as is. Restored pictures go through insertIntoEditor with
            // isInit true, so they get no newline padding and send no statistics event.
            mRestoring = true;
            for (Object obj : objectList) {
                if (obj instanceof BabyStoryUploadTask.Txt) {
                    BabyStoryUploadTask.Txt txt = (BabyStoryUploadTask.Txt) obj;
                    mContentEditText.getEditableText().append(txt.content);
                } else if (obj instanceof BabyStoryUploadTask.Img) {
                    BabyStoryUploadTask.Img img = (BabyStoryUploadTask.Img) obj;
                    insertIntoEditor(img, true);
                }
            }
            mRestoring = false;
        }
        // The snapshot includes marker text, so any later change to text or pictures makes the
        // current text differ from it.
        mContentBeforeEdit = mContentEditText.getText().toString();

        // Runs only when a story with content was restored, since the earlier returns skip it.
        hideSoftInput();
        hideExpressionView();
    }

    private void initListener() {
        backImg.setOnClickListener(this);
        mFaceImg.setOnClickListener(this);
        mRootLayout.setOnkbdStateListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editwish_bottom_pic:
                // The keyboard is asked to hide first, and the gallery opens 300 ms later instead
                // of at once.
                hideSoftInput();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lacuchGallery();
                    }
                }, 300);
                break;

            case R.id.editwish_bottom_face:
                onFaceBtnClick();
                break;
            case R.id.title_back_btn:
                // Cancel is logged with the user's role name, under an event chosen by editing
                // versus new, before the normal back handling runs.
                if (mBabyStory != null) {
                    Statistics.BabyStory.onEvent("\u7f16\u8f91\u5bc4\u8bed_\u7f16\u8f91\u5bc4\u8bed\u754c\u9762", "\u53d6\u6d88\u7f16\u8f91", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                } else {
                    Statistics.BabyStory.onEvent("\u5199\u5bc4\u8bed_\u5199\u5bc4\u8bed\u754c\u9762", "\u53d6\u6d88\u7f16\u8f91", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                }
                onBackPressed();
                break;
            case R.id.title_right_img_btn:
                if (mBabyStory != null) {
                    Statistics.BabyStory.onEvent("\u7f16\u8f91\u5bc4\u8bed_\u7f16\u8f91\u5bc4\u8bed\u754c\u9762", "\u4fdd\u5b58\u5bc4\u8bed", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                } else {
                    Statistics.BabyStory.onEvent("\u5199\u5bc4\u8bed_\u5199\u5bc4\u8bed\u754c\u9762", "\u4fdd\u5b58\u5bc4\u8bed", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
                }
                CharSequence wish = mContentEditText.getText();
                // Empty or unchanged text finishes without calling setResult, so the caller gets
                // RESULT_CANCELED and nothing is saved.
                if (TextUtils.isEmpty(wish) || (mContentBeforeEdit != null && mContentBeforeEdit.equals(wish.toString()))) {
                    finish();
                    return;
                }
                // getContent must run before save, because generateWish reads the mContentList and
                // mImageIndexes it fills.
                getContent();
                BabyStory babyStory = save();
                Intent it = new Intent();
                it.putExtra("story", babyStory);
                setResult(RESULT_OK, it);
                finish();
                break;
        }
    }


    /**
     * Splits the editor text into text runs and picture paths. For example, "Hi\n<img /a.jpg
     * img>\nBye" has one span over characters 3 to 19, giving ["Hi\n", "/a.jpg", "\nBye"] with
     * mImageIndexes [1].
     */
    public void getContent() {
        ImageSpan[] imageSpans = mContentEditText.getText().getSpans(0, mContentEditText.getText().length(), ImageSpan.class);

        // getSpans does not promise position order, so spans are sorted by their start offset;
        // nulls sort first.
        Arrays.sort(imageSpans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan lhs, ImageSpan rhs) {
                return lhs == rhs ? 0 : (
                        lhs == null ? -1 : (
                                rhs == null ? 1 : mContentEditText.getText().getSpanStart(lhs) - mContentEditText.getText().getSpanStart(rhs)
                        )
                );
            }
        });

        int lastIndex = 0;
        String content = mContentEditText.getText().toString();
        if (imageSpans.length > 0) {
            for (int i = 0; i < imageSpans.length; i++) {
                ImageSpan imageSpan = imageSpans[i];
                int start = mContentEditText.getText().getSpanStart(imageSpan);
                int end = mContentEditText.getText().getSpanEnd(imageSpan);
                // Text before a span is added only when non-empty, so two adjacent pictures
                // produce no empty text entry between them.
                if (start - lastIndex > 0) {
                    mContentList.add(content.substring(lastIndex, start));
                }
                // The index is recorded before the add, so it is the position the picture path is
                // about to take.
                mImageIndexes.add(mContentList.size());
                // getPath strips the marker wrapper, so the list holds the bare path or URL.
                mContentList.add(getPath(content.substring(start, end)));
                lastIndex = end;
            }
            int length = content.length();
            if (length > lastIndex) {
                // Text after the last picture becomes the final entry.
                mContentList.add(content.substring(lastIndex, length));
            }
        } else {
            // With no pictures the whole text, even an empty one, is a single entry.
            mContentList.add(content);
        }
        PGLog.i("PPPPP", "list:" + mContentList);
    }


    /**
     * 点击表情按钮,切换表情面板和键盘的显示状态--背景图和显示状态的切换
     */
    private void onFaceBtnClick() {
        // VISIBLE means the panel is showing, so this switches to the keyboard and leaves the
        // panel INVISIBLE to keep its space. The other branch shows the panel and hides the
        // keyboard.
        if (mExpressionPagerView.getVisibility() == View.VISIBLE) {
            mFaceImg.setImageResource(R.drawable.comment_face_selector);
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mExpressionPagerView.setVisibility(View.INVISIBLE);
            mContentEditText.setFocusable(true);
            mContentEditText.setFocusableInTouchMode(true);
            mContentEditText.requestFocus();
            showSoftInput();
            ViewGroup.LayoutParams category_layout_params = mExpressionPagerView.getLayoutParams();
            if (!mSp.getString("input_height", "").trim().equals("")) {
                category_layout_params.height = Integer.valueOf(mSp.getString("input_height", ""));
            } else {
                // With no cached height the panel takes half the screen height, for example 960 px
                // on a 1920 px screen.
                category_layout_params.height = (int) (mDm.heightPixels * 0.5);
            }
            mExpressionPagerView.setLayoutParams(category_layout_params);
        } else {
            mFaceImg.setImageResource(R.drawable.comment_keyboard_selector);
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mExpressionPagerView.setVisibility(View.VISIBLE);
            hideSoftInput();
            ViewGroup.LayoutParams category_layout_params = mExpressionPagerView.getLayoutParams();
            if (!mSp.getString("input_height", "").trim().equals("")) {
                category_layout_params.height = Integer.valueOf(mSp.getString("input_height", ""));
            } else {
                category_layout_params.height = (int) (mDm.heightPixels * 0.5);
            }
            mExpressionPagerView.setLayoutParams(category_layout_params);
        }
    }



    @Override
    public void onBackPressed() {
        // The first back press only closes an open or reserved emoji panel; a later press handles
        // leaving the screen.
        if (mExpressionPagerView.getVisibility() != ExpressionPagerView.GONE) {
            hideExpressionView();
            mFaceImg.setImageResource(R.drawable.comment_face_selector);
        } else {
            if (mKeyboardState != -2) {
                hideSoftInput();
            }
            String content = mContentEditText.getText().toString();
            // Leaving the screen counts as an edit when the text differs from the restored
            // snapshot, or, for a new story, when any text is present. An edit shows the abandon
            // dialog; otherwise the screen finishes.
            if ((mContentBeforeEdit != null && mContentBeforeEdit.equals(content)) || (mContentBeforeEdit == null && content.equals(""))) {
                mIsEditWish = false;
            } else {
                mIsEditWish = true;
            }
            if (mIsEditWish) {
                BabyInfoUtils.showAbandonEditDialog(this);
            } else {
                finish();
            }
        }
    }

    /**
     * Builds or updates the story, adds it to the album, then shows a confirmation message.
     */
    private BabyStory save() {
        BabyStory babyStory = createBabyWish();
        Baby360.getMyAlbum().addStory(babyStory);
        showMessage("保存成功");
        return babyStory;
    }


    /**
     * Turns mContentList into a JSON array in the same order. For ["Hi\n", "/a.jpg", "\nBye"] with
     * index 1 marked, the array is Txt, Img, Txt.
     */
    public String generateWish() {
        Gson gson = new Gson();
        List<Object> data = new ArrayList<Object>();
        for (int i = 0; i < mContentList.size(); i++) {
            String wish = mContentList.get(i);
            // An entry counts as an image if getContent took it from an image span; anything
            // else is saved as a text block of type "text".
            if (!mImageIndexes.contains(i)) {
                BabyStoryUploadTask.Txt txt = new BabyStoryUploadTask.Txt(wish, "text");
                data.add(txt);
            } else {
                data.add(getImgFromUri(wish));
            }
        }
        String json = gson.toJson(data);
        PGLog.i(TAG, "wish Json ；" + json);
        return json;
    }

    private BabyStoryUploadTask.Img getImgFromUri(String uri) {
        BabyStoryUploadTask.Img img = null;
        if (TextUtils.isEmpty(uri)) {
            img = new BabyStoryUploadTask.Img();
        } else if (!uri.startsWith("http://")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled in, and no pixel data
            // is loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri, options);
            int rotate = uri.startsWith("http://babylife.qiniudn.com/") ? 0 : getPhotoRotate(uri);
            img = new BabyStoryUploadTask.Img(uri, options.outWidth, options.outHeight, "image", "", rotate);
        } else {
            // A remote picture is matched by exact URL against the story's original content list.
            List<Object> objectList = mBabyStory.getContentList();
            if (objectList != null && objectList.size() > 0) {
                for (Object obj : objectList) {
                    if (obj instanceof BabyStoryUploadTask.Img) {
                        BabyStoryUploadTask.Img tempImg = (BabyStoryUploadTask.Img) obj;
                        if (uri.equals(tempImg.url)) {
                            img = new BabyStoryUploadTask.Img(uri, tempImg.width,
                                    tempImg.height, tempImg.type, tempImg.imageAve, tempImg.rotate);
                            break;
                        }
                    }
                }
            }
            // A remote URL with no match keeps the URL with zero size, which insertIntoEditor
            // handles with a 4:3 box.
            if (img == null) {
                img = new BabyStoryUploadTask.Img(uri, 0, 0, "image", "", 0);
            }
        }
        return img;
    }

    /**
     * 獲取圖片的方向
     */
    private int getPhotoRotate(String path) {
        if (path.startsWith("file://")) {
            path = path.replace("file://", "").trim();
        }
        int rotate = 0;
        try {

            ExifInterface exifInterface = new ExifInterface(path);
            // Only the three pure rotations map to degrees. Every other orientation, a missing tag
            // or any exception while reading gives 0.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }


    /**
     * 键盘状态变化时 必要时重新测量mExpressionPagerView的高度 或隐藏表情面板
     */
    @Override
    public void onKeyBoardStateChange(int state) {
        // Stores the state for onBackPressed.
        mKeyboardState = state;

        if (state == KeyboardLayout.KEYBOARD_STATE_SHOW) {
            // A missing height reads as 0. Re-measuring also happens when the cached value exceeds
            // 60 percent of the screen, for example above 1152 px on a 1920 px screen.
            int input_height = Integer.valueOf(mSp.getString("input_height", "0"));
            if (0 == input_height || input_height > mDm.heightPixels * 0.6f) {
                new GetIput_height().execute("");
            }
        } else if (state == KeyboardLayout.KEYBOARD_STATE_HIDE && mExpressionPagerView.getVisibility() == View.INVISIBLE) {
            hideExpressionView();
        }
    }


    /**
     * 显示键盘
     */
    private void showSoftInput() {
        if (mImm != null) {
            // SHOW_FORCED asks the input method to show even when the request did not come from a
            // direct user action.
            mImm.showSoftInput(mContentEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 隐藏键盘
     */
    private boolean hideSoftInput() {
        boolean isHide = false;
        if (mContentEditText != null && mImm != null) {
            // Returns the input method's report of whether it hid the keyboard; the callers here
            // ignore it.
            isHide = mImm.hideSoftInputFromWindow(mContentEditText.getApplicationWindowToken(), 0);
        }
        return isHide;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is asked to hide whenever the screen leaves the foreground.
        hideSoftInput();
    }

    @Override
    public void onClearImage(View view) {
        // Callback from a StoryClickImageSpan when its picture is cleared.
        mImageCount--;
        PGLog.i(TAG, "onClearImage:" + mImageCount);
    }


    private float mDownY;
    private int mMoveDis;

    /**
     * 在输入框上滑动时隐藏键盘和表情面板
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the edit text's touches are handled. A vertical drag of at least 5 dp since the
        // last down event hides the keyboard and a visible emoji panel.
        if (v == mContentEditText) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getY();
                    if (mMoveDis == 0) {
                        // The 5 dp threshold is converted to pixels once, on the first down event.
                        mMoveDis = DisplayUtil.dpToPx(this, 5.0f);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    if (Math.abs(mDownY - y) >= mMoveDis) {
                        hideSoftInput();
                        if (mExpressionPagerView.getVisibility() == View.VISIBLE) {
                            hideExpressionView();
                        }
                    }
                    break;
            }
        }
        // The return value comes from the activity's onTouchEvent; when it is false the EditText
        // still handles the touch itself.
        return super.onTouchEvent(event);
    }


    /**
     * Measures the keyboard height on a worker thread after a one-second wait and stores it as
     * "input_height".
     */
    private class GetIput_height extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int[] location = new int[2];
            mBottomBar.getLocationOnScreen(location);
            int y1 = location[1];

            int barBottom = y1 + mBottomBar.getHeight();
            // A measurement counts only when the input method is active and the bottom bar has
            // been pushed up above 80 percent of the screen. For example, on a 1920 px screen with
            // the bar ending at 1100 and virtual_key 120, the stored height is 700.
            if (mImm.isActive() && barBottom < mDm.heightPixels * 0.8) {
                int face_height = (mDm.heightPixels - barBottom - virtual_key);
                System.out.println("11----------face_height:" + face_height);
                SharedPreferences.Editor editor = mSp.edit();
                editor.putString("input_height", String.valueOf(face_height));
                // commit writes synchronously, so the value is in place before onPostExecute reads
                // it.
                editor.commit();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread and applies any stored height to the panel.
            if (!mSp.getString("input_height", "").trim().equals("")) {
                ViewGroup.LayoutParams layout = mExpressionPagerView.getLayoutParams();
                layout.height = Integer.valueOf(mSp.getString("input_height", ""));
                mExpressionPagerView.setLayoutParams(layout);
            }
        }
    }

    private void hideExpressionView() {
        mFaceImg.setImageResource(R.drawable.comment_face_selector);
        mExpressionPagerView.setVisibility(ExpressionPagerView.GONE);
        // A removed panel switches the window back to resize mode; while the panel is shown or
        // reserved, onFaceBtnClick uses pan mode instead.
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The top of the visible frame is taken as the status bar height. For example, a 72 px
        // status bar and a 1728 px root on a 1920 px screen give a virtual_key of 120.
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

    public void lacuchGallery() {
        // Spans currently in the text are counted. With one picture present, the gallery is asked
        // for at most two more, under request code 0.
        ImageSpan[] spans = mContentEditText.getText().getSpans(0, mContentEditText.getText().length(), ImageSpan.class);
        int imageCount = spans.length;
        int count = MAX_PIC_COUNT - imageCount;
        // With the limit reached, a dialog states the maximum instead of opening the gallery.
        if (count == 0) {
            CommonAlertDialog dialog = new CommonAlertDialog(EditStoryActivity.this, String.format(getString(R.string.max_select_pic_count_tips), MAX_PIC_COUNT));
            CommonAlertDialog.PositiveOnClickLister lister = new CommonAlertDialog.PositiveOnClickLister() {
                @Override
                public void onClick(CommonAlertDialog dialog) {
                    dialog.dismiss();
                }
            };
            dialog.setPositiveOnClickLister(lister);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }
        PGLog.i(TAG, "count:" + count);
        GalleryActivity.launchSelectBabyStoryPicPage(this, 0, count);
    }

    private BabyStory createBabyWish() {
        BabyStory babyStory;
        // When editing, the existing story object gets the new content and keeps its other fields.
        // A new story gets the current user id, the current baby id from preferences and the
        // current time in milliseconds.
        if (mBabyStory != null) {
            mBabyStory.setContent(generateWish());
            babyStory = mBabyStory;
        } else {
            babyStory = new BabyStory();
            String content = generateWish();
            babyStory.setContent(content);
            PGLog.i(TAG, "content:" + content);
            babyStory.userId = Baby360.getAppUser().getInfo().userId;
            babyStory.babyId = Baby360.getPreferences().getString("CURRENT_BABY_ID", "");
            babyStory.day = System.currentTimeMillis();

            BabyFamilyCache cache = new BabyFamilyCache(this);
            BabyFamily babyFamily = cache.getBabyFamily();
            // Role name comes from the cached family; when several members match, the last match
            // wins, and with no match the field is left unset.
            for (BabyMember babyMember : babyFamily.getBabyRelation()) {
                if (babyMember.userId != null && babyMember.userId.equals(babyStory.userId)) {
                    babyStory.roleName = babyMember.roleName;
                }
            }
        }
        return babyStory;
    }

    /**
     * Returns the role name of the first family member whose id matches the current user, or an
     * empty string when none match.
     */
    public String getRole() {
        String userId = Baby360.getAppUser().getInfo().userId;
        BabyFamilyCache cache = new BabyFamilyCache(this);
        BabyFamily babyFamily = cache.getBabyFamily();
        for (BabyMember babyMember : babyFamily.getBabyRelation()) {
            if (babyMember.userId != null && babyMember.userId.equals(userId)) {
                return babyMember.roleName;
            }
        }
        return "";

    }

    /**
     * 获取选择相册的图片路径
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择相册返回
        if (requestCode == 0) {
            if (data != null) {
                hideSoftInput();
                if (mExpressionPagerView.getVisibility() != ExpressionPagerView.GONE) {
                   hideExpressionView();
                }
                //批量插入图片
                List<String> filePaths = data.getStringArrayListExtra(FILE_PATH);
                if (filePaths != null && filePaths.size() != 0) {
                    for (String filePath : filePaths) {
                        if (!TextUtils.isEmpty(filePath)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(filePath, options);
                            // Width and height come from the bounds-only decode. Pictures are
                            // inserted with isInit false, so each gets newline padding and a
                            // statistics event.
                            BabyStoryUploadTask.Img img  = new BabyStoryUploadTask.Img();
                            img.url = filePath;
                            img.width = options.outWidth;
                            img.height = options.outHeight;
                            img.imageAve = "0xFF888888";
                            insertIntoEditor(img, false);
                        }
                    }

                    // The selection end is set again after the batch of inserts.
                    int pos = mContentEditText.getSelectionEnd();
                    if (pos >= 0 && pos <= mContentEditText.getText().length()) {
                        mContentEditText.setSelection(pos);
                    }
                }
            }
        }
    }


    /**
     * Strips the five-character "<img " prefix and " img>" suffix, so "<img /a.jpg img>" becomes
     * "/a.jpg"; other strings are returned unchanged.
     */
    private String getPath(String path) {
        if (path.trim().startsWith("<img") && path.trim().endsWith("img>")) {
            path = path.trim().substring(5, path.length() - 5);
            PGLog.i("PPPPPP", path);
        }
        return path;
    }

    private void insertIntoEditor(BabyStoryUploadTask.Img img,  final boolean isInit) {
        // The statistics event fires before the null check, so even a skipped picture is counted.
        if (mBabyStory != null && !isInit) {
            Statistics.BabyStory.onEvent("\u7f16\u8f91\u5bc4\u8bed_\u7f16\u8f91\u5bc4\u8bed", "\u63d2\u5165\u56fe\u7247");
        } else if (!isInit) {
            Statistics.BabyStory.onEvent("\u5199\u5bc4\u8bed_\u5199\u5bc4\u8bed", "\u63d2\u5165\u56fe\u7247");
        }
        if (img == null || TextUtils.isEmpty(img.url)) {
            return;
        }

        // Pictures fill the editor width minus padding. For a 1000 px width, a 4000x3000 picture
        // gets height 750, or 1333 when rotated 90 or 270 degrees. Unknown sizes get a 4:3 box,
        // 750 px high.
        int viewWidth = DisplayUtil.getScreenWidth(EditStoryActivity.this) - mContentEditText.getPaddingLeft() - mContentEditText.getPaddingRight();
        int w, h;
        if (img.width > 0 && img.height > 0) {
            w = viewWidth;
            if (img.rotate == 90 || img.rotate == 270) {
                h = (int) (w * ((float) img.width / (float)img.height));
            } else {
                h = (int) (w * ((float) img.height / (float)img.width));
            }
        } else {
            w = viewWidth;
            h = (int) (w * 0.75f);
        }

        String uri = img.url.startsWith("http://") || img.url.startsWith("https://") ?
                img.url :
                "file://" + img.url;
        uri = LoadingImageSpan.getThumbnailUri(uri, w, h);
        // A memory cache hit is inserted directly. Otherwise a placeholder span is inserted now
        // and swapped for the real picture when loading completes.
        Bitmap bitmap = getCachedBitmap(uri, w, h);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            ImageSpan span = showLoadingDrawable(img, isInit, w, h);
            final ImageSpan finalSpan = span;
            ImageLoader.getInstance().loadImage(uri, mDisplayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
                        replaceLoadingSpan(loadedImage, finalSpan);
                    }
                }
            });
        } else {
            insertBitmapIntoEditor(img.url, bitmap, viewWidth, isInit);
        }
    }

    /**
     * Inserts a w by h placeholder drawn from a 1x1 bitmap in the picture's average colour. The
     * marker text carries the original url, so getContent can recover the path even before loading
     * finishes.
     */
    private ImageSpan showLoadingDrawable(BabyStoryUploadTask.Img img,boolean isInit, int w, int h) {
        StoryClickImageSpan span = null;
        Bitmap bitmap;
        if (img == null) {
            span = null;
        } else {
            int color = img.getImageAve();
            bitmap = Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888);
            span = genSpan(bitmap, w, h);
            SpannableString ss = new SpannableString("<img " + img.url + " img>");
            ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Editable et = mContentEditText.getText();

            // Insertion happens at the cursor; a cursor at 0 or with no selection inserts at the
            // start.
            int start = 0;
            if (mContentEditText.getSelectionStart() > 0) {
                start = mContentEditText.getSelectionStart();
            }
            // When the character at the cursor is '>', such as the end of an existing marker, the
            // insertion point moves one past it so the new marker is not placed inside the old
            // one.
            if ( start < et.length() && et.charAt(start) == '>') {
                start++;
            }
            insertSpan(et, ss, start, isInit);
            mImageCount = mImageCount + 1;
        }
        return span;
    }

    private void insertBitmapIntoEditor(String path, Bitmap bitmap, int viewWidth, boolean isInit) {
        int w = viewWidth;
        int h = (int) (w * ((float) bitmap.getHeight() / (float)bitmap.getWidth()));

        SpannableString ss = new SpannableString("<img " + path + " img>");
        StoryClickImageSpan span = genSpan(bitmap, w, h);
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable et = mContentEditText.getText();
        int start = 0;
        if (mContentEditText.getSelectionStart() > 0) {
            start = mContentEditText.getSelectionStart();
        }

        if ( start < et.length() && et.charAt(start) == '>') {
            start++;
        }
        insertSpan(et, ss, start, isInit);
        mImageCount = mImageCount + 1;
    }

    /**
     * Replaces the placeholder span over the same text range, so the marker text and cursor stay
     * unchanged. Nothing happens when the placeholder has already left the text, which makes
     * getSpanStart return -1.
     */
    private void replaceLoadingSpan(Bitmap bitmap, ImageSpan span) {
        if (bitmap == null || span == null) {
            return;
        }

        Editable et = mContentEditText.getText();
        int s = et.getSpanStart(span);
        int e = et.getSpanEnd(span);
        if (s < 0 || e < s) {
            return;
        }
        StoryClickImageSpan newSpan = genSpan(bitmap);
        et.removeSpan(span);

        et.setSpan(newSpan, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Restored pictures are inserted bare. User-inserted pictures get a newline on each side.
     * Either insert is skipped silently when the text plus marker would reach MAX_TEXT_LEN.
     */
    private void insertSpan(Editable editable, SpannableString ss, int s, boolean isInit) {
        if (isInit) {
            if (editable.length() + ss.length() < MAX_TEXT_LEN) {
                editable.insert(s, ss);
            }
            PGLog.i("zhouwei", "Edit story");
        } else {
            if (editable.length() + ss.length() < MAX_TEXT_LEN) {
                editable.insert(s, "\n");
                editable.insert(s + 1, ss);
                editable.insert(s + 1 + ss.length(), "\n");
            }
        }
    }

    /**
     * The drawable bounds set the displayed size. Each span is registered for clear callbacks and
     * kept for release in onDestroy.
     */
    private StoryClickImageSpan genSpan(Bitmap bitmap, int w, int h) {
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0, 0, w, h);
        StoryClickImageSpan span = new StoryClickImageSpan(EditStoryActivity.this, drawable);
        span.setClearImageSpanListener(EditStoryActivity.this);
        mClickSpans.add(span);

        return span;
    }

    private StoryClickImageSpan genSpan(Bitmap bitmap) {

        Drawable drawable = new BitmapDrawable(getResources(), bitmap);

        int screenWidth = DisplayUtil.getScreenWidth(EditStoryActivity.this) - mContentEditText.getPaddingLeft() - mContentEditText.getPaddingRight();
        // Scales to the editor width while keeping the aspect ratio; for example, a 1000 px width
        // and a 500x400 bitmap give a rate of 2 and bounds of 1000x800.
        float rate = (float)screenWidth / bitmap.getWidth();

        int right = 0 +  (int)(bitmap.getWidth() * rate);
        int bottom = 0 +  (int)(bitmap.getHeight() * rate);
        drawable.setBounds(0, 0, right, bottom);
        StoryClickImageSpan span = new StoryClickImageSpan(EditStoryActivity.this, drawable);
        span.setClearImageSpanListener(EditStoryActivity.this);
        mClickSpans.add(span);

        return span;
    }

    /**
     * 从内存缓存中取已加载过的图片.
     * @return bitmap  null: 没有cache过.
     */
    private Bitmap getCachedBitmap(String uri, int w, int h) {
        // Looks only in the loader's memory cache, under the key built from the uri and the w by h
        // size. It does no disk or network work and returns null on a miss.
        Bitmap bitmap = null;
        if (uri == null) {
            return null;
        }
        ImageSize imageSize = new ImageSize(w, h);
        String memoryCacheKey = MemoryCacheUtils.generateKey(uri, imageSize);
        bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);
        return bitmap;
    }


    @Override
    protected void onDestroy() {
        // Every span created on this screen is released before the activity is torn down.
        for (StoryClickImageSpan storyClickImageSpan : mClickSpans) {
            storyClickImageSpan.release();
        }
        super.onDestroy();
    }
}
