/*
 * Event object carrying an android View visibility value plus a flag telling whether the change
 * came from a cancel; the constructor sets both and they never change afterwards.
 */
package com.renbenix.camera360.camera.event;

import android.view.View;

import com.renbenix.lib.eventbus.BaseEvent;

public class EffectSelectVisibilityEvent extends BaseEvent {
    private int mVisibility = View.GONE;
    private boolean mIsFromCancel = false;

    public EffectSelectVisibilityEvent(int visibility, boolean isFromCancel) {
        mVisibility = visibility;
        mIsFromCancel = isFromCancel;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public boolean isFromCancel() {
        return mIsFromCancel;
    }
}
