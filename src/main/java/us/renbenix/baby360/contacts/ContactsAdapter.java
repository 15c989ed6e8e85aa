/*
 * Feeds the contact picker's list from a list shared with the activity. Recommended contacts come
 * first under one header, then rows grouped by the first character of each sort key after
 * SideBar.charTransform. Filtering rebuilds the list from ContactsCache by substring match on name
 * or number and highlights the match. Cache updates rebuild it on the UI thread, and both paths
 * refresh the side bar's usable letters. Each row shows whether its number belongs to a baby
 * family member, and tapping a row that has a number returns it to the calling activity and
 * finishes it.
 */
package us.renbenix.baby360.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renbenix.album.common.PGLog;

import java.util.List;
import java.util.Locale;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.model.BabyMember;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer,
		ContactsCache.OnContactsChangeListener, View.OnTouchListener{

	/**
	 * The measured width of each sample string in the row's paint caps names and numbers. Longer
	 * text is ellipsized to that width.
	 */
	private static final String MAX_NAME_WIDTH_STR = "就这么长";
	private static final String MAX_PHONE_NUMBER_WIDTH_STR = "88888888888888";
	private Activity mActivity;
	private ListView listView;
	private SideBar sideBar;
	private List<ContactsInfo> contactsList;
	private ContactsCache mContactsCache;
	private String mRecommendStr;
	private Drawable defaultHeadImg;

	private DisplayImageOptions displayImageOptions;

	private boolean filtering = false;
	private String filterStr;
	private int highLightTextColor;
	private int defaultTextColor;
	private ForegroundColorSpan foregroundColorSpan ;
	private long downTime;
	private long CLICK_TIME = 600;
	private int selectorColor;
	/**
	 * Set while one row is pressed, so a touch on a second row is not highlighted until the first
	 * touch ends.
	 */
	private boolean downFlag = false;

	public ContactsAdapter(Activity _activity,
			List<ContactsInfo> _contactsList, ListView _listView, SideBar _sideBar) {
		contactsList = _contactsList;
		mActivity = _activity;
		listView = _listView;
		sideBar = _sideBar;

		mContactsCache = ContactsCache.getInstance(mActivity.getApplicationContext());
		mRecommendStr = mActivity.getString(R.string.contacts_recommend_title);
		defaultHeadImg = new BitmapDrawable(mActivity.getResources(),BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.img_portal_defaut));
		highLightTextColor = mActivity.getResources().getColor(R.color.timeline_color_primary);
		defaultTextColor = mActivity.getResources().getColor(R.color.timeline_color_text);
		selectorColor = mActivity.getResources().getColor(R.color.timeline_color_primary);
		foregroundColorSpan = new ForegroundColorSpan(highLightTextColor);

		for (int i = 0; i < contactsList.size(); i++) {
			ContactsInfo contactsInfo = contactsList.get(i);
			sideBar.addUsableContacts(contactsInfo);
		}

		// The default head image is shown while loading, on failure and for an empty URI.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultHeadImg)
				.showImageOnLoading(defaultHeadImg)
				.showImageOnFail(defaultHeadImg).cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return null != contactsList ? contactsList.size() : 0;
	}

	@Override
	public ContactsInfo getItem(int position) {
		return position >= 0 && position < getCount() && contactsList != null ? contactsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.contacts_item_row, null);
			vh = new ViewHolder();
			vh.layoutHeader = (LinearLayout) convertView
					.findViewById(R.id.contacts_item_section);
			vh.imgHead = (ImageView) convertView
					.findViewById(R.id.contacts_item_pic);
			vh.txtContactsName = (TextView) convertView
					.findViewById(R.id.contacts_item_name);
			vh.txtNumber = (TextView) convertView
					.findViewById(R.id.contacts_item_number);
			vh.txtHeader = (TextView) convertView
					.findViewById(R.id.contacts_item_header);
			vh.imgDivider = (ImageView) convertView
					.findViewById(R.id.contacts_item_divider);
			vh.layoutContacts = (RelativeLayout) convertView
					.findViewById(R.id.contacts_item_layout);
			vh.selectState = (TextView) convertView.findViewById(R.id.contacts_item_state);
			convertView.setOnTouchListener(this);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ContactsInfo contactsInfo = contactsList.get(position);
		// Stored so that onTouch can find this row's contact when the recycled view is touched.
		vh.index = position;
		setTitleStatus(position, vh.layoutHeader, vh.txtHeader, vh.imgDivider);
		vh.imgHead.setTag(String.valueOf(position));
		// Names are cut at the end and numbers at the start, so the last digits stay visible.
		String limitedName = "" + getLimitedWidthStr(vh.txtContactsName, contactsInfo.getName(), TruncateAt.END, MAX_NAME_WIDTH_STR);
		String limitedNumberStr = "" + getLimitedWidthStr(vh.txtNumber, contactsInfo.getPhoneNumber(), TruncateAt.START, MAX_PHONE_NUMBER_WIDTH_STR);
		if (filtering) {
			vh.txtContactsName.setText(limitedName);
			vh.txtNumber.setText(limitedNumberStr);
			// The highlight goes to the name if it contains the filter, otherwise to the number.
			// The last branch tries the name case-insensitively, which covers matches lost to
			// ellipsizing or differing only in case. It leaves plain text when nothing is found.
			if (limitedName != null && limitedName.contains(filterStr)) {
				setSpannableString(vh.txtContactsName, limitedName, filterStr);
			} else if (limitedNumberStr != null && limitedNumberStr.contains(filterStr)) {
				setSpannableString(vh.txtNumber, limitedNumberStr, filterStr);
			} else {
				setSpannableString(vh.txtContactsName, limitedName, filterStr);
			}
		} else {
			vh.txtContactsName.setText(limitedName);
			if (!TextUtils.isEmpty(limitedNumberStr)) {
				vh.txtNumber.setText(limitedNumberStr);
			}
		}
		List<BabyMember> babyMembers = new BabyFamilyCache(mActivity).getUnFilterBabyFamily().getBabyRelation();
		// Spaces are stripped, so "123 456" matches a member mobile stored as "123456". The first
		// match shows one label when isBinding() is 1 and another otherwise.
		String mobile = contactsInfo.getPhoneNumber() == null ? "" : contactsInfo.getPhoneNumber().replaceAll(" ","");
		for (BabyMember babyMember : babyMembers) {
			if (!mobile.equals(babyMember.mobile)) {
				vh.selectState.setVisibility(View.GONE);
			} else {
				vh.selectState.setVisibility(View.VISIBLE);
				if (babyMember.isBinding() == 1) {
					PGLog.i("ZW","book mobile :" + mobile);
					PGLog.i("ZW","babyMember mobile :" + babyMember.mobile);
					vh.selectState.setText("已加入");
				} else {
					vh.selectState.setText("已邀请");
				}
				break;
			}
		}
		return convertView;
	}

	public void setTitleStatus(int position, View layoutHeader,
			TextView txtHeader, View dividerView) {
		ContactsInfo contactsInfo = getItem(position);
		if (contactsInfo == null) {
			return;
		}
		txtHeader.setTag(contactsInfo);
		boolean showDivider;
		if (contactsInfo.isRecommended()) {

			// Recommended contacts lead the list, so only position 0 carries the recommended
			// title. The divider shows when the next item is also recommended.
			if (position == 0) {
				txtHeader.setText(mRecommendStr);
				layoutHeader.setVisibility(View.VISIBLE);
			} else {
				layoutHeader.setVisibility(View.GONE);
			}

			if (position != getCount() - 1 && position < getCount() - 1
					&& getItem(position + 1).isRecommended()) {
				showDivider = true;
			} else {
				showDivider = false;
			}
		} else {
			// A header appears where the normalised first character differs from the previous
			// row's. If Anna and Amy map to one character and Bob to another, headers go before
			// Anna and Bob, and a divider goes under Anna only. Sort keys must be non-empty.
			char firstChar = contactsInfo.getSortKey().charAt(0);
			firstChar = SideBar.charTransform(firstChar);
			if (position == 0
					|| firstChar != SideBar.charTransform(contactsList.get(
							position - 1).getSortKey().charAt(0))) {
				txtHeader.setText(String.valueOf(firstChar));
				layoutHeader.setVisibility(View.VISIBLE);
			} else {
				layoutHeader.setVisibility(View.GONE);
			}
			if (position != getCount() - 1
					&& SideBar.charTransform(contactsList.get(position + 1)
							.getSortKey().charAt(0)) == firstChar) {
				showDivider = true;
			} else {
				showDivider = false;
			}
		}
		if (dividerView != null && showDivider) {
			dividerView.setVisibility(View.VISIBLE);
		} else if (dividerView != null && !showDivider) {
			dividerView.setVisibility(View.GONE);
		}
	}

	private void setSpannableString(TextView txtContactsName,
			String name, String filterStr) {
		if(name == null || filterStr == null){
			return;
		}
		// Matching is case-insensitive in the default locale, so the filter "li" highlights the
		// first two characters of "Li Ming". One shared span object colours the range.
		int index = name.toUpperCase(Locale.getDefault()).indexOf(filterStr.toUpperCase(Locale.getDefault()));
		if (index >= 0) {
			SpannableString ss = new SpannableString(name);
			ss.setSpan(foregroundColorSpan, index, index + filterStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtContactsName.setText(ss);
		}
	}

    /**
     * 如果文字超长，使用...代替，最大宽度maxLenStr控制
     */
	private CharSequence getLimitedWidthStr(TextView textView,CharSequence str, TruncateAt where, String maxLenStr) {
		if (textView == null || str == null || maxLenStr == null) {
			return str;
		}
		TextPaint textPaint = textView.getPaint();
		// The pixel width of the sample string in this view's paint. Text wider than that is
		// ellipsized at the given end.
		int baseLen = (int) textPaint.measureText(maxLenStr);
		return TextUtils.ellipsize(str, textPaint, baseLen, where);
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first row whose normalised first character equals the
		// section cast to char, or -1 when none does.
		int count = contactsList.size();
		for (int i = 0; i < count; i++) {
			char firstChar = contactsList.get(i).getSortKey().charAt(0);
			firstChar = SideBar.charTransform(firstChar);

			if (firstChar == (char) section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public void onContactsChange(final List<ContactsInfo> _contactsList,
			boolean finish) {
		// Posting to the UI thread keeps the list rebuild and notifyDataSetChanged on the thread
		// the ListView reads from.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contactsList.clear();
				// While a filter is active, only names containing it are kept. Numbers are not
				// checked here, unlike in setFilterStr.
				if (filtering) {
					for (int i = 0; i < mContactsCache.getContactsList().size(); i++) {
						if (_contactsList.get(i).getName().contains(filterStr)) {
							contactsList.add(_contactsList.get(i));
						}
					}
				} else {
					contactsList.addAll(_contactsList);
				}
				// The side bar letters are rebuilt from the new list, and the bar is redrawn.
				sideBar.clearUsableChar();
                for (int i = 0; i < contactsList.size(); i++) {
                    sideBar.addUsableContacts(contactsList.get(i));
                }
				notifyDataSetChanged();
				sideBar.invalidate();
			}
		});

	}

	@Override
	public void onContactsLoaded(ContactsInfo contactsInfo) {

	}

	/**
	 * 设置过滤字符串(会影响当前正在显示的Item)
	 */
	public void setFilterStr(String filterStr) {

		this.filterStr = filterStr;
		contactsList.clear();
		// An empty filter restores the full cached list. Otherwise each contact is added once,
		// when its name, or failing that its number, contains the filter. The match is
		// case-sensitive.
		if (TextUtils.isEmpty(filterStr)) {
			contactsList.addAll(mContactsCache.getContactsList());
			filtering = false;

		} else {
			filtering = true;
			for (int i = 0; i < mContactsCache.getContactsList().size(); i++) {
				String name = mContactsCache.getContactsList().get(i).getName();
				String number = mContactsCache.getContactsList().get(i).getPhoneNumber();
				if (name != null && name.contains(filterStr)) {
					contactsList.add(mContactsCache.getContactsList().get(i));
				} else if(number != null &&number.contains(filterStr)){
					contactsList.add(mContactsCache.getContactsList().get(i));
				}
			}
		}
		sideBar.updateUsableChar(contactsList);
		notifyDataSetChanged();
	}

	/**
	 * 设置sidebar选择的名字
	 */
	public void setSidebarSelection(int pos) {
		// Checks the upper bound only. The activity's scroll callback passes non-negative
		// positions.
		if (pos < contactsList.size()) {
			sideBar.setSelectedContacts(getItem(pos));
		}
	}

	class ViewHolder {
		LinearLayout layoutHeader;
		TextView txtContactsName;
		TextView txtNumber;
		TextView txtHeader;
		ImageView imgHead;
		ImageView imgDivider;
		RelativeLayout layoutContacts;
		TextView selectState;
		int index;
	}

    @SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Returning true takes the gesture, so this row receives the matching UP or CANCEL. The
		// press colour marks the row meanwhile.
		case MotionEvent.ACTION_DOWN: {
			if (!downFlag) {
				downFlag = true;
				View layoutContent = v.findViewById(R.id.contacts_item_layout);
				layoutContent.setBackgroundColor(selectorColor);
				downTime = System.currentTimeMillis();
				return true;
			}
			return false;
		}
		// Only a row with a phone number returns a result: the name and number go back as
		// RESULT_OK extras, and the activity finishes. Execution then falls through to the CANCEL
		// case, which clears the highlight and downFlag.
		case MotionEvent.ACTION_UP: {
			ViewHolder vh = (ViewHolder) v.getTag();
			if (vh != null && vh.index < contactsList.size()) {
				ContactsInfo contactsInfo = getItem(vh.index);
				if (contactsInfo != null && !TextUtils.isEmpty(contactsInfo.getPhoneNumber())) {
					Intent intent = new Intent();
					intent.putExtra(ContactsActivity.CONTACT_NAME, contactsInfo.getName());
					intent.putExtra(ContactsActivity.PHONE_NUMBER, contactsInfo.getPhoneNumber());
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}
			}
		}
		// Also reached when the list takes over the gesture to scroll, so a scroll clears the
		// highlight without selecting.
		case MotionEvent.ACTION_CANCEL:
			View layoutContent = v.findViewById(R.id.contacts_item_layout);
			layoutContent.setBackgroundColor(Color.TRANSPARENT);
			downFlag = false;
			return true;
		}
		return true;
	}
}
