package us.renbenix.baby360.comment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android bug 5497: in a full-screen window adjustResize does not shrink the content when the soft
 * keyboard comes up. This watches the visible part of the window and sets the content's height to
 * it, and tells a listener when the keyboard is shown or hidden.
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams mFrameLayoutParams;
    private int mUsableHeightPrevious;
    private OnSoftInputStatusListener mOnSoftInputStatusListener;

    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        mFrameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    public void setOnSoftInputStatusListener(OnSoftInputStatusListener listener) {
        mOnSoftInputStatusListener = listener;
    }

    /**
     * A change of more than a quarter of the screen is the keyboard coming or going; smaller
     * changes (a status bar) only resize.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            boolean isShow = heightDifference > (usableHeightSansKeyboard / 4);
            if (isShow) {
                mFrameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                mFrameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
            if (mOnSoftInputStatusListener != null) {
                mOnSoftInputStatusListener.onSoftInputStatusChange(isShow);
            }
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    public interface OnSoftInputStatusListener {
        void onSoftInputStatusChange(boolean isShow);
    }
}
