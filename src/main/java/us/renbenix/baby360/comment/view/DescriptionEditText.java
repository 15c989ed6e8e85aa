/*
 * Provides a description field that moves between an "add description" placeholder, a read-only
 * description, and an editable state, with STATE_ANIMATION while a height animation runs. setState
 * drives each change. Entering edit mode grows the field to 160dp, fades out the bottom bar and
 * name bar, fades in a check button in the title view and hides the fragment's comments; leaving
 * it shrinks the field back and restores them. A quick tap on the placeholder enters editing, and
 * a long press on a shown description opens a copy/edit/delete dialog handled by onClick. The host
 * context must be a CommentPicActivity, whose current item decides what is allowed and whose
 * static descriptionEditMode flag tracks editing.
 */
package us.renbenix.baby360.comment.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.util.DisplayUtil;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.comment.CommentFragment;
import us.renbenix.baby360.comment.CommentPicActivity;
import us.renbenix.baby360.comment.CommentVideoFragment;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.utils.DialogUtil;
import us.renbenix.baby360.utils.Statistics;

/**
 * Implements DialogInterface.OnClickListener so that it can receive the item index chosen in the
 * long-press selector dialog itself.
 */
public class DescriptionEditText extends EditText implements DialogInterface.OnClickListener {

    /**
     * The bar views and the title view are looked up lazily from the root view on first use and
     * cached; they stay null until a lookup finds them.
     */
    private View mBottomBar;

    private View mNameBar;

    private TitleView mTitleView;

    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell a quick tap from a longer press.
     */
    private long mDownTime;

    /**
     * Armed on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so a delayed long-press
     * check that runs after the finger has lifted does nothing.
     */
    private boolean mCheckLongPress;

    private CommentFragment mFragment;

    private int mPaddingSmall;

    private int mPaddingLarge;

    public static final int STATE_INIT = 0;

    public static final int STATE_ADD_DESCRIPTION = 1;

    public static final int STATE_SHOW_DESCRIPTION = 4;

    public static final int STATE_EDITABLE = 3;

    /**
     * Transitional state held during a height animation: touches neither start editing nor open
     * the long-press dialog, and saveDescription returns early.
     */
    public static final int STATE_ANIMATION = 2;

    private int mState;

    private static final int ANIM_DURATIOM = 300;

    private int mEditableMaxHeight;

    /**
     * Maximum number of characters the length filter lets into the field.
     */
    private static final int EDITTEXT_MAX_LEN = 200;

    private static final int EDITABLE_MAX_HEIGHT_DP = 160;

    private OnDescriptionSavedListener mOnDescriptionSavedListener;

    private StatisticsLengthFilter mLengthFilter;

    public DescriptionEditText(Context context) {
        super(context);
        init();
    }

    public DescriptionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DescriptionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors so that every instance has its filter, paddings and INIT
     * state.
     */
    private void init() {
        mEditableMaxHeight = DisplayUtil.dpToPx(getContext(), EDITABLE_MAX_HEIGHT_DP);
        // 长度过滤
        mLengthFilter = new StatisticsLengthFilter(EDITTEXT_MAX_LEN);
        // setFilters replaces any filters set earlier, including a maxLength from XML, so this
        // filter alone caps the length.
        setFilters(new InputFilter[] {mLengthFilter});
        // 左侧padding
        mPaddingSmall = DisplayUtil.dpToPx(getContext(), 18);
        mPaddingLarge = DisplayUtil.dpToPx(getContext(), 18);
        // 状态
        mState = STATE_INIT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the press time and arms the long-press check for this gesture.
                mDownTime = System.currentTimeMillis();
                mCheckLongPress = true;
                if (mState == STATE_EDITABLE) {
                    ((Activity)getContext()).getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // 在可编辑状态点击文本框，光标有选中效果，这需要allow InterceptTouchEvent函数
                    // 在滚动描述条时，调用此函数会中断列表的滚动
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                //长按处理
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs after the platform long-press timeout; it opens the dialog only if
                        // the finger is still down and a description is shown, not the placeholder
                        // or the editor.
                        if (mCheckLongPress && mState == STATE_SHOW_DESCRIPTION) {
                        	onLongPressed();
                        }
                    }
                }, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                mCheckLongPress = false;
                long upTime = System.currentTimeMillis();
                // 不是长按才startEdit
                long diff = upTime - mDownTime;
                // The field is disabled in the add state, so this up event is the only way to
                // start editing from the placeholder. For example, with a tap timeout of 100 ms,
                // an 80 ms press opens the editor and a 150 ms press does not.
                if (diff < ViewConfiguration.getTapTimeout() && mState == STATE_ADD_DESCRIPTION) {
                    if (canAddDescription()) {
    				    //描述点击编辑时记录PV和UV,用于统计新功能“描述”
    					if (mFragment instanceof CommentVideoFragment) {
    						Statistics.onEventWithRoleName("视频详情页面_点击描述", getRoleName());
    					} else if (mFragment instanceof CommentFragment) {
    					    Statistics.onEventWithRoleName("视频详情页面_点击描述", getRoleName());
    					}
                        setState(STATE_EDITABLE);
                        // Consumes the up event without passing it on to EditText's own handling,
                        // since the field has just switched modes.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_EDITABLE) {
                    // 让文本可以滚动
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mCheckLongPress = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns an empty role name when the view is not hosted in a CommentPicActivity, so
     * statistics calls still get a non-null value.
     */
    private String getRoleName() {
        if (getContext() instanceof CommentPicActivity) {
            return ((CommentPicActivity) getContext()).getCurRoleName();
        } else {
            return "";
        }
    }

    public void setFragment(CommentFragment fragment) {
        mFragment = fragment;
    }

    /**
     * The array positions must match the cases in onClick: 0 copy, 1 edit, 2 delete. When the item
     * forbids deleting, only copy is offered at index 0. The unchecked cast throws a
     * ClassCastException outside a CommentPicActivity.
     */
    private String[] getItemArr() {
        BabyData babyData = ((CommentPicActivity) getContext()).getCurItem();
        boolean canEdit = babyData.canDeleteDescription();
        String[] title =
                canEdit ? new String[] { getContext().getString(R.string.comment_description_copy),
                        getContext().getString(R.string.comment_description_edit),
                        getContext().getString(R.string.comment_description_delete) }
                        : new String[] { getContext().getString(R.string.comment_description_copy) };
        return title;
    }

    /**
     * Asks the current item whether a description may be added; it uses the same unchecked cast as
     * getItemArr.
     */
    private boolean canAddDescription() {
        BabyData babyData = ((CommentPicActivity) getContext()).getCurItem();
        return babyData.canSetDescription();
    }

    public int getState() {
        return mState;
    }

    /**
     * extra[0], when given, must be a String. For STATE_EDITABLE it is the text to prefill. For
     * STATE_SHOW_DESCRIPTION it is required, and without it the call falls back to the add state.
     * Any other state value is ignored.
     */
    public void setState(int state, Object... extra) {
        switch (state) {
            case STATE_ADD_DESCRIPTION:
                // setText below passes through the input filters, so disabling the first-input
                // statistic first keeps the placeholder text from being counted as typing.
                mLengthFilter.disable();
                CommentPicActivity.descriptionEditMode = false;
                // 状态变为添加描述，对应界面改变
                setTextColor(getResources().getColor(R.color.comment_timecolor));
                // The placeholder is real text in a disabled field rather than a hint, which lets
                // a tap on it be caught in onTouchEvent.
                setText(getResources().getString(R.string.comment_add_description));
                setEnabled(false);
                setPadding(mPaddingLarge, getPaddingTop(), getPaddingRight(), getPaddingBottom());
                setHint(null);

                // Coming from INIT, the view is set up without animation and the bars are left as
                // they are, because there is no edited height to shrink back from.
                if (mState == STATE_INIT) {
                    mState = STATE_ADD_DESCRIPTION;
                    return;
                }
                // 不是初始状态，进行可编辑状态到添加描述状态的特殊处理

                mState = STATE_ANIMATION;
                // Measures at exactly the screen width with unbounded height to get the height the
                // placeholder text needs. For example, one line of text measuring 48px gives the
                // target height for the shrink animation.
                measure(MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(getContext()), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
                scaleDownEditText(getMeasuredHeight(), STATE_ADD_DESCRIPTION);
                showView(getBottomBar());
                showView(getNameBar());
                if (mFragment != null) {
                    mFragment.showAllComments();
                }
                break;
            case STATE_EDITABLE:
                CommentPicActivity.descriptionEditMode = true;
                // Stays in STATE_ANIMATION until scaleUpEditText finishes and sets STATE_EDITABLE.
                mState = STATE_ANIMATION;
                // 状态变为可编辑，对应界面改变
                setTextColor(getResources().getColor(R.color.description_color));
                setPadding(mPaddingSmall, getPaddingTop(), getPaddingRight(), getPaddingBottom());
                setEnabled(true);
                String originDescription = null;
                if (extra != null && extra.length > 0 && extra[0] instanceof String) {
                    originDescription = (String)extra[0];
                }
                // setText(null) leaves the field empty. The length filter is only enabled at the
                // end of this case, so this prefill does not fire the first-input event.
                setText(originDescription);
                if (originDescription != null) {
                    // Puts the cursor after the prefilled text so that typing appends to it.
                    setSelection(originDescription.length());
                }
                hideView(getBottomBar());
                hideView(getNameBar());
                showSaveBtn();
                scaleUpEditText();
                if (mFragment != null) {
                    mFragment.hideAllComments();
                }
                // 进入编辑后首次输入时统计
                mLengthFilter.enable();
                break;
            case STATE_SHOW_DESCRIPTION:
                mLengthFilter.disable();
                CommentPicActivity.descriptionEditMode = false;
                // A missing or non-String description is treated as no description, which shows
                // the placeholder instead.
                if (extra == null || extra.length <= 0 || !(extra[0] instanceof String)) {
                    setState(STATE_ADD_DESCRIPTION);
                    return;
                }
                // 状态变为描述展示，对应界面改变
                setTextColor(getResources().getColor(R.color.description_color));
                String description = (String)extra[0];
                setText(description);
                setEnabled(false);
                setPadding(mPaddingSmall, getPaddingTop(), getPaddingRight(), getPaddingBottom());
                // 初始状态加载用到此方法，要做准备工作
                if (mState == STATE_INIT) {
                    mState = STATE_SHOW_DESCRIPTION;
                    return;
                }
                measure(MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(getContext()), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));

                mState = STATE_ANIMATION;
                scaleDownEditText(getMeasuredHeight(), STATE_SHOW_DESCRIPTION);
                showView(getBottomBar());
                showView(getNameBar());
                if (mFragment != null) {
                    mFragment.showAllComments();
                }
                break;
        }
    }

    /**
     * Only acts in the editable state. The text is trimmed before the listener sees it. Empty
     * input is reported as "" (delete reports null) and shows the placeholder. For example, "  hi
     * " is saved and shown as "hi", while "   " becomes "" and returns to the add state.
     */
    public void saveDescription() {
        if (mState != STATE_EDITABLE) {
            return;
        }
        String inputStr;
        if (getText() == null) {
            inputStr = "";
        } else {
            inputStr = getText().toString();
        }
        inputStr = inputStr.trim();
        if (mOnDescriptionSavedListener != null) {
            mOnDescriptionSavedListener.onDescriptionSaved(inputStr);
        }
        if (TextUtils.isEmpty(inputStr)) {
            setState(STATE_ADD_DESCRIPTION);
        } else {
            setState(STATE_SHOW_DESCRIPTION, inputStr);
        }
        // The check button fades out after every save, whether the result was empty or not.
        hideSaveBtn();
    }

    /**
     * The button is made visible at alpha 0 first and then fades to 255 over ANIM_DURATIOM, so it
     * never flashes fully opaque.
     */
    private void showSaveBtn() {
        final TitleView titleView = getTitleView();
        titleView.getRightImageBtn().setAlpha(0);
        titleView.getRightImageBtn().setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer)animation.getAnimatedValue();
                titleView.getRightImageBtn().setAlpha(alpha);
            }
        });
        animator.setDuration(ANIM_DURATIOM);
        animator.start();
    }

    /**
     * Fades the check button from 255 to 0, then sets it to GONE at the end so it no longer takes
     * clicks.
     */
    private void hideSaveBtn() {
        final TitleView titleView = getTitleView();
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer)animation.getAnimatedValue();
                titleView.getRightImageBtn().setAlpha(alpha);
            }
        });
        animator.setDuration(ANIM_DURATIOM);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                titleView.getRightImageBtn().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * The first successful lookup also tints the title's right button, gives it the check icon and
     * makes a click save the description and log the event. Later calls return the cached view
     * unchanged.
     */
    private TitleView getTitleView() {
        if (mTitleView == null && getRootView() != null) {
            mTitleView = (TitleView)getRootView().findViewById(R.id.comment_title);
            // 设置颜色
            mTitleView.getRightImageBtn().setColorFilter(0xFF4ED2FF, PorterDuff.Mode.MULTIPLY);
            // 设置对号
            mTitleView.getRightImageBtn().setImageResource(R.drawable.title_done_white_selector);
            // 设置单击监听器
            mTitleView.getRightImageBtn().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveDescription();
                    Statistics.onEventWithRoleName("添加描述界面_完成", getRoleName());
                }
            });
        }
        return mTitleView;
    }

    /**
     * Returns null if the root view has no bottom bar; showView and hideView skip null views.
     */
    private View getBottomBar() {
        if (mBottomBar == null && getRootView() != null) {
            mBottomBar = getRootView().findViewById(R.id.comment_bottom);
        }
        return mBottomBar;
    }

    private View getNameBar() {
        if (mNameBar == null && getRootView() != null) {
            mNameBar = getRootView().findViewById(R.id.comment_list_header_namelayout);
        }
        return mNameBar;
    }

    /**
     * Called on every animation frame. It rewrites the layout height, so the view must already
     * have layout params.
     */
    private void setLayoutHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    /**
     * Animates from the current height to 160dp. The state only becomes STATE_EDITABLE and the
     * keyboard is only requested once the animation ends.
     */
    private void scaleUpEditText() {
        requestFocus();
        int curHeight = getHeight();
        int toHeight = DisplayUtil.dpToPx(getContext(), EDITABLE_MAX_HEIGHT_DP);
        ValueAnimator scaleAnimator = ValueAnimator.ofInt(curHeight, toHeight);
        scaleAnimator.setDuration(ANIM_DURATIOM);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer)animation.getAnimatedValue();
                setLayoutHeight(height);
            }
        });
        scaleAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mState = STATE_EDITABLE;
                ((Activity)getContext()).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // 获取焦点，显示输入框On
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED asks for the keyboard even though focus was only requested in code
                // rather than by a user tap.
                imm.showSoftInput(DescriptionEditText.this, InputMethodManager.SHOW_FORCED);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleAnimator.start();
    }

    /**
     * The state change to toState is deferred until the animation ends, and only then is focus
     * cleared so the keyboard goes away.
     */
    private void scaleDownEditText(int toHeight, final int toState) {
        ValueAnimator scaleAnimator = ValueAnimator.ofInt(getHeight(), toHeight);
        scaleAnimator.setDuration(ANIM_DURATIOM);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer)animation.getAnimatedValue();
                setLayoutHeight(height);
            }
        });
        scaleAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mState = toState;
                ((Activity)getContext()).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // 失去焦点，自动隐藏键盘Off
                clearFocus();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleAnimator.start();
    }

    /**
     * Fades the view to transparent and only then sets it to GONE, so it neither takes up space
     * nor receives touches afterwards.
     */
    private void hideView(final View view) {
        if (view == null) {
            return;
        }
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
        alphaAnimator.setDuration(ANIM_DURATIOM);

        AnimatorSet set = new AnimatorSet();
        set.play(alphaAnimator);
        set.start();

        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
    }

    /**
     * The view is made visible before the fade starts, since a view that is GONE would not show
     * the alpha animation.
     */
    private void showView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
        alphaAnimator.setDuration(ANIM_DURATIOM);

        AnimatorSet set = new AnimatorSet();
        set.play(alphaAnimator);
        set.start();
    }

    /**
     * which is the position in the getItemArr array; when only copy is offered, only case 0 can
     * occur.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // 复制
                Statistics.onEvent("长按描述_复制");
                // Copies the trimmed text. The toast appears only if the clipboard service was
                // found.
                String text = getText() == null ? "" : getText().toString().trim();
                ClipboardManager clip = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    clip.setPrimaryClip(ClipData.newPlainText("description", text));
                    CommonToast.makeText(getContext(),
                            getResources().getString(R.string.comment_description_copyed),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                Statistics.onEventWithRoleName("长按描述_编辑", getRoleName());
                // Prefills the editor with the shown text only when in show state; from any other
                // state it passes null and opens an empty editor.
                setState(
                        DescriptionEditText.STATE_EDITABLE,
                        mState == DescriptionEditText.STATE_SHOW_DESCRIPTION ? (getText() == null ? "" : getText().toString()
                                .trim()) : null);
                break;
            case 2:
                // Deleting shows the placeholder, then tells the listener with null, unlike the ""
                // that an empty save sends.
                Statistics.onEventWithRoleName("长按描述_删除", getRoleName());
                setState(DescriptionEditText.STATE_ADD_DESCRIPTION);
                if (mOnDescriptionSavedListener != null) {
                    mOnDescriptionSavedListener.onDescriptionSaved(null);
                }
                break;
        }
    }

    /**
     * Sends itself a synthetic ACTION_CANCEL first. This ends the press in progress and clears
     * mCheckLongPress, so the lifting finger does not also act as a tap. The dialog then reports
     * the chosen item back to onClick.
     */
    public boolean onLongPressed() {

        long curTime = System.currentTimeMillis();
        dispatchTouchEvent(MotionEvent.obtain(curTime, curTime, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        DialogUtil.showSelectorDialog(getContext(), getItemArr(), this, null);
        return true;
    }

    public void setOnDescriptionSavedListener(OnDescriptionSavedListener l) {
        mOnDescriptionSavedListener = l;
    }

    /**
     * Receives the trimmed text on save, "" when the saved text was empty, and null when the
     * description was deleted.
     */
    public interface OnDescriptionSavedListener {
        // 保存时调用
        void onDescriptionSaved(String description);
    }

    // 进入编辑后首次输入时统计
    private class StatisticsLengthFilter extends InputFilter.LengthFilter {

        /**
         * Armed when editing starts. The first filter call after that, meaning the first input,
         * logs one statistic and disarms it. Leaving edit mode disarms it too.
         */
        private boolean mOnce = false;

        public StatisticsLengthFilter(int max) {
            super(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (mOnce) {
                mOnce = false;
                Statistics.onEventWithRoleName("添加描述界面_添加描述", getRoleName());
            }
            return super.filter(source, start, end, dest, dstart, dend);
        }

        public void enable() {
            mOnce = true;
        }

        public void disable() {
            mOnce = false;
        }
    }
}
