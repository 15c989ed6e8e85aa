/*
 * Shows the app's standard dialogs and returns each one so callers can dismiss it later. Plain
 * dialogs are built directly on a Context, and some first set that context's theme. Photo and
 * share dialogs are DialogFragments shown through a FragmentManager with their inputs in a Bundle.
 * The video dialog overrides dismiss so that closing first runs a shrink-and-fade animation and
 * only then removes the window.
 */
package us.renbenix.baby360.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Calendar;

import us.renbenix.baby360.R;
import us.renbenix.baby360.comment.SharePhotoFragment;
import us.renbenix.baby360.widget.BabyProgressDialog;
import us.renbenix.baby360.widget.SinglePhoto.SinglePhotoFragment;
import us.renbenix.baby360.widget.video.BabyTextureVideoView;

public class DialogUtil {
    /**
     * 显示日期选择dialog
     */
    public static DatePickerDialog showTimePickerDialog(Context context, long dateMills, DatePickerDialog.OnDateSetListener listener) {
        // A null context shows nothing and returns null.
        if (context == null) return null;

        int year, month, day;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateMills);
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so no
        // adjustment is made.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);

        // The theme is set on the context before the dialog is built so the dialog inflates with
        // the light dialog style.
        context.setTheme(android.R.style.Theme_Holo_Light_Dialog);

        DatePickerDialog dialog = new DatePickerDialog(context, listener, year, month, day);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;

    }

    public static DatePickerDialog showTimePickerDialog(Context context, int year, int month, int day, DatePickerDialog.OnDateSetListener listener) {
        Calendar c = Calendar.getInstance();
        // The month here is zero-based as well; time-of-day fields keep the current time, which
        // the picker ignores.
        c.set(year, month, day);
        return showTimePickerDialog(context, c.getTimeInMillis(), listener);
    }

    /**
     * 弹出选择Dialog
     */
    public static Dialog showSelectorDialog(Context context, String[] strings, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
	    // Themed before the builder reads the context, so the list picks up the selector style;
	    // the click listener receives the chosen item's index.
	    context.setTheme(R.style.BabySelectorDialog);
        AlertDialog dialog = new AlertDialog.Builder(context).setItems(strings, listener).create();
        dialog.setOnDismissListener(dismissListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * 全屏循环播放视频，点击关闭
     * @param context context
     * @param uri video uri
     */
    public static Dialog showVideoDialog(Context context, Uri uri) {
        final ViewGroup videoLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.comment_video_fullscreen_layout, null);
        final BabyTextureVideoView videoView = (BabyTextureVideoView) videoLayout.findViewById(R.id.comment_dialog_video);
        // Overriding dismiss lets any close request, whether a tap, the back key or a caller, go
        // through the exit animation first.
        final Dialog videoDialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) {
            private boolean dismissed = false;

            @Override
            public void dismiss() {
                // The flag makes repeat dismiss calls during the animation do nothing, so only one
                // animation runs and the real dismissal happens once.
                if (!dismissed) {
                    dismissed = true;
                    ValueAnimator ani = ValueAnimator.ofFloat(1f, 0f);
                    ani.setDuration(300L);
                    ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = (Float) animation.getAnimatedValue();
                            // The fraction runs from 1 to 0 over 300 ms, so the scale goes from
                            // 1.0 to 0.8 while the alpha fades to 0. At a fraction of 0.5, the
                            // scale is 0.9 and the alpha 0.5.
                            float scale = 0.8f + (1f - 0.8f) * fraction;
                            videoLayout.setScaleX(scale);
                            videoLayout.setScaleY(scale);
                            videoLayout.setAlpha(fraction);
                        }
                    });
                    ani.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The real dismissal runs on both end and cancel, so a cancelled
                            // animation still closes the window.
                            superDismiss();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            superDismiss();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    ani.start();
                }
            }

            // Lets the animation listener reach Dialog.dismiss, skipping the overridden animated
            // version.
            public void superDismiss() {
                super.dismiss();
            }
        };

        // The transparent background lets the fading and shrinking layout show what is behind it,
        // and the screen stays on while the dialog is attached.
        videoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        videoDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoDialog.setContentView(videoLayout);
        videoView.setVideoURI(uri);
        videoView.setLooping(true);
        // Looping playback starts before the dialog is shown.
        videoView.start();

        videoDialog.getWindow().setWindowAnimations(R.style.Dialog_Video_Animations);
        videoDialog.show();

        // A tap anywhere on the layout pauses the video before the animated dismiss starts.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                videoDialog.dismiss();
            }
        });

        return videoDialog;
    }

    public static DialogFragment showPhotoDialog(FragmentManager fm, String photoPath, String cacheKey) {
        SinglePhotoFragment f = new SinglePhotoFragment();

        Bundle data = new Bundle();
        // Arguments travel in a Bundle under these keys, which the fragment reads.
        data.putString("photo_path", photoPath);
        data.putString("memory_cache_key", cacheKey);

        f.setArguments(data);

        // The photo and share dialogs both use the tag "photoDialog".
        f.show(fm, "photoDialog");

        return f;
    }

    public static DialogFragment showSharePhotoDialog(FragmentManager fm, Bitmap src, String text, long time) {
        SharePhotoFragment f = new SharePhotoFragment();

        Bundle data = new Bundle();
        data.putString("share_text", text);
        data.putLong("share_photo_time", time);
        f.setArguments(data);
        // The bitmap goes through a setter rather than the Bundle.
        f.setBitmap(src);

        f.show(fm, "photoDialog");

        return f;
    }

    /**
     * 加载对话框
     */
    public static Dialog showProgressDialog(Context context){
        // Shown immediately with the circle style; the caller must dismiss the returned dialog.
        BabyProgressDialog progressDialog = new BabyProgressDialog(context, BabyProgressDialog.Style.DEFAULT_CIRCLE);
        progressDialog.show();
        return progressDialog;
    }
}
