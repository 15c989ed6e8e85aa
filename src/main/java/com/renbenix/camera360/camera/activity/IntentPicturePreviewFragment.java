/*
 * Preview fragment for the intent camera: instead of saving inside the app, it hands the edited
 * picture back to the caller and finishes the activity. save passes the effect bitmap to
 * saveAndFinish. That method either writes a JPEG to the caller's EXTRA_OUTPUT uri or puts a
 * smaller bitmap in the result under "data", records RESULT_OK or RESULT_CANCELED in
 * IntentBufferDataManager, and finishes, so IntentCameraActivity.finish delivers that result. Like
 * the camera fragment, it swaps the shared setting instance on resume and pause.
 */
package com.renbenix.camera360.camera.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.PicturePreviewFragment;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.view.PicturePreviewView;
import com.renbenix.lib.image.ImageUtil;
import com.renbenix.lib.log.GLogger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 对于相机通过intent操作拍照, 单独的预览Fragment,屏蔽应用内拍照预览功能
 */
public class IntentPicturePreviewFragment extends PicturePreviewFragment {
    private static final String TAG = "IntentPicturePreviewFragment";

    private PicturePreviewView picturePreviewView;

    @Override
    public void onResume() {
        super.onResume();
        GLogger.i(TAG,"onResume");
        CameraBusinessSettingModel.setInstance(new IntentCameraBusinessSettingModel());
    }

    @Override
    public void onPause() {
        GLogger.i(TAG,"onPause");
        CameraBusinessSettingModel.setInstance(new CameraBusinessSettingModel());
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG,"onCreateView");
        // The cast relies on PicturePreviewFragment.onCreateView returning a PicturePreviewView.
        picturePreviewView = (PicturePreviewView) super.onCreateView(inflater, container, savedInstanceState);
        //隐藏调整图片位置的按钮
        picturePreviewView.enablePictureAdjustment(false);
        return picturePreviewView;
    }

    @Override
    public void save(Bitmap orgBitmap, Bitmap effectBitmap) {
        GLogger.i(TAG,"use");
        // Only the effect bitmap goes back to the caller, and orgBitmap is ignored. The picture
        // data is recycled only after saveAndFinish has used it.
        saveAndFinish(effectBitmap);
        recycleCurPictureData();
    }

    @Override
    public void showPicturePreviewFragment(ShowPicturePreviewEvent show) {
        GLogger.i(TAG,"onEvent ShowPicturePreviewEvent");
        super.showPicturePreviewFragment(show);
    }

    protected void saveAndFinish(Bitmap bitmap) {
        Intent intent = getActivity().getIntent();
        GLogger.i(TAG,"intent ="+intent);

        // With no launching intent there is no output target, so the activity finishes with
        // whatever result is already buffered.
        if (intent == null) {
            getActivity().finish();
            return;
        } else {
            Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent data = new Intent();
            GLogger.i(TAG,"uri ="+uri);
            GLogger.i(TAG,"bitmap ="+bitmap);
            // Without an EXTRA_OUTPUT uri, the picture goes back inline in the "data" extra, built
            // by ImageUtil.makeBitmap from the bitmap's bytes and 50 * 1024. A null bitmap gives
            // RESULT_CANCELED with an empty intent.
            if (uri == null) {
                if (bitmap != null) {
                    data.putExtra("data", ImageUtil.makeBitmap(ImageUtil.Bitmap2Bytes(bitmap), 50 * 1024));
                    IntentBufferDataManager.get().setIntent(Activity.RESULT_OK, data);
                } else {
                    IntentBufferDataManager.get().setIntent(Activity.RESULT_CANCELED, data);
                }
                getActivity().finish();
                return;
            }

            // With a uri, the result intent carries no extras: the caller reads the picture from
            // the uri, written as JPEG at quality 75.
            if (bitmap != null) {
                GLogger.i(TAG,"bitmap 22222="+bitmap);
                OutputStream outputStream = null;
                try {
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    outputStream = contentResolver.openOutputStream(uri);
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                    outputStream.close();
                    // RESULT_OK is set only after compression succeeds and writing and closing
                    // finish without an IOException.
                    IntentBufferDataManager.get().setIntent(compressed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } catch (IOException e) {
                    // A failure to open or write the uri ends as a cancel, and the activity still
                    // finishes below.
                    IntentBufferDataManager.get().setIntent(Activity.RESULT_CANCELED, data);
                } finally {
                    // Closes the stream in case an exception skipped the close inside the try
                    // block.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                IntentBufferDataManager.get().setIntent(Activity.RESULT_CANCELED, data);
                GLogger.i(TAG,"bitmap 33333 ="+bitmap);
            }
            // Reached on every uri path after the result is buffered, so finish reports that
            // result.
            getActivity().finish();
        }
    }
}
