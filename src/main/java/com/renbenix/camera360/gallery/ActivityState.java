package com.renbenix.camera360.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.renbenix.album.views.GLBaseView;

/**
 * One page of the gallery (album grid, album list, full photo). The StateManager stacks pages on
 * the RootActivity; only the top page is resumed, and it shows its GL content pane on the
 * activity's GL root.
 */
public abstract class ActivityState {

    protected RootActivity mActivity;
    protected Bundle mData;

    private GLBaseView mContentPane;
    private float[] mBackgroundColor;

    boolean mIsFinishing = false;

    // The result a page hands back; the bottom page's result becomes the activity's result.
    int mResultCode = Activity.RESULT_CANCELED;
    Intent mResultData;
    boolean mHasResult = false;

    protected ActivityState() {
    }

    void initialize(RootActivity activity, Bundle data) {
        mActivity = activity;
        mData = data;
    }

    public Bundle getData() {
        return mData;
    }

    protected void setContentPane(GLBaseView content) {
        mContentPane = content;
        mActivity.getGLRoot().setContentPane(mContentPane);
    }

    /**
     * The colour ({alpha, red, green, blue} in 0..1) the page's content is cleared with.
     */
    protected void setContentPaneBackground(float[] color) {
        mBackgroundColor = color;
        if (mContentPane != null) {
            mContentPane.invalidate();
        }
    }

    protected float[] getContentPaneBackground() {
        return mBackgroundColor;
    }

    protected void onBackPressed() {
        mActivity.getStateManager().finishState(this);
    }

    protected void setStateResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
        mHasResult = true;
    }

    protected void onConfigurationChanged(Configuration config) {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onCreate(Bundle data, Bundle storedState) {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onDestroy() {
    }

    // Called by the StateManager.
    void resume() {
        onResume();
        // What the page before left for this one has been used now.
        mActivity.getTransitionStore().clear();
    }

    void pause() {
        onPause();
    }

    void destroy() {
        onDestroy();
    }

    protected boolean isFinishing() {
        return mIsFinishing;
    }

    public void invalidate() {
        if (mContentPane != null) {
            mContentPane.invalidate();
        } else {
            mActivity.getGLRoot().requestRender();
        }
    }
}
