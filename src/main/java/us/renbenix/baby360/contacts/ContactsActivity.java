/*
 * Hosts a searchable contact picker. It copies the cached contacts into a list shared with
 * ContactsAdapter, which keeps the rows and the side index bar in step. Every edit of the search
 * text is passed to the adapter as a filter, and scrolling moves the side bar selection. The
 * adapter is registered as the cache's change listener in onCreate and removed in onDestroy. The
 * chosen contact is returned by the adapter under CONTACT_NAME and PHONE_NUMBER.
 */
package us.renbenix.baby360.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;

public class ContactsActivity extends Activity implements AbsListView.OnScrollListener,
		View.OnClickListener, TextWatcher {
	
	public static final String CONTACT_NAME = "contact_name";
	public static final String PHONE_NUMBER = "phone_number";
	
	private List<ContactsInfo> mContactsList;
	private ListView mListView;
	private SideBar mSideBar;
	private ImageView mClearImg;
	private ImageView imgBack;
	private EditText mSearchView;
	private ContactsCache mContactsCache;
	private int primaryColor;
	private int headerHeight;
	
	private ContactsAdapter adapter; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity);
		mContactsCache = ContactsCache.getInstance(getApplicationContext());
		mListView = (ListView) findViewById(R.id.contacts_listview);
		mSideBar = (SideBar) findViewById(R.id.contacts_sidebar);
		imgBack = (ImageView) findViewById(R.id.title_back_btn);
		mSearchView = (EditText) findViewById(R.id.contacts_search);
		mClearImg = (ImageView) findViewById(R.id.contacts_search_clear);
		
		// This is a copy because the adapter clears and refills this list while filtering, and the
		// cache must keep the full set.
		mContactsList = new ArrayList<ContactsInfo>(mContactsCache.getContactsList());
		adapter = new ContactsAdapter(this, mContactsList, mListView, mSideBar);
		mListView.setAdapter(adapter);
		mContactsCache.setOnContactsChangeListener(adapter);
		
		mSearchView.addTextChangedListener(this);
		mClearImg.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mClearImg.setVisibility(View.GONE);

		TextView txtTitleBar = (TextView) this.findViewById(R.id.title_text_title);
		txtTitleBar.setText(getString(R.string.contacts_title));
		mSideBar.setListView(mListView);
		primaryColor = getResources().getColor(R.color.timeline_color_primary);
	}

	@Override
	protected void onDestroy() {
		if (mContactsCache != null) {
			mContactsCache.setOnContactsChangeListener(null);
		}
		super.onDestroy();
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// If the second visible row sits exactly at y 0, the first row has scrolled fully out of
		// view, so the next item counts as first for the side bar. The bound keeps that item
		// inside the list.
		View v = view.getChildAt(1);
		if(v != null && (int)v.getY() == 0 && firstVisibleItem + 1 < totalItemCount){
			firstVisibleItem += 1;
		}
		if (adapter != null) {
			adapter.setSidebarSelection(firstVisibleItem);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.contacts_search_clear:
			mSearchView.setText(null);
			// Filters with an empty string, which restores the full list and hides the clear
			// button.
			afterTextChanged(mSearchView.getEditableText());
			break;
		case R.id.title_back_btn:
			finish();
		default:
			break;
		}
	}

	// listen search event
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (adapter != null && s != null) {
			adapter.setFilterStr(s.toString());
		}
		// The clear button shows only while there is search text.
		if (TextUtils.isEmpty(s)) {
			mClearImg.setVisibility(View.GONE);
		} else {
			mClearImg.setVisibility(View.VISIBLE);
		}
	}
}
