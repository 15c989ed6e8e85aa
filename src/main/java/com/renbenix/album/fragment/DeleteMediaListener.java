/*
 * Collects the page's chosen paths when OK is clicked, turns each path's identity into the id list
 * for one ApiDeletePhoto request, and reacts to its asynchronous answer. Every branch here
 * (cancel, nothing chosen, refusal, error, success) ends in exactly one onConfirmDialogDismissed
 * call, so the page can always leave its delete mode.
 */
package com.renbenix.album.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.download.ApiDeletePhoto;

import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.lib.async.AsyncResult;

/**
 * The buttons of the "delete?" dialog of the cloud album. On OK the photos the page names are
 * deleted on the server (by photo id); once the server agrees they are removed from the local
 * album and the page is told (confirmed). Cancel tells the page at once (not confirmed).
 */
public class DeleteMediaListener implements DialogInterface.OnClickListener {
    private static final String TAG = "DeleteMediaListener";

    /**
     * Implemented by the page: it supplies the paths to delete and receives the outcome.
     */
    public interface DeleteMediaProgressListener {
        void onConfirmDialogDismissed(boolean confirmed);

        List<MediaPath> getDeletePaths();
    }

    private final Activity mActivity;
    private final AlbumDataManager mDataManager;
    private final MediaSet mMediaSet;
    private final DeleteMediaProgressListener mListener;

    public DeleteMediaListener(Activity activity, AlbumDataManager dataManager, MediaSet mediaSet,
                               DeleteMediaProgressListener listener) {
        mActivity = activity;
        mDataManager = dataManager;
        mMediaSet = mediaSet;
        mListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first, whichever button was pressed.
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_POSITIVE) {
            mListener.onConfirmDialogDismissed(false);
            return;
        }
        List<MediaPath> list = mListener.getDeletePaths();
        // A null or empty list sends no request and is reported as not confirmed.
        if (list == null || list.isEmpty()) {
            mListener.onConfirmDialogDismissed(false);
            return;
        }
        // The paths go into a final array because the anonymous callback later hands that same
        // array to the data manager.
        final MediaPath[] paths = list.toArray(new MediaPath[list.size()]);
        String[] ids = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            ids[i] = paths[i].getIdentity();
        }
        new ApiDeletePhoto(mActivity, ids).get(new AsyncResult<ApiDeletePhoto.Response>() {
            @Override
            public void onSuccess(ApiDeletePhoto.Response result) {
                // A null result or any status other than STATUS_OK counts as a failure, so the
                // local album drops only photos the server has deleted.
                if (result != null && result.status == ApiDeletePhoto.Response.STATUS_OK) {
                    // The local delete runs before the page is told, so the page sees the updated
                    // set.
                    mDataManager.delete(paths, mMediaSet);
                    mListener.onConfirmDialogDismissed(true);
                } else {
                    PGLog.w(TAG, "delete refused: " + (result == null ? null : result.status));
                    onFailed();
                }
            }

            @Override
            public void onError(Exception e) {
                PGLog.w(TAG, "delete failed", e);
                onFailed();
            }
        });
    }

    /**
     * Shared by refusal and error: a no_connect toast, then a not-confirmed result.
     */
    private void onFailed() {
        Toast.makeText(mActivity, R.string.no_connect, Toast.LENGTH_SHORT).show();
        mListener.onConfirmDialogDismissed(false);
    }
}
