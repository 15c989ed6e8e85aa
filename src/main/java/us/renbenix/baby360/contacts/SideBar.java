/*
 * Draws a vertical index, with the recommended symbol, '#', then A-Z, beside a ListView, and
 * scrolls the list when the user touches or drags over it. Touch Y divided by the row height set
 * in onDraw picks a char, which is passed to the adapter as a SectionIndexer section. Chars that
 * have contacts are collected by addUsableContacts or updateUsableChar and drawn in the default
 * color; the selected one uses the highlight color. setListView must run before the first touch.
 */
package us.renbenix.baby360.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.renbenix.lib.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;

public class SideBar extends View {
	/**
	 * Section char for recommended contacts; charTransform keeps it, unlike other chars outside
	 * A-Z.
	 */
	public static char musicSymbol = '★';
	private static char otherSymbol = '#';

	private ListView list;
	private SectionIndexer sectionIndexter = null;
	private Paint paint;
	private int defaultTextColor;
	private int selectedTextColor;
	private int disabledTextColor;

	private char curChar;
	/**
	 * Row height in pixels; 26 holds only until the first onDraw sets it to the view height
	 * divided by the char count.
	 */
	private int itemHeight = 26;
	/**
	 * Chars that currently have contacts, already passed through charTransform and without
	 * duplicates.
	 */
	private List<Character> chars = new ArrayList<Character>();

	private char[] charArray;

	public SideBar(Context context) {
		super(context);
		init(null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		boolean hasMusicSymbol = true;

		if (hasMusicSymbol) {
			charArray = new char[] {
					musicSymbol, otherSymbol, 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
					'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
		} else {
			charArray = new char[] {
					otherSymbol, 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
					'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
		}

		paint = new Paint();
		paint.setAntiAlias(true);

		selectedTextColor = getResources().getColor(R.color.contacts_blue);
		defaultTextColor = getResources().getColor(R.color.color_verylow_text);
		disabledTextColor = getResources().getColor(R.color.color_verylow_text);
	}

	public void setListView(ListView _list) {
		list = _list;
		// The adapter must implement SectionIndexer or the cast throws; a null adapter leaves this
		// null, and onTouchEvent fetches it again on touch.
		sectionIndexter = (SectionIndexer) _list.getAdapter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			int i = (int) event.getY();
			// With itemHeight 20, Y 45 gives row 2, which is 'A' in the default array; touches
			// above or below the bar clamp to the first or last char.
			int idx = i / itemHeight;
			if (idx >= charArray.length) {
				idx = charArray.length - 1;
			} else if (idx < 0) {
				idx = 0;
			}

			char c = charArray[idx];

			if (sectionIndexter == null) {
				sectionIndexter = (SectionIndexer) list.getAdapter();
			}

			// The char is passed as an int section; -1 means no position, and then the list
			// neither scrolls nor highlights.
			int position = sectionIndexter.getPositionForSection(c);
			if (position != -1) {
				list.setSelection(position);

				if (chars.contains(c)) {
					setSelectedChar(c);
				}
			}
		}
		// Always consumes the event, so MOVE events keep arriving after DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float widthCenter = getMeasuredWidth() / 2;
		int height = getMeasuredHeight();

		// A 560 px tall view with 28 chars gives 20 px rows; the text is shrunk to one pixel under
		// the row height when 12dp would not fit.
		itemHeight = height / charArray.length;

		int textSize = DisplayUtil.dpToPx(getContext().getResources(), 12.0F);

		if (itemHeight < textSize) {
			textSize = itemHeight - 1;
		}

		paint.setColor(0xffA6A9AA);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);

		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] == curChar) {
				paint.setColor(selectedTextColor);
			} else if (chars.contains(charArray[i])) {
				paint.setColor(defaultTextColor);
			} else {
				paint.setColor(disabledTextColor);
			}

			// The baseline at itemHeight*(i+1) puts each char at the bottom of its row, matching
			// the Y/itemHeight mapping used on touch.
			canvas.drawText(String.valueOf(charArray[i]), widthCenter, (itemHeight + itemHeight * i), paint);
		}
		super.onDraw(canvas);
	}

	public void addUsableContacts(ContactsInfo contactsInfo) {
		if (contactsInfo != null && !TextUtils.isEmpty(contactsInfo.getSortKey())) {
			char c;

			if (contactsInfo.isRecommended()) {
				c = musicSymbol;
			} else {
				c = contactsInfo.getSortKey().charAt(0);
			}

			addUsableChar(c);
		}
	}

	private void addUsableChar(char c) {
		c = charTransform(c);

		if (!chars.contains(c)) {
			chars.add(c);
		}
	}

	/**
	 * 'b' becomes 'B' and '3' becomes '#'; the recommended symbol passes through unchanged.
	 */
	public static char charTransform(char c) {
		c = Character.toUpperCase(c);

		if ((c < 'A' || c > 'Z') && c != musicSymbol) {
			c = otherSymbol;
		}

		return c;
	}

	/**
	 * Returns null for null or empty input; otherwise prefixes '#' unless the first char is an
	 * upper-case A-Z, so "zhang" becomes "#zhang" while "Zhang" stays.
	 */
	public static String pinYinTransform(String pinYin) {

		if (TextUtils.isEmpty(pinYin)) {
			pinYin = null;
		} else {
			char c = pinYin.charAt(0);
			if (c < 'A' || c > 'Z') {
				pinYin = '#' + pinYin;
			}
		}
		return pinYin;
	}

	public void clearUsableChar() {
		chars.clear();
	}

	/**
	 * Only redraws when the transformed char differs from the current one.
	 */
	public void setSelectedChar(char c) {
		c = charTransform(c);

		if (curChar != c) {
			curChar = c;
			invalidate();
		}
	}

	public void setSelectedContacts(ContactsInfo info) {
		if (info != null && !TextUtils.isEmpty(info.getSortKey())) {
			char c;

			if (info.isRecommended()) {
				c = musicSymbol;
			} else {
				c = info.getSortKey().charAt(0);
			}

			setSelectedChar(c);
		}
	}

	/**
	 * Only the first item's type is checked before every item is cast. A null or empty list, or
	 * one whose first item is not a PinYinInterface, leaves the current set as it is.
	 */
	public void updateUsableChar(List<?> list) {

		if (list == null || list.size()==0|| !(list.get(0) instanceof PinYinInterface)) {
			return;
		}

		clearUsableChar();
		for (int i = 0; i < list.size(); i++) {
			addUsableChar(((PinYinInterface) list.get(i)).getPinYin().charAt(0));
		}
		invalidate();
	}

}
