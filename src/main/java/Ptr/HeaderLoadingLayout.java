/*
 * Draws the pull-to-refresh header for PtrListView, made of a status text, a circular refresh
 * image whose background may be a frame animation, and a last-refresh date. The list drives it by
 * calling pullToRefresh, releaseToRefresh, refreshing and reset as the pull changes state. When
 * refreshing, it first shows the time saved by the previous refresh, then records the current time
 * in SharedPreferences under a key built from mHeaderKey. A static timestamp, shared by every
 * instance, stops refreshes less than 600 ms apart from being recorded twice.
 */
package Ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.PtrListView.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HeaderLoadingLayout extends LoadingLayout {

	/** 刷新状态变更时间戳 */
	private static long lastRefreshTime;
	/**
	 * These serve as the preference file name and the key prefix; the stored key is the prefix, an
	 * underscore and mHeaderKey.
	 */
	private static final String REFRESH_DATE_SP_NAME = "refresh_date";
	private static final String REFRESH_DATE = "refresh_date";
	protected final PtrListView.Mode mMode;
	private String mRefreshingStr;
	private String mPullRefreshStr;
	private String mReleashRefreshStr;
	private ViewGroup mInnerLayout;
	private TextView mTextView;
	private ImageView mRefreshView;
	private TextView mDateTxt;
	/**
	 * This key keeps each header's last-refresh time separate; set it through setHeaderKey before
	 * refreshing, because string concatenation turns a null key into the text null.
	 */
	private String mHeaderKey;

	public HeaderLoadingLayout(Context context, PtrListView.Mode mode) {
		super(context, mode);
		mMode = mode;
		mRefreshingStr = context
				.getString(R.string.pull_to_refresh_header_refreshing);
		mPullRefreshStr = context
				.getString(R.string.pull_to_refresh_header_pull_refresh);
		mReleashRefreshStr = context
				.getString(R.string.pull_to_refresh_header_release_refresh);
		LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header_vertical, this);
		mInnerLayout = (ViewGroup) findViewById(R.id.header_fl_inner);
		mRefreshView = (ImageView) mInnerLayout
				.findViewById(R.id.pull_to_refresh_header_circlerefresh);
		mTextView = (TextView) mInnerLayout
				.findViewById(R.id.pull_to_refresh_header_text);

		mDateTxt = (TextView) mInnerLayout
				.findViewById(R.id.pull_to_refresh_header_date);

		// Pins the inner content to the bottom of the header at a fixed height, so it stays at the
		// bottom edge while the header itself is resized.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout
				.getLayoutParams();
		lp.gravity = Gravity.BOTTOM;
		lp.height = getResources().getDimensionPixelOffset(
				R.dimen.header_height);

		// Starts in the idle state: animation stopped, pull text shown, date hidden.
		reset();
	}

	@Override
	public final void hideAllViews() {
		// Only VISIBLE views become INVISIBLE, so a date that is already GONE stays GONE, and
		// showInvisibleViews restores exactly what was hidden here.
		if (mDateTxt.getVisibility() == View.VISIBLE) {
			mDateTxt.setVisibility(View.INVISIBLE);
		}

		if (mRefreshView.getVisibility() == View.VISIBLE) {
			mRefreshView.setVisibility(View.INVISIBLE);
		}
		if (mTextView.getVisibility() == View.VISIBLE) {
			mTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onPull(float scaleOfLayout) {
	}

	@Override
	public final void pullToRefresh() {
		// The animation can only be stopped when the image background is an AnimationDrawable; any
		// other background is left untouched.
		if (mRefreshView.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) mRefreshView
					.getBackground();
			ad.stop();
		}
		mTextView.setText(mPullRefreshStr);

	}

	@Override
	public final void refreshing() {
		if (mRefreshView.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) mRefreshView
					.getBackground();
			ad.start();
		}

		mTextView.setText(mRefreshingStr);

		// The date is read before the new time is recorded, so the one shown belongs to the
		// previous refresh; null means none was ever stored.
		String dateStr = getPreRefreshDate();
		if (dateStr != null) {
			mDateTxt.setVisibility(View.VISIBLE);
			mDateTxt.setText(dateStr);
		} else {
			mDateTxt.setVisibility(View.GONE);
			mDateTxt.setText("");
		}

		// Records the current time 600 ms later; recordRefreshDate skips the write if its previous
		// call, on any instance, came less than 600 ms earlier.
		mInnerLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				recordRefreshDate();
			}
		}, 600);

	}

	@Override
	public final void releaseToRefresh() {
		mTextView.setText(mReleashRefreshStr);
	}

	@Override
	public final void reset() {
		if (mRefreshView.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) mRefreshView
					.getBackground();
			ad.stop();
		}

		mTextView.setText(mPullRefreshStr);
		mDateTxt.setVisibility(View.GONE);
		mDateTxt.setText("");
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// setSubHeaderText has an empty body, so this label is not displayed; the date line comes
		// from getPreRefreshDate instead.
		setSubHeaderText(label);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
	}

	@Override
	public void setTextTypeface(Typeface tf) {
	}

	@Override
	public int getContentSize() {
		// This is the height of the inner content, which is zero until it has been laid out.
		return mInnerLayout.getHeight();
	}

	private void setSubHeaderText(CharSequence label) {

	}

	private void setSubTextAppearance(int value) {
	}

	private void setSubTextColor(ColorStateList color) {
	}

	private void setTextAppearance(int value) {
	}

	private void setTextColor(ColorStateList color) {
	}

	@Override
	public void setLoadingImageViewVisible(boolean visible) {

	}

	@Override
	public void setLoadingProgressVisible(boolean visible) {

	}

	@Override
	public final void showInvisibleViews() {
		// Reverses hideAllViews by turning only INVISIBLE views back to VISIBLE.
		if (INVISIBLE == mDateTxt.getVisibility()) {
			mDateTxt.setVisibility(View.VISIBLE);
		}

		if (INVISIBLE == mRefreshView.getVisibility()) {
			mRefreshView.setVisibility(View.VISIBLE);
		}
		if (mTextView.getVisibility() == INVISIBLE) {
			mTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 记录刷新日期
	 */
	private void recordRefreshDate() {
		// isFastDoubleRefresh also updates the shared timestamp, so every call restarts the 600 ms
		// window.
		if (!HeaderLoadingLayout.isFastDoubleRefresh()) {
			Log.v("hwLog", "record");
			SharedPreferences sharedPreferences = getContext()
					.getSharedPreferences(REFRESH_DATE_SP_NAME,
							Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putLong(REFRESH_DATE + "_" + mHeaderKey,
					System.currentTimeMillis());
			// commit writes synchronously, here on the UI thread that runs the posted Runnable.
			editor.commit();
		}
	}

	/**
	 * 返回刷新时间
	 */
	private String getPreRefreshDate() {
		Context context = getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				REFRESH_DATE_SP_NAME, Context.MODE_PRIVATE);
		// -1 is the default when nothing is stored, and any negative value makes the method return
		// null.
		long tmpResult = sharedPreferences.getLong(REFRESH_DATE + "_"
				+ mHeaderKey, -1);

		// The format string receives the relative day from getSimpleRelativeTime and the stored
		// time as HH:mm, for example today and 14:05.
		return tmpResult < 0 ? null : String.format(
				getContext().getString(R.string.pull_to_refresh_header_date),
				getSimpleRelativeTime(context, tmpResult,
						System.currentTimeMillis()), new SimpleDateFormat(
						"HH:mm").format(new Date(tmpResult)));
	}

	public void setHeaderKey(String headerKey) {
		this.mHeaderKey = headerKey;
	}

	/**
	 * A day is 86,400,000 ms; the checks below compare elapsed time, not calendar dates.
	 */
	private static final long DAY_MILLISECOND_COUNT = 3600 * 24 * 1000;

	/**
	 * 计算日期：今天、昨天、月-日
	 */
	private static String getSimpleRelativeTime(Context context, long time,
			long current) {
		// Example: a time 30 hours back gives 108,000,000 ms, which is at least one day and under
		// two, so yesterday is returned; a negative duration, from a time in the future, skips
		// both checks.
		long duration = current - time;
		if (duration >= 0) {
			if (duration < DAY_MILLISECOND_COUNT) {
				return context.getString(R.string.relative_time_today);
			} else if (duration < 2 * DAY_MILLISECOND_COUNT) {
				return context.getString(R.string.relative_time_yesterday);
			}
		}

		// Calendar.MONTH counts from zero, hence the plus one in the month-day text.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return String.format(
				context.getString(R.string.relative_time_month_day),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Returns true when called less than 600 ms after the previous call on any instance; the
	 * timestamp is updated either way, and it starts at zero, so the first call returns false.
	 */
	public static boolean isFastDoubleRefresh() {
		long time = System.currentTimeMillis();
		if ((time - lastRefreshTime) < 600) {
			lastRefreshTime = time;
			return true;
		}
		lastRefreshTime = time;
		return false;
	}
}
