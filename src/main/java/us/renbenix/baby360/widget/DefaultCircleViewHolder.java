/*
 * Holds a text view, a progress bar and two image views as package-private fields.
 */
package us.renbenix.baby360.widget;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DefaultCircleViewHolder {
    TextView mContentTxt;
    ProgressBar mProgress;
    ImageView mSuccessImg;
    ImageView mErrorImg;
}
