/*
 * Shows one theme's large preview image and its description, with a back control, a tappable image
 * and a use button. onCreate runs initData, initView, initListener and updateView in that order.
 * That order is required: initData reads the picture path and description from the launching
 * intent, and the last two steps use the views that initView looks up. Pressing use returns the
 * intent as result data and passes the theme id to ThemeXMLConsole.setSelect. onPause and onResume
 * forward to the ShareAccess statistics hooks.
 */
package com.renbenix.share.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import us.renbenix.baby360.share.util.ShareModuleUtil;

import java.io.File;

import us.renbenix.baby360.R;

public class ShareThemeDetailsActivity extends Activity implements View.OnClickListener {
	private ImageView ivThemeDetailsBack = null;
	private Button btnThemeDetailsUse = null;

	private ImageView ivThemeDetails = null;
	private TextView tvThemeDetails = null;
	
	private String mDetailsPicturePath = null;
	private String mDetails = null;
	/**
	 * Kept so onClick can read the "id" extra and return the same intent as result data.
	 */
	private Intent intent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ab_share_theme_details);
		
		initData();
		initView();
		initListener();
		updateView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ShareAccess.statOnPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ShareAccess.statOnResume(this);
	}

	private void updateView() {
		if (mDetails != null) {
	        // The description is rendered from HTML, with link movement enabled on the view.
	        tvThemeDetails.setText(Html.fromHtml(mDetails));
	        tvThemeDetails.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = tvThemeDetails.getText();
			// The text is rebuilt only when the view holds a Spannable.
			if (text instanceof Spannable) {
				int end = text.length();
		        Spannable sp = (Spannable) tvThemeDetails.getText();
		        URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
		        // Show the details text without any of its spans
		        SpannableStringBuilder style = new SpannableStringBuilder(text);
		        style.clearSpans();
		        tvThemeDetails.setText(style);
			}
		}
		
		// decodeFile returns null when the path is null or no readable image exists; the image is
		// then cleared and its layout size is left unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(mDetailsPicturePath);
		ivThemeDetails.setImageBitmap(bitmap);
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // The cast requires the image's parent to be a LinearLayout.
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivThemeDetails.getLayoutParams();
	    if (bitmap != null) {
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			
			// The width is the screen width minus 10dp, and the height keeps the bitmap's aspect
			// ratio. For example, a 1080px screen at density 3 gives truew 1050, and a 700x1400
			// bitmap gets height 1400*1050/700 = 2100; multiplying before dividing keeps integer
			// precision.
			int truew = dm.widthPixels - Math.round(10 * dm.density);
			params.width = truew;
			params.height = bh * truew / bw;
			
			ivThemeDetails.setLayoutParams(params);
	    }
	}

	private void initData() {
		intent = getIntent();
		mDetailsPicturePath = intent.getStringExtra("big_path");
		// The mapped file name from "big_path" in the theme save directory is preferred. If that file
		// does not exist, the raw "path" extra is used.
		mDetailsPicturePath = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(mDetailsPicturePath);
		File file = new File(mDetailsPicturePath);
		if (!file.exists()) {
			mDetailsPicturePath = intent.getStringExtra("path");
		}
		// A null "push" extra leaves the description text untouched.
		mDetails = intent.getStringExtra("push");
	}
	
	private void initListener() {
		ivThemeDetailsBack.setOnClickListener(this);
		ivThemeDetails.setOnClickListener(this);
		btnThemeDetailsUse.setOnClickListener(this);
	}

	private void initView() {
		ivThemeDetailsBack = (ImageView) findViewById(R.id.iv_theme_details_back);
		btnThemeDetailsUse = (Button) findViewById(R.id.btn_theme_details_use);
		ivThemeDetails = (ImageView) findViewById(R.id.iv_theme_details);
		tvThemeDetails = (TextView) findViewById(R.id.tv_theme_details);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_theme_details_back: {
			finish();
			break;
		}
		case R.id.btn_theme_details_use: {
			// The result is RESULT_CANCELED, with the launching intent attached as data.
			setResult(RESULT_CANCELED, intent);
			finish();
			// finish() only schedules closing, so the statistics call and the selection below
			// still run.
			String id = intent.getStringExtra("id");
			// The statistic is recorded even when the id is null.
			ShareAccess.statShareThemeTemplateSelected(id);
			if (id != null) {
				GLogger.i(ThemeXMLConsole.class.getName(), "share theme Details ");
				// parseInt throws NumberFormatException if the id extra is not a decimal integer.
				ThemeXMLConsole.setSelect(Integer.parseInt(id));
			}
			break;
		}
		// Tapping the preview image closes the screen the same way as back, without setting a
		// result.
		case R.id.iv_theme_details: {
			finish();
			break;
		}
		default:
			break;
		}
	}
}
