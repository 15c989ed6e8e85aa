/*
 * Keeps the gallery's pages on a stack and drives their lifecycle. Starting a page pauses the one
 * below it, and finishing a page destroys it and resumes the page now on top. The activity's
 * resume and pause reach only the top page. mIsResumed records whether the activity is resumed,
 * and no page is resumed here unless it is set. saveState and restoreFromState turn the stack into
 * a bundle and back, page by page from the bottom.
 */
package com.renbenix.camera360.gallery;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.Utils;

import java.util.Stack;

/**
 * The stack of pages on a RootActivity. Only the top page is resumed, and only while the activity
 * is resumed. Finishing the bottom page finishes the activity (with that page's result).
 * Callers hold the GL root's render lock.
 */
public class StateManager {

    private static final String TAG = "StateManager";

    private static final String KEY_MAIN = "activity-state";
    private static final String KEY_DATA = "data";
    private static final String KEY_STATE = "bundle";
    private static final String KEY_CLASS = "class";

    private final RootActivity mActivity;
    private final Stack<StateEntry> mStack = new Stack<StateEntry>();
    /**
     * Follows the activity's resume and pause; each transition checks it before resuming or
     * pausing a page.
     */
    private boolean mIsResumed = false;

    public StateManager(RootActivity activity) {
        mActivity = activity;
    }

    public void startState(Class<? extends ActivityState> klass, Bundle data) {
        PGLog.d(TAG, "startState " + klass);
        ActivityState state = newState(klass);
        if (!mStack.isEmpty()) {
            ActivityState top = getTopState();
            if (mIsResumed) {
                top.pause();
            }
        }
        // The new page is pushed before onCreate, so getTopState already returns it there.
        // onCreate gets null as its saved state because the page is new.
        state.initialize(mActivity, data);
        mStack.push(new StateEntry(data, state));
        state.onCreate(data, null);
        if (mIsResumed) {
            state.resume();
        }
    }

    /**
     * Closes the top page and opens klass in its place.
     */
    public void startStateAndFinishSelf(Class<? extends ActivityState> klass, Bundle data) {
        switchState(getTopState(), klass, data);
    }

    public void switchState(ActivityState oldState, Class<? extends ActivityState> klass,
            Bundle data) {
        PGLog.d(TAG, "switchState " + oldState + ", " + klass);
        // Only the top page can be switched. The stack size stays the same, so the bottom page can
        // be replaced without finishing the activity.
        if (oldState != mStack.peek().activityState) {
            throw new IllegalArgumentException("The stateview to be switched is not at the top: "
                    + oldState + " top: " + mStack.peek().activityState);
        }
        mStack.pop();
        oldState.mIsFinishing = true;
        if (mIsResumed) {
            oldState.pause();
        }
        // The old page is fully destroyed before the new one is created.
        oldState.destroy();

        ActivityState state = newState(klass);
        state.initialize(mActivity, data);
        mStack.push(new StateEntry(data, state));
        state.onCreate(data, null);
        if (mIsResumed) {
            state.resume();
        }
    }

    public void finishState(ActivityState state) {
        if (mStack.isEmpty()) {
            return;
        }
        // A second finish for a page that has already left the top is ignored instead of throwing.
        if (state != mStack.peek().activityState) {
            if (state.isFinishing()) {
                PGLog.d(TAG, "The state is already finishing: " + state);
                return;
            }
            throw new IllegalArgumentException("The stateview to be finished is not at the top: "
                    + state + " top: " + mStack.peek().activityState);
        }

        // The bottom page closes the activity; its result becomes the activity's result.
        if (mStack.size() == 1) {
            // The activity's result is set only if the page recorded one. The bottom page stays on
            // the stack and is not destroyed here; it is destroyed with the rest when the
            // activity's onDestroy calls destroy.
            if (state.mHasResult) {
                mActivity.setResult(state.mResultCode, state.mResultData);
            }
            mActivity.finish();
            return;
        }

        PGLog.d(TAG, "finishState " + state);
        state.mIsFinishing = true;
        mStack.pop();
        if (mIsResumed) {
            state.pause();
        }
        state.destroy();

        // The page beneath becomes the top and is resumed only if the activity is resumed.
        if (mIsResumed && !mStack.isEmpty()) {
            mStack.peek().activityState.resume();
        }
    }

    public int getStateCount() {
        return mStack.size();
    }

    public ActivityState getTopState() {
        // Callers must make sure the stack is not empty.
        Utils.assertTrue(!mStack.isEmpty());
        return mStack.peek().activityState;
    }

    public void resume() {
        // A second resume without a pause in between does nothing; pause behaves the same way.
        if (mIsResumed) {
            return;
        }
        mIsResumed = true;
        if (!mStack.isEmpty()) {
            getTopState().resume();
        }
    }

    public void pause() {
        if (!mIsResumed) {
            return;
        }
        mIsResumed = false;
        if (!mStack.isEmpty()) {
            getTopState().pause();
        }
    }

    public void destroy() {
        PGLog.d(TAG, "destroy");
        while (!mStack.isEmpty()) {
            // Pops from the top, so pages are destroyed in reverse order of creation.
            mStack.pop().activityState.destroy();
        }
        mStack.clear();
    }

    public void onBackPressed() {
        if (!mStack.isEmpty()) {
            getTopState().onBackPressed();
        }
    }

    public void onConfigurationChange(Configuration config) {
        // Unlike resume and pause, every page hears the change, including those below the top.
        for (StateEntry entry : mStack) {
            entry.activityState.onConfigurationChanged(config);
        }
    }

    /**
     * Stores every page (class, data and what it saved) so restoreFromState can rebuild the stack.
     */
    public void saveState(Bundle outState) {
        Parcelable[] list = new Parcelable[mStack.size()];
        int i = 0;
        // The Stack iterates from bottom to top, so list[0] is the bottom page, and
        // restoreFromState pushes the pages back in the same order.
        for (StateEntry entry : mStack) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_CLASS, entry.activityState.getClass());
            bundle.putBundle(KEY_DATA, entry.data);
            Bundle state = new Bundle();
            entry.activityState.onSaveState(state);
            bundle.putBundle(KEY_STATE, state);
            list[i++] = bundle;
        }
        outState.putParcelableArray(KEY_MAIN, list);
    }

    @SuppressWarnings("unchecked")
    public void restoreFromState(Bundle inState) {
        Parcelable[] list = inState.getParcelableArray(KEY_MAIN);
        if (list == null) {
            return;
        }
        for (Parcelable parcelable : list) {
            Bundle bundle = (Bundle) parcelable;
            Class<? extends ActivityState> klass =
                    (Class<? extends ActivityState>) bundle.getSerializable(KEY_CLASS);
            Bundle data = bundle.getBundle(KEY_DATA);
            Bundle state = bundle.getBundle(KEY_STATE);

            // Restored pages get their saved bundle in onCreate but are not resumed here; the next
            // resume reaches the top one.
            ActivityState activityState = newState(klass);
            activityState.initialize(mActivity, data);
            activityState.onCreate(data, state);
            mStack.push(new StateEntry(data, activityState));
        }
    }

    private static ActivityState newState(Class<? extends ActivityState> klass) {
        try {
            // Pages need an accessible no-argument constructor; any failure to create one becomes
            // an AssertionError.
            return klass.newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static class StateEntry {
        public Bundle data;
        public ActivityState activityState;

        public StateEntry(Bundle data, ActivityState state) {
            this.data = data;
            this.activityState = state;
        }
    }
}
