/*
 * Puts the focus events from FocusManager onto one Handler, so every state change runs on the
 * given looper, one message at a time. Each message is dispatched by the current state: the
 * resting states (idle, success, fail), focusing, or focusing with a picture pending. Each focus
 * start arms a timeout message, and whichever arrives first, a device result or the timeout, ends
 * the focus and removes the timeout. Messages are thrown away until start() is called. mState is
 * volatile, so getState sees the looper's latest write from any thread.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renbenix.lib.log.GLogger;

/**
 * The focus states of {@link FocusManager}, run on one looper. The manager sends its events as
 * message codes (1 touch with arg1/arg2 = x/y, 2 shutter down, 3 shutter up, 4 take picture,
 * 5 distance changed, 7 focus succeeded, 8 focus failed, 11 clear the result) and the machine
 * answers through the manager's hooks: start or cancel the device focus, move the focus area,
 * show the indicator, and take the picture. The states are the manager's STATE_* names.
 */
public class FocusStateMachine {

    static final int MSG_TOUCH = 1;
    static final int MSG_SHUTTER_DOWN = 2;
    static final int MSG_SHUTTER_UP = 3;
    static final int MSG_TAKE_PICTURE = 4;
    private static final int MSG_DISTANCE_CHANGED = 5;
    static final int MSG_FOCUS_SUCCESS = 7;
    static final int MSG_FOCUS_FAIL = 8;
    static final int MSG_CLEAR = 11;
    /* the device did not answer within FOCUSING_TIMEOUT */
    private static final int MSG_FOCUS_TIMEOUT = 12;

    private final String mName;
    private final FocusManager mFocusManager;
    private final Handler mHandler;
    /**
     * Written only on the looper; the volatile field lets getState read it from other threads.
     */
    private volatile String mState;
    /**
     * Nothing here sets it back to false, so once started the machine stays started.
     */
    private boolean mStarted;
    /* the indicator of a touch focus stays; others disappear after the result */
    private boolean mClearResult;

    public FocusStateMachine(String name, String initState, FocusManager focusManager, Looper looper) {
        mName = name;
        mState = initState;
        mFocusManager = focusManager;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Messages handled before start() are consumed and dropped, not held for later.
                if (mStarted) {
                    processMessage(msg);
                }
            }
        };
    }

    public void start() {
        mStarted = true;
    }

    public String getState() {
        return mState;
    }

    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendMessage(Message msg) {
        // Message.obtain(msg) makes a copy, so the caller keeps its own Message and the Handler
        // owns the one it queues.
        mHandler.sendMessage(Message.obtain(msg));
    }

    public void removeAllPendingMessage() {
        // A null token removes every pending message, including an armed focus timeout.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setState(String state) {
        GLogger.i(mName, mState + " -> " + state);
        mState = state;
    }

    private void processMessage(Message msg) {
        GLogger.i(mName, "state = " + mState + " msg = " + msg.what);
        // Any state other than the two focusing ones, even an unknown string, is handled as idle.
        if (FocusManager.STATE_FOCUSING.equals(mState)) {
            processFocusing(msg);
        } else if (FocusManager.STATE_FOCUSING_SNAP_ON_FINISH.equals(mState)) {
            processFocusingSnapOnFinish(msg);
        } else {
            processIdle(msg);
        }
    }

    /* STATE_IDLE, STATE_SUCCESS and STATE_FAIL */
    private void processIdle(Message msg) {
        switch (msg.what) {
            case MSG_TOUCH:
                mFocusManager.setFocusArea(msg.arg1, msg.arg2);
                // When no focus is needed, a touch only moves the area, unless touch snap is on,
                // in which case it captures at once.
                if (mFocusManager.needFocus()) {
                    startFocus(mFocusManager.isTouchSnap() ? FocusManager.STATE_FOCUSING_SNAP_ON_FINISH
                            : FocusManager.STATE_FOCUSING, mFocusManager.isTouchSnap());
                } else if (mFocusManager.isTouchSnap()) {
                    mFocusManager.capture();
                }
                break;
            case MSG_SHUTTER_DOWN:
                startFocus(FocusManager.STATE_FOCUSING, false);
                break;
            case MSG_SHUTTER_UP:
                // Shutter up and clear return a success or fail result to idle, cancelling the
                // device focus; they do nothing when the state is already idle.
                if (!FocusManager.STATE_IDLE.equals(mState)) {
                    mFocusManager.cancelAutoFocus();
                    setState(FocusManager.STATE_IDLE);
                }
                break;
            case MSG_TAKE_PICTURE:
                boolean continuousSnap = System.currentTimeMillis() - mFocusManager.getCaptureTime()
                        < FocusManager.CONTINUOUS_SNAP_MAX_INTERVAL;
                // Captures at once after a successful focus, during a continuous burst, or when no
                // focus is needed; otherwise it focuses first and captures when the focus ends.
                if (FocusManager.STATE_SUCCESS.equals(mState) || continuousSnap || !mFocusManager.needFocus()) {
                    mFocusManager.capture();
                } else {
                    startFocus(FocusManager.STATE_FOCUSING_SNAP_ON_FINISH, true);
                }
                break;
            case MSG_DISTANCE_CHANGED:
                // Refocuses after the distance changes, with a result indicator that clears;
                // nothing happens when focus is not needed.
                if (mFocusManager.needFocus()) {
                    mFocusManager.cancelAutoFocus();
                    startFocus(FocusManager.STATE_FOCUSING, true);
                }
                break;
            case MSG_CLEAR:
                if (!FocusManager.STATE_IDLE.equals(mState)) {
                    mFocusManager.cancelAutoFocus();
                    setState(FocusManager.STATE_IDLE);
                }
                break;
            default:
                // late focus results and timeouts are dropped
                break;
        }
    }

    private void processFocusing(Message msg) {
        switch (msg.what) {
            case MSG_TOUCH:
                // The old timeout and the device focus are cancelled before a new focus starts at
                // the touched point.
                mHandler.removeMessages(MSG_FOCUS_TIMEOUT);
                mFocusManager.cancelAutoFocus();
                mFocusManager.setFocusArea(msg.arg1, msg.arg2);
                startFocus(mFocusManager.isTouchSnap() ? FocusManager.STATE_FOCUSING_SNAP_ON_FINISH
                        : FocusManager.STATE_FOCUSING, mFocusManager.isTouchSnap());
                break;
            case MSG_TAKE_PICTURE:
                // No new focus is started; switching state makes the running focus capture when it
                // ends, with an indicator that clears.
                mClearResult = true;
                setState(FocusManager.STATE_FOCUSING_SNAP_ON_FINISH);
                break;
            case MSG_SHUTTER_UP:
                mHandler.removeMessages(MSG_FOCUS_TIMEOUT);
                mFocusManager.cancelAutoFocus();
                setState(FocusManager.STATE_IDLE);
                break;
            case MSG_FOCUS_SUCCESS:
            case MSG_FOCUS_FAIL:
            case MSG_FOCUS_TIMEOUT:
                // Each of the three endings ends the focus; only MSG_FOCUS_SUCCESS counts as
                // success.
                boolean success = focusFinished(msg.what);
                setState(success ? FocusManager.STATE_SUCCESS : FocusManager.STATE_FAIL);
                break;
            default:
                // shutter down, distance changes and clear wait for the focus to end
                break;
        }
    }

    private void processFocusingSnapOnFinish(Message msg) {
        switch (msg.what) {
            case MSG_FOCUS_SUCCESS:
            case MSG_FOCUS_FAIL:
            case MSG_FOCUS_TIMEOUT:
                boolean success = focusFinished(msg.what);
                setState(success ? FocusManager.STATE_SUCCESS : FocusManager.STATE_FAIL);
                // The picture is taken after a failed focus or a timeout too.
                mFocusManager.capture();
                break;
            // Touches, shutter events and clears are dropped here, so a pending capture cannot be
            // replaced or cancelled.
            default:
                // the picture is taken when the focus ends; nothing else may start meanwhile
                break;
        }
    }

    private void startFocus(String focusingState, boolean clearResult) {
        // The indicator is shown and the device focus started before the timeout is armed.
        mClearResult = clearResult;
        setState(focusingState);
        mFocusManager.showFocusViewStart();
        mFocusManager.autoFocus();
        // Removing any pending timeout first leaves at most one armed per focus.
        mHandler.removeMessages(MSG_FOCUS_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_FOCUS_TIMEOUT, FocusManager.FOCUSING_TIMEOUT);
    }

    /**
     * Records and shows the result of the focus; a timeout cancels the device focus and counts as
     * a failure.
     */
    private boolean focusFinished(int what) {
        // Removed first so that a stale timeout cannot end a later focus.
        mHandler.removeMessages(MSG_FOCUS_TIMEOUT);
        boolean success = what == MSG_FOCUS_SUCCESS;
        if (what == MSG_FOCUS_TIMEOUT) {
            GLogger.w(mName, "focus timeout");
            // On a timeout, the device focus is cancelled through the callback, but only when one
            // is set.
            if (mFocusManager.getAutoFocusCallBack() != null) {
                mFocusManager.getAutoFocusCallBack().cancelAutoFocus();
            }
        }
        mFocusManager.setFocusSuccess(success);
        // Records the success flag and finish time in the manager before the indicator is updated.
        mFocusManager.setFocusFinishTime(System.currentTimeMillis());
        if (success) {
            mFocusManager.showFocusViewSuccess(mClearResult);
        } else {
            mFocusManager.showFocusViewFail(mClearResult);
        }
        return success;
    }
}
