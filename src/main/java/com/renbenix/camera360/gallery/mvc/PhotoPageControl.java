/*
 * Shows the photo page's bottom bar and reacts to it. create builds the PhotoPageView and
 * registers this object as its click listener, so it must run before any other call. Each
 * onPhotoBrowsed resolves the selector's current path through the data manager into mCurrentItem,
 * which playSound and sharePhoto then read. A non-null mPlayer is the only sign that a voice is
 * playing, so the gramophone button toggles on it. Touch down, pause, destroy and the end of
 * playback all go through stopSound, which releases the player and stops the animation.
 */
package com.renbenix.camera360.gallery.mvc;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.renbenix.camera360.gallery.RootActivity;
import com.renbenix.camera360.gallery.data.LocalMediaItem;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaObject;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import us.renbenix.baby360.R;

/**
 * The photo page's plain-view part: the voice of a voice photo (played from its sandbox mp3 with
 * the gramophone button), the share button and the details dialog of the info icon. The
 * PhotoPageView shows the buttons.
 */
public class PhotoPageControl implements View.OnClickListener {

    private static final String TAG = PhotoPageControl.class.getSimpleName();

    /** No camera mode is recorded with the photos shown here. */
    private static final int CAMERA_MODE_UNKNOWN = -1;

    private RootActivity mActivity;
    private PhotoPageView mView;
    /**
     * Null when the selector has no path or the data manager's object for it is not a MediaItem;
     * play and share then do nothing.
     */
    private MediaItem mCurrentItem;
    /**
     * Assigned only after start() succeeds and cleared by stopSound, so it is non-null exactly
     * while a voice plays.
     */
    private MediaPlayer mPlayer;

    public void create(RootActivity activity, Bundle data, Handler handler) {
        mActivity = activity;
        mView = new PhotoPageView(activity, handler);
        mView.init(this);
    }

    /**
     * The photo on screen changed (the selector already holds its path). stopSound stops the voice
     * of the photo before.
     */
    public void onPhotoBrowsed(String pathId, int index, boolean stopSound) {
        GLogger.i(TAG, "onPhotoBrowsed " + index + " " + pathId);
        if (stopSound) {
            stopSound();
        }
        // The lookup goes by the selector's current path; pathId and index are only logged.
        Path path = PhotoSelector.getInstance().getCurrentPhotoPath();
        MediaObject object = path == null ? null
                : mActivity.getDataManager().getMediaObject(path, "");
        mCurrentItem = object instanceof MediaItem ? (MediaItem) object : null;
        boolean soundPhoto = mCurrentItem != null && mCurrentItem.IsPhotoWitchSound();
        // The mode passed is always CAMERA_MODE_UNKNOWN, so the bottom bar varies only with
        // soundPhoto.
        mView.updateBottomByMode(getCurrPhotoCameraModeIndex(), soundPhoto);
    }

    public int getCurrPhotoCameraModeIndex() {
        return CAMERA_MODE_UNKNOWN;
    }

    /**
     * Shows the details of the photo: where it is stored, when it was taken, its size.
     */
    public void onLongPress(MediaItem item) {
        // Local items show their file path; other items show their path id instead.
        String file = item instanceof LocalMediaItem ? ((LocalMediaItem) item).filePath
                : item.getPath().getPathId();
        // Formatted in the default locale with minutes as the finest unit, so seconds are dropped.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                .format(new Date(item.getDateInMs()));
        String message = mActivity.getString(R.string.gallery_photo_details, date,
                item.getWidth(), item.getHeight(), file);
        new BSAlertDialog.Builder(mActivity)
                .setTitle(R.string.gallery_photo_details_title)
                .setMessage(message)
                .setPositiveButton(R.string.pic_save_path_custom_ok, null)
                .show();
    }

    public void onTouchDown() {
        stopSound();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.big_picture_gramophone:
                // A second tap on the gramophone while a voice plays stops it instead of starting
                // another.
                if (mPlayer != null) {
                    stopSound();
                } else {
                    playSound();
                }
                break;
            case R.id.rooter_bar_action_photo_share:
                sharePhoto();
                break;
            default:
                break;
        }
    }

    private void playSound() {
        // Only a LocalMediaItem has the dateTakenInMs that names its sandbox mp3.
        if (!(mCurrentItem instanceof LocalMediaItem)) {
            return;
        }
        String mp3 = SandBox.getMp3Path(((LocalMediaItem) mCurrentItem).dateTakenInMs);
        // A missing mp3 returns quietly, before the player is created or the animation starts.
        if (!new File(mp3).exists()) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mp3);
            // On completion stopSound releases the player and stops the animation, so the next tap
            // plays again.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopSound();
                }
            });
            // prepare() is synchronous and may throw IOException; mPlayer stays null in that case
            // and the new player is released in the catch.
            player.prepare();
            player.start();
            mPlayer = player;
            mView.startPlaySoundAnimation();
        } catch (IOException e) {
            GLogger.e(TAG, "cannot play " + mp3 + ": " + e);
            player.release();
        }
    }

    private void stopSound() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Runs even when nothing played, so the animation is always stopped.
        mView.stopPlaySoundAnimation();
    }

    private void sharePhoto() {
        if (!(mCurrentItem instanceof LocalMediaItem)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Every local item is shared with the JPEG MIME type, as a file URI of its filePath.
        intent.setType(MediaItem.MIME_TYPE_JPEG);
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(((LocalMediaItem) mCurrentItem).filePath)));
        mActivity.startActivity(Intent.createChooser(intent,
                mActivity.getString(R.string.gallery_share_photo)));
    }

    public void pause() {
        stopSound();
    }

    public void resume() {
        mView.resume();
    }

    public void destroy() {
        stopSound();
        mView.destroy();
    }
}
