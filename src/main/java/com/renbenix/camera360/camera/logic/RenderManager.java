/*
 * Probes the device GPU once and turns the result into one of four capability codes. startGPUCheck
 * adds a 1x1 GLSurfaceView to the given parent, and its renderer does all the work in
 * onSurfaceCreated on the GL thread. There it reads the maximum texture size into camera
 * preferences, then classifies the vendor and renderer strings through getGPUSupportRender and
 * getGPUVersion and hands the code to the registered listener. The singleton holds only that
 * listener, which clearListener drops so later results go nowhere.
 */
package com.renbenix.camera360.camera.logic;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.lib.log.GLogger;

import java.nio.IntBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderManager {

    /**
     * getGPUSupportRender returns exactly one of these four codes per check, with
     * ENABLE_WITH_CHECK as its fallback.
     */
    public static final int GPU_CHECK_RESULT_ENABLE_DEFAULT = 0;

    public static final int GPU_CHECK_RESULT_ENABLE_WITH_CHECK = 1;

    public static final int GPU_CHECK_RESULT_ENABLE_WITHOUT_CHECK = 2;

    public static final int GPU_CHECK_RESULT_DISABLE_EASY_CAMERA = 3;

    private static final String TAG = "RenderManager";

    private static final String GPU_VENDOR_QUALCOMM = "Qualcomm";

    private static final String GPU_VENDOR_IT = "Imagination Technologies";

    private static final String GPU_VENDOR_ARM = "ARM";

    private static final String GPU_VENDOR_HISILICON = "Hisilicon Technologies";

    private static RenderManager mRenderManager = new RenderManager();

    /**
     * 获取单例
     *
     * @return RenderManager
     */
    public static RenderManager instance() {
        return mRenderManager;
    }

    /**
     * Volatile because it is written by startGPUCheck and clearListener on the caller's thread but
     * read on the GL thread in onSurfaceCreated.
     */
    private volatile OnGPUCheckFinishListener mOnGPUCheckFinishListener = null;

    private RenderManager() {
    }

    /**
     * No result comes back from this call; the listener fires later, on the GL thread, once the
     * 1x1 surface is created.
     */
    public void startGPUCheck(ViewGroup parent, OnGPUCheckFinishListener l) {
        GPUCheckGLSurfaceView gpuCheckGLSurfaceView = new GPUCheckGLSurfaceView(parent.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
        gpuCheckGLSurfaceView.setLayoutParams(params);
        parent.addView(gpuCheckGLSurfaceView);
        mOnGPUCheckFinishListener = l;
    }

    public void clearListener() {
        mOnGPUCheckFinishListener = null;
    }

    private class GPUCheckGLSurfaceView extends GLSurfaceView {
        public GPUCheckGLSurfaceView(Context context) {
            super(context);
            setRenderer(new GPUCheckRender());
        }
    }

    private class GPUCheckRender implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // IntBuffer.allocate zero-fills the buffer, so any slot the query does not write stays
            // 0 and ends the scan below.
            IntBuffer buffer = IntBuffer.allocate(5);
            gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, buffer);
            int[] array = buffer.array();
            int tempSize = 0;
            // Keeps the largest positive value and stops at the first non-positive one; with a
            // single written value of 4096 followed by zeros, tempSize ends as 4096.
            for (int i = 0; i < array.length; i++) {
                if (array[i] > 0) {
                    if (array[i] > tempSize) {
                        tempSize = array[i];
                    }
                } else {
                    break;
                }
            }
            GLogger.i("Test", "11111111111 Get temp size:" + tempSize);
            // A zero size is never stored, so an earlier saved value survives a failed query.
            if (tempSize > 0) {
                PGCameraPreferences.get().putInt("key_max_texture_size", tempSize);
            }
            // Reads the field once into a local so a concurrent clearListener cannot null it
            // between the check and the call.
            OnGPUCheckFinishListener listener = mOnGPUCheckFinishListener;
            if (null != listener) {
                listener.onGPUCheckFinish(getGPUSupportRender(gl.glGetString(GL10.GL_VENDOR), gl.glGetString(GL10.GL_RENDERER)));
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }

    }

    /**
     * When IS_MTK is set every branch is skipped and ENABLE_WITH_CHECK is returned; otherwise
     * IS_MI_PAD wins outright, then the vendor string picks a table of thresholds on the
     * renderer's three-digit version. A known vendor whose version is below its lowest threshold,
     * or any other vendor, falls through to ENABLE_WITH_CHECK.
     */
    private int getGPUSupportRender(String vendor, String renderer) {
        if (!GAdapter.IS_MTK) {
            if (GAdapter.IS_MI_PAD) {
                return GPU_CHECK_RESULT_ENABLE_DEFAULT;
            }

            if (GPU_VENDOR_ARM.equals(vendor)) {
                // For a renderer string containing 760 this yields 760, which is at least 450 and
                // gives ENABLE_DEFAULT; 420 gives DISABLE_EASY_CAMERA; 0 gives ENABLE_WITH_CHECK.
                int temp = getGPUVersion(renderer, 3);
                if (temp >= 450) {
                    return GPU_CHECK_RESULT_ENABLE_DEFAULT;
                } else if (temp >= 400) {
                    return GPU_CHECK_RESULT_DISABLE_EASY_CAMERA;
                }
            } else if (GPU_VENDOR_IT.equals(vendor)) {
                int temp = getGPUVersion(renderer, 3);
                // Thresholds are checked highest first, so 544 returns DISABLE_EASY_CAMERA and 542
                // falls through to ENABLE_WITH_CHECK.
                if (temp >= 545) {
                    return GPU_CHECK_RESULT_ENABLE_DEFAULT;
                } else if (temp >= 544) {
                    return GPU_CHECK_RESULT_DISABLE_EASY_CAMERA;
                } else if (temp >= 543) {
                    return GPU_CHECK_RESULT_ENABLE_WITHOUT_CHECK;
                }
            } else if (GPU_VENDOR_QUALCOMM.equals(vendor)) {
                int temp = getGPUVersion(renderer, 3);
                if (temp >= 300) {
                    return GPU_CHECK_RESULT_ENABLE_DEFAULT;
                } else if (temp >= 220) {
                    return GPU_CHECK_RESULT_DISABLE_EASY_CAMERA;
                } else if (temp >= 205) {
                    return GPU_CHECK_RESULT_ENABLE_WITHOUT_CHECK;
                }
            }
        }
        return GPU_CHECK_RESULT_ENABLE_WITH_CHECK;
    }

    /**
     * Returns the first run of patternLen consecutive digits found anywhere in the string, or 0
     * when there is none.
     */
    private int getGPUVersion(String temp, int patternLen) {
        GLogger.i("", "get gpu check result render:" + temp);
        int result = 0;
        // With patternLen 3 the pattern is \d{3}, and find takes the first three digits of a
        // longer run, so "1234" yields 123.
        Pattern p = Pattern.compile("\\d{" + patternLen + "}");
        Matcher m = p.matcher(temp);
        if (m.find()) {
            temp = m.group();
            GLogger.i("", "get gpu check result version:" + temp);
            try {
                result = Integer.valueOf(temp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static interface OnGPUCheckFinishListener {
        void onGPUCheckFinish(int result);
    }

}
