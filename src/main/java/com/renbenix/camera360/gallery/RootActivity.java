/*
 * Hosts the gallery: one GL render view on which a StateManager keeps a stack of pages, plus the
 * orientation source, the action bar and the plain views that the pages show or hide. The
 * activity's lifecycle events, back key and state saving are forwarded to the StateManager while
 * the GL view's render lock is held, so page changes do not run alongside a frame. The application
 * object supplies the DataManager and the thread pool that the pages use, and the remaining
 * getters hand pages what they need.
 */
package com.renbenix.camera360.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.views.GLController;
import com.renbenix.album.views.GLRenderView;
import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.ui.AlbumActionBar;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

/**
 * The gallery's activity base: a GL root view (gl_root_view) on which a StateManager stacks the
 * pages, the bars around it (AlbumActionBar) and the plain views the pages switch (empty album,
 * import progress, top tip). The subclass sets its layout before calling onCreate.
 */
public class RootActivity extends BaseActivity implements AlbumActivity {

    private static final String TAG = "RootActivity";

    private GLRenderView mGLRootView;
    private StateManager mStateManager;
    private TransitionStore mTransitionStore = new TransitionStore();
    private OrientationManager mOrientationManager;
    private AlbumActionBar mActionBar;

    private TextView mEmptyAlbumView;
    private View mImportProgressLayout;
    private ProgressBar mImportProgressBar;
    private TextView mImportProgressText;
    private View mTopTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views below are looked up in the layout already set on the window; an id missing
        // from it leaves that field null.
        super.onCreate(savedInstanceState);
        mOrientationManager = new OrientationManager(this);
        mGLRootView = (GLRenderView) findViewById(R.id.gl_root_view);
        mEmptyAlbumView = (TextView) findViewById(R.id.album_empty_view);
        mImportProgressLayout = findViewById(R.id.import_pic_progress_layout);
        mImportProgressBar = (ProgressBar) findViewById(R.id.import_pic_progress);
        mImportProgressText = (TextView) findViewById(R.id.import_pic_progress_text);
        mTopTip = findViewById(R.id.album_top_tip);
        mActionBar = new AlbumActionBar(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean isLoading) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pages resume under the render lock, before the GL view itself resumes rendering.
        mGLRootView.lockRenderThread();
        try {
            getStateManager().resume();
        } finally {
            mGLRootView.unlockRenderThread();
        }
        mGLRootView.onResume();
        mOrientationManager.resume();
        mActionBar.resume();
    }

    @Override
    protected void onPause() {
        // Teardown runs in the reverse order of onResume: the bar and the orientation listener
        // first, then the GL view, then the pages under the lock.
        super.onPause();
        mActionBar.pause();
        mOrientationManager.pause();
        mGLRootView.onPause();
        mGLRootView.lockRenderThread();
        try {
            getStateManager().pause();
        } finally {
            mGLRootView.unlockRenderThread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGLRootView.lockRenderThread();
        try {
            // Destroys every page on the stack, top first.
            getStateManager().destroy();
        } finally {
            mGLRootView.unlockRenderThread();
        }
    }

    @Override
    public void onBackPressed() {
        mGLRootView.lockRenderThread();
        try {
            getStateManager().onBackPressed();
        } finally {
            mGLRootView.unlockRenderThread();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mGLRootView.lockRenderThread();
        try {
            // The framework's own state and the page stack are saved inside one locked section.
            super.onSaveInstanceState(outState);
            getStateManager().saveState(outState);
        } finally {
            mGLRootView.unlockRenderThread();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Passed to every page on the stack, not only the top one. This call runs without taking
        // the render lock.
        getStateManager().onConfigurationChange(config);
    }

    @Override
    public GLController getGLRoot() {
        return mGLRootView;
    }

    @Override
    public DataManager getDataManager() {
        // Both this and getThreadPool come from the application object rather than from this
        // activity.
        return ((Baby360Application) getApplication()).getDataManager();
    }

    @Override
    public synchronized StateManager getStateManager() {
        // Created on first use. The method is synchronized, so two threads calling it for the
        // first time still get a single manager.
        if (mStateManager == null) {
            mStateManager = new StateManager(this);
        }
        return mStateManager;
    }

    @Override
    public TransitionStore getTransitionStore() {
        return mTransitionStore;
    }

    @Override
    public OrientationManager getOrientationManager() {
        return mOrientationManager;
    }

    @Override
    public AlbumThreadPool getThreadPool() {
        return ((Baby360Application) getApplication()).getAlbumThreadPool();
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public AlbumActionBar getTopActionBar() {
        return mActionBar;
    }

    /**
     * The tip line above the grid; pages that have no use for it hide it.
     */
    public View getTopTip() {
        return mTopTip;
    }

    /**
     * Shows or hides the "no photos" notice of the album grid.
     */
    public void setEmptyAlbumView(boolean show) {
        // The text is set on each call because the same view also carries the story picker's
        // wording.
        mEmptyAlbumView.setText(R.string.album_empty_tips);
        mEmptyAlbumView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * As setEmptyAlbumView, with the story picker's wording.
     */
    public void setStoryEmptyAlbumView(boolean show) {
        mEmptyAlbumView.setText(R.string.album_story_empty_tips);
        mEmptyAlbumView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the import progress (0..100) over the page, or hides it.
     */
    public void setImportPicProgressBarVisible(boolean visible, int progress) {
        mImportProgressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The bar and the text are updated even when hiding. For example, progress 40 sets the bar
        // to 40 and formats 40 into album_import_progress.
        mImportProgressBar.setProgress(progress);
        mImportProgressText.setText(getString(R.string.album_import_progress, progress));
    }
}
