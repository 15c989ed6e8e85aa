/*
 * Shows one baby photo as a list header above its comment list, and handles the photo's
 * description, like state and comments. newInstance puts the photo into the arguments.
 * onViewCreated reads it in initData, builds the header with createHeader, attaches a
 * CommentAdapter and calls loadContent. loadContent syncs the photo first if its data is empty,
 * then runs processPhoto, loadComment and onContentLoaded. processPhoto shows a cached thumbnail
 * and streams the full image through Universal Image Loader, and its listener callbacks set
 * mLoadPicStatus, which onClick reads to retry or to open the photo dialog. mDestroyed, set in
 * onDestroy, stops late callbacks from touching released views, and most actions also talk to a
 * hosting CommentPicActivity after an instanceof check.
 */
package us.renbenix.baby360.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.offline.BabyAlbumSynchronizer;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.comment.dynamic.SetDescriptionEvent;
import us.renbenix.baby360.comment.view.DescriptionEditText;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyDataHelper;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.DialogUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.widget.BabyProgressView;
import us.renbenix.baby360.widget.shimmer.Shimmer;
import us.renbenix.baby360.widget.shimmer.ShimmerTextView;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.async.MultipleAsyncTaskFragment;
import us.renbenix.uilext.CenterCropDecoder;
import us.renbenix.uilext.util.PhotoUtil;
import us.renbenix.uilext.view.FixedWidthImageView;

public class CommentFragment extends MultipleAsyncTaskFragment implements
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener,
        AbsListView.OnScrollListener, DescriptionEditText.OnDescriptionSavedListener {
    private static final String TAG = CommentFragment.class.getSimpleName();
    /**
     * Scale of the header progress bar. onProgressUpdate maps the downloaded fraction onto it, so
     * 250 of 1000 bytes becomes 250.
     */
    protected static int PROGRESS_MAX = 1000;
    /**
     * Display options shared by every instance and by both displayImage calls in processPhoto.
     * Results are cached in memory and on disk, EXIF orientation is honored, and the decoder extra
     * turns center cropping off. CenterCropDisplayer then sets CENTER_CROP on the view when the
     * bitmap is shown.
     */
    private static DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setCenterCrop(
                    false))
            .displayer(new CenterCropDisplayer())
            .build();

    /**
     * State of the header image, written by the loading callbacks in processPhoto and by
     * loadContent's sync error. In onClick, ERROR makes a tap on the image rerun loadContent and
     * SUCCESS allows opening the photo dialog. THUMBNAIL means the full load failed or was
     * cancelled while a cached thumbnail was already on screen.
     */
    public static enum LoadPicStatus {
        THUMBNAIL, ERROR, LOADING, SUCCESS
    }

    private ListView mListView;
    private CommentAdapter mAdapter;

    // 列表头部Views
    protected ShimmerTextView mHeaderDateTxt;
    private Shimmer mShimmer;
    protected DescriptionEditText mHeaderDesEditText;
    private FixedWidthImageView mHeaderImageView;
    protected ImageView mHeaderUploadMarkImg;
    private BabyProgressView mHeaderProgressBar;
    protected ProgressBar mHeaderDefaultProgress;
    protected ImageView mHeaderLikeImg;
    protected BabyInfo mBabyInfo;
    private User mUser;
    private int mLoadingColor;

    private BabyPhoto mBabyPhoto;
    /**
     * Set true in onDestroy and false in onViewCreated once the adapter exists. Image callbacks
     * and the delayed progress-bar runnable return early when it is true, because onDestroy nulls
     * the views they use.
     */
    public boolean mDestroyed;
    private LoadPicStatus mLoadPicStatus = LoadPicStatus.LOADING;
    /**
     * Image target for the header picture, created in createHeader. onDestroy cancels its display
     * task and nulls it.
     */
    private ScreenAware mScreenAware;
    /**
     * Set when a photo that isn't uploaded has lost its local file but is not the activity's
     * current page. onSelected sends the pending delete notice later.
     */
    private boolean mShouldDelete;

    /**
     * The Shimmer exists from construction, so updateDate can start it whenever the header text
     * view exists.
     */
    public CommentFragment() {
        mShimmer = new Shimmer();
    }


    /**
     * Consumes the back press only while the description editor reports state 3. In that case it
     * saves the text, logs the event and returns true; otherwise it returns false so the caller
     * handles back itself.
     */
    public boolean onBackPressed() {
        boolean ret;

        if (mHeaderDesEditText!=null && mHeaderDesEditText.getState() == 3){
            mHeaderDesEditText.saveDescription();
            Statistics.onEventWithRoleName("添加描述界面_返回",getBabyData() == null? "":getBabyData().roleName);
            ret = true;
        }else ret = false;

        return ret;
    }

    @Override
    public void onDescriptionSaved(String text) {
        GLogger.i(TAG, "保存描述:" + text);

        boolean updated = true;

        // Empty input is stored as "". It counts as unchanged when the old description is null or
        // empty too, for example null before and "" now.
        if (TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(mBabyPhoto.getDescription())) updated = false;
            mBabyPhoto.setDescription("");
        } else {
            if (text.equals(mBabyPhoto.getDescription())) updated = false;
            mBabyPhoto.setDescription(text);
        }

        // The activity is marked changed only when the text really differs.
        if (getActivity() instanceof CommentPicActivity && updated)
            ((CommentPicActivity) getActivity()).setChanged();

        // The event is posted even when nothing changed.
        EventBus.getDefault().post(new SetDescriptionEvent(mBabyPhoto));
    }


    /**
     * Without a photo no arguments are set, so onViewCreated shows the error toast and skips the
     * rest of the setup.
     */
    static CommentFragment newInstance(BabyPhoto photo) {
        final CommentFragment f = new CommentFragment();
        if (photo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("babyphoto", photo);
            f.setArguments(bundle);
        }

        return f;
    }

    /**
     * Both scroll callbacks are registered on the list in onViewCreated but do nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Refreshes the header name and date and plays the shimmer once. It does nothing before
     * createHeader has bound the text view.
     */
    public void updateDate() {
        if (mHeaderDateTxt!=null) {
            mHeaderDateTxt.setReflectionColor(getResources().getColor(R.color.timeline_color_primary));
            setNameAndDate(getBabyData());
            mShimmer.setRepeatCount(1);
            mShimmer.start(mHeaderDateTxt);
        }
    }

    /**
     * Called when this page is moved away from, so any description still being edited is saved.
     */
    public void onMovedAway() {
        if (mHeaderDesEditText!=null)
            mHeaderDesEditText.saveDescription();
    }


    public LoadPicStatus getLoadingStatus() {
        return mLoadPicStatus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No shimmer repeats until updateDate raises the count to 1.
        mShimmer.setRepeatCount(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comment_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments leave the fragment with no adapter and no header.
        if (getArguments() == null) {
            CommonToast.makeText(getActivity(), "Error:No Photo", Toast.LENGTH_LONG).show();
            return;
        }

        mUser = User.create(getActivity().getApplicationContext());
        mListView = (ListView) view.findViewById(R.id.comment_fragment_listview);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        mBabyInfo = new BabyInfoCache(getActivity()).getBabyInfo();

        // The header is added before setAdapter, as ListView on older platform versions requires.
        // mDestroyed is cleared only once the views it guards exist.
        if (initData()) {
            ViewGroup header = createHeader();
            mListView.addHeaderView(header);
            mAdapter = new CommentAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mDestroyed = false;
            loadContent();
        }
    }

    /**
     * Reveals the like icon and shows the current like state. It runs only after a successful
     * load, because it reads getBabyData().
     */
    protected void onContentLoaded() {
        mHeaderLikeImg.setVisibility(View.VISIBLE);

        if (getBabyData().iLikeItOrNot()) mHeaderLikeImg.setImageResource(R.drawable.comment_like_yes);
        else mHeaderLikeImg.setImageResource(R.drawable.comment_like_no);
    }

    /**
     * When BabyDataHelper reports the photo data as empty, a sync by picId fills it in first;
     * otherwise the local object is used as it is. Both paths then run processPhoto,
     * loadComment(false) and onContentLoaded in that order. onClick calls this method again to
     * retry after ERROR.
     */
    protected void loadContent() {
        if (BabyDataHelper.isEmpty(mBabyPhoto)) {
            mHeaderDefaultProgress.setVisibility(View.VISIBLE);

            BabyAlbumSynchronizer synchronizer = new BabyAlbumSynchronizer(getActivity().getApplicationContext(), Baby360.getMyAlbum().getBabyId());
            attachAsyncTaskResult(synchronizer.syncPhoto(mBabyPhoto.getPicId()), new AsyncResult<BabyPhoto>() {
                @Override
                public void onSuccess(BabyPhoto value) {
                    // The field is replaced before processPhoto because that method reads
                    // mBabyPhoto for the upload mark and average color, and loadComment(false)
                    // reads it as well.
                    mBabyPhoto = value;
                    processPhoto(value);
                    loadComment(false);

                    mHeaderDefaultProgress.setVisibility(View.GONE);
                    onContentLoaded();
                }

                @Override
                public void onError(Exception e) {
                    mHeaderDefaultProgress.setVisibility(View.GONE);
                    // ERROR lets a tap on the header image start loadContent again.
                    mLoadPicStatus = LoadPicStatus.ERROR;
                    onLoadContentError(e);
                }
            });
        } else {
            processPhoto(mBabyPhoto);
            loadComment(false);

            mHeaderDefaultProgress.setVisibility(View.GONE);
            onContentLoaded();
        }
    }

    /**
     * Only a Fault whose status is 10930 is acted on, and only while attached: it shows the
     * comment_content_deleted message and closes the activity. Any other error leaves just the
     * ERROR status set by the caller.
     */
    protected void onLoadContentError(Exception e) {
        if (e instanceof Fault &&
                ((Fault) e).getStatus() == 10930 &&
                getActivity() != null) {
            CommonToast.makeText(getActivity(), getString(R.string.comment_content_deleted), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Returning false stops onViewCreated from building the header and adapter.
     */
    protected boolean initData() {
        mBabyPhoto = getArguments().getParcelable("babyphoto");
        if (mBabyPhoto == null) {
            CommonToast.makeText(getActivity(), "Error:No Photo", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Binds the header views, wires their listeners and configures the progress bar. processPhoto
     * and onContentLoaded dereference these fields, so this must run first.
     */
    protected ViewGroup createHeader() {
        ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.comment_pic_header, null);

        mHeaderDateTxt = (ShimmerTextView) header.findViewById(R.id.comment_list_header_date);
        mHeaderLikeImg = (ImageView) header.findViewById(R.id.comment_list_header_like);
        mHeaderImageView = (FixedWidthImageView) header.findViewById(R.id.comment_list_header_pic);
        mHeaderProgressBar = (BabyProgressView) header.findViewById(R.id.comment_list_header_progressbar);
        mHeaderDefaultProgress = (ProgressBar) header.findViewById(R.id.comment_list_header_progress_default);
        mHeaderUploadMarkImg = (ImageView) header.findViewById(R.id.comment_list_header_upload_mark);
        mHeaderDesEditText = (DescriptionEditText) header.findViewById(R.id.comment_list_header_description);
        // Starts hidden; processPhoto shows the mark for photos that aren't uploaded.
        mHeaderUploadMarkImg.setVisibility(View.GONE);

        mHeaderImageView.setOnClickListener(this);
        mHeaderDateTxt.setOnClickListener(this);
        mHeaderLikeImg.setOnClickListener(this);
        mHeaderDesEditText.setOnDescriptionSavedListener(this);
        mHeaderDesEditText.setFragment(this);

        // The bar's max matches PROGRESS_MAX so the values from onProgressUpdate fit its range.
        mHeaderProgressBar.setMax(PROGRESS_MAX);
        mHeaderProgressBar.setBaseRate(0.05F);
        mHeaderProgressBar.setAnimProgress(0);

        // Because ScreenAware reports the screen size, the memory-cache keys built from
        // mScreenAware in processPhoto and onClick match the size the loader decodes for.
        mScreenAware = new ScreenAware(mHeaderImageView);

        return header;
    }

    /**
     * The template is chosen by the type of getBabyData(), while the name and timestamp come from
     * data. A null roleName is shown as "".
     */
    protected void setNameAndDate(BabyData data) {
        String name = data.roleName;
        if (name == null) name = "";
        String str;

        if (getBabyData() instanceof BabyStory)
            str = String.format(getString(R.string.comment_name_and_date_story), name, BabyTimeFormater.getDateStr(getActivity(), data.getTimeStamp()));
        else
            str = String.format(getString(R.string.comment_name_and_date), name, BabyTimeFormater.getDateStr(getActivity(), data.getTimeStamp()));

        if (mHeaderDateTxt != null)
            mHeaderDateTxt.setText(str);
    }

    /**
     * Steps, in order: update the activity title, set up the description area and upload mark, set
     * a placeholder color and height, show any cached thumbnail, then start the full load. The
     * listener's tryCached and showProgress values are fixed before loading starts.
     */
    void processPhoto(final BabyPhoto babyPhoto) {
        if (getActivity() instanceof CommentPicActivity)
            ((CommentPicActivity) getActivity()).updateTitleTime(mBabyPhoto);

        // The editor's parent container is what gets shown or hidden.
        View parent = (View) mHeaderDesEditText.getParent();

        if (!TextUtils.isEmpty(babyPhoto.getDescription())) {
            parent.setVisibility(View.VISIBLE);
            mHeaderDesEditText.setState(DescriptionEditText.STATE_SHOW_DESCRIPTION, babyPhoto.getDescription());
        } else {
            // An empty description is editable only inside CommentPicActivity with a non-null
            // album, and only if the photo allows setting one.
            boolean editable = false;
            if (getActivity() instanceof CommentPicActivity) {
                BabyAlbum album = ((CommentPicActivity) getActivity()).getBabyAlbum();
                if (album == null) editable = false;
                else editable = mBabyPhoto.canSetDescription();
            }

            mHeaderDesEditText.setState(DescriptionEditText.STATE_ADD_DESCRIPTION);
            if (editable) parent.setVisibility(View.VISIBLE);
            else parent.setVisibility(View.GONE);
        }

        if (mBabyPhoto.isUploaded() == 0) mHeaderUploadMarkImg.setVisibility(View.VISIBLE);
        else mHeaderUploadMarkImg.setVisibility(View.GONE);

        // The photo's average color fills the background while loading, unless it equals
        // 0xFF000000, in which case the comment_loading_color resource is used.
        if (mBabyPhoto.getImageAve() != 0xFF000000)
            mLoadingColor = mBabyPhoto.getImageAve();
        else
            mLoadingColor = getResources().getColor(R.color.comment_loading_color);

        final String uri = babyPhoto.getUriWithPrefix();

        // ImageView的设置
        mHeaderImageView.setBackgroundColor(mLoadingColor);
        // Height follows the aspect ratio at full screen width. A 3000-wide by 4000-high photo on
        // a 1080-pixel screen gets 4000/3000 × 1080 = 1440.
        float height = ((float) babyPhoto.getHeight() / (float) babyPhoto.getWidth()) * DisplayUtil.getScreenWidth(getActivity());
        mHeaderImageView.updateHeight(height);

        // 判断是否已有Memory缓存
        boolean memoryCache = PhotoUtil.hasMemoryCache(babyPhoto.getUri(), mScreenAware.getWidth(), mScreenAware.getHeight());
        PhotoUtil.hasDiscCache(babyPhoto.getUri());
        final boolean tryCached;
        final boolean useShimmer;

        // A cached thumbnail is only tried when the full image isn't already in memory.
        if (!memoryCache)
            tryCached = tryCachedThumbnail(mHeaderImageView, babyPhoto.diskCacheKey, babyPhoto.memoryCacheKey);
        else tryCached = false;

        // Cases: full image in memory gives no progress bar. A thumbnail wider than half the
        // screen gives no bar. A small thumbnail or no thumbnail shows the bar once loading
        // starts.
        if (tryCached && isBigThumbnail())
            useShimmer = true;
        else
            useShimmer = false;

        final boolean showProgress;

        if (!memoryCache && !useShimmer)
            showProgress = true;
        else
            showProgress = false;

        // Hidden here and shown again in onLoadingStarted only when showProgress is true.
        mHeaderProgressBar.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(uri,
                mScreenAware,
                mDisplayOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mLoadPicStatus = LoadPicStatus.LOADING;
                        if (showProgress)
                            mHeaderProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (mDestroyed == true)
                            return;

                        mHeaderProgressBar.setVisibility(View.GONE);

                        // A displayed thumbnail is kept, so the status is THUMBNAIL rather than
                        // ERROR.
                        if (tryCached) mLoadPicStatus = LoadPicStatus.THUMBNAIL;
                        else mLoadPicStatus = LoadPicStatus.ERROR;

                        String imagePath = babyPhoto.getUri();
                        if (!TextUtils.isEmpty(imagePath) && imagePath.startsWith("file://")) {
                            imagePath = imagePath.substring("file://".length());
                        }

                        // For a photo that isn't uploaded, a missing local file means the photo is
                        // gone. The activity is told at once if this is its current photo;
                        // otherwise mShouldDelete defers the notice to onSelected.
                        if (babyPhoto.isUploaded() == 0 ) {
                            File file = new File(imagePath);

                            if (!file.exists() && getActivity() instanceof CommentPicActivity) {
                                mShouldDelete = true;
                                // 本地文件已不存在，且为当前显示的照片时，通知删除
                                CommentPicActivity activity = (CommentPicActivity) getActivity();
                                if (activity.getCurBabyPhoto() == babyPhoto)
                                    ((CommentPicActivity) getActivity()).notifyDeletedPhoto(babyPhoto);
                            }
                        }

                        else {
                            // For an uploaded photo, an IO error on a local URI whose file no
                            // longer exists switches mBabyPhoto to its remote URL and retries.
                            if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                                BabyPhoto photo = mBabyPhoto;
                                if (photo.getUri() != null && !photo.getUri().startsWith("http://") &&
                                        !photo.getUri().startsWith("https://") &&
                                        !new File(photo.getUri().startsWith("file://") ? photo.getUri().substring("file://".length()) : photo.getUri()).exists()) {
                                    String remoteUrl = photo.getRemoteUrl();
                                    photo.setUri(remoteUrl);
                                    GLogger.i(TAG, "本地图片文件损坏,使用远端URL  " + photo.getUri() + " 替换为 " + remoteUrl);
                                    ImageLoader.getInstance().displayImage(remoteUrl, mScreenAware, mDisplayOptions, this);
                                }
                            }
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (mDestroyed == true)
                            return;

                        // The bar animates to its end over 300 ms and is hidden after 500 ms. The
                        // runnable checks mDestroyed again because the fragment can be destroyed
                        // during that delay.
                        mHeaderProgressBar.end(300);
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mDestroyed || mHeaderProgressBar==null)
                                    return;

                                mHeaderProgressBar.setVisibility(View.GONE);
                            }
                        }, 500);
                        mLoadPicStatus = LoadPicStatus.SUCCESS;

                        if (loadedImage != null) {
                            GLogger.v(TAG, babyPhoto.getUri() + ",size: " + loadedImage.getByteCount() + "  " + loadedImage.getWidth() + "X" + loadedImage.getHeight());
                        }

                        // 显示原始图片后去掉背景色
                        mHeaderImageView.setBackgroundColor(0);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (mDestroyed == true)
                            return;

                        mHeaderProgressBar.setVisibility(View.GONE);

                        if (tryCached) mLoadPicStatus = LoadPicStatus.THUMBNAIL;
                        else mLoadPicStatus = LoadPicStatus.ERROR;
                    }
                },
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        if (mDestroyed == true)
                            return;

                        // Example: 512 of 2048 bytes gives 0.25 × 1000 = 250.
                        int progress = (int) (((float) current / (float) total) * PROGRESS_MAX);
                        GLogger.i(TAG, "download:" + progress + "/" + PROGRESS_MAX + "  " + imageUri);
                        mHeaderProgressBar.setAnimProgress(progress);
                    }
                }
        );
    }

    /**
     * Sends the delete notice that was deferred in onLoadingFailed when this page becomes the
     * selected one.
     */
    public void onSelected() {
        if (mShouldDelete && getActivity() instanceof CommentPicActivity) {
            ((CommentPicActivity) getActivity()).notifyDeletedPhoto(mBabyPhoto);
        }
    }

    /**
     * True when the shown bitmap is wider than half the screen. A 600-pixel thumbnail on a 1080
     * screen gives 0.56, so true; a 400-pixel one gives 0.37, so false. A drawable that isn't a
     * BitmapDrawable counts as false.
     */
    private boolean isBigThumbnail() {
        Bitmap bitmap = null;

        if (mHeaderImageView.getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) mHeaderImageView.getDrawable()).getBitmap();
        }

        if (bitmap != null) {
            float width = bitmap.getWidth();
            if (width / (float) mScreenAware.getWidth() > 0.5F) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tries the memory cache by memoryCacheKey first, then the disk cache by diskCacheKey. The
     * disk file is decoded synchronously on the calling thread. Returns true when either source
     * set a bitmap, and that result drives the THUMBNAIL status and the progress-bar choice.
     */
    private boolean tryCachedThumbnail(final ImageView imageView, String diskCacheKey, String memoryCacheKey) {
        boolean hasThumbnail = false;

        mHeaderImageView.setScaleType(ScaleType.CENTER_CROP);

        if (!TextUtils.isEmpty(memoryCacheKey) &&
                ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey) != null) {
            imageView.setImageBitmap(ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey));
            hasThumbnail = true;
        } else {
            if (!TextUtils.isEmpty(diskCacheKey)) {
                final File file = ImageLoader.getInstance().getDiskCache().get(diskCacheKey);
                if (file != null && file.exists()) {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + file.getAbsolutePath());
                    imageView.setImageBitmap(bitmap);
                    hasThumbnail = true;
                }
            }
        }

        return hasThumbnail;
    }

    /**
     * Re-reads the local comments for the current photo; onClick uses it after a like.
     */
    protected List<BabyComment> updateComment(boolean scrollToBottom) {
        return updateComment(mBabyPhoto, scrollToBottom);
    }

    /**
     * The adapter list is replaced only when the local list is non-empty, so an empty or null
     * result leaves the rows as they were. The list, or null, is returned either way.
     */
    protected List<BabyComment> updateComment(Object obj, boolean scrollToBottom) {
        if (obj == null)
            return null;

        List<BabyComment> comments = BabyDataHelper.getLocalComment(obj);

        if (comments != null && comments.size() > 0) {
            mAdapter.replaceCommentList(comments);
            if (scrollToBottom) scrollToBottom();
        }

        return comments;
    }

    /**
     * Switches this fragment to another photo and reloads its comments.
     */
    public void loadComment(BabyPhoto photo) {
        mBabyPhoto = photo;
        loadComment(false);
    }

    public void loadComment(boolean forceLoad) {
        loadComment(forceLoad, mBabyPhoto);
    }

    /**
     * Shows any comments already held by data at once, or a loading row, and sets the header text
     * before the sync runs. On a refresh, the local comments are re-read into both the adapter and
     * data. With no refresh, a loading or empty list becomes an empty list. An error shows the
     * error row only when no comments are shown. mAdapter is checked because onDestroy nulls it
     * while the sync may still be running.
     */
    protected void loadComment(boolean forceLoad, final BabyData data) {
        if (data == null)
            return;

        if (data.hasComments()) mAdapter.replaceCommentList(data.comment);
        else mAdapter.setLoading();
        setNameAndDate(data);

        BabyAlbumSynchronizer synchronizer = new BabyAlbumSynchronizer(getActivity().getApplicationContext(), Baby360.getMyAlbum().getBabyId());
        attachAsyncTaskResult(synchronizer.syncBabyDataComments(data), new AsyncResult<Boolean>() {
            @Override
            public void onSuccess(Boolean refreshed) {
                if (mAdapter != null) {
                    if (refreshed) {
                        List<BabyComment> comments = BabyDataHelper.getLocalComment(data);
                        mAdapter.replaceCommentList(comments);
                        BabyDataHelper.setCommentList(data, comments);
                    } else {
                        if (mAdapter.isEmpty() || mAdapter.isLoading())
                            mAdapter.replaceCommentList(new ArrayList<BabyComment>());
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (mAdapter != null) {
                    GLogger.v(TAG, BabyDataHelper.getImageUri(data) + "onError" + e.toString());
                    // 如果出现异常，加载错误提示
                    if (mAdapter.isEmpty() || mAdapter.isLoading()) {
                        mAdapter.setLoadError();
                        GLogger.v(TAG, BabyDataHelper.getImageUri(data) + ",Adapter.isLoading():" + mAdapter.isLoading());
                    }
                }
            }
        });
    }

    /**
     * Comments by other users, or with no user id, start a reply in the activity. The user's own
     * comments open the delete dialog. The error row reloads the comments.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getBabyData() instanceof BabyPhoto)
            Statistics.onEventWithRoleName("大图详情页面_页面各种操作","点击他人评论",getBabyData().roleName);
        else if (getBabyData() instanceof BabyStory)
            Statistics.onEventWithRoleName("寄语详情页面_页面各操作","点击他人评论",getBabyData().roleName);
        else if (getBabyData() instanceof BabyVideo)
            Statistics.onEventWithRoleName("视频详情页面_页面各操作","点击他人评论",getBabyData().roleName);


        if (mAdapter == null)
            return;

        if (!(getActivity() instanceof CommentPicActivity))
            return;

        CommentPicActivity activity = (CommentPicActivity) getActivity();

        // Adapter indices exclude the header, so list position 1 with one header maps to adapter
        // item 0.
        Object obj = mAdapter.getItem(position - mListView.getHeaderViewsCount());
        if (obj instanceof BabyComment) {
            final BabyComment babyComment = (BabyComment) obj;
            if (babyComment == null || babyComment.userId == null || !Baby360.belongsToMe(babyComment.userId)) {
                // 回复他人的评语
                activity.posToScroll = position;
                activity.replyComment(babyComment);
            } else {
                // 删除自己的评语
                showDeleteCommentDialog(babyComment);
            }
        } else if (obj instanceof CommentError) {
            mAdapter.setLoading();
            loadComment(false);
        }
    }

    /**
     * Ignores the header. The long click is consumed for any comment, even one that can't be
     * deleted, so no normal click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        Statistics.onEventWithRoleName("大图详情页面_页面各种操作", "点击他人评论", getBabyData()==null?"":getBabyData().roleName);
        if (mAdapter == null)
            return false;

        if (position >= mListView.getHeaderViewsCount()) {
            Object obj = mAdapter.getItem(position - mListView.getHeaderViewsCount());
            if (obj instanceof BabyComment) {
                final BabyComment comment = (BabyComment) obj;
                if (comment != null && getActivity() instanceof CommentPicActivity) {
                    BabyAlbum babyAlbum = ((CommentPicActivity) getActivity()).mBabyAlbum;

                    // Deletion needs a loaded album and the data's permission check for the
                    // comment's author.
                    if (babyAlbum != null && getBabyData().canDeleteComment(comment.userId))
                        showDeleteCommentDialog(comment);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog has a single delete option, so the chosen index is never checked.
     */
    private void showDeleteCommentDialog(final BabyComment babyComment) {
        if (!(getActivity() instanceof CommentPicActivity))
            return;

        String deleteStr = getString(R.string.comment_delete);
        DialogUtil.showSelectorDialog(getActivity(), new String[]{deleteStr}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getBabyData() instanceof BabyPhoto)
                    Statistics.onEventWithRoleName("大图详情页面_页面各种操作", "删除评论",getBabyData().roleName);
                else if (getBabyData() instanceof BabyStory)
                    Statistics.onEventWithRoleName("寄语详情页面_页面各操作", "删除评论",getBabyData().roleName);
                else if (getBabyData() instanceof BabyVideo)
                    Statistics.onEventWithRoleName("视频详情页面_页面各操作","删除评论",getBabyData().roleName);

                deleteComment(babyComment);
            }
        }, null);
    }

    /**
     * Removes the comment from the data by id, from the adapter and from the photo's comment list,
     * then tells the activity.
     */
    protected void deleteComment(BabyComment babyComment) {
        if (babyComment != null) {

            getBabyData().deleteComment(babyComment.id);

            if (mAdapter != null)
                mAdapter.deleteComment(babyComment);

            if (mBabyPhoto != null && mBabyPhoto.comment != null) {
                mBabyPhoto.comment.remove(babyComment);
            }

            if (getActivity() instanceof CommentPicActivity)
                ((CommentPicActivity) getActivity()).deletedComment();
        }
    }

    /**
     * Selects pos, then, after layout, re-selects it with an offset measured from the row tagged
     * with its adapter index. With the list at 0–1000 and the row visible at 200–500, top = 1000 −
     * 500 + 200 = 700. If no tagged view is found, the offset is 0.
     */
    public void scrollToPosition(final int pos) {
        if (mListView != null) {
            final int posId = pos - mListView.getHeaderViewsCount();
            mListView.setSelection(pos);
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    View view = mListView.findViewWithTag(String.valueOf(posId));
                    int top = 0;
                    if (view != null) {
                        Rect rect = new Rect();
                        Rect listrect = new Rect();
                        mListView.getGlobalVisibleRect(listrect);
                        view.getGlobalVisibleRect(rect);
                        top = listrect.bottom - rect.bottom + (rect.top - listrect.top);
                    }
                    mListView.setSelectionFromTop(pos, top);
                }
            });
        }
    }

    /**
     * Posted so it runs after any pending adapter change has been laid out.
     */
    public void scrollToBottom() {
        if (mListView != null)
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelectionFromTop(Integer.MAX_VALUE, 0);
                }
            });
    }

    /**
     * Smoothly scrolls to the comment with this id, but only when the comment exists, the user
     * info is loaded and the comment was written by someone else. The adapter position is shifted
     * by the header count.
     */
    public void scrollToId(final int id) {
        if (mAdapter == null || mListView == null)
            return;

        final int pos = mAdapter.getPositionById(id);

        if (pos >= 0 && mAdapter.getItem(pos) instanceof BabyComment) {
            BabyComment comment = (BabyComment) mAdapter.getItem(pos);
            if (comment != null && comment.userId != null && mUser.getInfo() != null &&
                    !comment.userId.equals(mUser.getInfo().userId)) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView
                                .smoothScrollToPosition(pos + mListView.getHeaderViewsCount());
                    }
                });
            }
        }
    }

    /**
     * Reports the screen size instead of the view size. The loader then decodes and keys its cache
     * at screen dimensions, matching the hasMemoryCache and generateKey calls in this class.
     */
    private class ScreenAware extends ImageViewAware {
        public ScreenAware(ImageView imageView) {
            super(imageView);
        }

        public ScreenAware(ImageView imageView, boolean checkActualViewSize) {
            super(imageView, checkActualViewSize);
        }

        @Override
        public int getWidth() {
            return DisplayUtil.getScreenWidth(getActivity());
        }

        @Override
        public int getHeight() {
            return DisplayUtil.getScreenHeight(getActivity());
        }
    }

    /**
     * Cancelling the display task first stops new image callbacks; any that still arrive return
     * early on mDestroyed. Listeners are removed and view references nulled so the list no longer
     * refers to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mScreenAware != null) {
            ImageLoader.getInstance().cancelDisplayTask(mScreenAware);
            mScreenAware.setImageDrawable(null);
            mScreenAware.setImageBitmap(null);
            mScreenAware = null;
        }

        mDestroyed = true;
        if (mListView != null) {
            mListView.setOnItemLongClickListener(null);
            mListView.setOnItemClickListener(null);
            mListView.setOnScrollListener(null);
        }
        mListView = null;
        mAdapter = null;

        if (mHeaderImageView != null) {
            mHeaderImageView.setImageDrawable(null);
            mHeaderImageView = null;
        }
    }

    /**
     * Every branch on the data type in this class goes through this accessor.
     */
    public BabyData getBabyData() {
        return mBabyPhoto;
    }

    /**
     * A tap on the image retries when the load failed. After a successful load it opens the full
     * photo from the disk cache, unless the description editor is in state 3. A tap on like
     * toggles the state, and only liking re-reads the comments.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_list_header_pic:
                if (mLoadPicStatus == LoadPicStatus.ERROR) {
                    loadContent();
                    return;
                }

                if (mLoadPicStatus == LoadPicStatus.SUCCESS && (mHeaderDesEditText == null ||
                        mHeaderDesEditText.getState() != 3)) {
                    // 显示图片对话框
                    final File cachedFile = ImageLoader.getInstance().getDiskCache().get(mBabyPhoto.getUri());

                    if (cachedFile != null && cachedFile.exists()) {
                        // The memory key is built with the screen size so it matches the entry
                        // cached through ScreenAware.
                        String memoryKey = MemoryCacheUtils.generateKey(mBabyPhoto.getUri(), new ImageSize(mScreenAware.getWidth(), mScreenAware.getHeight()));
                        DialogUtil.showPhotoDialog(getFragmentManager(), cachedFile.getAbsolutePath(), memoryKey);
                    }
                }


                break;

            case R.id.comment_list_header_like:
                BabyData data = getBabyData();

                if (data != null && data.iLikeItOrNot()) {
                    mHeaderLikeImg.setImageResource(R.drawable.comment_like_no);
                    data.iDontLikeIt();
                } else {
                    mHeaderLikeImg.setImageResource(R.drawable.comment_like_yes);
                    if (data != null) {
                        data.iLikeIt();
                        updateComment(false);
                    }
                }

                if(getBabyData() instanceof  BabyPhoto)
                    Statistics.onEvent("大图详情页面","喜欢");
                else if(getBabyData() instanceof  BabyStory)
                    Statistics.onEvent("寄语详情页面_页面各操作","喜欢");
                else if(getBabyData() instanceof  BabyVideo)
                    Statistics.onEvent("视频详情页面_页面各操作","喜欢");


                break;
            default:
                break;
        }
    }

    /**
     * Both visibility toggles do nothing once onDestroy has nulled the adapter.
     */
    public void hideAllComments() {
        if (mAdapter != null) {
            mAdapter.hideAllComments();
        }
    }

    public void showAllComments() {
        if (mAdapter != null) {
            mAdapter.showAllComments();
        }
    }

    /**
     * Sets CENTER_CROP when the full image arrives, matching the scale type tryCachedThumbnail set
     * for the thumbnail.
     */
    private static class CenterCropDisplayer implements BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            if (imageAware != null && imageAware.getWrappedView() != null &&
                    imageAware.getWrappedView() instanceof ImageView) {
                ((ImageView) imageAware.getWrappedView()).setScaleType(ScaleType.CENTER_CROP);
                ((ImageView) imageAware.getWrappedView()).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Hides the keyboard only when the editor is attached to a window, since a null window token
     * cannot be used.
     */
    public void hideSoftInput(EditText editText) {
        if (editText != null && editText.getContext() != null && editText.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Returns whichever bitmap the header shows, thumbnail or full image. It returns null after
     * onDestroy or when the drawable isn't a BitmapDrawable.
     */
    public Bitmap getShowingBitmap() {
        Bitmap bitmap = null;

        if (mHeaderImageView!=null && mHeaderImageView.getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) mHeaderImageView.getDrawable()).getBitmap();
        }

        return bitmap;
    }
}
