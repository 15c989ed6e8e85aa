/*
 * Plays a photo slideshow on a GPUImageView while background music loops, driven by this Runnable
 * reposting itself to the view every 10 to 20 ms. Each photo gets a display stage and then a
 * transition stage. In the display stage, a zoom or pan filter and a subtitle reveal advance with
 * elapsed time over the photo's duration. In the 700 ms transition stage, the image is scaled in a
 * random direction and the text fades. The stage flags, the start time and the two frame indices
 * carry state from one tick to the next, and a start time of zero means the next tick must set up
 * a new stage. start() begins or resumes the loop and pause() makes the next tick return without
 * reposting; while one photo shows, the filter and image for the following photo are already
 * loaded.
 */
package us.renbenix.baby360.photofilm;

import FilterUtil.PhotoDirectionScaleFilter;
import FilterUtil.PhotoFilter;
import FilterUtil.PhotoMoveRightToLeftFilter;
import FilterUtil.PhotoScaleFilter;

import us.renbenix.uilext.CenterCropDecoder;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renbenix.lib.log.GLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.GPUImageFilterRandom;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonToast;

public class PhotoFilmDrawable implements Runnable {

    /**
     * Base period in milliseconds; in the shown code it is only used to derive the transition
     * length.
     */
    public static final int FRAME_DURATION = 3500;
    private static final int FRAME_NUM = 24;
    /**
     * Zoom range: the display filter scales from SCALE_MIN up to SCALE_MAX, and the transition
     * filter is built with the range reversed.
     */
    private static final float SCALE_MAX = 1.05f;
    private static final float SCALE_MIN = 1.0f;
    /**
     * Transition stage length: 3500 * 0.2 truncated to int gives 700 ms.
     */
    private static final int TRANSFORM_DURATION = (int) (FRAME_DURATION * 0.2);
    private Activity mContext;
    private GPUImageView mGPUImageView;
    private DisplayImageOptions mDisplayImageOptions;
    private TextView mNameTxt;
    private SubtitleTextView mSubtitleTxt;
    private TimeInterpolator mInterpolator;
    /**
     * Replaced in the constructor by the caller's list itself, so run and the frame lookups see
     * that same list.
     */
    private List<PhotoDrawableContainer> mFrameList = new ArrayList<PhotoDrawableContainer>();
    private OnFlimPlayListener mOnFlimPlayListener;
    /**
     * While true, run returns without reposting, so the tick loop halts until start posts it
     * again.
     */
    private boolean mIsPause;
    /**
     * Set by notifyStop, which ends the loop; start clears it.
     */
    private boolean mStop;
    /**
     * Wall-clock time in ms when the current stage began; zero tells the next tick to set up a
     * fresh stage.
     */
    private long mStageStartTime;
    /**
     * False during a photo's display stage, true during the transition that follows it.
     */
    private boolean mIsTransForming;
    private int mIndex;
    /**
     * -1 until a first frame has been picked; afterwards it is the index that getNextFrame will
     * return next.
     */
    private int mNextIndex = -1;
    /**
     * Counts finished display stages; run stops once it reaches the list size.
     */
    private int mPlayedFrameNum = 0;
    private GPUImageFilterRandom mGpuImageFilterRandom;
    private PhotoFilter mCurFilter;
    /**
     * Preloaded filter for the frame at mNextIndex, promoted to mCurFilter when that frame's
     * display stage starts.
     */
    private PhotoFilter mNextFilter;
    private PhotoFilter mCurTransFilter;
    private PhotoDrawableContainer mCurFrame;
    /**
     * Rate seen on the previous display tick, so an unchanged rate does not adjust or re-render.
     */
    private float mPreRate;
    private boolean mIsPlaying;
    /**
     * Time pause() was called, or zero when there is no pending pause to compensate.
     */
    private long mPauseTime;
    private MediaPlayer mMediaPlayer;
    /**
     * Zero-based pick among the eight tracks.
     */
    private int mRanMusicIndex;
    private String[] mSubtitles;

    public PhotoFilmDrawable(PhotoFilmActivity activity, List<PhotoDrawableContainer> frameList, GPUImageView
            imageView, TextView nameTxt, SubtitleTextView subtitleTxt) {
        mContext = activity;
        mGPUImageView = imageView;
        mGPUImageView.setVisibility(View.INVISIBLE);
        mSubtitleTxt = subtitleTxt;
        mNameTxt = nameTxt;
        mGpuImageFilterRandom = new GPUImageFilterRandom();

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false).extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setCenterCrop
                        (false).setUseDefault(false)).build();
        mInterpolator = new AccelerateDecelerateInterpolator();
        // Music is chosen once per instance and loops until notifyStop's fade-out is scheduled.
        mMediaPlayer = randomCreateMediaPlayer();
        mMediaPlayer.setLooping(true);
        mGPUImageView.setVisibility(View.VISIBLE);

        this.mFrameList = frameList;

    }

    private MediaPlayer randomCreateMediaPlayer() {
        int[] ms = new int[]{R.raw.photofilm_music_1, R.raw.photofilm_music_2, R.raw.photofilm_music_3, R.raw
                .photofilm_music_4, R.raw.photofilm_music_5, R.raw.photofilm_music_6,
                R.raw.photofilm_music_7, R.raw.photofilm_music_8};
        // Math.random() is in [0,1), so the product truncates to 0..7; for example, 0.93 * 8 =
        // 7.44 gives 7.
        mRanMusicIndex = (int) (Math.random() * ms.length);
        int i = ms[mRanMusicIndex];
        return MediaPlayer.create(mContext, i);
    }

    public int getMusicIndex() {
        // One-based track number, 1 to 8.
        return mRanMusicIndex + 1;
    }

    public void setOnFlimPlayListener(OnFlimPlayListener l) {
        this.mOnFlimPlayListener = l;
    }

    public boolean isPaused() {
        return mIsPause;
    }

    public void start() {
        // Without a first photo there is no timestamp for the subtitles, so nothing starts.
        if (mFrameList == null || mFrameList.size() == 0 || mFrameList.get(0).getBabyPhoto() == null) {
            return;
        }
        // Subtitles are rebuilt on every start from the frame count and the first photo's
        // timestamp.
        mSubtitles = PhotoFilmText.getSubtitle(mNameTxt.getContext(), mFrameList.size(),
                mFrameList.get(0).getBabyPhoto().getTimeStamp());
        mIsPause = false;
        mIsPlaying = true;
        mStop = false;
        // Schedules the first tick; run keeps the loop going by reposting itself.
        mGPUImageView.post(this);
        if (mOnFlimPlayListener != null) {
            mOnFlimPlayListener.onFilmResume();
        }
        // A zero start time holds before the first stage, after notifyStop and between stages; in
        // that case the music restarts from the beginning, otherwise it resumes where pause left
        // it.
        if (mStageStartTime == 0) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
            mMediaPlayer.setVolume(1, 1);
        } else {
            mMediaPlayer.start();
        }

    }

    public void pause() {
        if (mOnFlimPlayListener != null) {
            mOnFlimPlayListener.onFilmPause();
        }
        mIsPlaying = false;
        mIsPause = true;
        // Recorded so run can shift the stage start forward by the paused span on resume.
        mPauseTime = System.currentTimeMillis();
        mMediaPlayer.pause();

    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    private void notifyPause() {
        if (mOnFlimPlayListener != null) {
            mOnFlimPlayListener.onFilmPause();
        }
    }

    /**
     * Resets every counter and index so a later start replays from the first available frame, then
     * hides the text.
     */
    private void notifyStop() {
        mStop = true;
        mIsPause = false;
        mPlayedFrameNum = 0;
        mNextIndex = -1;
        mIsPlaying = false;
        mPauseTime = 0;

        mIsTransForming = false;
        mStageStartTime = 0;
        mIndex = 0;
        mNameTxt.setVisibility(View.GONE);
        mSubtitleTxt.setVisibility(View.GONE);
        if (mOnFlimPlayListener != null) {
            mOnFlimPlayListener.onFilmStop();
        }
        // One second after stopping, the name view runs FadeOutRunnable with the music player and
        // 1800.
        FadeOutRunnable runnable = new FadeOutRunnable(mContext, mNameTxt, mMediaPlayer, 1800);
        mNameTxt.postDelayed(runnable, 1000);
    }

    private void showText(float percentage) {
        float rateToStage = 0.8f;
        // Dividing by 0.8 makes the subtitle fully revealed at 80% of the frame; for example, 0.4
        // gives 0.5 and anything past 0.8 is capped at 1.
        float rate = percentage / rateToStage;
        if (rate > 1) {
            rate = 1;
        }
        mSubtitleTxt.setShowRate(mInterpolator.getInterpolation(rate));
        // Restores the opacity that hideText lowered during the previous transition, and the
        // visibility that notifyStop removed.
        if (mNameTxt.getAlpha() != 1) {
            mNameTxt.setAlpha(1);
            mSubtitleTxt.setAlpha(1);
        }
        if (mNameTxt.getVisibility() == View.GONE) {
            mNameTxt.setVisibility(View.VISIBLE);
            mSubtitleTxt.setVisibility(View.VISIBLE);
        }
    }

    private void hideText(float rate) {
        // The transition rate never exceeds 1 here, because run ends the stage before computing a
        // larger rate, so alpha stays between 0 and 1.
        float alpha = (1 - rate);
        mNameTxt.setAlpha(alpha);
        mSubtitleTxt.setAlpha(alpha);
    }

    /**
     * On the first pick, it scans for the first available frame; afterwards it takes the index
     * chosen last time. It then picks the following frame and finishes the activity if the chosen
     * frame is unavailable, including when the list is empty.
     */
    private PhotoDrawableContainer getNextFrame() {
        PhotoDrawableContainer frame = null;
        if (mNextIndex == -1) {
            for (int i = 0; i < mFrameList.size(); i++) {
                frame = mFrameList.get(i);
                if (isFrameAvailable(frame)) {
                    mIndex = i;
                    break;
                }
            }
        } else {
            frame = mFrameList.get(mNextIndex);
            mIndex = mNextIndex;
        }
        if (!isFrameAvailable(frame)) {
            errorFinish();
            frame = null;
        } else {
            assignNextBgFrame(mIndex);
            GLogger.i("PhotoFilmDrawable", "当前帧:" + mIndex + " 下一帧:" + mNextIndex + "/" + (mFrameList == null ? 0 : mFrameList.size()));
        }
        return frame;
    }

    /**
     * Searches forward from index + 1, wrapping to 0 past the end, for an available frame and
     * stores it in mNextIndex; it stops on reaching index again. For example, with size 3, index 2
     * and frames 0 and 1 unavailable, the search checks 0, then 1, then 2 and settles on 2 itself.
     */
    private PhotoDrawableContainer assignNextBgFrame(int index) {
        PhotoDrawableContainer nextBg = null;
        int i = 0;
        if (index + 1 < mFrameList.size()) {
            i = index + 1;
        }
        while (!isFrameAvailable(nextBg)) {
            nextBg = mFrameList.get(i);
            if (isFrameAvailable(nextBg) || i == index) {
                break;
            }
            if (i + 1 < mFrameList.size()) {
                i = i + 1;
            } else {
                i = 0;
            }
        }
        // This is reached only when not even the frame at index is available.
        if (!isFrameAvailable(nextBg)) {
            errorFinish();
            nextBg = null;
        } else {
            mNextIndex = i;
        }

        return nextBg;
    }

    /**
     * Shows the no-photo message and closes the hosting activity.
     */
    private void errorFinish() {
        CommonToast.makeText(mContext, mContext.getString(R.string.photofilm_nophoto_error), 1).show();
        mContext.finish();
    }

    /**
     * A frame counts only when it is loaded and its file still exists on disk.
     */
    private boolean isFrameAvailable(PhotoDrawableContainer drawableContainer) {
        return drawableContainer != null && drawableContainer.isLoaded() && drawableContainer.getFile() != null &&
                drawableContainer.getFile()
                        .exists();
    }

    /**
     * Decides between panning and zooming by fitting the EXIF size to the screen. For a 1080x1920
     * screen, a 4000x3000 photo is fitted to height: 1920/3000*4000 = 2560, and 2560/1080 ≈ 2.37 >
     * 1.4 gives true. A 3000x4000 photo gives 1440/1080 ≈ 1.33, which is false.
     */
    private boolean isNeedRunTransAnimation(PhotoDrawableContainer container) {
        if (container == null) {
            return false;
        } else {
            int orientation = 0;
            int width = 0;
            int height = 0;
            try {
                ExifInterface exif = new ExifInterface(container.getFile().getAbsolutePath());
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

                // EXIF orientations 6 and 8 are 90° and 270° rotations, so the stored width and
                // length are swapped to get the displayed shape.
                if (orientation == 6 || orientation == 8) {
                    width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                }

            } catch (IOException e) {
                // On failure, width and height stay 0, both ratios are 0, the width branch yields
                // exactly the screen width, and the result is false.
                e.printStackTrace();
            }

            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            final float outputWidth = display.getWidth();
            final float outputHeight = display.getHeight();

            com.renbenix.lib.log.GLogger.i("WQL", "screenWidth = " + outputWidth + " screenHeight = " + outputHeight);
            float withRatio = width / outputWidth;
            float heightRatio = height / outputHeight;

            // If the image is relatively wider than the screen, it is fitted to the screen height
            // and its width overflows; otherwise it is fitted to the width, which gives a ratio of
            // 1.
            boolean adjustWidth = withRatio > heightRatio;
            float newWidth = width;
            float newHeight = height;
            if (adjustWidth) {
                newHeight = outputHeight;
                newWidth = newHeight / height * width;
            } else {
                newWidth = outputWidth;
                newHeight = newWidth / width * height;
            }
            com.renbenix.lib.log.GLogger.i("LDA", "newWidth / outputWidth = " + newWidth / outputWidth);
            return newWidth / outputWidth > 1.4;
        }
    }

    private PhotoFilter getRandomFilter(PhotoDrawableContainer curFrame) {
        GPUImageFilter filter;
        // The frame object at the end of the list gets a Gaussian blur instead of a random effect.
        if (curFrame == mFrameList.get(mFrameList.size() - 1)) {
            filter = new GPUImageGaussianBlurFilter();
        } else {
            filter = mGpuImageFilterRandom.getRandomFilter(mGPUImageView.getContext());
        }
        GPUImageFilterRandom.FilterAdjuster adjuster = new GPUImageFilterRandom.FilterAdjuster(filter);
        boolean isRunTransAnimation = isNeedRunTransAnimation(curFrame);
        com.renbenix.lib.log.GLogger.i("LDA", "isRunTransAnimation = " + isRunTransAnimation);
        PhotoFilter photoFilter = null;
        // Wide photos pan right to left; all others zoom from 1.0 to 1.05.
        if (isRunTransAnimation) {
            photoFilter = new PhotoMoveRightToLeftFilter(filter, adjuster);
        } else {
            photoFilter = new PhotoScaleFilter(filter, adjuster, SCALE_MIN, SCALE_MAX);
        }
        return photoFilter;
    }

    @Override
    public void run() {
        // The loop runs while frames remain unplayed and no stop has occurred; otherwise it stops
        // the film.
        if (mPlayedFrameNum < mFrameList.size() && !mStop) {
            if (mIsPause) {
                return;
            }
            boolean init = false;
            final long curTime = System.currentTimeMillis();

            // 如果是从暂停恢复，重新计算开始时间
            if (mPauseTime != 0) {
                // 计算暂停的时间差，补回去
                mStageStartTime += curTime - mPauseTime;
                // For example, a stage started at 10000, paused at 12000 and resumed at 15000
                // moves to 13000, so elapsed time continues from 2000; clearing the pause time
                // prevents applying the shift twice.
                mPauseTime = 0;
            }

            // A transition keeps mCurFrame, and only a display stage fetches a new frame.
            if (mStageStartTime == 0) {
                if (!mIsTransForming) {
                    mCurFrame = getNextFrame();
                    if (mCurFrame == null) {
                        // getNextFrame has already called errorFinish; pausing keeps the loop from
                        // reposting.
                        pause();
                        return;
                    }
                }
                mStageStartTime = curTime;
                init = true;
            } else if (mCurFrame == null || (!mIsTransForming && curTime - mStageStartTime > mCurFrame.getDuration()) ||
                    mIsTransForming && curTime - mStageStartTime > TRANSFORM_DURATION) {
                // A finished display stage counts as played. The two stages then alternate, and
                // the zeroed start time makes the tick 20 ms later set up the next one.
                if (!mIsTransForming) {
                    mPlayedFrameNum++;
                }
                mStageStartTime = 0;
                mGPUImageView.postDelayed(this, 20);
                if (!mIsTransForming) {
                    mIsTransForming = true;
                } else {
                    mIsTransForming = false;
                    mIndex++;
                }
                return;
            }

            if (init) {
                // Makes the first display tick record its rate before any adjust happens.
                mPreRate = 0;
                if (mIsTransForming) {
                    // There is no transition after the last frame, and none without a current
                    // filter, so the film stops instead.
                    if (mIndex == mFrameList.size() - 1 || mCurFilter == null) {
                        notifyStop();
                        return;
                    }
                    mCurTransFilter = PhotoDirectionScaleFilter.getRandomDirectionScaleFilter(mCurFilter,
                            SCALE_MAX, SCALE_MIN);
                    mGPUImageView.setFilter(mCurTransFilter);
                    if (mOnFlimPlayListener != null) {
                        mOnFlimPlayListener.onPhotoTransform(TRANSFORM_DURATION);
                    }
                } else {
                    // -------------------------设置文字------------------------------
                    mSubtitleTxt.setText(mSubtitles[mIndex % mSubtitles.length]);
                    // Subtitles cycle by frame index when there are fewer subtitles than frames.
                    mSubtitleTxt.setBgColor(PhotoFilmText.getRandomBgColor());

                    // -------------------------设置背景图片------------------------------
                    if (mNextFilter != null) {
                        // Frees the previous photo's image before the preloaded filter for this
                        // frame takes over.
                        mCurFilter.deleteImage();
                        mCurFilter = mNextFilter;
                    } else {
                        // Only used when nothing was preloaded, as on the first frame.
                        mCurFilter = getRandomFilter(mCurFrame);
                        mCurFilter.setImageFile(mGPUImageView.getGPUImage(), mCurFrame.getFile());
                    }

                    PhotoDrawableContainer nextFrame = null;
                    try {
                        // mNextIndex was set by getNextFrame for this frame, so it names the photo
                        // to preload.
                        nextFrame = mFrameList.get(mNextIndex);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    if (nextFrame == null || !isFrameAvailable(nextFrame)) {
                        GLogger.i("PhotoFilmDrawable", "mNextIndex:" + mNextIndex + "/" + mFrameList.size());
                        GLogger.i("PhotoFilmDrawable", "nextFrame:" + (nextFrame == null ? "null" : "" + nextFrame
                                .toString()));
                        errorFinish();
                        return;
                    }

                    // Loads the following photo's filter and image now, so the next display stage
                    // can promote it without loading.
                    mNextFilter = getRandomFilter(nextFrame);
                    mNextFilter.setImageFile(mGPUImageView.getGPUImage(), nextFrame.getFile());
                    // Besides installing the current filter, it also registers the preloaded one
                    // with the renderer as its next filter.
                    mGPUImageView.getGPUImage().setNextFilter(mNextFilter);
                    mGPUImageView.setFilter(mCurFilter);
                    if (mOnFlimPlayListener !=
                            null) {
                        mOnFlimPlayListener.onFilmFrameStart(mIndex, mFrameList.size(), mCurFrame.getDuration());
                    }
                }
            }
            if (mIsTransForming) {
                // Elapsed share of the 700 ms transition; for example, 350 ms in gives 0.5, which
                // also sets the text alpha to 0.5.
                final float rate = (curTime - mStageStartTime) / (TRANSFORM_DURATION * 1f);
                mCurTransFilter.adjust(rate);
                mGPUImageView.requestRender();
                hideText(rate);
            } else if (!mIsTransForming) {
                // Elapsed share of this photo's own duration; for example, 1750 ms of 3500 gives
                // 0.5, and showText turns that into 0.625.
                final float rate = (curTime - mStageStartTime) / (float) mCurFrame.getDuration();
                if (mPreRate == 0) {
                    mPreRate = rate;
                }
                showText(rate);
                mGPUImageView.getGPUImage().setTransTextureRate(0f);
                // Adjusts and re-renders only when the rate moved since the last tick.
                if (mPreRate != rate) {
                    mPreRate = rate;
                    mCurFilter.adjust(rate);
                    mGPUImageView.requestRender();
                }
            }
            // Next tick in 10 ms; the stage advances by wall-clock time, not by tick count.
            mGPUImageView.postDelayed(this, 10);
        } else {
            // Reached after the last display stage is counted, or once stopped.
            notifyStop();
        }
    }
}
