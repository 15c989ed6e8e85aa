package us.renbenix.baby360.timeline;

import Ptr.PtrListView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.babyAnalysise.BabyPicAnalysisItem;
import com.renbenix.camera360.lib.ui.WebViewActivity;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DisplayUtil;
import com.renbenix.lib.util.SystemUtils;
import com.rockerhieu.emoji.emojicon.EmojiconTextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.BabyInfoActivity;
import us.renbenix.baby360.album.FamilyMemberActivity;
import us.renbenix.baby360.album.PhotoRecommendFragment;
import us.renbenix.baby360.album.SelectInvitationActivity;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.album.offline.BabyPhotoUploadTask;
import us.renbenix.baby360.album.offline.BabyStoryUploadTask;
import us.renbenix.baby360.album.offline.BabyVideoUploadTask;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.comment.CommentPicActivity;
import us.renbenix.baby360.comment.dynamic.CommentDynamicActivity;
import us.renbenix.baby360.photofilm.PhotoFilmActivity;
import us.renbenix.baby360.timeline.model.BabyBanner;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyDataGroup;
import us.renbenix.baby360.timeline.model.BabyDataHelper;
import us.renbenix.baby360.timeline.model.BabyDayTitle;
import us.renbenix.baby360.timeline.model.BabyDir;
import us.renbenix.baby360.timeline.model.BabyDirectory;
import us.renbenix.baby360.timeline.model.BabyDirectoryGroup;
import us.renbenix.baby360.timeline.model.BabyMessage;
import us.renbenix.baby360.timeline.model.BabyNavigation;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyRecommend;
import us.renbenix.baby360.timeline.model.BabyStage;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.baby360.timeline.model.BabyTimeLine;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.timeline.view.DirectoryImageView;
import us.renbenix.baby360.timeline.view.FitSwRoundedBitmapDisplayer;
import us.renbenix.baby360.timeline.view.LoadMoreCoverView;
import us.renbenix.baby360.timeline.view.MultiLineOmitTextView;
import us.renbenix.baby360.timeline.view.PhotoGruopLayout;
import us.renbenix.baby360.timeline.view.PhotoImageView;
import us.renbenix.baby360.timeline.view.PhotoLayout;
import us.renbenix.baby360.timeline.view.StickyHeaderLayout;
import us.renbenix.baby360.timeline.view.StickyImageView;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.utils.ClickUtil;
import us.renbenix.baby360.utils.DialogUtil;
import us.renbenix.baby360.utils.Rsa;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.utils.TextUtil;
import us.renbenix.baby360.widget.tab.TabLayout;
import us.renbenix.lib.network.HttpUtils;
import us.renbenix.uilext.CenterCropDecoder;
import us.renbenix.baby360.album.view.CircleImageView;

/**
 * One instance acts as adapter, click listener, touch listener and tab listener for every row.
 * Each binder stores its model object in the view tag so onClick can tell which row was tapped.
 */
public class TimeLineAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener,TabLayout.OnTabSelectedListener {
    private static final String TAG = TimeLineAdapter.class.getSimpleName();
    private static final String FAMILY_AVATAR_TAG = "family avatar";
    /**
     * Request codes passed to startActivityForResult when a row opens another screen; the hosting
     * activity receives them back with the result.
     */
    public static final int REQUEST_BODY_INFO = 1112;
    public static final int REQUEST_CHANGE_COVER = 1113;
    /**
     * Height in dp that the invite row grows to in its show animation.
     */
    public static final int INVITE_PARENT_HEIGHT_DP = 64;
    /**
     * Most characters of story text shown in a story card before it is cut and given "...".
     */
    private static final int STORY_MAX_SHOW_LEN = 100;
    public static final int REQUEST_COMMENT = 1114;
    public static final int REQUEST_FAMILY = 1115;
    public static final int REQUEST_BABY_INFO = 1116;
    public static final int REQUEST_CAMERA = 1117;
    public static final int REQUEST_GALLERY = 1118;
    public static final int REQUEST_USER_INFO = 1119;
    public static final int REQUEST_DIRECTORY = 1120;
    public static final int REQUEST_WEB = 1121;
    public static final int REQUEST_UPLOAD = 1122;

    public static final String PHOTO_ID_LIST = "photo_id_list";
    public static final String PHOTO_List = "photo_list";
    /**
     * At most this many family avatars are drawn in the header; one add-family button is always
     * drawn after them.
     */
    private static final int MAX_MEMBER_NUM_SHOW = 4;

    public static final String CLICK_PHOTO = "click_photo";


    /**
     * View type ids. ListView needs them in the range 0 to getViewTypeCount()-1, so they run from
     * 0 to 14 with no gaps.
     */
    private static final int TYPE_BABY_INFO = 0;
    /**
     * BabyStage rows get a bare LinearLayout and no binder in setData, so they render blank.
     */
    private static final int TYPE_STAGE = 1;
    private static final int TYPE_DAY_TITLE = 2;
    /**
     * Height in dp, not a view type: the recommend row animates from 1 px to this height when its
     * view is created.
     */
    public static final int BABY_RECOMMEND = 150;


    private static final int TYPE_PHOTOS = 3;
    private static final int TYPE_RECOMMEND = 4;
    private static final int TYPE_DAY_BANNER = 5;
    private static final int TYPE_PHOTO_COMMENT = 6;
    private static final int TYPE_VIDEO_OR_PHOTO = 7;
    private static final int TYPE_EMPTY = 8;
    private static final int TYPE_STORY = 9;
    private static final int TYPE_DIRECTORY = 10;
    private static final int TYPE_LOADMORE = 11;
    private static final int TYPE_INVITE = 12;
    private static final int TYPE_DYNAMIC = 13;
    private static final int TYPE_TAB = 14;
    /**
     * One pulse animator for the header's uploading icon, shared across header rebinds;
     * updateUploadStatus points it at the current icon view.
     */
    private ObjectAnimator mHeaderUploadAnimator;


    //存储分析出来的bean
    private ArrayList<BabyPicAnalysisItem> mBabyPicAnalysisItems;
    /**
     * Null when no invite bar should show. The same object is inserted and later removed by
     * identity, and its animed flag keeps the show animation from replaying on every bind.
     */
    private TimelineInvite mTimelineInvite;

    /**
     * The flat row list; an index in it equals the ListView position.
     */
    protected List<Object> mItemList = new ArrayList<Object>();

    /**
     * 时间轴是否已经全部读取完毕
     */
    private boolean mTimelimeEnded;

    public DisplayImageOptions mCoverDisplayImageOptions;
    private FragmentActivity mActivity;
    /**
     * The one empty/loading placeholder; isLoading picks between the spinner and the empty
     * message.
     */
    private TimelineEmpty mTimelineEmpty = new TimelineEmpty(true);
    /**
     * The recommend fragment bound last. hideRecommend finds the recommend row's view by this
     * exact object, which is held in that view's tag.
     */
    private PhotoRecommendFragment mFragment;
    //包含时间信息也包括照片数据。
    private BabyTimeLine mBabyTimeLine;
    /**
     * Shared end-of-timeline marker; its status field steps through LOADMORE, ANIMING and NOMORE
     * as the grass animation runs.
     */
    protected TimelineLoadMore mTimelineLoadMore = new TimelineLoadMore();
    private TimelineDynamic mTimelineDynamic = new TimelineDynamic();
    private int mEmojiSize;
    private int mCommentAvaterFrameWidth;
    private int mCommentEmojiSize;
    private int mScreenWidth;
    /**
     * Count of items waiting to upload, set from outside. Above zero, updateUploadStatus may
     * replace the age text with the wait-for-wifi message.
     */
    public int photosToUpload = 0;
    /**
     * Every bound PhotoImageView, keyed by its hashCode, so cancleAllImageTask can stop their
     * loads. Weak references let recycled views be collected; rebinding the same view overwrites
     * its entry.
     */
    private SparseArray<WeakReference<PhotoImageView>> mPhotoImageViewMap = new SparseArray<>();
    /**
     * A child timeline shows only content rows: no baby header, invite, recommend, unread or tab
     * rows, no loading placeholder and no empty placeholder.
     */
    public boolean isChildTimeline = false;
    /**
     * Places header rows in their fixed order at the top of mItemList.
     */
    private TimelineNotiInserter mInserter = new TimelineNotiInserter();
    /**
     * The tab row's marker; its tab field records whether timeline entries or album directories
     * follow it.
     */
    private TimelineTab mTimelineTab = new TimelineTab();

    /**
     * The fields must be set before setBabyTimeLine runs: on the main timeline it casts mActivity
     * to TimeLineActivity and checks isChildTimeline. setLoading then reduces the list to the kept
     * BabyInfo header, the tab row and the loading placeholder until real data arrives. A null
     * babyTimeLine leaves the list empty for setLoading to fill.
     */
    public TimeLineAdapter(FragmentActivity activity, BabyTimeLine babyTimeLine, boolean isChildTimeline) {
        mActivity = activity;
        mBabyTimeLine = babyTimeLine;
        this.isChildTimeline = isChildTimeline;
        setBabyTimeLine(babyTimeLine);
        if (!isChildTimeline) {
            setLoading();
        }
        init();
    }

    /**
     * Reads screen-dependent sizes once, so binders do not query resources on every scroll.
     */
    private void init() {
        mCoverDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                        //设定使用EXIF头部信息判定切图方向
                .considerExifParams(true)
                .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setCenterCrop(true))
                .build();
        mEmojiSize = mActivity.getResources().getDimensionPixelSize(R.dimen.emoji_size);
        mCommentEmojiSize = DisplayUtil.dpToPx(mActivity, 14);
        mCommentAvaterFrameWidth = DisplayUtil.dpToPx(1);
        mScreenWidth = DisplayUtil.getScreenWidth(mActivity);
    }


    @Override
    public boolean isEmpty() {
        return mItemList == null || mItemList.size() == 0;
    }


    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including -1, give null instead of throwing; binders rely on
        // this when they look at the row before position 0.
        return (mItemList != null && position >= 0 && position < getCount()) ? mItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay with items when rows are added or
        // removed.
        return position;
    }

    public int getItemIndex(Object item) {
        return item != null && mItemList != null ? mItemList.indexOf(item) : -1;
    }

    /**
     * Matches exact row classes to view types. Anything unmatched gets -1, the value ListView
     * treats as "do not recycle", and getView builds an empty View for it. BabyVideo and BabyPhoto
     * share one single-photo layout.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        int type = -1;
        if (obj instanceof BabyInfo) {
            type = TYPE_BABY_INFO;
        } else if (obj instanceof BabyRecommend) {
            type = TYPE_RECOMMEND;
        } else if (obj instanceof TimelineEmpty) {
            type = TYPE_EMPTY;
        } else if (obj instanceof BabyStage) {
            type = TYPE_STAGE;
        } else if (obj instanceof BabyDayTitle) {
            type = TYPE_DAY_TITLE;
        } else if (obj instanceof BabyBanner) {
            type = TYPE_DAY_BANNER;
        } else if (obj instanceof BabyVideo || obj instanceof BabyPhoto) {
            type = TYPE_VIDEO_OR_PHOTO;
        } else if (obj instanceof BabyDataGroup) {
            type = TYPE_PHOTOS;
        } else if (obj instanceof BabyComment) {
            type = TYPE_PHOTO_COMMENT;
        } else if (obj instanceof BabyStory) {
            type = TYPE_STORY;
        } else if (obj instanceof BabyDirectoryGroup) {
            type = TYPE_DIRECTORY;
        } else if (obj instanceof TimelineLoadMore) {
            type = TYPE_LOADMORE;
        } else if (obj instanceof TimelineInvite) {
            type = TYPE_INVITE;
        } else if (obj instanceof TimelineDynamic) {
            type = TYPE_DYNAMIC;
        } else if (obj instanceof TimelineTab) {
            type = TYPE_TAB;
        }
        return type;
    }


    @Override
    public int getViewTypeCount() {
        // Equals the number of view type ids (0 to 14); a new row type needs this raised too.
        return 15;
    }

    /**
     * Rebuilds the whole list from babyTimeLine; null is ignored and the current rows stay. On the
     * main timeline the header rows are inserted through mInserter in their fixed order, then the
     * content for the selected tab is appended. checkEmpty adds the placeholder if no content
     * follows. The caller must still call notifyDataSetChanged, except that showUnReadMessages may
     * already notify partway through.
     */
    public void setBabyTimeLine(BabyTimeLine babyTimeLine) {
        if (babyTimeLine != null) {
            mTimelimeEnded = false;
            // Taken before the list is cleared, so rows that were already on screen do not replay
            // their grow animation after the rebuild.
            boolean hasInviteBar = mTimelineInvite == null ? false : mItemList.contains(mTimelineInvite);
            boolean hasDynamic = mTimelineDynamic == null ? false : mItemList.contains(mTimelineDynamic);
            mBabyTimeLine = babyTimeLine;
            mItemList.clear();

            if (isChildTimeline && mItemList.size() > 0 && mItemList.get(0) instanceof BabyInfo) {
                mItemList.remove(0);
            }

            // Main timeline only: pull-to-refresh is enabled at both ends, and the host must be a
            // TimeLineActivity.
            if (!isChildTimeline) {
                ((TimeLineActivity)mActivity).mListView.setMode(PtrListView.Mode.BOTH);
                if (mBabyTimeLine.getBabyInfo() != null) {
                    mItemList.add(0, mBabyTimeLine.getBabyInfo());
                } else {
                    // Without baby info in the timeline, the cached copy still fills the header
                    // row.
                    mItemList.add(0, new BabyInfoCache(mActivity).getBabyInfo());
                }

                // Analysis results kept by showPhotoRecommend bring the recommend row back after
                // every rebuild until hideRecommend clears them.
                if (mBabyPicAnalysisItems != null && !isChildTimeline) {
                    BabyRecommend babyRecommend = new BabyRecommend(mBabyPicAnalysisItems);
                    mInserter.insert(babyRecommend);
                }
                // Resets the marker so the grass animation can run again the next time the end row
                // is shown.
                mTimelineLoadMore.status = TimelineLoadMore.STATUS_LOADMORE;
                // Shows the invite bar if one is pending; its animation replays only when it was
                // not already visible before the rebuild.
                checkAndShowInvite(!hasInviteBar);
                // With a count above zero this re-inserts the unread row; with zero it removes the
                // row and notifies the list.
                showUnReadMessages(mTimelineDynamic.unreadNum);
                // The tab row goes in last, after the other header rows; its index marks where
                // content starts for checkEmpty and onTabSelected.
                mInserter.insert(mTimelineTab);
                if (!hasDynamic) {
                    mTimelineDynamic.animed = false;
                }
            }

            if (mActivity instanceof TimeLineActivity) {
                ((TimeLineActivity)mActivity).hideToTopBtn();
            }

            // Timeline entries are copied from the model; the album tab instead shows the
            // navigation's directories paired two per row.
            if (mTimelineTab.tab == TimelineTab.TAB_TIMELINE) {
                mItemList.addAll(mBabyTimeLine.getItemList());
            } else if (mTimelineTab.tab == TimelineTab.TAB_ALBUM){
                mItemList.addAll(wrapDirectorys(Baby360.getMyAlbum().getNavigation()));
            }

            checkEmpty();
        }
    }

    /**
     * Main timeline only. Appends the placeholder with its empty message (not the spinner) when
     * nothing follows the tab row, or when the list is empty. For example, [BabyInfo, Tab] has the
     * tab at index 1 = size-1, so the placeholder is added. Clearing mTimelimeEnded stops a tab
     * switch from adding the end row under the placeholder.
     */
    private void checkEmpty() {
        if (!isChildTimeline) {
            int tabIndex = getItemIndex(mTimelineTab);
            if (tabIndex == mItemList.size() -1 || mItemList.size() == 0) {
                mTimelineEmpty.isLoading = false;
                mItemList.add(mTimelineEmpty);
                mTimelimeEnded = false;
            }
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = generateItemView(type);
            saveTypeTag(type, convertView);
        }

        if (!checkTypeTag(type, convertView, position)) {
            convertView = generateItemView(type);
        }
        setData(type, position, convertView);

        return convertView;
    }

    /**
     * Views are inflated with a null parent, so layout params from each XML root are dropped.
     * Binders that need a fixed height, such as the day title and header, set
     * AbsListView.LayoutParams themselves.
     */
    private View generateItemView(int type) {
        View convertView;
        switch (type) {
            case TYPE_BABY_INFO:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_header, null);
                break;
            case TYPE_STAGE:
                convertView = new LinearLayout(mActivity);
                break;
            case TYPE_DAY_BANNER:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_day_banner, null);
                break;
            case TYPE_DAY_TITLE:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_day_title, null);
                break;
            case TYPE_PHOTOS:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_day_photos, null);
                break;
            case TYPE_VIDEO_OR_PHOTO:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_single_photo, null);
                break;

            case TYPE_STORY:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_day_story, null);
                break;

            case TYPE_EMPTY:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_empty, null);
                break;

            case TYPE_DIRECTORY:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_item_directory, null);
                break;

            case TYPE_LOADMORE:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_item_loadmore, null);
                break;
            case TYPE_RECOMMEND:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.baby_recommend_layout, null);
                // The recommend row starts at 1 px and grows to 150 dp as soon as its view is
                // created, with no delay.
                excuteShowAnim(convertView, DisplayUtil.dpToPx(mActivity, BABY_RECOMMEND), 0);
                break;
            case TYPE_INVITE:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_item_invite, null);
                break;
            case TYPE_DYNAMIC:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_item_dynamic, null);
                break;
            case TYPE_TAB:
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.timeline_item_tab, null);
                break;
            default:
                // Fallback for type -1: an empty View, which setData leaves unbound.
                convertView = new View(mActivity);
                break;
        }
        return convertView;
    }

    /**
     * One binder per type; TYPE_STAGE and unknown types fall through to the empty default and stay
     * blank.
     */
    private void setData(int type, int position, View convertView) {
        if (convertView == null) {
            return;
        }
        switch (type) {
            case TYPE_BABY_INFO:
                setBabyInfoData(position, convertView);
                break;
            case TYPE_DAY_TITLE:
                setDayTitleData(position, convertView);
                break;
            case TYPE_PHOTOS:
                setPhotosData(position, convertView);
                break;
            case TYPE_VIDEO_OR_PHOTO:
                setSingleData(position, convertView);
                break;
            case TYPE_DAY_BANNER:
                setDayBannerData(position, convertView);
                break;
            case TYPE_EMPTY:
                setEmptyData(position, convertView);
                break;
            case TYPE_STORY:
                setStoryData(position, convertView);
                break;
            case TYPE_DIRECTORY:
                setDirectoryGroupData(position, convertView);
                break;
            case TYPE_LOADMORE:
                setLoadMoreData(position, convertView);
                break;
            case TYPE_RECOMMEND:
                setRecommendData(position, convertView);
                break;
            case TYPE_INVITE:
                setInviteData(position, convertView);
                break;
            case TYPE_DYNAMIC:
                setDynamicData(position, convertView);
                break;
            case TYPE_TAB:
                setTabData(position, convertView);
                break;
            default:
        }

    }

    /**
     * Tabs are created only the first time a given tab-row view is bound; a recycled view already
     * holding tabs returns here, so tabs are never added twice. The content descriptions
     * "timeline" and "album" are the keys onTabSelected compares, so they must match those checks.
     * The listener is attached after addTab(tab1, true), so the initial selection does not trigger
     * onTabSelected.
     */
    private void setTabData(int position,View view) {
        TabLayout tabLayout = (TabLayout)view.findViewById(R.id.timeline_tab_layout);
        if (tabLayout.getTabCount() > 0 ) {
            return;
        }

        TextView tv1 = new TextView(mActivity);
        TextView tv2 = new TextView(mActivity);
        tv1.setText(R.string.timeline_tab_timeline);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        tv2.setText(R.string.timeline_tab_albums);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        // Selected tabs get the darker text, unselected ones the lighter; the colors pair with
        // these states by index.
        int[][] states =new int[][] {
                new int[] {android.R.attr.state_selected},
                new int[] {-android.R.attr.state_selected},
        };
        int[] colors = new int[] { 0xff333333, 0xff999999 };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        tv1.setTextColor(colorStateList);
        tv2.setTextColor(colorStateList);

        TabLayout.Tab tab1 = tabLayout.newTab().setCustomView(tv1).setContentDescription("timeline");
        TabLayout.Tab tab2 = tabLayout.newTab().setCustomView(tv2).setContentDescription("album");
        tabLayout.addTab(tab1, true);
        tabLayout.addTab(tab2, false);
        tabLayout.setTabTextColors(Color.BLACK,mActivity.getResources().getColor(R.color.color_75d2fb));
        // The indicator is as wide as the first tab's text plus 20 dp of margin.
        float strWidth = tv1.getPaint().measureText(tv1.getText().toString()) + DisplayUtil.dpToPx(20);
        tabLayout.setIndicatorVisibleWidth(strWidth);
        tabLayout.setOnTabSelectedListener(this);
    }

    /**
     * Binds the unread-messages row, both from getView and directly from showUnReadMessages with
     * an already attached view. The avatar is taken from the newest message's sender, with the
     * default avatar for the user's role as fallback. The grow animation runs once per
     * TimelineDynamic until setBabyTimeLine resets its animed flag.
     */
    private void setDynamicData(int position,View view) {
        TimelineDynamic obj = (TimelineDynamic)getItem(position);
        ViewGroup parentLayout = (ViewGroup)view.findViewById(R.id.timeline_dynamic_layout);
        TextView dyanamicTxt = (TextView)view.findViewById(R.id.timeline_dynamic_txt);
        CircleImageView avataImg = (CircleImageView)view.findViewById(R.id.timeline_dynamic_avatar);

        // The tag and listener let onClick's timeline_dynamic_layout case open the messages screen
        // and collapse this row.
        parentLayout.setTag(obj);
        parentLayout.setOnClickListener(this);

        BabyMessage babyMessage = Baby360.getMyAlbum().getTopNewMessage();
        String avatarUri = babyMessage == null ? "" : babyMessage.senderAvatar;
        avataImg.setImageUri(avatarUri,BabyMemberUtil.getUserDefaultAvatarResId(Baby360.getMyAlbum().getMyRoleName()));
        dyanamicTxt.setText(String.format(mActivity.getString(R.string.timeline_dynamic_num), obj.unreadNum));

        if (!obj.animed) {
            obj.animed = true;
            excuteShowAnim(view, mActivity.getResources().getDimensionPixelSize(R.dimen.timeline_dynamic_height),0);
        }
    }

    /**
     * Binds the invite bar: FATHER asks to invite the father, any other value the mother. Text and
     * close button both carry the invite object for onClick. The bar grows to 64 dp after a 2500
     * ms delay, once per animed flag.
     */
    private void setInviteData(int position, View view) {
        TimelineInvite invite = (TimelineInvite)getItem(position);
        TextView tipsTxt = (TextView)view.findViewById(R.id.timeline_invite_txt);
        ImageView cancelImg = (ImageView)view.findViewById(R.id.timeline_invite_cancel);

        if (invite.invite == BabyMemberUtil.FATHER) {
            tipsTxt.setText(mActivity.getString(R.string.timeline_invite_father));
        } else {
            tipsTxt.setText(mActivity.getString(R.string.timeline_invite_mother));
        }
        cancelImg.setOnClickListener(this);
        cancelImg.setTag(invite);

        tipsTxt.setOnClickListener(this);
        tipsTxt.setTag(invite);

        if (!invite.animed) {
            invite.animed = true;
            excuteShowAnim(view, DisplayUtil.dpToPx(mActivity, INVITE_PARENT_HEIGHT_DP),2500);
        }
    }

    /**
     * Binds the end-of-timeline row: the content layout is hidden and the grass shown. The grass
     * animation runs only while the shared marker is in LOADMORE; once it reaches NOMORE,
     * rebinding shows the row without animating.
     */
    private void setLoadMoreData(int position,View view) {
        TimelineLoadMore base = (TimelineLoadMore)getItem(position);
        view.setOnClickListener(this);
        view.setTag(base);

        ViewGroup contentLayout = (ViewGroup)view.findViewById(R.id.timeline_loadmore_content_layout);
        View grassView = view.findViewById(R.id.timeline_loadmore_grass);

        contentLayout.setVisibility(View.GONE);
        grassView.setVisibility(View.VISIBLE);

        if (base.status == TimelineLoadMore.STATUS_LOADMORE) {
            animShowGrass(view);
        }

    }

    /**
     * Appends the end-of-timeline row, but not while the placeholder is showing. The ended flag
     * lets onTabSelected restore the row after switching tabs.
     */
    public void showNoMore() {
        if (!mItemList.contains(mTimelineEmpty)) {
            mItemList.add(mTimelineLoadMore);
            this.mTimelimeEnded = true;
            notifyDataSetChanged();
        }
    }

    /**
     * A group holds one or two directories. With one, the right cell becomes INVISIBLE rather than
     * GONE, so it keeps its space and the left cell stays half width. Groups of other sizes leave
     * both cells as last bound.
     */
    private void setDirectoryGroupData(int position, View convertView) {
        View directoryView1 = convertView.findViewById(R.id.timeline_item_directory1);
        View directoryView2 = convertView.findViewById(R.id.timeline_item_directory2);
        BabyDirectoryGroup group = (BabyDirectoryGroup)getItem(position);

        if (group.directories.size() == 1) {
            directoryView2.setVisibility(View.INVISIBLE);
            setDirectoryData(group.directories.get(0),directoryView1,0);
        } else if (group.directories.size() == 2) {
            directoryView2.setVisibility(View.VISIBLE);
            setDirectoryData(group.directories.get(0),directoryView1,0);
            setDirectoryData(group.directories.get(1),directoryView2,1);
        }


        // Only the first directory row gets the 8 dp top gap: the row before it is of another
        // kind, or null before position 0.
        if (getItem(position - 1) instanceof BabyDirectoryGroup) {
            convertView.setPadding(0, 0, 0, 0);
        } else {
            convertView.setPadding(0, DisplayUtil.dpToPx(mActivity,8),0,0);
        }
    }

    /**
     * The directory is stored on the cover image, which onClick's timeline_directory_img case
     * reads to build the child timeline's time range; the heart shows only for the favorite
     * directory.
     */
    private void setDirectoryData(BabyDir directory, View parentView, int index) {
        DirectoryImageView imgView = (DirectoryImageView)parentView.findViewById(R.id.timeline_directory_img);

        imgView.setTag(directory);
        imgView.setOnClickListener(this);
        imgView.setImage(directory.getCoverUri(), true);

        TextView ageTxt = (TextView)parentView.findViewById(R.id.timeline_directory_age);
        TextView desTxt = (TextView)parentView.findViewById(R.id.timeline_directory_description);
        ImageView heartImg = (ImageView)parentView.findViewById(R.id.timeline_directory_heart);

        ageTxt.setText(directory.getTitle());
        desTxt.setText(directory.getDescription(mActivity.getResources()));

        if (!directory.isFavorite()) {
            heartImg.setVisibility(View.GONE);
        } else {
            heartImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Placeholder rows show either the animated spinner or the empty message. The loading drawable
     * must be an AnimationDrawable, and it is stopped when hidden so a recycled row does not keep
     * animating. The empty text, image and background depend on the selected tab. onClick opens
     * the gallery from this row only when isLoading is false.
     */
    private void setEmptyData(int position, View convertView) {
        View emptyLayout = convertView.findViewById(R.id.timeline_empty_layout);
        TimelineEmpty base = (TimelineEmpty) getItem(position);

        //添加点击事件
        emptyLayout.setOnClickListener(this);
        emptyLayout.setTag(base);

        TextView tip = (TextView) convertView.findViewById(R.id.timeline_empty_txt);
        ImageView loadingImg = (ImageView) convertView.findViewById(R.id.timeline_empty_loading);
        ViewGroup errorLayout = (ViewGroup) convertView.findViewById(R.id.timeline_empty_error);
        ImageView emptyImg = (ImageView)convertView.findViewById(R.id.timeline_empty_img);
        if (base.isLoading) {
            loadingImg.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            ((AnimationDrawable) loadingImg.getDrawable()).start();
        } else {
            loadingImg.setVisibility(View.GONE);
            ((AnimationDrawable) loadingImg.getDrawable()).stop();
            errorLayout.setVisibility(View.VISIBLE);
            if (mTimelineTab.tab == TimelineTab.TAB_TIMELINE) {
                String msg = "";
                // Without baby info the tip stays blank, since the message needs the baby's name.
                if (mBabyTimeLine != null && mBabyTimeLine.getBabyInfo() != null) {
                    msg = String.format(mActivity.getString(R.string.timeline_empty_text), mBabyTimeLine.getBabyInfo().babyName);
                }
                tip.setText(msg);
                emptyImg.setImageResource(R.drawable.timeline_empty_baby);
                errorLayout.setBackgroundResource(R.drawable.timeline_empty_shape);
            } else {
                tip.setText(R.string.timeline_tab_albums_empty);
                emptyImg.setImageResource(R.drawable.timeline_directory_empty);
                errorLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Binds one photo or video row. After another media row (a group or baby data) the top padding
     * is set to zero so the rows sit flush; otherwise the top padding copies the bottom padding,
     * for example 10 px bottom gives 10 px top. A description shows with its pointer triangle in
     * at most two lines; with none, both are hidden.
     */
    private void setSingleData(int position, View convertView) {
        View layout = convertView;
        Object preObj = position - 1 >= 0 ? getItem(position - 1) : null;
        if (shouldSetTopPadding(preObj)) {
            layout.setPadding(layout.getPaddingLeft(), 0, layout.getPaddingRight(), layout.getPaddingBottom());
        } else {
            layout.setPadding(layout.getPaddingLeft(), layout.getPaddingBottom(), layout.getPaddingRight(), layout.getPaddingBottom());
        }
        PhotoLayout photoLayout = (PhotoLayout) convertView.findViewById(R.id.timeline_single_photo_layout);
        PhotoImageView iv = photoLayout.photoImageView;
        Object babyData = getItem(position);
        // No group layout is passed, so the tile's aspect ratio follows the data and, after
        // loading, the real bitmap.
        showPhoto(null, photoLayout, iv, babyData);

        ImageView triangle = (ImageView) convertView.findViewById(R.id.timeline_single_photo_triangle);
        MultiLineOmitTextView textView = (MultiLineOmitTextView) convertView.findViewById(R.id.timeline_single_photo_description);
        String decription = null;
        if (babyData instanceof BabyData) {
            decription = ((BabyData) babyData).getDescription();
        }
        if (TextUtils.isEmpty(decription)) {
            triangle.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            triangle.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            triangle.setColorFilter(Color.WHITE);
            textView.setMaxLines(2);
            textView.setOmitedText(decription);
        }

    }

    /**
     * True when the previous row is a photo group or baby data; the callers then set the top
     * padding to zero.
     */
    private boolean shouldSetTopPadding(Object preObj) {
        return preObj instanceof BabyDataGroup || BabyDataHelper.isBabyData(preObj);
    }

    /**
     * Binds the banner row. An exposure event is logged on every bind, so each time the row is
     * bound again it counts again. Missing sizes fall back to 640 by 220. The first tile's image
     * options are cloned with a rounded displayer added. The banner object is tagged on the group
     * layout, which onClick matches by the timeline_day_banner_img id.
     */
    public void setDayBannerData(int position, View convertView) {
        BabyBanner obj = (BabyBanner) getItem(position);
        Statistics.onBannerEvent("首页_运营位", "运营位暴露", obj);
        PhotoGruopLayout photoLayout = (PhotoGruopLayout) convertView.findViewById(R.id.timeline_day_banner_img);
        int width = obj.width > 0 ? obj.width : 640;
        photoLayout.setPhotoLayoutMode(PhotoGruopLayout.MODE_BANNER, width, obj.height > 0 ? obj.height : 220);
        if (photoLayout.getChildCount() > 0) {
            PhotoLayout layout = (PhotoLayout) photoLayout.getChildAt(0);
            PhotoImageView photoImageView = layout.photoImageView;
            DisplayImageOptions converter = new DisplayImageOptions.Builder()
                    .cloneFrom(photoImageView.getDisplayImageOptions())
                    .displayer(new FitSwRoundedBitmapDisplayer(photoImageView.getRoundCorner(), 300, true, false, false))
                    .build();
            photoImageView.setImageUri(obj.getPhotoUrl(), false, converter);
        }
        photoLayout.setTag(obj);
        photoLayout.setOnClickListener(this);


    }

    /**
     * Grows a list row from 1 px to toHeightPx over 1000 ms after delay ms, replacing its
     * AbsListView.LayoutParams on each frame. A null view or a non-positive target does nothing.
     */
    private void excuteShowAnim(final View view, int toHeightPx, long delay) {
        if (view != null && toHeightPx > 0) {
            PGLog.i(TAG, "excuteShowAnim view = " + view + " to:" + toHeightPx);
            if (view.getLayoutParams() instanceof AbsListView.LayoutParams) {
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
                lp.height = 1;
                view.setLayoutParams(lp);
            } else {
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(lp);
            }

            ValueAnimator valueAnimator = ValueAnimator.ofInt(1, toHeightPx);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int h = (Integer) animation.getAnimatedValue();
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
                    view.setLayoutParams(lp);
                }
            });
            valueAnimator.setStartDelay(delay);
            valueAnimator.start();
        }
    }

    /**
     * Builds the recommend fragment only when there are analysis items.
     */
    public void setRecommendData(int position, View convertView) {
        BabyRecommend obj = (BabyRecommend) getItem(position);
        if (obj.babyPicAnalysisItemList != null && obj.babyPicAnalysisItemList.size() != 0) {
            addAutoRecommendBabyPics(obj.babyPicAnalysisItemList, (ViewGroup) convertView);
        }
    }

    /**
     * Binds the baby header: the cover height is enforced, the cover and name are loaded, and
     * either the family avatars or an invite prompt is shown. Touches in the top 30% are consumed
     * by onTouch, so the cover-change dialog opens only from the lower part. The header is also
     * registered with the list as its sticky item.
     */
    private void setBabyInfoData(int position, View convertView) {
        int height = mActivity.getResources().getDimensionPixelSize(R.dimen.cover_height);
        if (convertView.getHeight() < height) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(lp);
        }

        convertView.setOnClickListener(this);
        convertView.setOnTouchListener(this);

        CircleImageView babyPortraitImg = (CircleImageView) convertView.findViewById(R.id.timeline_header_portrait);
        TextView babyNameTxt = (TextView) convertView.findViewById(R.id.timeline_header_babyname);
        LinearLayout familiesLayout = (LinearLayout) convertView.findViewById(R.id.timeline_header_families);
        ViewGroup familiesParentLayout = (ViewGroup) convertView.findViewById(R.id.timeline_header_families_parentlayout);
        TextView inviteTxt = (TextView) familiesParentLayout.findViewById(R.id.timeline_header_invite);
        // This string tag is how onClick recognises the family area, checked before the id switch.
        familiesParentLayout.setTag(FAMILY_AVATAR_TAG);

        familiesParentLayout.setOnClickListener(this);

        // set cover image
        String albumCover = Baby360.getMyAlbum().getCoverUri();
        loadCover(convertView, albumCover);

        BabyInfo obj = (BabyInfo) getItem(position);
        if (obj != null) {
            babyNameTxt.setText(obj.babyName);
            babyPortraitImg.setImageUri(obj.avatar, BabyMemberUtil.getBabyDefaultAvatarResId(obj.gender), true);
            babyPortraitImg.setOnClickListener(this);
            if (mBabyTimeLine != null && mBabyTimeLine.getBabyFamily() != null) {

                List<BabyMember> memberList = mBabyTimeLine.getBabyFamily().getBabyRelation();
                BabyMemberUtil.sortBabyMemberList(mActivity, memberList);
                // With no member list, or only one member, the invite prompt replaces the avatars.
                boolean showInvite = memberList != null && memberList.size() > 1 ? false : true;
                if (showInvite) {
                    familiesLayout.setVisibility(View.GONE);
                    inviteTxt.setText(mActivity.getString(R.string.timeline_header_invite));
                    inviteTxt.setVisibility(View.VISIBLE);
                } else {
                    familiesLayout.setVisibility(View.VISIBLE);
                    inviteTxt.setVisibility(View.GONE);
                    showFamilies(familiesLayout, memberList);
                }
            }

            // Every header bind refreshes the age / waiting-upload text.
            updateUploadStatus(convertView);
            if (convertView instanceof StickyHeaderLayout && mActivity instanceof TimeLineActivity) {
                ((TimeLineActivity)mActivity).mListView.setItemSticky((StickyHeaderLayout)convertView,height,mScreenWidth);
            }
        }
    }

    /**
     * Writes the baby's short age into the header, unless uploads are pending but cannot run. The
     * wait-for-wifi text and pulsing icon appear only when photosToUpload > 0, none of the photo,
     * story or video upload tasks has started, sync-by-wifi is on, and wifi is not enabled. For
     * example, 3 pending, wifi off and the setting on shows the wait message with 3. Any other
     * case shows the age and stops the pulse.
     */
    public void updateUploadStatus(View parent) {
        if (mBabyTimeLine != null && parent != null) {
            TextView babyAgeTxt = (TextView) parent.findViewById(R.id.timeline_header_babyage);
            final ImageView uploadingImg = (ImageView)parent.findViewById(R.id.timelime_header_uploading);
            if (babyAgeTxt == null || uploadingImg == null) {
                return;
            }

            // Created once, fading the icon's alpha between 1.0 and 0.4 every 900 ms back and
            // forth without end; it starts only when the icon is shown.
            if (mHeaderUploadAnimator == null) {
                mHeaderUploadAnimator = ObjectAnimator.ofFloat(uploadingImg,"alpha",1.0f,0.4f);
                mHeaderUploadAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                mHeaderUploadAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                mHeaderUploadAnimator.setDuration(900);
                mHeaderUploadAnimator.setStartDelay(100);
                mHeaderUploadAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (uploadingImg != null) {
                            uploadingImg.setAlpha(1.0f);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else if (mHeaderUploadAnimator.getTarget() != uploadingImg) {
                mHeaderUploadAnimator.cancel();
                mHeaderUploadAnimator.setTarget(uploadingImg);
            }

            // Hidden by default; only the wait-for-wifi branch below shows it.
            uploadingImg.setVisibility(View.GONE);

            String babyAgeStr = BabyTimeFormater.getBabyAgeStr_short(mActivity, System.currentTimeMillis(),
                    mBabyTimeLine.getBabyInfo());


            if (photosToUpload > 0) {
                BabyPhotoUploadTask task = Baby360.getAlbumBuffer().getBabyPhotoUploadTask(Baby360.getMyAlbum().getBabyId());
                BabyStoryUploadTask storyUploadTask = Baby360.getAlbumBuffer().getBabyStoryUploadTask(Baby360.getMyAlbum().getBabyId());
                BabyVideoUploadTask videoUploadTask = Baby360.getAlbumBuffer().getBabyVideoUploadTask(Baby360.getMyAlbum().getBabyId());
                if (task.isStarted() || storyUploadTask.isStarted() || videoUploadTask.isStarted()) {
                    babyAgeTxt.setText(babyAgeStr);
                } else {
                    // Missing preference counts as true, so by default uploads wait for wifi.
                    boolean syncByWifi = Baby360.getPreferences().getBoolean("key_sync_photo_by_wifi", true);
                    WifiManager wifiMgr = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
                    if (wifiMgr != null && wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED && syncByWifi) {
                        babyAgeTxt.setText(babyAgeStr);
                    } else {
                        if (syncByWifi) {
                            babyAgeTxt.setText(String.format(mActivity.getString(R.string.timeline_header_upload_wait_wifi), photosToUpload));
                            uploadingImg.setVisibility(View.VISIBLE);
                            if (!mHeaderUploadAnimator.isStarted()) {
                                mHeaderUploadAnimator.start();
                            }
                        } else {
                            babyAgeTxt.setText(babyAgeStr);
                        }
                    }
                }
            } else {
                babyAgeTxt.setText(babyAgeStr);
            }
            // The pulse runs only while the waiting icon shows. The cancel listener above resets
            // the alpha.
            if (uploadingImg.getVisibility() != View.VISIBLE && mHeaderUploadAnimator.isStarted()) {
                mHeaderUploadAnimator.cancel();
            }
        }
    }

    /**
     * Keeps the avatar row at one child per member shown (at most 4) plus a trailing add-family
     * button. Missing children are appended and extra ones removed from the front. For example, 6
     * members are cut to 4, so there are 5 children. Every child but the last gets an avatar, the
     * first without a left margin and the rest with 7 dp. A null list leaves only the add button.
     */
    private void showFamilies(ViewGroup familiesLayout, List<BabyMember> memberList) {
        memberList = memberList != null && memberList.size() > MAX_MEMBER_NUM_SHOW ? memberList.subList(0, MAX_MEMBER_NUM_SHOW) : memberList;
        int num = memberList == null ? 1 : memberList.size() + 1;
        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.timeline_header_avatar_size);

        for (int i = familiesLayout.getChildCount(); i < num; i++) {
            CircleImageView circleImageView = new CircleImageView(mActivity);
            familiesLayout.addView(circleImageView);
            // Avatars are disabled; the family area's click listener sits on the tagged parent
            // layout.
            circleImageView.setEnabled(false);
        }

        for (int i = familiesLayout.getChildCount(); i > num; i--) {
            familiesLayout.removeViewAt(0);
        }

        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(size, size);
        childLp.leftMargin = DisplayUtil.dpToPx(mActivity.getResources(),7);
        int strokeWidth = DisplayUtil.dpToPx(1);
        for (int i = 0; i < familiesLayout.getChildCount() - 1; i++) {
            CircleImageView circleImageView = (CircleImageView) familiesLayout.getChildAt(i);
            circleImageView.setDefaultImageView(false);
            circleImageView.setBorderWidth(strokeWidth);
            circleImageView.setPadding(0, 0, 0, 0);
            circleImageView.setImageUri(memberList.get(i).avatar, BabyMemberUtil.getUserDefaultAvatarResId(memberList.get(i).roleName));
            if (i == 0) {
                LinearLayout.LayoutParams firstChildLp = new LinearLayout.LayoutParams(size, size);
                circleImageView.setLayoutParams(firstChildLp);
            } else {
                circleImageView.setLayoutParams(childLp);
            }
        }

        CircleImageView moreImg = (CircleImageView) familiesLayout.getChildAt(familiesLayout.getChildCount() - 1);
        if (moreImg != null) {
            moreImg.setLayoutParams(childLp);
            moreImg.setDefaultImageView(true);
            int padding = DisplayUtil.dpToPx(1);
            moreImg.setPadding(padding, padding, padding, padding);
            moreImg.setImageResource(R.drawable.timeline_babyinfo_add_family);
        }
    }

    /**
     * Loads the header cover unless the image already holds it. The view's tag tracks what is
     * showing: the uri when loading starts or completes, null when loading fails, and a cancelled
     * load simply asks for the uri again. A null uri always reloads. onClick reads this tag to
     * decide whether the cover counts as the default.
     */
    protected void loadCover(final View coverParentView, final String albumCover) {
        GLogger.i(TAG, "load Cover:" + albumCover);
        final StickyImageView coverImg = (StickyImageView) coverParentView.findViewById(R.id.timeline_header_cover);
        if (coverImg != null) {
            if (albumCover == null || !albumCover.equals(coverImg.getTag())) {

                // Clears the old bitmap so the previous cover is not shown while the new one
                // loads.
                coverImg.setImageBitmap(null);
                coverImg.setSimpleImageLoadingListener(new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        coverImg.setTag(albumCover);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        coverImg.setTag(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        coverImg.setTag(imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        coverImg.setImageUri(albumCover, R.drawable.timeline_babyinfo_cover);
                    }
                });
                GLogger.i(TAG, "coverImg.setImageUri:" + albumCover);
                coverImg.setImageUri(albumCover, R.drawable.timeline_babyinfo_cover);
            }
        }
    }

    //显示智能推荐
    public void addAutoRecommendBabyPics(ArrayList<BabyPicAnalysisItem> babyPicAnalysisItems, ViewGroup view) {

        PGLog.i(TAG, "addAutoRecommendBabyPics items = " + babyPicAnalysisItems.size() + " view = " + view.getTag());
        if (!(view.getTag() instanceof PhotoRecommendFragment) && mActivity instanceof TimeLineActivity) {

            mFragment = new PhotoRecommendFragment((TimeLineActivity) mActivity, babyPicAnalysisItems);
            mFragment.onViewCreate(view);
            view.setTag(mFragment);
        }

    }

    /**
     * Binds a day title at a fixed height with date, age and optional body info. Without body
     * info, the date/age block is centered vertically; with it, addRule(..., 0) clears that rule.
     * The title object is tagged on the row and on the more button, and getPhotosInDay looks up
     * its index from that tag.
     */
    private void setDayTitleData(int position, View convertView) {
        int h = mActivity.getResources().getDimensionPixelSize(R.dimen.timeline_day_title_height);
        AbsListView.LayoutParams lp = null;
        if (convertView.getLayoutParams() instanceof AbsListView.LayoutParams) {
            lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
            lp.height = h;
        } else {
            lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
        }
        convertView.setLayoutParams(lp);

        BabyDayTitle obj = (BabyDayTitle) getItem(position);
        convertView.setTag(obj);
        TextView dateTxt = (TextView) convertView.findViewById(R.id.timeline_day_title_date);
        TextView ageTxt = (TextView) convertView.findViewById(R.id.timeline_day_title_age);
        TextView bodyInfoTxt = (TextView) convertView.findViewById(R.id.timeline_day_title_info);
        ImageView moreImg = (ImageView) convertView.findViewById(R.id.timeline_day_title_more);

        RelativeLayout.LayoutParams aboveLp = null;

        dateTxt.setVisibility(View.VISIBLE);
        moreImg.setVisibility(View.VISIBLE);

        dateTxt.setText(obj.getDateStr());
        ageTxt.setText(obj.getBabyAgeStr());

        ViewGroup aboveLayout = (ViewGroup) convertView.findViewById(R.id.timeline_day_title_above);
        aboveLp = (RelativeLayout.LayoutParams) aboveLayout.getLayoutParams();
        if (TextUtils.isEmpty(obj.getBabyInfoStr())) {
            bodyInfoTxt.setVisibility(View.GONE);
            aboveLp.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            bodyInfoTxt.setText(obj.getBabyInfoStr());
            bodyInfoTxt.setVisibility(View.VISIBLE);
            aboveLp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }

        moreImg.setOnClickListener(this);
        moreImg.setTag(obj);
    }

    /**
     * Binds a group of photos. A changed layout mode forces a relayout. Tiles beyond the group's
     * data count get their bitmap cleared, so a recycled layout shows no stale photos. Top padding
     * follows the same previous-row rule as single rows.
     */
    private void setPhotosData(int position, View convertView) {
        BabyDataGroup photos = (BabyDataGroup) mItemList.get(position);
        final PhotoGruopLayout layout = (PhotoGruopLayout) convertView;
        Object preObj = (position - 1) >= 0 ? getItem(position - 1) : null;
        if (shouldSetTopPadding(preObj)) {
            layout.setPadding(layout.getPaddingLeft(), 0, layout.getPaddingRight(), layout.getPaddingBottom());
        } else {
            layout.setPadding(layout.getPaddingLeft(), layout.getPaddingBottom(), layout.getPaddingRight(), layout.getPaddingBottom());
        }

        layout.setTag(photos);
        boolean needRelayout = false;
        if (photos.getMode() != layout.getMode()) {
            needRelayout = true;
        }
        layout.setPhotoLayoutMode(photos.getMode());

        for (int i = 0; i < layout.getChildCount(); i++) {
            PhotoLayout photoLayout = (PhotoLayout) layout.getChildAt(i);
            PhotoImageView iv = photoLayout.photoImageView;
            if (i < photos.getDatas().length) {
                showPhoto(layout, photoLayout, iv, photos.getDatas()[i]);
            } else {
                iv.setImageBitmap(null);
            }
        }
        if (needRelayout) {
            GLogger.i(TAG, "PhotoGroupLayout 布局变更，重新layout");
            layout.forceLayout();
        }
    }

    /**
     * Binds one tile. After loading, a standalone tile or a group in mode 0 takes the real
     * bitmap's height/width ratio and relayouts when it differs. On an IO error for a BabyPhoto
     * whose local file is gone, it switches the photo to its remote URL and reloads. The image
     * view's tag must still be the same object, so a recycled view is not overwritten.
     */
    private void showPhoto(final PhotoGruopLayout photoGruopLayout, final PhotoLayout photoLayout,
                           final PhotoImageView iv, final Object babyData) {
        // 记录ImageView，便于统一取消图片加载任务
        mPhotoImageViewMap.put(iv.hashCode(), new WeakReference<>(iv));
        iv.setSimpleImageLoadingListener(new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null && loadedImage.getHeight() > 0 && loadedImage.getWidth() > 0 &&
                        (photoGruopLayout == null || photoGruopLayout.getMode() == 0)) {
                    float hwRate = BabyDataHelper.getHwRate(loadedImage.getWidth(), loadedImage.getHeight());
                    if (hwRate != photoLayout.getHwRate()) {
                        photoLayout.setHwRate(hwRate);
                        photoLayout.requestLayout();
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                    if (babyData instanceof BabyPhoto) {
                        BabyPhoto babyPhoto = (BabyPhoto) babyData;
                        if (babyPhoto.getUri() != null && !babyPhoto.getUri().startsWith("http://")
                                && !new File(babyPhoto.getUri()).exists()) {
                            if (view instanceof PhotoImageView && view.getTag() == babyData) {
                                String urlOnServer = babyPhoto.getRemoteUrl();
                                GLogger.i(TAG, "本地图片文件损坏,使用远端URL  " + babyPhoto.getUri() + " 替换为 " + urlOnServer);
                                babyPhoto.setUri(urlOnServer);
                                ((PhotoImageView) view).setImageUri(urlOnServer);
                            }
                        }
                    }
                }
            }
        });
        // A standalone tile or mode-0 group sizes the tile from the data's stored ratio before
        // loading; the real bitmap may adjust it later.
        if (photoGruopLayout == null || photoGruopLayout.getMode() == 0) {
            photoLayout.setHwRate(BabyDataHelper.getHwRate(babyData));
            if (photoGruopLayout != null) {
                photoGruopLayout.setPhotoLayoutMode(0);
            }
        }
        photoLayout.setOnClickListener(this);
        photoLayout.setTag(babyData);
        int color = BabyDataHelper.getImageAve(babyData);
        iv.setLoadingColor(color);
        if (babyData instanceof BabyVideo) {
            iv.setImageUri(BabyDataHelper.getImageUri(babyData), false);
            // Videos leave the image tag null, so the missing-file fallback above never applies to
            // them.
            iv.setTag(null);
        } else {
            iv.setImageUri(BabyDataHelper.getImageUri(babyData));
            iv.setTag(babyData);
        }
        ImageView markImg = (ImageView) photoLayout.findViewById(R.id.photo_video_mark);
        ImageView uploadMark = (ImageView) photoLayout.findViewById(R.id.photo_upload_mark);
        ImageView commentMark = (ImageView) photoLayout.findViewById(R.id.photo_comment_mark);

        if (BabyDataHelper.isUploaded(babyData)) {
            uploadMark.setVisibility(View.GONE);
        } else {
            uploadMark.setVisibility(View.VISIBLE);
        }

        if (babyData instanceof BabyPhoto) {
            BabyPhoto babyPhoto = (BabyPhoto) babyData;
            // Copies the view's cache keys onto the photo object after setImageUri has run.
            babyPhoto.diskCacheKey = iv.diskCacheKey;
            babyPhoto.memoryCacheKey = iv.memoryCacheKey;

            markImg.setVisibility(View.GONE);
        } else if (babyData instanceof BabyVideo) {
            markImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a story card with a square photo, up to 100 characters of text and a "browse" hint
     * when more content exists. Text pieces are joined until the first image or until the length
     * reaches 100. For example, pieces of 60 and 50 characters give 110: the text is cut to 100
     * plus "..." and the hint shows. An exact 100, or reaching the image, counts as complete only
     * if that piece is the story's last.
     */
    private void setStoryData(int position, View convertView) {
        BabyStory obj = (BabyStory) getItem(position);

        PhotoLayout photoLayout = (PhotoLayout) convertView.findViewById(R.id.timeline_story_photo_layout);
        photoLayout.setHwRate(1.0F);

        View storyCardLayout = convertView.findViewById(R.id.timeline_story_card);
        storyCardLayout.setTag(obj);
        storyCardLayout.setOnClickListener(this);

        View layout = convertView;
        Object preObj = (position - 1) >= 0 ? getItem(position - 1) : null;
        if (shouldSetTopPadding(preObj)) {
            layout.setPadding(layout.getPaddingLeft(), 0, layout.getPaddingRight(), layout.getPaddingBottom());
        } else {
            layout.setPadding(layout.getPaddingLeft(), layout.getPaddingBottom(), layout.getPaddingRight(), layout.getPaddingBottom());
        }
        PhotoImageView iv = photoLayout.photoImageView;
        // 记录ImageView，便于统一取消图片加载任务
        mPhotoImageViewMap.put(iv.hashCode(), new WeakReference<>(iv));
        PhotoImageView photoImageView = (PhotoImageView) photoLayout.findViewById(R.id.photo_img);

        ImageView uploadMark = (ImageView) convertView.findViewById(R.id.timeline_story_upload_mark);
        EmojiconTextView textView = (EmojiconTextView) convertView.findViewById(R.id.timeline_story_text);
        View browseContent = convertView.findViewById(R.id.timeline_story_browse);
        if (BabyDataHelper.isUploaded(obj)) {
            uploadMark.setVisibility(View.GONE);
        } else {
            uploadMark.setVisibility(View.VISIBLE);
        }

        BabyStoryUploadTask.Img img = null;
        List<Object> storyObjList = obj.getContentList();
        StringBuilder sb = new StringBuilder();
        boolean allContentShown = true;
        for (int i = 0; i < storyObjList.size(); i++) {
            Object object = storyObjList.get(i);
            if (object instanceof BabyStoryUploadTask.Img) {
                img = (BabyStoryUploadTask.Img) object;
                allContentShown = obj.isLastObj(object);
                break;
            } else if (object instanceof BabyStoryUploadTask.Txt) {
                BabyStoryUploadTask.Txt txt = (BabyStoryUploadTask.Txt) object;
                sb.append(txt.content);
                if (sb.length() > STORY_MAX_SHOW_LEN) {
                    allContentShown = false;
                    break;
                } else if (sb.length() == STORY_MAX_SHOW_LEN) {
                    allContentShown = obj.isLastObj(object);
                    break;
                }
            }
        }

        // Extra whitespace is collapsed before the length check, so cut text may end up at 100 or
        // fewer characters and get no "...", while the hint still shows.
        String text = TextUtil.noExtraEmpty(sb.toString()).trim();
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > STORY_MAX_SHOW_LEN) {
                text = text.substring(0, STORY_MAX_SHOW_LEN) + "...";
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }

        if (img != null) {
            photoLayout.setVisibility(View.VISIBLE);
            photoImageView.setLoadingColor(img.getImageAve());
            String url = img.url;
            if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "file://" + url;
            }

            photoImageView.setImageUri(url);
        } else {
            photoLayout.setVisibility(View.GONE);
            photoImageView.setImageDrawable(null);
        }

        if (allContentShown) {
            browseContent.setVisibility(View.GONE);
        } else {
            browseContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fast repeat taps are ignored. Tags are checked first for photo or video tiles, which open
     * the comment screen, and for the family area. Then the view id picks the action for each
     * remaining control. A tapped photo returns at once; the other tag branches continue into the
     * id switch.
     */
    @Override
    public void onClick(final View v) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }

        if (v.getTag() instanceof BabyPhoto && v instanceof PhotoLayout) {
            //首页各按钮点击;点击照片进入大图
            Statistics.onEvent("首页_首页各按钮点击", "点击照片进入大图");
            Statistics.onEvent("大图_大图页面PV", "从首页点击图片进入");
            BabyPhoto obj = (BabyPhoto) v.getTag();
            Intent it = new Intent(mActivity, CommentPicActivity.class);
            it.putExtra(CLICK_PHOTO, obj);
            it.putExtra("start_from_timeline", true);
            if (mActivity instanceof ChildTimelineActivity) {
                it = ((ChildTimelineActivity) mActivity).appendIntentExtra(it);
            }
            mActivity.startActivityForResult(it, REQUEST_COMMENT);
            return;
        } else if (v.getTag() instanceof BabyVideo && v instanceof PhotoLayout) {
            //视频详情页面_视频页面PV;首页点击视频进入
            Statistics.onEvent("视频详情页面_视频页面PV", "从首页点击视频进入");
            BabyVideo obj = (BabyVideo) v.getTag();
            Intent it = new Intent(mActivity, CommentPicActivity.class);
            it.putExtra(CLICK_PHOTO, obj);
            it.putExtra("start_from_timeline", true);
            if (mActivity instanceof ChildTimelineActivity) {
                it = ((ChildTimelineActivity) mActivity).appendIntentExtra(it);
            }
            mActivity.startActivityForResult(it, REQUEST_COMMENT);
        } else if (FAMILY_AVATAR_TAG.equals(v.getTag())) {
            //首页各按钮点击;点击宝贝亲友团
            Statistics.onEvent("首页_首页各按钮点击", "点击宝贝亲友团");
            mActivity.startActivityForResult(new Intent(mActivity, FamilyMemberActivity.class), REQUEST_FAMILY);
        }
        switch (v.getId()) {
            case R.id.timeline_header_portrait:
                //首页各按钮点击;点击宝贝信息
                Statistics.onEvent("首页_首页各按钮点击", "点击宝贝信息");
                mActivity.startActivityForResult(new Intent(mActivity, BabyInfoActivity.class), REQUEST_BABY_INFO);
                break;
            // The cover counts as default when there is no cover view or its tag is an empty
            // string. A null tag, left by a failed load, also keeps the default, so the dialog
            // then offers only "change".
            case R.id.timeline_header_layout:
                View coverImg = v.findViewById(R.id.timeline_header_cover);
                boolean isDefaultCover = true;
                if (coverImg == null) {
                    isDefaultCover = true;
                } else if (coverImg.getTag() instanceof CharSequence) {
                    isDefaultCover = TextUtils.isEmpty((CharSequence) coverImg.getTag());
                }
                showChangeCoverDialog(isDefaultCover);
                break;
            case R.id.timeline_story_card:
                onStoryClick(v);
                break;
            // The gallery opens only from the finished empty message, not while the spinner shows.
            case R.id.timeline_empty_layout:
                if (v.getTag() instanceof TimelineEmpty) {
                    TimelineEmpty empty = (TimelineEmpty) v.getTag();
                    if (!empty.isLoading) {
                        GalleryActivity.launch(mActivity, false);
                    }
                }
                onStoryClick(v);
                break;
            case R.id.timeline_day_title_more:
                //首页各按钮点击;点击更多功能按钮
                Statistics.onEvent("首页_首页各按钮点击", "点击更多功能按钮");
                // Photos of this day decide the menu. With none, the only item is the baby-info
                // title, which is still handled as index 0 (edit body info). With photos, a second
                // item opens the photo film, which first checks OpenGL ES 2 support and that
                // photos exist.
                final ArrayList<BabyPhoto> photos = getPhotosInDay(v);
                final String[] items = photos == null || photos.size() == 0 ? new String[1]
                        : new String[2];
                items[0] = mActivity.getString(R.string.timeline_daytitle_editinfo);
                if (items.length > 1) {
                    items[1] = mActivity.getString(R.string.timeline_daytitle_photofilm);
                }
                if (items.length == 1) {
                    items[0] = mActivity.getString(R.string.timeline_babyinfo_title);
                }
                DialogUtil.showSelectorDialog(mActivity, items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //首页各按钮点击;点击身高体重
                                Statistics.onEvent("首页_首页各按钮点击", "点击身高体重");
                                onSetBabyInfoClick(v);
                                break;
                            case 1:
                                //首页各按钮点击;点击照片电影
                                Statistics.onEvent("首页_首页各按钮点击", "点击照片电影");
                                if (!SystemUtils.supportsOpenGLES2(mActivity)) {
                                    CommonToast.makeText(mActivity, mActivity.getString(R.string.photofilm_not_support_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (photos == null || photos.size() == 0) {
                                    CommonToast.makeText(mActivity, mActivity.getString(R.string.photofilm_nophoto_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent intent = new Intent(mActivity, PhotoFilmActivity.class);
                                intent.putParcelableArrayListExtra(PHOTO_List, photos);
                                mActivity.startActivity(intent);
                            default:
                                break;
                        }
                    }
                }, null);
                break;
            // The directory's time range and favorite flag open a child timeline limited to that
            // range.
            case R.id.timeline_directory_img:
                //首页_首页各按钮点击;点击影集
                Statistics.onEventWithRoleName("首页_首页各按钮点击","点击影集", Baby360.getMyAlbum().getMyRoleName());
                BabyDir directory = (BabyDir)v.getTag();
                if (directory.isFavorite()) {
                    //相册集;我喜欢的
                    Statistics.onEvent("相册集","我喜欢的");
                } else {
                    //相册集;成长集
                    Statistics.onEvent("相册集","成长集");
                }
                Intent it = new Intent(mActivity, ChildTimelineActivity.class);
                it.putExtra("begin", directory.getTimeBegin());
                it.putExtra("end", directory.getTimeEnd());
                it.putExtra("isFavorite", directory.isFavorite());
                mActivity.startActivityForResult(it, REQUEST_DIRECTORY);
                break;
            // Opens the banner's page in the in-app web view, adding the user id and baby id, each
            // passed through Rsa.encrypt, and platform=android as query parameters. If the
            // parameters cannot be encoded, the bare openUrl is used and the error is reported.
            case R.id.timeline_day_banner_img:
                if (v.getTag() != null && v.getTag() instanceof BabyBanner) {
                    BabyBanner bannerObj = (BabyBanner)v.getTag();
                    Statistics.onBannerEvent("首页_运营位", "运营位点击", bannerObj);
                    Uri uri;
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user", Rsa.encrypt(Baby360.getAppUser().getInfo().userId, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBr5dSl5TJkvChVTr/Fr2P7AVtcBlxzbpoa8Kx3drGvBfSDepJH2QmnOVOd18tWMZFHPFRrT/kvK3wY+2lvWY0QID0nC1WCLu/pBHTTCaRPAsG7fbvSReU+SbC4Nyw0iG/PCgNL61I2I+pKmaTHdoX9+GmVJtmcuLWbF5wrXuRUwIDAQAB"));
                        params.put("babyId", Rsa.encrypt(Baby360.getMyAlbum().getBabyId(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBr5dSl5TJkvChVTr/Fr2P7AVtcBlxzbpoa8Kx3drGvBfSDepJH2QmnOVOd18tWMZFHPFRrT/kvK3wY+2lvWY0QID0nC1WCLu/pBHTTCaRPAsG7fbvSReU+SbC4Nyw0iG/PCgNL61I2I+pKmaTHdoX9+GmVJtmcuLWbF5wrXuRUwIDAQAB"));
                        params.put("platform", "android");
                        uri = Uri.parse(HttpUtils.getUrl(bannerObj.openUrl, params));
                    } catch (UnsupportedEncodingException e) {
                        Statistics.onThrowable(e);
                        uri = Uri.parse(bannerObj.openUrl);
                    }
                    Intent webIntent = new Intent(mActivity, WebViewActivity.class);
                    webIntent.putExtra("web_view_url", uri.toString());
                    mActivity.startActivityForResult(webIntent, REQUEST_WEB);
                }
                break;
            // Records the invite for this role and baby through TimelineHelper, then opens the
            // invitation screen with the father or mother role name.
            case R.id.timeline_invite_txt:
                if (v.getTag() instanceof TimelineInvite) {
                    Statistics.onEventWithRoleName("点击邀请爸爸妈妈横幅", Baby360.getMyAlbum().getMyRoleName());
                    TimelineInvite invite = (TimelineInvite) v.getTag();
                    TimelineHelper.setInvited(mActivity, invite.invite,Baby360.getMyAlbum().getBabyId());

                    String roleName;
                    if (invite.invite == BabyMemberUtil.FATHER) {
                        roleName = mActivity.getString(R.string.role_father);
                    } else {
                        roleName = mActivity.getString(R.string.role_mother);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("roleName", roleName);
                    Intent toInvite = new Intent(mActivity, SelectInvitationActivity.class);
                    toInvite.putExtras(bundle);
                    mActivity.startActivityForResult(toInvite,REQUEST_FAMILY);
                }
                break;

            // Nulling mTimelineInvite first stops a rebuild from inserting it again while the row
            // collapses. The row (the close button's grandparent) shrinks to zero, and only then
            // is the invite removed from the list by identity.
            case R.id.timeline_invite_cancel:
                if (v.getTag() instanceof TimelineInvite) {
                    final TimelineInvite timelineInvite = (TimelineInvite) v.getTag();
                    mTimelineInvite = null;
                    excuteQuitAnim((View)(v.getParent().getParent()), new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mItemList != null) {
                                int index = mItemList.indexOf(timelineInvite);
                                if (index >= 0 && index < getCount()) {
                                    mItemList.remove(index);
                                    notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    TimelineInvite invite = (TimelineInvite)v.getTag();
                    TimelineHelper.setInvited(mActivity, invite.invite, Baby360.getMyAlbum().getBabyId());
                }
                break;
            // Opens the message list for this baby and collapses the row. Whether the collapse
            // ends or is cancelled, the row is dropped and the unread count reset, so it stays
            // hidden until showUnReadMessages gets a positive count.
            case R.id.timeline_dynamic_layout:
                Intent dynamicIntent = new Intent(mActivity, CommentDynamicActivity.class);
                dynamicIntent.putExtra("filter_babyid", Baby360.getMyAlbum().getBabyId());
                mActivity.startActivity(dynamicIntent);

                excuteQuitAnim((View)(v.getParent()), new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mItemList.remove(mTimelineDynamic);
                        mTimelineDynamic.unreadNum = 0;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mItemList.remove(mTimelineDynamic);
                        mTimelineDynamic.unreadNum = 0;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Opens the comment screen for a story, with the child timeline's extras added when running
     * inside one.
     */
    private void onStoryClick(View v) {
        if (v.getTag() instanceof BabyStory) {
            //寄语详情页面_寄语页面PV;从首页点击寄语进入
            Statistics.onEvent("寄语详情页面_寄语页面PV", "从首页点击寄语进入");
            Intent it = new Intent(mActivity, CommentPicActivity.class);
            BabyStory obj = (BabyStory) v.getTag();
            it.putExtra(CLICK_PHOTO, obj);
            it.putExtra("start_from_timeline", true);
            if (mActivity instanceof ChildTimelineActivity) {
                it = ((ChildTimelineActivity) mActivity).appendIntentExtra(it);
            }
            mActivity.startActivityForResult(it, REQUEST_COMMENT);
        }
    }

    /**
     * Collects the BabyPhoto items of the day whose title is the view's tag: every photo in the
     * rows after that title, up to the next day title. Videos are skipped. Returns null when the
     * tag is not in the list, and an empty list for a day with no photos.
     */
    private ArrayList<BabyPhoto> getPhotosInDay(View v) {
        if (mItemList == null || v == null) {
            return null;
        }
        int index = mItemList.indexOf(v.getTag());
        ArrayList<BabyPhoto> list = null;
        if (index < 0) {
            return list;
        } else {
            list = new ArrayList<BabyPhoto>();
        }
        for (int i = index + 1; i < mItemList.size(); i++) {
            Object obj = mItemList.get(i);
            if (obj instanceof BabyDataGroup) {
                BabyDataGroup group = (BabyDataGroup) obj;
                for (int j = 0; group.getDatas() != null && j < group.getDatas().length; j++) {
                    if (group.getDatas()[j] instanceof BabyPhoto) {
                        list.add((BabyPhoto) group.getDatas()[j]);
                    }
                }
            } else if (obj instanceof BabyDayTitle) {
                break;
            } else if (obj instanceof BabyPhoto) {
                list.add((BabyPhoto) obj);
            }
        }
        return list;
    }

    /**
     * Offers "change cover", plus "default cover" when a custom cover is set. Change opens the
     * gallery picker with REQUEST_CHANGE_COVER. Default resets the album cover and reloads it into
     * the header, if the header view is currently attached.
     */
    private void showChangeCoverDialog(boolean isDefaultCover) {
        String changeCoverStr = mActivity.getString(R.string.timeline_change_cover);
        String defalutCoverStr = mActivity.getString(R.string.timeline_default_cover);
        String[] strings = null;
        if (isDefaultCover) {
            strings = new String[]{changeCoverStr};
        } else {
            strings = new String[]{changeCoverStr, defalutCoverStr};
        }
        DialogUtil.showSelectorDialog(mActivity, strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    //打开图库选图界面
                    GalleryActivity.launchSelectBabyPicPage(mActivity, REQUEST_CHANGE_COVER);
                } else if (which == 1) {
                    {
                        Baby360.getMyAlbum().resetCoverUri();
                        String albumCover = Baby360.getMyAlbum().getCoverUri();
                        View convertView = mActivity.findViewById(R.id.timeline_header_layout);
                        if (convertView != null) {
                            loadCover(convertView, albumCover);
                        }
                    }
                }
            }
        }, null);
    }


    /**
     * Opens the body-info editor for a day title with that day's height, weight and time, plus the
     * baby's birthday and gender. The "pre" values come from the first later title in the list
     * that has a height or weight recorded.
     */
    private void onSetBabyInfoClick(View v) {
        if (v == null || mBabyTimeLine == null || mBabyTimeLine.getBabyInfo() == null) {
            return;
        }

        if (v.getTag() instanceof BabyDayTitle) {
            BabyDayTitle babyDayInfo = (BabyDayTitle) v.getTag();
            Intent intent = new Intent(mActivity, SetBabyInfoActivity.class);
            intent.putExtra("height", babyDayInfo.getHeight());
            intent.putExtra("weight", babyDayInfo.getWeight());
            intent.putExtra("time", babyDayInfo.getDayTime());
            int position = getItemIndex(babyDayInfo);
            BabyDayTitle pre = getPreValidBabyTitle(position);
            if (pre != null) {
                intent.putExtra("pre_height", pre.getHeight());
                intent.putExtra("pre_weight", pre.getWeight());
            }
            if (pre != null) {
                intent.putExtra("pre_time", pre.getDayTime());
            }
            intent.putExtra("birthday", mBabyTimeLine.getBabyInfo().getBirthday());
            intent.putExtra("gender", mBabyTimeLine.getBabyInfo().gender);
            mActivity.startActivityForResult(intent, REQUEST_BODY_INFO);
        }

    }

    /**
     * Keeps only the BabyInfo header and the tab row, if the header is at index 0, and drops
     * invite, recommend, unread and content rows. Then it shows the placeholder with its empty
     * message. For example, [Info, Invite, Tab, Day…] becomes [Info, Tab, Empty].
     */
    public void setLoadError() {
        if (mItemList != null) {
            if (mItemList != null && getItemViewType(0) == TYPE_BABY_INFO) {
                BabyInfo babyInfo = (BabyInfo) getItem(0);
                mItemList.clear();
                mItemList.add(babyInfo);
                mInserter.insert(mTimelineTab);
            } else {
                mItemList.clear();
            }
            mTimelineEmpty.isLoading = false;
            mItemList.add(mTimelineEmpty);
            notifyDataSetChanged();
        }
    }

    /**
     * True only when the list holds the placeholder; an empty list gives false.
     */
    public boolean hasEmpty() {
        return getCount() == 0 ? false : mItemList.contains(mTimelineEmpty);
    }

    /**
     * Same reduction as setLoadError, but the placeholder shows the spinner.
     */
    public void setLoading() {
        if (mItemList != null) {
            if (mItemList != null && getItemViewType(0) == TYPE_BABY_INFO) {
                BabyInfo babyInfo = (BabyInfo) getItem(0);
                mItemList.clear();
                mItemList.add(babyInfo);
                mInserter.insert(mTimelineTab);
            } else {
                mItemList.clear();
            }
            mTimelineEmpty.isLoading = true;
            mItemList.add(mTimelineEmpty);
            notifyDataSetChanged();
        }
    }

    /**
     * Scans forward from position+1 for a day title whose height or weight is above 1e-7, which
     * treats values near zero as unset. A position of -1 starts the scan at 0; null means none was
     * found.
     */
    private BabyDayTitle getPreValidBabyTitle(int position) {
        BabyDayTitle preBabyTitle = null;
        for (int i = position + 1; i < getCount() && i >= 0; i++) {
            Object obj = getItem(i);
            if (obj instanceof BabyDayTitle) {
                BabyDayTitle babyDayTitle = (BabyDayTitle) obj;
                if (babyDayTitle.getHeight() > 0.0000001 || babyDayTitle.getWeight() > 0.0000001) {
                    preBabyTitle = babyDayTitle;
                    break;
                }
            }
        }
        return preBabyTitle;
    }

    /**
     * Keeps the items so later rebuilds bring the row back. The inserter places the row after
     * BabyInfo and any invite bar, replacing an earlier recommend row.
     */
    public void showPhotoRecommend(ArrayList<BabyPicAnalysisItem> babyPicAnalysisItems) {
        this.mBabyPicAnalysisItems = babyPicAnalysisItems;
        BabyRecommend babyRecommend = new BabyRecommend(babyPicAnalysisItems);
        mInserter.insert(babyRecommend);
        notifyDataSetChanged();
    }

    /**
     * Clears the analysis items so the next rebuild omits the row. Then it collapses the
     * fragment's view and removes the recommend row from index 1 or 2, the only places the header
     * order allows. If the view is not found, the row stays until the next rebuild.
     */
    public void hideRecommend(View parent) {
        if (parent == null) {
            return;
        }

        if (mBabyPicAnalysisItems != null) {
            mBabyPicAnalysisItems.clear();
            mBabyPicAnalysisItems = null;
        }

        final View view=  parent.findViewWithTag(mFragment);
        if (mFragment != null && view != null && view.getTag() == mFragment) {
            PGLog.i("ZW","执行hide");
            excuteQuitAnim(view, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFragment = null;
                    view.setTag(null);
                    if (getItem(1) instanceof BabyRecommend) {
                        mItemList.remove(1);
                    } else if (getItem(2) instanceof BabyRecommend) {
                        mItemList.remove(2);
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Shrinks a row from its current height to zero over 1000 ms. With a null view or zero height
     * nothing runs and the listener is never called, so cleanup placed in the listener does not
     * happen.
     */
    private void excuteQuitAnim(final View view, Animator.AnimatorListener animatorListener) {
        if (view != null && view.getHeight() > 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getHeight(), 0);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int h = (Integer) animation.getAnimatedValue();
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
                    view.setLayoutParams(lp);
                }
            });
            if (animatorListener != null) {
                valueAnimator.addListener(animatorListener);
            }
            valueAnimator.start();
        }
    }

    /**
     * Returns the index of obj itself, or else of the first photo group whose data contains an
     * equal item; -1 when neither is found.
     */
    public int getGroupObjectIndex(Object obj) {
        int index = obj != null && mItemList != null ? mItemList.indexOf(obj) : -1;
        if (index < 0 && obj != null) {
            for (int i = 0; i < getCount(); i++) {
                Object object = getItem(i);
                if (object instanceof BabyDataGroup) {
                    BabyDataGroup group = (BabyDataGroup) object;
                    Object[] data = group.getDatas();
                    if (data != null) {
                        for (int j = 0; j < data.length; j++) {
                            if (obj.equals(data[j])) {
                                return i;
                            }
                        }
                    }
                }
            }
            return -1;
        } else {
            return index;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Stops every image load still held through a live weak reference. Entries whose views were
     * collected are skipped but not removed.
     */
    public void cancleAllImageTask() {
        // The header's upload pulse stops too; updateUploadStatus starts it again on onStart.
        if (mHeaderUploadAnimator != null) {
            mHeaderUploadAnimator.cancel();
        }
        if (mPhotoImageViewMap == null) {
            return;
        }
        for (int i = 0; i < mPhotoImageViewMap.size(); i++) {
            WeakReference<PhotoImageView> ref = mPhotoImageViewMap.valueAt(i);
            PhotoImageView photoImageView = ref.get();
            if (photoImageView != null) {
                photoImageView.cancelTask();
            }
        }
    }

    /**
     * Consumes touches in the top 30% of the header, for example y < 90 on a 300 px header. A
     * consumed touch never becomes a click, so the cover dialog opens only from the rest of the
     * header.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.timeline_header_layout) {
            float y = event.getY();
            int h = v.getHeight();

            return y < h * 0.3f;

        }

        return false;
    }

    /**
     * Inserts the pending invite bar only when it is not already in the list, the list has rows
     * and no placeholder is showing. So it never appears during loading, error or empty states. A
     * true argument makes its grow animation run again.
     */
    public boolean checkAndShowInvite(boolean changeAnimedToFalse) {
        boolean shown = false;
        if (mTimelineInvite != null
                && (mItemList == null || !mItemList.contains(mTimelineInvite))
                && !isEmpty()
                && !hasEmpty()
                && mTimelineInvite != null) {
            if (changeAnimedToFalse) {
                mTimelineInvite.animed = false;
            }
            mInserter.insert(mTimelineInvite);
            shown = true;
        }

        return shown;
    }

    /**
     * With no invite, it asks TimelineHelper for one but does not insert it; checkAndShowInvite
     * does that on the next rebuild. With update set and an existing invite, it refreshes the role
     * or, when none is pending any more, removes the bar and refreshes the list.
     */
    public void updateInviteStatus(boolean update) {
        if (mTimelineInvite == null) {
            mTimelineInvite = TimelineHelper.checkInvite(mActivity,Baby360.getMyAlbum().getBabyId());
        } else if (update){
            TimelineInvite timelineInvite = TimelineHelper.checkInvite(mActivity,Baby360.getMyAlbum().getBabyId());
            if (timelineInvite != null) {
                mTimelineInvite.invite = timelineInvite.invite;
            } else if (mItemList != null){
                mItemList.remove(mTimelineInvite);
                mTimelineInvite = null;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps header rows ranked by their class's position in SORT. A row goes before the first row
     * of higher rank, replaces a row of the same class, or is appended. Content rows rank
     * Integer.MAX_VALUE, so headers land above them. For example, inserting TimelineDynamic (rank
     * 3) into [BabyInfo, TimelineTab, …] puts it at index 1.
     */
    private class TimelineNotiInserter {
        /**
         * Order of the header rows from top to bottom; classes match by exact equality, so
         * subclasses rank as unlisted.
         */
        private final Class[] SORT = {BabyInfo.class,TimelineInvite.class,BabyRecommend.class,TimelineDynamic.class,
                TimelineTab.class};

        public int insert(Object obj) {
            int insertIndex = -1;
            if (obj == null || mItemList == null) {
                return insertIndex;
            }
            int objIndex = getTypeIndex(obj.getClass());
            // Classes not in SORT are never inserted; -1 is returned.
            if (objIndex == Integer.MAX_VALUE) {
                return insertIndex;
            }
            boolean success = false;
            // Only the first SORT.length rows are examined, since at most that many header rows
            // precede content.
            for(int i=0;i < SORT.length && i<mItemList.size();i++) {
                int index = getTypeIndex(mItemList.get(i).getClass());
                if (objIndex < index) {
                    mItemList.add(i,obj);
                    success = true;
                    insertIndex = i;
                    break;
                } else if (objIndex == index) {
                   mItemList.set(i,obj);
                    success = true;
                    insertIndex = i;
                    break;
                }
            }

            // Reached when the list is shorter than the loop, or all examined rows rank lower. For
            // example, inserting TimelineTab into [BabyInfo] appends it at index 1.
            if (!success) {
                insertIndex = mItemList.size();
                mItemList.add(obj);
            }
            return insertIndex;
        }

        private int getTypeIndex(Class cls) {
            for (int i=0;i < SORT.length;i++) {
                if (SORT[i].equals(cls)) {
                    return i;
                }
            }

            return Integer.MAX_VALUE;
        }
    }

    /**
     * Pairs the navigation's directories two per row, leaving an odd last one alone: 5 directories
     * give (0,1), (2,3), (4). A null navigation gives an empty list.
     */
    public List<BabyDirectoryGroup> wrapDirectorys(BabyNavigation bn) {
        List<BabyDirectoryGroup> mBabyDirGroups = new ArrayList<>();
        if (bn != null) {
            List<BabyDir> dirs = bn.toBabyDirList();
            for (int i = 0; i < dirs.size(); i += 2) {
                BabyDir leftDir = dirs.get(i);
                if (i + 1 < dirs.size()) {
                    BabyDir rightDir = dirs.get(i + 1);
                    mBabyDirGroups.add(new BabyDirectoryGroup(leftDir, rightDir));
                } else {
                    mBabyDirGroups.add(new BabyDirectoryGroup(leftDir));
                }
            }
        }

        return mBabyDirGroups;
    }

    /**
     * Stores the view type under tag key -2 for checkTypeTag; the catch only logs an
     * IllegalArgumentException from setTag.
     */
    public void saveTypeTag(int type,View convertView) {
        if (convertView == null) {
            return;
        }
        try {
            convertView.setTag(-2,type);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * An untagged view passes. A tagged view whose type differs from the row's is reported with
     * the position and item class, a list refresh is requested, and false makes getView inflate a
     * new view.
     */
    public boolean checkTypeTag(int type, View convertView, int pos) {
        if (convertView != null && convertView.getTag(-2) instanceof Integer) {
            Integer viewType = (Integer)convertView.getTag(-2);
            if (!viewType.equals(type)) {
                Object obj = getItem(pos);
                TimelineException e = new TimelineException("type:" + type + ",viewType:" + viewType + " ,pos:"
                        + pos + "item class:" + (obj == null ? "null" : obj.getClass().getSimpleName()));
                Statistics.onThrowable(e);
                this.notifyDataSetChanged();
                return false;
            }
        }

        return true;
    }

    /**
     * Plays the end-row cover animation once on the shared marker. The ANIMING status blocks a
     * second start while one runs, and NOMORE at the end keeps setLoadMoreData from starting it
     * again. The value goes from 1 to 2; after the first frame the grass is shown, the content
     * hidden, and the cover rate falls from 1 to 0 over 1200 ms.
     */
    private void animShowGrass(final View convertView) {
        if (convertView == null) {
            return;
        }

        if (mTimelineLoadMore == null || mTimelineLoadMore.status == TimelineLoadMore.STATUS_ANIMING) {
            return;
        }

        final ViewGroup layout = (ViewGroup) convertView.findViewById(R.id.timeline_loadmore_content_layout);
        final View grass = convertView.findViewById(R.id.timeline_loadmore_grass);
        final LoadMoreCoverView coverView = (LoadMoreCoverView) convertView.findViewById(R.id.timeline_loadmore_cover);

        if (layout == null || grass == null || coverView == null) {
            return;
        }


        mTimelineLoadMore.status = TimelineLoadMore.STATUS_ANIMING;
        ValueAnimator animator = ValueAnimator.ofFloat(1, 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (value <= 1) {
                    coverView.setCoverRate(value);
                } else {
                    if (grass.getVisibility() == View.GONE) {
                        grass.setVisibility(View.VISIBLE);
                    }
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                    }
                    coverView.setCoverRate(2 - value);
                }
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTimelineLoadMore.status = TimelineLoadMore.STATUS_NOMORE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(1200);
        animator.start();
    }

    /**
     * A positive count inserts or replaces the unread row. If its view is on screen, it is rebound
     * in place without a list refresh; otherwise the list is refreshed. Zero removes the row and
     * refreshes.
     */
    public void showUnReadMessages(int unreadNum) {
        mTimelineDynamic.unreadNum = unreadNum;
        if (unreadNum > 0) {
            int index = mInserter.insert(mTimelineDynamic);
            if (mActivity != null) {
                View view = mActivity.findViewById(R.id.timeline_dynamic_layout_parent);
                if (view != null) {
                    setDynamicData(index,view);
                } else {
                    this.notifyDataSetChanged();
                }
            }
        } else {
            mItemList.remove(mTimelineDynamic);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Drops the unread row without notifying the list; the caller must refresh it.
     */
    public void removeUnReadMessages() {
        mTimelineDynamic.unreadNum = 0;
        mItemList.remove(mTimelineDynamic);
    }

    /**
     * Keeps every row up to and including the tab row and replaces what follows. The timeline tab
     * restores the model's entries and, if the timeline had ended, the end row. The album tab
     * shows paired directories without the end row. checkEmpty then adds the placeholder if
     * nothing follows. Without a tab row in the list, nothing changes.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tabIndex = mItemList.indexOf(mTimelineTab);
        if (tabIndex >= 0) {
            List<Object> tempList = new ArrayList<>(mItemList.subList(0,tabIndex + 1));

            mItemList.clear();
            mItemList.addAll(tempList);
            if ("timeline".equals(tab.getContentDescription())) {
                if (mBabyTimeLine != null) {
                    mTimelineTab.tab = TimelineTab.TAB_TIMELINE;
                    mItemList.addAll(mBabyTimeLine.getItemList());
                    if (mTimelimeEnded) {
                        mItemList.add(mTimelineLoadMore);
                    }
                }
            } else if ("album".equals(tab.getContentDescription())) {
                mTimelineTab.tab = TimelineTab.TAB_ALBUM;
                mItemList.addAll(wrapDirectorys(Baby360.getMyAlbum().getNavigation()));
                mItemList.remove(mTimelineLoadMore);
            }

            checkEmpty();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
