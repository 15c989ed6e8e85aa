package us.renbenix.baby360.timeline.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renbenix.album.common.PGLog;
import com.rockerhieu.emoji.emojicon.EmojiconEditText;

import us.renbenix.baby360.utils.Statistics;

/**
 * EditText that lets an extra movement method see touches first and rewrites clipboard text before
 * pasting.
 */
public class PriorTouchMovmentMethodEditText extends EmojiconEditText {
    private MovementMethod mPriorMovementMethod;

    public PriorTouchMovmentMethodEditText(Context context) {
        super(context);
    }

    public PriorTouchMovmentMethodEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriorTouchMovmentMethodEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPriorMovementMethod(MovementMethod movementMethod) {
        mPriorMovementMethod = movementMethod;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the prior movement method consumes the event, the EditText's own cursor and selection
        // handling is skipped.
        if (mPriorMovementMethod != null && mPriorMovementMethod.onTouchEvent(this, getText(), event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // This rewrites the system clipboard itself, not just this paste. "<img ... img>" spans
        // are removed one by one within a line, then newlines. For example, "a<img x img>b<img y
        // img>c" becomes "abc". The calling thread then sleeps 500 ms before the default paste.
        if (id == android.R.id.paste) {
            PGLog.i("dev_user","粘贴内容............");
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence clipboard = cmb.getText();
            String replace = (clipboard == null ? "" : clipboard.toString()).replaceAll("<img (.+?) img>","").replace("\n","");
            cmb.setText(replace);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Statistics.onThrowable(e);
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
