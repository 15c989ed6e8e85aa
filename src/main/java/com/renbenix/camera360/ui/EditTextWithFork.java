/*
 * Text field that keeps a clear icon in its right compound-drawable slot. Once setClearButtonEvent
 * installs the touch listener, the icon switches to a pressed version while a touch is over it.
 * Lifting the touch there empties the text and restores the default icon.
 */
package com.renbenix.camera360.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import us.renbenix.baby360.R;

public class EditTextWithFork extends EditText {

	// 清除按钮的默认图片和按下图片
	private Drawable mClear = null;
	private Drawable mClearPressed = null;

	public EditTextWithFork(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both icons get bounds equal to their intrinsic size because setCompoundDrawables draws with
	 * whatever bounds a drawable already has; only the right slot is replaced, and the other three
	 * are read back and kept as they were.
	 */
	private void init() {
		// 获得mClear这张图片的引用
		mClear = getResources().getDrawable(R.drawable.edittext_clear_default);
		mClearPressed = getResources().getDrawable(R.drawable.edittext_clear_press);
		mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
		mClearPressed.setBounds(0, 0, mClearPressed.getIntrinsicWidth(), mClearPressed.getIntrinsicHeight());
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mClear,
				getCompoundDrawables()[3]);
	}

	// 自定义的public方法，判断按钮应该执行的事件,以及更新对应的图片，达到动画效果
	public void setClearButtonEvent() {
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText et = (EditText) v;
				// Acts only while the right slot holds a drawable. A touch counts as on the icon
				// when its x lies within the icon's intrinsic width just inside the right padding,
				// e.g. width 600, padding 20 and icon 40 give x > 540.
				if (et.getCompoundDrawables()[2] != null) { 
					// 按钮时在EditText的内部。
					if (event.getX() > et.getWidth() - et.getPaddingRight() - mClear.getIntrinsicWidth()) {
						if ((event.getAction() == MotionEvent.ACTION_UP)
								|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
							setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mClear,
									getCompoundDrawables()[3]);
						}
						else {// 按下或移动时显示按下的图片
							setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
									mClearPressed, getCompoundDrawables()[3]);
						}
					} else {// Outside the button area the default icon is shown
						setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mClear,
								getCompoundDrawables()[3]);
					}
					// 在按钮上抬起时清空文本并恢复默认图片
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getX() > et.getWidth() - et.getPaddingRight() - mClear.getIntrinsicWidth()) {
							et.setText("");
							setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mClear,
									getCompoundDrawables()[3]);
						}
					}
				}
				// Returning false leaves the event to EditText's own handling, so cursor placement
				// and focus still follow the touch.
				return false;
			}
		});
	}
}
