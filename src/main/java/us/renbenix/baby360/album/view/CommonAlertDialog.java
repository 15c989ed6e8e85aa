package us.renbenix.baby360.album.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import us.renbenix.baby360.R;

/**
 * Alert dialog with a message, an optional title and one or two buttons.
 * <p>
 * titleMode "exsit_title" shows the title; any other value ("no_title") hides it. The short
 * constructors (message only) give a single OK button; the title-mode constructor gives OK and
 * Cancel, unless onlyPositive is true. A button calls its listener, which dismisses the dialog
 * itself; a button without a listener just dismisses it.
 */
public class CommonAlertDialog extends Dialog implements View.OnClickListener {

    private static final String TITLE_EXIST = "exsit_title";

    private PositiveOnClickLister mPositiveOnClickLister;
    private NegativeOnClickLister mNegativeOnClickLister;

    public CommonAlertDialog(Context context, int messageId) {
        this(context, context.getString(messageId));
    }

    public CommonAlertDialog(Context context, String message) {
        this(context, message, null, null, true);
    }

    public CommonAlertDialog(Context context, String message, String titleMode, String title) {
        this(context, message, titleMode, title, false);
    }

    public CommonAlertDialog(Context context, String message, String titleMode, String title,
                             boolean onlyPositive) {
        super(context, R.style.RenbeNixApiDialog);
        setContentView(R.layout.common_alert_dialog);

        TextView titleText = (TextView) findViewById(R.id.common_dialog_title);
        if (TITLE_EXIST.equals(titleMode)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.common_dialog_message)).setText(message);

        findViewById(R.id.common_dialog_positive).setOnClickListener(this);
        View negative = findViewById(R.id.common_dialog_negative);
        negative.setOnClickListener(this);
        if (onlyPositive) {
            negative.setVisibility(View.GONE);
            findViewById(R.id.common_dialog_button_divider).setVisibility(View.GONE);
        }
    }

    public void setPositiveOnClickLister(PositiveOnClickLister lister) {
        mPositiveOnClickLister = lister;
    }

    public void setNegativeOnClickLister(NegativeOnClickLister lister) {
        mNegativeOnClickLister = lister;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_dialog_positive) {
            if (mPositiveOnClickLister != null) {
                mPositiveOnClickLister.onClick(this);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.common_dialog_negative) {
            if (mNegativeOnClickLister != null) {
                mNegativeOnClickLister.onClick(this);
            } else {
                dismiss();
            }
        }
    }

    public interface PositiveOnClickLister {
        void onClick(CommonAlertDialog dialog);
    }

    public interface NegativeOnClickLister {
        void onClick(CommonAlertDialog dialog);
    }
}
