/*
 * Lets the user pick a baby's height and weight for one day on two ruler views, then saves them
 * and hands them back to the caller. onCreate reads the current values, the previous reading, the
 * birthday and the gender from the launching Intent. It shows each value, or a "--.-" placeholder
 * when none was given, in which case that ruler is moved to the WHOBabyInfo MID value for the
 * baby's gender and age. Ruler scrolls come back through onRulerScroll, which trims the value,
 * stores it and marks the screen changed. Touches on the main layout drive both rulers through
 * gesture detectors. Saving writes the pair through the album and returns it as the activity
 * result, while leaving with unsaved edits first asks for confirmation.
 */
package us.renbenix.baby360.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.lib.util.DisplayUtil;

import java.util.Locale;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.baby360.timeline.model.WHOBabyInfo;
import us.renbenix.baby360.timeline.view.RulerView;
import us.renbenix.baby360.utils.Statistics;

public class SetBabyInfoActivity extends Activity implements View.OnClickListener, RulerView.OnRulerScrollListener, View.OnTouchListener {

    /**
     * Result extra key for the day timestamp of the saved reading; the same result Intent also
     * carries "height" and "weight".
     */
    public static final String BABYDAYINFO_UPDATE_DAYTIME = "babydayinfo_update_daytime";
    private ImageView mBackImg;
    private ImageView mSaveImg;
    private RulerView mWeightRulerView;
    private RulerView mHeightRulerView;
    private TextView mHeightTxt;
    private TextView mWeightTxt;
    private ImageView mHeightLineImg;
    private TextView mRangeTxt;
    private ViewGroup mMainLayout;

    /**
     * Resource format templates with one placeholder each, filled with either a one-decimal number
     * or the "--.-" placeholder.
     */
    private String mHeightStr;
    private String mWeightStr;

    /**
     * Current selection; 0, the Intent default, is treated as no reading for this day.
     */
    private float mHeight;
    private float mWeight;

    private long mDayTime;
    /**
     * Previous reading and its time, passed to both rulers as a reference mark with a "days
     * before" label.
     */
    private float mPreHeight;
    private float mPreWeight;
    private long mPreDayTime;
    private long mBirthday;
    /**
     * 1 selects the boy tables and 2 the girl tables for the WHO preset; any other value skips the
     * preset.
     */
    private int mGender;
    private boolean mIsHeightTab;

    private final int mInfoUnavailableColor = 0xFF888888;
    private final int mInfoAvailableColor = 0xFF000000;
    private final String mInfoFormatter = "%.1f";

    /**
     * Each detector's listener is the ruler itself, so touches on the shared main layout in
     * onTouch can drive both rulers.
     */
    private GestureDetector mWeightGestureDetector;
    private GestureDetector mHeightGestureDetector;

    /**
     * Upper bounds handed to the rulers through setMax.
     */
    private final int HEIGHT_MAX = 200;
    private final int WEIGHT_MAX = 100;

    private boolean showNormalHeight = false;
    private boolean showNormalWeight = false;

    /**
     * Set by every ruler scroll, and cleared on save or on a confirmed discard; onBackPressed
     * checks it to decide whether to ask first.
     */
    private boolean mChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setbabyinfo_activity);
        mHeight = getIntent().getFloatExtra("height", 0);
        mWeight = getIntent().getFloatExtra("weight", 0);
        mDayTime = getIntent().getLongExtra("time", 0);
        mPreHeight = getIntent().getFloatExtra("pre_height", 0);
        mPreWeight = getIntent().getFloatExtra("pre_weight", 0);
        mPreDayTime = getIntent().getLongExtra("pre_time", 0);
        mBirthday = getIntent().getLongExtra("birthday", 0);
        mGender = getIntent().getIntExtra("gender", 0);

        mHeightStr = getString(R.string.timeline_babyinfo_height);
        mWeightStr = getString(R.string.timeline_babyinfo_weight);

        TextView titleTxt = (TextView) findViewById(R.id.title_text_title);

        titleTxt.setText(getString(R.string.timeline_babyinfo_title));
        titleTxt.setTextColor(Color.WHITE);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mBackImg = (ImageView) findViewById(R.id.title_back_btn);
        mSaveImg = (ImageView) findViewById(R.id.title_right_img_btn);
        mSaveImg.setVisibility(View.VISIBLE);
        mSaveImg.setImageResource(R.drawable.title_done_white_selector);

        mWeightRulerView = (RulerView) findViewById(R.id.setbabyinfo_ruler_weight);
        mHeightRulerView = (RulerView) findViewById(R.id.setbabyinfo_ruler_height);
        mHeightTxt = (TextView) findViewById(R.id.setbabyinfo_height);
        mWeightTxt = (TextView) findViewById(R.id.setbabyinfo_weight);
        mHeightLineImg = (ImageView) findViewById(R.id.setbabyinfo_height_line);
        mMainLayout = (RelativeLayout) findViewById(R.id.setbabyinfo_main);

        mWeightGestureDetector = new GestureDetector(this, mWeightRulerView);
        mHeightGestureDetector = new GestureDetector(this, mHeightRulerView);

        mMainLayout.setOnTouchListener(this);

        mBackImg.setOnClickListener(this);
        mSaveImg.setOnClickListener(this);

        mWeightRulerView.setOnRulerScrollListener(this);
        mHeightRulerView.setOnRulerScrollListener(this);

        // The two setMax overloads take different second arguments: a float for the weight ruler
        // and the height line image for the height ruler.
        mWeightRulerView.setMax(WEIGHT_MAX, 0.5f);
        mHeightRulerView.setMax(HEIGHT_MAX, mHeightLineImg);

        // Day count from the start of the previous reading's day to this reading's time; the same
        // label goes to both rulers.
        int dayDiff = BabyTimeFormater.getDayDiff(mDayTime, BabyTimeFormater.getDayStartTime(mPreDayTime));
        String preStr = String.format(getString(R.string.timeline_babyinfo_daybefore), dayDiff);

        // Values below 1e-7 count as absent. The Activity.runOnUiThread call comes from onCreate,
        // which is already on the UI thread, so the WHO preset runs at once.
        if (mHeight < 0.0000001f) {
            String heightStr = String.format(mHeightStr, "--.-");
            initSpannableStr(mHeightTxt, heightStr);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHeightWTOValue();
                }
            });
        } else {
            String str = String.format(mHeightStr, String.format(mInfoFormatter, mHeight));
            setSpannableStr(mHeightTxt, str);
            mHeightRulerView.setToValue(mHeight, false);
        }
        mHeightRulerView.setPreBabyInfo(mPreHeight, preStr);

        if (mWeight < 0.0000001f) {
            String weightStr = String.format(mWeightStr, "--.-");
            initSpannableStr(mWeightTxt, weightStr);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWeightWTOValue();
                }
            });
        } else {
            String str = String.format(mWeightStr, String.format(mInfoFormatter, mWeight));
            setSpannableStr(mWeightTxt, str);
            mWeightRulerView.setToValue(mWeight, false);
        }
        mWeightRulerView.setPreBabyInfo(mPreWeight, preStr);
    }

    /**
     * Leaves the height ruler where it is when the gender is neither 1 nor 2, or when the lookup
     * returns 0 or less.
     */
    private void showHeightWTOValue() {
        WHOBabyInfo.WHOBabyInfoType type = null;

        if (mGender == 1) {
            type = WHOBabyInfo.WHOBabyInfoType.BOY_HEIGHT;
        } else if (mGender == 2) {
            type = WHOBabyInfo.WHOBabyInfoType.GIRL_HEIGHT;
        }

        if (type != null) {
            float mid = WHOBabyInfo.getWHOBoyInfo(this, mDayTime, mBirthday, type, WHOBabyInfo.WHOBabyInfoRange.MID);
            if (mid > 0) {
                mHeightRulerView.setToValue(mid, false);
            }
        }
    }

    /**
     * Weight counterpart of showHeightWTOValue, using the BOY_WEIGHT and GIRL_WEIGHT tables with
     * the same skip rules.
     */
    private void showWeightWTOValue() {
        WHOBabyInfo.WHOBabyInfoType type = null;

        if (mGender == 1) {
            type = WHOBabyInfo.WHOBabyInfoType.BOY_WEIGHT;
        } else if (mGender == 2) {
            type = WHOBabyInfo.WHOBabyInfoType.GIRL_WEIGHT;
        }

        if (type != null) {
            float mid = WHOBabyInfo.getWHOBoyInfo(this, mDayTime, mBirthday, type, WHOBabyInfo.WHOBabyInfoRange.MID);
            if (mid > 0) {
                mWeightRulerView.setToValue(mid, false);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_back_btn: {
                onBackPressed();
                break;
            }

            // Clears mChanged, logs a statistics event, stores the pair for mDayTime through the
            // album and finishes with RESULT_OK and the three extras.
            case R.id.title_right_img_btn: {
                mChanged = false;
                Statistics.onEvent("首页_添加身高体重", "确认");
                Baby360.getMyAlbum().addBody(mHeight, mWeight, mDayTime);
                Intent intent = new Intent();
                intent.putExtra(BABYDAYINFO_UPDATE_DAYTIME, mDayTime);
                intent.putExtra("height", mHeight);
                intent.putExtra("weight", mWeight);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * When the user confirms, mChanged is cleared before onBackPressed is called again, so the
     * second call takes the normal exit path instead of reopening this dialog; cancelling only
     * dismisses it.
     */
    private void showDialog() {
        CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.timeline_babyinfo_back_dialog), "no_title", "");
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
                mChanged = false;
                onBackPressed();
            }
        };
        CommonAlertDialog.NegativeOnClickLister negativeOnClickLister = new CommonAlertDialog.NegativeOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
            }
        };
        dialog.setPositiveOnClickLister(positiveOnClickLister);
        dialog.setNegativeOnClickLister(negativeOnClickLister);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Without this check, edits from ruler scrolls would be dropped silently on Back.
        if (mChanged) {
            showDialog();
        } else {
            Statistics.onEvent("首页_添加身高体重", "返回");
            super.onBackPressed();
        }
    }

    @Override
    public void onRulerScroll(RulerView rulerView, float value) {

        // Truncates rather than rounds to one decimal, for example 65.37 gives 653.7, then 653,
        // then 65.3, and a negative -0.37 gives -0.3. Locale.US keeps '.' as the separator so
        // Float.parseFloat can read the text back.
        String valueStr = String.format(Locale.US, "%.1f", ((int) (value * 10)) / 10f);
        float parseFloat = Float.parseFloat(valueStr);

        if (rulerView == mHeightRulerView) {
            mHeight = parseFloat;
            String str = String.format(mHeightStr, parseFloat);
            setSpannableStr(mHeightTxt, str);

        } else if (rulerView == mWeightRulerView) {
            mWeight = parseFloat;
            String str = String.format(mWeightStr, parseFloat);
            setSpannableStr(mWeightTxt, str);
        }
        // Any scroll counts as a change, even one that ends on the starting value.
        mChanged = true;
    }

    /**
     * Enlarges the first number in str to 30dp: the span starts at the first digit and ends at the
     * next character that is neither a digit nor '.'. For "W 12.5 kg" that gives s=2 and e=6,
     * covering "12.5". If the number runs to the end of the string, e stays 0 and plain text is
     * set.
     */
    private void setSpannableStr(TextView view, String str) {
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(30, true);
        int s = 0, e = 0;
        boolean getStart = false;
        for (int i = 0; str != null && i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i)) && !getStart) {
                s = i;
                getStart = true;
            } else if (getStart && str.charAt(i) != '.' && !Character.isDigit(str.charAt(i))) {
                e = i;
                break;
            }
        }
        if (e > s && s >= 0) {
            SpannableString ss = new SpannableString(str);
            ss.setSpan(span, s, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(ss);
        } else {
            view.setText(str);
        }
    }

    /**
     * Enlarges everything from the first '-' to the last '-' inclusive. For "H --.- x" that gives
     * s=2 and e=6, covering "--.-". With no '-', s is -1 and the text is set without a span.
     */
    private void initSpannableStr(TextView view, String str) {
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(30, true);
        int s = str.indexOf("-");
        int e = str.lastIndexOf("-") + 1;
        if (e <= str.length() && e > s && s >= 0) {
            SpannableString ss = new SpannableString(str);
            ss.setSpan(span, s, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(ss);
        } else {
            view.setText(str);
        }

    }

    /**
     * Every event goes to both detectors, but only the weight detector's result is returned.
     * GestureDetector's listener has no release callback, so up and cancel events are passed to
     * each ruler's onActionUp directly.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean retVal = false;
        if (v.getId() == R.id.setbabyinfo_main) {
            retVal = mWeightGestureDetector.onTouchEvent(event);
            mHeightGestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                // Number Scroll control
                mWeightRulerView.onActionUp();
                mHeightRulerView.onActionUp();
            }
        }

        return retVal;
    }

    /**
     * Runs on every focus change; by then the content view has been laid out, so its height is
     * non-zero.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyScale();
    }

    /**
     * Shrinks the main layout uniformly when the space below the title bar is shorter than its
     * layout height. For example, a content height of 1100, a title of 100 and a layout height of
     * 1250 give a rate of 0.8. The pivot at top centre keeps the layout anchored under the title,
     * and a rate of 1 or more leaves it unscaled.
     */
    private void applyScale() {

        View root = findViewById(android.R.id.content);
        int activityHeight = root.getHeight();
        int titlebarHeight = getResources().getDimensionPixelSize(R.dimen.option_item_height);
        ViewGroup.LayoutParams lp = mMainLayout.getLayoutParams();

        float rate = (float) (activityHeight - titlebarHeight) / lp.height;

        if (rate < 1) {
            mMainLayout.setPivotX(DisplayUtil.getScreenWidth() / 2f);
            mMainLayout.setPivotY(0);
            mMainLayout.setScaleX(rate);
            mMainLayout.setScaleY(rate);
        }

    }

}
