/*
 * Declares what a gallery screen can ask its host for. This covers Android basics such as the
 * looper, resources and context, plus the gallery's own data, state, transition, orientation,
 * thread-pool, GL-root and action-bar objects.
 */
package com.renbenix.camera360.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.views.GLController;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.ui.AlbumActionBar;

public interface AlbumActivity {

    public Looper getMainLooper();

    public Resources getResources();

    public GLController getGLRoot();

    public DataManager getDataManager();

    public StateManager getStateManager();

    public TransitionStore getTransitionStore();

    public OrientationManager getOrientationManager();

    public AlbumThreadPool getThreadPool();

    public Context getAndroidContext();

    public AlbumActionBar getTopActionBar();
}
