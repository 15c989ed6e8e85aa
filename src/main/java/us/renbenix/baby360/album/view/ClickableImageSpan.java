/*
 * An ImageSpan that subclasses make clickable by implementing onClick, which receives the widget,
 * its Spannable text and the touch MotionEvent and returns a boolean. Both constructors pass
 * straight to ImageSpan.
 */
package us.renbenix.baby360.album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;

public abstract class ClickableImageSpan extends ImageSpan {

    public ClickableImageSpan(Drawable b) {
        super(b);
    }

    public ClickableImageSpan(Context context, Bitmap bitmap,
            int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    public abstract boolean onClick(View widget, Spannable buffer,
            MotionEvent event);

}
