package us.renbenix.baby360.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The input field of the sign-in screens; the screen beside it shows the prompts (error text and
 * the check icon of CheckEmailViewGroup) through HideErrorPromptListener.
 */
public class EditTextWithPrompt extends EditText {

    public EditTextWithPrompt(Context context) {
        super(context);
    }

    public EditTextWithPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithPrompt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * What a sign-in screen does with the prompts of its input.
     */
    public interface HideErrorPromptListener {
        void hideErrorPromptTextView(int registerType);

        void showErrorPromptTextView(String errorText, int registerType);

        void showEmailCheckStatus(int state);
    }
}
