package com.renbenix.camera360.ui;

import android.app.Activity;
import android.view.OrientationEventListener;

import com.renbenix.camera360.lib.ui.Rotatable;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device orientation and turns the registered parts (fragments, dialogs) to it:
 * each change of the rounded orientation plus display rotation is passed to their
 * setOrientation.
 */
public class PGOrientationEventListener extends OrientationEventListener {

    private final Activity mActivity;
    private final List<Rotatable> mRotatables = new ArrayList<Rotatable>();
    private int mOrientation = ORIENTATION_UNKNOWN;
    private int mOrientationCompensation;

    public PGOrientationEventListener(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The last known orientation is kept when the device lies flat.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        mOrientation = Util.roundOrientation(orientation, mOrientation);
        int orientationCompensation = (mOrientation + Util.getDisplayRotation(mActivity)) % 360;
        if (mOrientationCompensation != orientationCompensation) {
            setOrientationIndicator(orientationCompensation, true);
        }
    }

    /**
     * Turns every registered part to orientation.
     */
    public void setOrientationIndicator(int orientation, boolean animation) {
        mOrientationCompensation = orientation;
        for (Rotatable rotatable : new ArrayList<Rotatable>(mRotatables)) {
            rotatable.setOrientation(orientation, animation);
        }
    }

    /**
     * Registers a part and turns it to the current orientation at once.
     */
    public void register(Rotatable rotatable) {
        if (!mRotatables.contains(rotatable)) {
            mRotatables.add(rotatable);
        }
        rotatable.setOrientation(mOrientationCompensation, false);
    }

    public void unregister(Rotatable rotatable) {
        mRotatables.remove(rotatable);
    }
}
