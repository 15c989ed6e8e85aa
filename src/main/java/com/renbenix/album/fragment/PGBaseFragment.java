package com.renbenix.album.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.activities.BaseActivity;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.views.GLController;
import com.renbenix.album.views.PGAlbumActionBar;
import com.renbenix.album.views.PGAlbumBottomBar;

/**
 * Base of the cloud album's pages. A page lives in a BaseActivity, whose action bar and bottom
 * bar it drives and whose button clicks it gets in onClick; it draws into its own GL view.
 */
public abstract class PGBaseFragment extends Fragment implements PGAlbumActionBar.OnActionModeListener {

    public Context getAndroidContext() {
        return getActivity();
    }

    /**
     * The GL view the page draws into.
     */
    public abstract GLController getGLController();

    public AlbumDataManager getDataManager() {
        return ((PGAlbumApp) getActivity().getApplication()).getAlbumDataManager();
    }

    /**
     * Null when the page is not attached.
     */
    public PGAlbumActionBar getPGAlbumActionBar() {
        BaseActivity activity = (BaseActivity) getActivity();
        return activity == null ? null : activity.getPGAlbumActionBar();
    }

    public PGAlbumBottomBar getPGAlbumBottomBar() {
        BaseActivity activity = (BaseActivity) getActivity();
        return activity == null ? null : activity.getPGAlbumBottomBar();
    }

    public void showShortToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLongToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clicks of the bars' buttons; pages override.
     */
    @Override
    public void onClick(View view) {
    }
}
