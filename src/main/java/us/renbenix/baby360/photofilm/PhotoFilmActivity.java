/*
 * Plays a slideshow-style movie of baby photos with background music, drawn on a GL surface, and
 * lets the user pause, switch tracks and share a link to it. onCreate reads a photo list from the
 * launching intent and pads it by random repetition. It then builds a PhotoMoviePlayer with a
 * randomly picked raw music track and prepares it while a progress dialog shows preparation
 * progress. Player callbacks drive the screen: onPrepared starts playback and closes the dialog,
 * pause brings in the title bar and play button, resume hides them and keeps the screen on, and
 * the end fades a cover with the baby's name and age in and out before the controls return.
 */
package us.renbenix.baby360.photofilm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hw.photomovie.app.MusicPlayer;
import com.hw.photomovie.app.PhotoMovie;
import com.hw.photomovie.app.PhotoMovieFactory;
import com.hw.photomovie.app.PhotoMoviePlayer;
import com.hw.photomovie.app.model.PhotoData;
import com.hw.photomovie.app.model.PhotoInfo;
import com.hw.photomovie.app.model.PhotoSource;
import com.hw.photomovie.app.model.UilPhotoData;
import com.hw.photomovie.app.render.GLMovieRenderer;
import com.hw.photomovie.app.render.MovieRenderer;
import com.hw.photomovie.app.timer.IMovieTimer;
import com.hw.photomovie.app.util.AppResources;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.login.model.LoginConfig;
import us.renbenix.baby360.share.ShareVideoViewDialog;
import us.renbenix.baby360.timeline.model.BabyDay;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.baby360.utils.HomeWatcher;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.widget.BabyProgressDialog;
import us.renbenix.lib.async.AsyncTaskActivity;
import us.renbenix.lib.network.HttpUtils;
import us.renbenix.lib.network.IDownloadProcess;

/**
 * @desc: 照片电影 <br>
 */
public class PhotoFilmActivity extends AsyncTaskActivity implements View.OnClickListener, HomeWatcher.OnHomePressedListener, ShareVideoViewDialog.ShareStatisticsListener, PhotoMoviePlayer.OnPreparedListener, IMovieTimer.MovieListener {
    private static final String TAG = PhotoFilmActivity.class.getSimpleName();
    private GLSurfaceView mGLSurfaceView;
    private ImageView mBackImg;
    private ImageView mShareImg;
    private ImageView mMusicImg;
    private TextView mNameTxt;
    private ViewGroup mCoverLayout;
    private ImageView mIconImg;
    private TextView mBabyAgeTxt;
    private TextView mBabyNameTxt;
    private TextView mCameraCopyrightTxt;
    private TextView mBabyCopyrightTxt;
    private ViewGroup mTitleLayout;
    private SubtitleTextView mSubtitleTxt;
    private ImageView mPlayImg;
    /**
     * Set in onDestroy; the player callbacks check it so late preparation or error events do not
     * touch a finished activity.
     */
    private boolean mDestroyed = false;
    private PhotoMoviePlayer mPhotoMoviePlayer;
    private List<BabyPhoto> mPhotoList;
    private BabyProgressDialog mProgressDialog;
    private BabyInfo mBabyInfo;
    /**
     * True from the start of showCover until the delayed fade-out ends; while it is true, taps on
     * the movie container are ignored.
     */
    private boolean mIsShowingCover;
    /**
     * Scales a 0–100 download rate into the dialog's 0–100 range. It stays 1.0 for a single photo
     * and becomes 0.5 for more, so with 0.5 the first photo fills 0–50 and the second fills
     * 50–100.
     */
    private float mDownloadRate = 1.0f;
    /**
     * Index into mMusics of the current track; it is also sent as the music parameter of the share
     * URL.
     */
    private int mRanMusicIndex;
    private Animator mHidePlayBtnAnim;
    private AnimatorSet mHideTitleSet;
    private Animator mShowPlayBtnAnim;
    private AnimatorSet mShowTitleSet;
    private HomeWatcher mHomeWatcher;
    /**
     * The cover layout's own background, saved in onCreate before the layout is made transparent;
     * it is put back only when the cover fades in.
     */
    private Drawable mCoverBgDrawable;
    /**
     * Filled by getRandomMusic; changeMusic indexes it, which works because initPhotoMovie always
     * calls getRandomMusic first.
     */
    private int[] mMusics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empties the shared image loader's memory cache before this screen loads its own photos;
        // onDestroy empties it again.
        ImageLoader.getInstance().getMemoryCache().clear();
        // Gives the movie library's resource holder this activity's Resources before any movie
        // objects are built.
        AppResources.getInstance().init(getResources());
        setContentView(R.layout.photofilm_activity);
        // A launch with this SDK request action finishes at once without building any views, so
        // every view field and the player stay null.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")) {
            finish();
        } else {
            // The GL surface is created in code and placed in the container; initPhotoMovie later
            // attaches the renderer to it.
            mGLSurfaceView = new GLSurfaceView(this);
            FrameLayout container = (FrameLayout) findViewById(R.id.photofilm_container);
            container.addView(mGLSurfaceView);
            mCoverLayout = (ViewGroup) findViewById(R.id.photofilm_cover_layout);
            mTitleLayout = (ViewGroup) findViewById(R.id.photofilm_title_layout);
            mBackImg = (ImageView) findViewById(R.id.photofilm_title_back);
            mShareImg = (ImageView) findViewById(R.id.photofilm_title_share);
            mNameTxt = (TextView) findViewById(R.id.photofilm_subtitle_name);
            mSubtitleTxt = (SubtitleTextView) findViewById(R.id.photofilm_subtitle_content);
            mPlayImg = (ImageView) findViewById(R.id.photofilm_play);
            mMusicImg = (ImageView) findViewById(R.id.photofilm_title_music);
            mIconImg = (ImageView) findViewById(R.id.photofilm_icon);
            mBabyAgeTxt = (TextView) findViewById(R.id.photofilm_babyage);
            mBabyNameTxt = (TextView) findViewById(R.id.photofilm_babyname);
            mCameraCopyrightTxt = (TextView) findViewById(R.id.photofilm_copyright_camera360);
            mBabyCopyrightTxt = (TextView) findViewById(R.id.photofilm_copyright_baby360);

            // The subtitle views start fully transparent and the title bar starts gone; the bar
            // only appears through showTitlebar.
            mNameTxt.setAlpha(0);
            mSubtitleTxt.setAlpha(0);
            mSubtitleTxt.setEmojiconSize(getResources().getDimensionPixelSize(R.dimen.emoji_size));
            mTitleLayout.setVisibility(View.GONE);
            // The title layout's id has no case in onClick, so taps on it reach the default branch
            // and do nothing.
            mTitleLayout.setOnClickListener(this);

            // The background is kept so showCover can restore it, then cleared so the GL surface
            // is not covered during playback.
            mCoverBgDrawable = mCoverLayout.getBackground();
            mCoverLayout.setBackgroundColor(Color.TRANSPARENT);
            // Cache subfolder where downloadUri looks for and stores photo files.
            mPhotoFolder = getExternalCacheDir() + File.separator + "photofilm";

            mBabyInfo = new BabyInfoCache(this).getBabyInfo();
            mNameTxt.setText(String.format(getString(R.string.photofilm_album_name), mBabyInfo.babyName));

            container.setOnClickListener(this);
            mBackImg.setOnClickListener(this);
            mMusicImg.setOnClickListener(this);

            mProgressDialog = new BabyProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Back on the dialog pauses the player and leaves through onBackPressed; returning
            // false still lets the dialog handle the key itself.
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mPhotoMoviePlayer != null) {
                            mPhotoMoviePlayer.pause();
                        }
                        onBackPressed();
                    }
                    return false;

                }
            });
            // The dialog runs on a 0–100 scale and starts at 0; notifyProgress and onPreparing
            // both report values on this scale.
            mProgressDialog.setBaseRate(0.05f);
            mProgressDialog.setMax(100);
            notifyProgress(0);
            mProgressDialog.show();

            Intent intent = getIntent();
            if (intent != null) {
                mPhotoList = intent.getParcelableArrayListExtra("photo_list");
            }

            // A missing or empty photo list leaves the screen at once through onBackPressed.
            if (mPhotoList != null && mPhotoList.size() != 0) {
                if (mPhotoList != null && mPhotoList.size() > 1) {
                    mDownloadRate = 0.5f;
                }

                // The age shown on the cover is computed from the first photo's timestamp; padding
                // only appends, so index 0 stays the same.
                mBabyAgeTxt.setText(BabyTimeFormater.getBabyAgeStr(this, mPhotoList.get(0).getTimeStamp(), mBabyInfo));
                mBabyNameTxt.setText(mBabyInfo.babyName);

                // Padding must happen before initPhotoMovie, because the movie is built from the
                // list as it stands then.
                supplementPhoto();
                initPhotoMovie();
                // Cover elements and the play button are hidden for the first playback; they only
                // reappear after the movie pauses or ends.
                hideCover();
                mPlayImg.setVisibility(View.GONE);
                findViewById(R.id.photofilm_title_share).setOnClickListener(this);
                // The home watcher is only created in this branch, and onPause and onResume call
                // it on every pass.
                mHomeWatcher = new HomeWatcher(this);
                mHomeWatcher.setOnHomePressedListener(this);
            } else {
                onBackPressed();
            }
        }
    }

    private void initPhotoMovie() {
        // Each BabyPhoto becomes a UilPhotoData built from its URI, with its description carried
        // in a PhotoInfo. The list feeds a scale-and-translate movie whose renderer draws on the
        // GL surface. Listeners are registered before prepare is called, so the preparation
        // callbacks and movie events below all come back to this activity.
        mPhotoMoviePlayer = new PhotoMoviePlayer();
        List<PhotoData> list = new ArrayList<PhotoData>(mPhotoList.size());
        for (BabyPhoto baby : mPhotoList) {
            UilPhotoData uilPhotoData = new UilPhotoData(baby.getUri(), 0);
            PhotoInfo info = new PhotoInfo();
            info.description = baby.getDescription();
            uilPhotoData.setPhotoInfo(info);
            list.add(uilPhotoData);
        }
        PhotoSource photoSource = new PhotoSource(list);
        PhotoMovie photoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, PhotoMovieFactory.PhotoMovieType.SCALE_TRANS);
        MovieRenderer movieRenderer = new GLMovieRenderer(photoMovie, mGLSurfaceView);
        photoMovie.setMovieDrawer(movieRenderer);
        mPhotoMoviePlayer.setDataSource(photoMovie);
        mPhotoMoviePlayer.setMusic(getRandomMusic());
        mPhotoMoviePlayer.setOnPreparedListener(this);
        mPhotoMoviePlayer.setMovieListener(this);
        mPhotoMoviePlayer.prepare(2);
    }

    /**
     * Pairs a file with a flag recording whether it has been loaded.
     */
    private class PicFile {
        public File file;
        public boolean isLoaded;
    }

    /**
     * Picks one of the eight raw tracks at random: Math.random() is in [0,1), so times 8 and
     * truncated it gives 0 to 7; for example 0.99 gives 7.92, which becomes 7. Returns a
     * descriptor on that raw resource for the player.
     */
    private AssetFileDescriptor getRandomMusic() {
        mMusics = new int[]{R.raw.photofilm_music_1, R.raw.photofilm_music_2, R.raw.photofilm_music_3, R.raw.photofilm_music_4,
                R.raw.photofilm_music_5, R.raw.photofilm_music_6, R.raw.photofilm_music_7, R.raw.photofilm_music_8,};
        mRanMusicIndex = (int) (Math.random() * mMusics.length);
        int musicRes = mMusics[mRanMusicIndex];
        return getResources().openRawResourceFd(musicRes);
    }

    /**
     * Turns the cover elements off at once and clears the cover background; their alpha and the
     * play button are left as they are.
     */
    private void hideCover() {
        mIconImg.setVisibility(View.GONE);
        mBabyNameTxt.setVisibility(View.GONE);
        mBabyAgeTxt.setVisibility(View.GONE);
        mCameraCopyrightTxt.setVisibility(View.GONE);
        mBabyCopyrightTxt.setVisibility(View.GONE);
        mCoverLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Fades the cover in over duration and then chains into hideCoverAnim with a 2000 ms hold.
     * With the 3000 passed by onMovieEnd, that is a 3 s fade-in, a 2 s hold and a 3 s fade-out. On
     * the first frame, when the icon is still gone, the elements are made visible, the play button
     * is hidden and the saved background is restored.
     */
    private void showCover(final int duration) {
        mIsShowingCover = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                mIconImg.setAlpha(alpha);
                mBabyNameTxt.setAlpha(alpha);
                mBabyAgeTxt.setAlpha(alpha);
                mCameraCopyrightTxt.setAlpha(alpha);
                mBabyCopyrightTxt.setAlpha(alpha);
                mCoverLayout.setAlpha(alpha);
                mPlayImg.setAlpha(alpha);
                if (mIconImg.getVisibility() == View.GONE) {
                    mIconImg.setVisibility(View.VISIBLE);
                    mBabyNameTxt.setVisibility(View.VISIBLE);
                    mBabyAgeTxt.setVisibility(View.VISIBLE);
                    mCameraCopyrightTxt.setVisibility(View.VISIBLE);
                    mBabyCopyrightTxt.setVisibility(View.VISIBLE);
                    mPlayImg.setVisibility(View.GONE);
                    mCoverLayout.setBackgroundDrawable(mCoverBgDrawable);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideCoverAnim(duration, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Reverse of showCover's fade; when it ends, the cover is hidden and the flag that blocks
     * container taps is cleared. The title bar and play button get the same delay and duration, so
     * they come back while the cover fades away.
     */
    private void hideCoverAnim(int duration, int delay) {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                mIconImg.setAlpha(alpha);
                mBabyNameTxt.setAlpha(alpha);
                mBabyAgeTxt.setAlpha(alpha);
                mCameraCopyrightTxt.setAlpha(alpha);
                mBabyCopyrightTxt.setAlpha(alpha);
                mCoverLayout.setAlpha(alpha);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideCover();
                mIsShowingCover = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setStartDelay(delay);
        animator.start();
        showTitlebar(duration, delay);
        showPlayBtn(duration, delay);
    }

    /**
     * Fewer than 6 photos are padded to 6, and 7 to 9 photos to 10. Exactly 6, or 10 and more,
     * leave the list unchanged. Repeats are drawn only from the original baseSize entries; for
     * example, 3 photos get 3 random copies of those three to reach 6. The list from the intent is
     * changed in place.
     */
    private void supplementPhoto() {
        int toNum;
        if (mPhotoList.size() < 6) {
            toNum = 6;
        } else if (mPhotoList.size() < 10 && mPhotoList.size() > 6) {
            toNum = 10;
        } else {
            return;
        }
        int baseSize = mPhotoList.size();
        while (mPhotoList.size() < toNum) {
            int i = (int) (Math.random() * baseSize);
            mPhotoList.add(mPhotoList.get(i));
        }

    }

    private String mPhotoFolder;

    /**
     * Turns the URI into a screen-sized thumbnail URL and reuses a file in mPhotoFolder with the
     * derived name if it exists; otherwise it downloads the file there. Any exception is logged
     * and null is returned. Progress is only reported for index 0 and 1; for example, rate 40 at
     * index 1 with mDownloadRate 0.5 gives 20 + 50 = 70.
     */
    private File downloadUri(String uri, final int index) {
        File result = null;
        try {
            uri = getThumbnailUri(uri);
            String fileName = HttpUtils.getNameAutomatic(uri);
            File file = new File(mPhotoFolder + File.separator + fileName);
            if (!file.exists()) {
                fileName = HttpUtils.download(uri, mPhotoFolder, new IDownloadProcess() {
                    @Override
                    public int getUpdateInterval() {
                        return 100;
                    }

                    @Override
                    public void rate(int rate) {
                        if (index == 0) {
                            notifyProgress((int) (rate * mDownloadRate));
                        } else if (index == 1) {
                            notifyProgress((int) (rate * mDownloadRate) + 50);
                        }
                    }

                    @Override
                    public void setFileName(String fileName) {

                    }

                    @Override
                    public void finish() {

                    }
                });

                // The downloaded file is located by the name download returns, not by the name
                // derived before it.
                result = new File(mPhotoFolder + File.separator + fileName);
            } else {
                result = file;
            }
        } catch (Exception e) {
            GLogger.i(TAG, "download exception:" + uri);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the update to the UI thread, so it can be called from any thread, such as a download
     * or preparation callback.
     */
    private void notifyProgress(int progress) {
        final int num = progress;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLogger.i(TAG, "download Progress:" + num);
                mProgressDialog.setAnimProgress(num);
            }
        });
    }

    /**
     * Also posted to the UI thread; the dialog's end call takes the duration.
     */
    private void endProgress(final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLogger.i(TAG, "end Progress in:" + duration);
                mProgressDialog.end(duration);
            }
        });
    }

    private String getThumbnailUri(String picUrl) {

        String result = "";
        if (TextUtils.isEmpty(picUrl)) {
            return result;
        }
        int width = DisplayUtil.getScreenWidth(this);
        int height = DisplayUtil.getScreenHeight(this);
        if (picUrl.startsWith("http://")) {
            result = picUrl + "?imageView/2/h/" + height + "/w/" + width + "/q/100";
        } else {
            result = picUrl;
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photofilm_title_back:
                onBackPressed();
                break;
            case R.id.photofilm_title_share:
                // Playback is paused before the share dialog opens, so the movie does not run
                // behind it.
                if (mPhotoMoviePlayer.isPlaying()) {
                    mPhotoMoviePlayer.pause();
                }
                shareVideo();
                break;
            case R.id.photofilm_title_music:
                Statistics.onEvent("\u9996\u9875_\u7167\u7247\u7535\u5f71\u64ad\u653e\u64cd\u4f5c",
                        "\u70b9\u51fb\u5207\u6362\u6b4c\u66f2\u6309\u94ae\u6b21\u6570");
                changeMusic();
                CommonToast toast = CommonToast.makeText(this, getString(R.string.photofilm_next_music), Toast.LENGTH_SHORT);
                float top = getResources().getDimension(R.dimen.options_title_height);
                // The toast is placed at the top, 50 px below the title bar height.
                toast.setGravity(Gravity.TOP, 0, (int) (top + 50));
                toast.show();
                break;
            case R.id.photofilm_container:
                // Taps toggle playback only while the cover is not up. Before a restart, music
                // that changeMusic started during the pause is stopped and rewound, so the track
                // starts again with the movie.
                if (!mIsShowingCover) {
                    if (mPhotoMoviePlayer.isPlaying()) {
                        mPhotoMoviePlayer.pause();
                    } else {
                        MusicPlayer musicPlayer = mPhotoMoviePlayer.getMusicPlayer();
                        if (musicPlayer.isPlaying()) {
                            musicPlayer.stop();
                            musicPlayer.seekTo(0);
                        }
                        mPhotoMoviePlayer.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves to the next track in a cycle, so 7 wraps to 0. The new track plays at once with
     * looping off; onMovieResumed turns looping back on.
     */
    private void changeMusic() {
        if (mPhotoMoviePlayer != null) {
            MusicPlayer musicPlayer = mPhotoMoviePlayer.getMusicPlayer();
            mRanMusicIndex++;
            if(mRanMusicIndex >= mMusics.length) {
                mRanMusicIndex = 0;
            }
            int musicRes = mMusics[mRanMusicIndex];
            musicPlayer.setDataSource(getResources().openRawResourceFd(musicRes));
            musicPlayer.setLooping(false);
            musicPlayer.start();
        }
    }


    /**
     * The share title, link and preview image all come from the first photo: its timestamp is
     * rounded to its day start, and its remote URL is the image. The link carries mRanMusicIndex,
     * so it names the track that is playing.
     */
    public void shareVideo() {
        Statistics.onEvent("\u9996\u9875_\u7167\u7247\u7535\u5f71\u64ad\u653e\u64cd\u4f5c",
                "\u70b9\u51fb\u5206\u4eab\u6309\u94ae\u6b21\u6570");
        BabyInfo babyInfo = new BabyInfoCache(this).getBabyInfo();
        long takingTime = new BabyDay(mPhotoList.get(0).getTimeStamp()).getDayStartTime();
        String babyId = babyInfo.babyId;
        String title = babyInfo.babyName + BabyTimeFormater.getBabyAgeStr_short(this, takingTime, babyInfo) + "的照片，有木有很可爱啊?";
        String description = getString(R.string.video_share_description);
        String picUrl = mPhotoList.get(0).getRemoteUrl();
        ShareVideoViewDialog dialog = new ShareVideoViewDialog(this, generateVideoUrl(babyId, takingTime, babyInfo.getBirthday(), babyInfo.getExpecteDate(), mRanMusicIndex), title, description, picUrl);
        dialog.setShareStatisticsListener(this);
        dialog.show();
    }

    /**
     * day is in milliseconds and is sent in seconds: 1500000000000 becomes today=1500000000. The
     * year, month, day and week values come from BabyTimeFormater for that day against the
     * birthday and expected date. The values are joined into the query as they are.
     */
    public String generateVideoUrl(String babyId, long day, long babyBirthday, long expectDay, int musicId) {
        BabyTimeFormater.TimeData timeData = BabyTimeFormater.getTimeData(this, day, babyBirthday, expectDay);
        String time = LoginConfig.VIDEO_HOST + "/baby/video/share?babyId=" + babyId + "&today=" + day / 1000 + "&music=" + musicId +
                "&year=" + timeData.year + "&month=" + timeData.month + "&day=" + timeData.day + "&week=" + timeData.week;
        return time;
    }

    /**
     * Ends a running hide first so the two sets do not both drive alpha and translation. The set
     * is built once: the slide offset is fixed then, and each call sets the duration and start
     * delay.
     */
    private void showTitlebar(int duration, int delay) {
        if (mHideTitleSet != null && mHideTitleSet.isRunning()) {
            mHideTitleSet.end();
        }

        if (mShowTitleSet == null) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(mTitleLayout, "alpha", new float[]{0, 1});
            animator1.setDuration(duration);
            // Measuring at full screen width with unbounded height gives the bar's height before
            // layout. Its negative is the offset the bar slides down from.
            mTitleLayout.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(this), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            float transY = -mTitleLayout.getMeasuredHeight();
            mTitleLayout.setTranslationY(transY);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(mTitleLayout, "translationY", new float[]{transY, 0});
            animator2.setDuration(duration);
            mShowTitleSet = new AnimatorSet();
            mShowTitleSet.play(animator1).with(animator2);
        }
        mTitleLayout.setVisibility(View.VISIBLE);
        mShowTitleSet.setDuration(duration);
        mShowTitleSet.setStartDelay(delay);
        mShowTitleSet.start();
    }

    /**
     * A running hide is ended first; its end listener sets the button gone, and this animation's
     * start listener then makes it visible again. Visibility is set on start rather than at once,
     * so a start delay keeps the button hidden until the fade begins.
     */
    private void showPlayBtn(int duration, int delay) {
        if (mHidePlayBtnAnim != null && mHidePlayBtnAnim.isRunning()) {
            mHidePlayBtnAnim.end();
        }

        if (mShowPlayBtnAnim == null) {
            mShowPlayBtnAnim = ObjectAnimator.ofFloat(mPlayImg, "alpha", new float[]{0, 1});
            mShowPlayBtnAnim.setDuration(duration);
            mShowPlayBtnAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mPlayImg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        if (mHidePlayBtnAnim != null && mHidePlayBtnAnim.isRunning()) {
            mHidePlayBtnAnim.end();
        }
        mShowPlayBtnAnim.setDuration(duration);
        mShowPlayBtnAnim.setStartDelay(delay);
        mShowPlayBtnAnim.start();
    }

    /**
     * Mirror of showPlayBtn with no start delay. A running show is ended first, and the button is
     * set gone only when the fade to 0 finishes.
     */
    private void hidePlayBtn(int duration) {
        if (mShowPlayBtnAnim != null && mShowPlayBtnAnim.isRunning()) {
            mShowPlayBtnAnim.end();
        }

        if (mHidePlayBtnAnim == null) {
            mHidePlayBtnAnim = ObjectAnimator.ofFloat(mPlayImg, "alpha", new float[]{1, 0});
            mHidePlayBtnAnim.setDuration(duration);
            mHidePlayBtnAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mPlayImg.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        if (mShowPlayBtnAnim != null && mShowPlayBtnAnim.isRunning()) {
            mShowPlayBtnAnim.end();
        }
        mHidePlayBtnAnim.setDuration(duration);
        mHidePlayBtnAnim.start();
    }

    /**
     * Mirror of showTitlebar with no start delay: the bar fades out while sliding up by its
     * measured height and is set gone when the slide ends. A running show set is ended first, so
     * the two sets do not fight over alpha and translation.
     */
    private void hideTitlebar(int duration) {
        if (mShowTitleSet != null && mShowTitleSet.isRunning()) {
            mShowTitleSet.end();
        }

        if (mHideTitleSet == null) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(mTitleLayout, "alpha", new float[]{1, 0});
            animator1.setDuration(duration);
            mTitleLayout.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(this), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            float transY = -mTitleLayout.getMeasuredHeight();
            mTitleLayout.setTranslationY(transY);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(mTitleLayout, "translationY", new float[]{0, transY});
            animator2.setDuration(duration);
            animator2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTitleLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mHideTitleSet = new AnimatorSet();
            mHideTitleSet.play(animator1).with(animator2);
        }
        mHideTitleSet.setDuration(duration);
        mHideTitleSet.start();
    }

    /**
     * Cancels the dialog only while it is showing.
     */
    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Uses the window's keep-screen-on flag, which applies only while this window is visible and
     * needs no wake lock permission.
     */
    private void aquireWakeLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void releaseWakeLock() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Closes the dialog and pauses the movie before the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Statistics.onEvent("\u9996\u9875_\u7167\u7247\u7535\u5f71\u64ad\u653e\u64cd\u4f5c",
                "\u70b9\u51fb\u8fd4\u56de\u6309\u94ae\u6b21\u6570");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        if (mPhotoMoviePlayer != null) {
            mPhotoMoviePlayer.pause();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed and the flag set before the activity is torn down; the image
        // memory cache is emptied last.
        if (mPhotoMoviePlayer != null) {
            mPhotoMoviePlayer.destroy();
        }
        mDestroyed = true;
        super.onDestroy();
        ImageLoader.getInstance().getMemoryCache().clear();
    }

    @Override
    protected void onPause() {
        // Stops the home watcher while paused; onResume starts it again.
        mHomeWatcher.stopWatch();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        mHomeWatcher.startWatch();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pausing here stops the movie and music from playing on once the screen is no longer
        // visible.
        if (mPhotoMoviePlayer != null) {
            mPhotoMoviePlayer.pause();
        }
        super.onStop();
    }

    @Override
    public void onHomePressed() {

    }

    @Override
    public void onHomeLongPressed() {

    }

    @Override
    public void onShareStatistics(int position) {
        // Positions 0 to 4 each log one share event; any other position logs nothing.
        switch (position) {
            case 0:
                //微信好友
                Statistics.onEvent("\u9996\u9875_\u7535\u5f71\u5206\u4eab\u64cd\u4f5c", "\u5fae\u4fe1\u597d\u53cb");
                break;
            case 1:
                Statistics.onEvent("\u9996\u9875_\u7535\u5f71\u5206\u4eab\u64cd\u4f5c", "\u670b\u53cb\u5708");
                break;
            case 2:
                Statistics.onEvent("\u9996\u9875_\u7535\u5f71\u5206\u4eab\u64cd\u4f5c", "\u65b0\u6d6a\u5fae\u535a");
                break;
            case 3:
                Statistics.onEvent("\u9996\u9875_\u7535\u5f71\u5206\u4eab\u64cd\u4f5c", "\u5176\u5b83");
                break;
            case 4:
                Statistics.onEvent("\u9996\u9875_\u7535\u5f71\u5206\u4eab\u64cd\u4f5c", "QQ\u597d\u53cb");
                break;
            default:
        }
    }

    @Override
    public void onPreparing(PhotoMoviePlayer moviePlayer, float progress) {
        if (!mDestroyed) {
            notifyProgress((int) (mProgressDialog.getMax() * progress));
        }
    }

    @Override
    public void onPrepared(PhotoMoviePlayer moviePlayer, int prepared, int total) {
        GLogger.i(TAG, "onPrepared:" + prepared + "/" + total);
        if (!mDestroyed) {
            if (mPhotoMoviePlayer != null) {
                mPhotoMoviePlayer.start();
            }
            hideProgress();
        }
    }

    @Override
    public void onError(PhotoMoviePlayer moviePlayer) {
        if (!mDestroyed) {
            CommonToast.makeText(this, getString(R.string.photofilm_nophoto_error), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    @Override
    public void onMovieUpdate(int ellapsedTime) {

    }

    @Override
    public void onMovieStarted() {
        onMovieResumed();
    }

    @Override
    public void onMoviedPaused() {
        releaseWakeLock();
        showTitlebar(500, 0);
        showPlayBtn(500, 0);
    }

    @Override
    public void onMovieResumed() {
        mPhotoMoviePlayer.getMusicPlayer().setLooping(true);
        aquireWakeLock();
        hideTitlebar(500);
        hidePlayBtn(500);
        hideCover();
    }

    @Override
    public void onMovieEnd() {
        releaseWakeLock();
        showCover(3000);
    }
}
