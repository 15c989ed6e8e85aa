/*
 * Dialog fragments that extend this class are handed to the application's LeakCanary RefWatcher
 * once destroyed, so one still reachable afterwards gets reported.
 */
package com.renbenix.camera360.base;

import android.support.v4.app.DialogFragment;

import com.squareup.leakcanary.RefWatcher;

import us.renbenix.baby360.Baby360Application;

public class BaseDialogFragment extends DialogFragment {
    @Override
    public void onDestroy(){
        super.onDestroy();
        RefWatcher refWatcher = Baby360Application.getAppInstance().getRefWatcher();
        refWatcher.watch(this);
    }
}
