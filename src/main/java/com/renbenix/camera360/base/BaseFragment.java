/*
 * Base fragment that keeps mIsPausing true except between onResume and onPause, and registers
 * itself with the application's LeakCanary RefWatcher after onDestroy. It implements Rotatable
 * with an empty setOrientation, so rotation reaches only subclasses that override it.
 */
package com.renbenix.camera360.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renbenix.camera360.lib.ui.Rotatable;
import com.squareup.leakcanary.RefWatcher;

import us.renbenix.baby360.Baby360Application;

public class BaseFragment extends Fragment implements Rotatable {

    protected boolean mIsPausing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset on create, so a recreated fragment counts as pausing until it resumes.
        mIsPausing = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        mIsPausing = false;
        super.onResume();
    }

    @Override
    public void onPause(){
        mIsPausing = true;
        super.onPause();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        RefWatcher refWatcher = Baby360Application.getAppInstance().getRefWatcher();
        refWatcher.watch(this);
    }
}
