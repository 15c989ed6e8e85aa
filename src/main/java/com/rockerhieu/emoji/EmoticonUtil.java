/*
 * Renders tokens of the form emoji_ plus digits, matched case-insensitively, as inline images
 * decoded from PNG assets under the emoji folder. getEmoticonString folds full-width characters to
 * half-width, wraps the text in a SpannableString and passes it to dealEmoticon, which attaches
 * ImageSpans one at a time by recursing past each placed image. Images come from
 * getAssetResDrawable, which returns null when an asset cannot be read, so tokens without an image
 * stay plain text.
 */
package com.rockerhieu.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具类对象
 * 
 */
public class EmoticonUtil {
	/*
	 * 表情匹配正则
	 */
	public static final String FACE_MATCHER_STR = "emoji_[0-9]+";
	/*
	 * 表情资源文件夹
	 */
	public static final String FACE_RES_PATH = "emoji" + File.separator;

	/**
	 * 处理表情标签
	 *
	 * @param context
	 * @param data
	 * @param patten
	 * @param start
	 * @throws Exception
	 */
	private static void dealEmoticon(Context context, SpannableString data,
			Pattern patten, int start) throws Exception {
		// Each call restarts matching at index 0 and skips matches that begin before start. The
		// first later match whose image loads gets a span; the method then recurses from that
		// match's end and breaks, so recursion depth grows by one per placed image.
		Matcher matcher = patten.matcher(data);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			Drawable drawable = EmoticonUtil.getAssetResDrawable(context,
					FACE_RES_PATH + key + ".png");
			if (drawable == null) {
				// A token with no decodable asset is left as text and the loop tries the next
				// match.
				continue;
			}
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			int start2 = matcher.start();
			// Because key is the whole match, end equals matcher.end(): for "hi emoji_12" the
			// match starts at 3, key has 8 chars and end is 11.
			int end = matcher.start() + key.length();
			data.setSpan(span, start2, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// When the image ends the string there is nothing left to scan, so recursion stops
			// here.
			if (end < data.length()) {
				// 如果整个字符串还未验证完，则继续。。。
				dealEmoticon(context, data, patten, end);
			}
			break;
		}
	}
	
	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width ideographic space, mapped to an ASCII space.
			if (c[i] == 12288) {
				// 全角空格转半角空格
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms 65281 to 65374 sit exactly 65248 above ASCII 33 to 126, so
			// full-width A (65313) becomes 65 and full-width spellings of the tokens can match the
			// pattern.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	public static SpannableString getEmoticonString(Context context,
			String sourceString) {
		// 全角转半角
		sourceString = ToDBC(sourceString);
		
		SpannableString spannableString = new SpannableString(sourceString);
		// 正则表达式匹配表情
		Pattern sinaPatten = Pattern.compile(FACE_MATCHER_STR,
				Pattern.CASE_INSENSITIVE);
		// Any exception is logged and the string is returned with whatever spans were set before
		// it.
		try {
			dealEmoticon(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			Log.e("dealEmoticon", e.getMessage());
		}
		return spannableString;
	}
	public static BitmapDrawable getResDrawable(Context context, int resId) {
		BitmapDrawable faceDrawable = new BitmapDrawable(
				context.getResources(), BitmapFactory.decodeResource(
						context.getResources(), resId));
		// An ImageSpan draws its drawable within the bounds, so they are set to the intrinsic size
		// here.
		faceDrawable.setBounds(0, 0, faceDrawable.getIntrinsicWidth(),
				faceDrawable.getIntrinsicHeight());
		return faceDrawable;
	}
	public static BitmapDrawable getAssetResDrawable(Context context,
			String imgName) {
		Bitmap bitmap = null;
		if (bitmap == null) {
			try {
				// 如果在assets里面，则打开assets
				InputStream is = context.getAssets().open(imgName);
				try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				// The asset is treated as 240 dpi art and scaled to the screen density while
				// decoding, e.g. a 48 px image becomes 96 px on a 480 dpi screen.
				options.inDensity = 240;
				options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				bitmap = BitmapFactory.decodeStream(is, null, options);
				} finally {
					// The stream is closed whether or not decoding succeeds; a failure is printed
					// and leaves bitmap null.
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (bitmap == null) {
			return null;
		}
		BitmapDrawable dr = new BitmapDrawable(context.getResources(), bitmap);
		// Bounds are twice the intrinsic size, so the span draws at double the decoded size.
		dr.setBounds(0, 0, dr.getIntrinsicWidth() * 2, dr.getIntrinsicHeight() * 2);
		return dr;
	}

}
