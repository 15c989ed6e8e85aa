/*
 * Backs a ListView of chat-style feedback messages: sent feedback as right-hand bubbles, replies
 * as left-hand bubbles, and card messages with a title, image, text and link. The constructors and
 * both setFeedbackDatas overloads scan the message times once and store in dateArraryPosition the
 * rows that start a new time group. getView then asks displayDate whether to show a date above
 * each row. getView also inflates one layout per view type, caches its children in a HoldView tag
 * for reuse, and binds the row's data. A tap on a card's link is passed to the CClickLisenter with
 * the row position kept in the link's tag.
 */
package us.renbenix.baby360.feedback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbenix.camera360.lib.camera.lib.parameters.IntArray;
import com.renbenix.camera360.lib.ui.ImageLoaderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.album.view.CircleImageView;

public class Camera360FeedbackAdapter extends BaseAdapter {
	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1
	 * because ListView indexes its recycled views by them.
	 */
	private static final int TYPE_SEND = 0;
	private static final int TYPE_RECEIVE = TYPE_SEND + 1;
	private static final int TYPE_RECEIVE_C = TYPE_RECEIVE + 1;

	/**
	 * Rows in display order; while this is null, getCount reports 0.
	 */
	private List<CMessage> mData;
	/**
	 * Positions of the rows that show a date header, in ascending order; null means no scan has
	 * run, and displayDate then shows a date on every row.
	 */
	private int[] dateArraryPosition = null;
    /**
     * Screen density captured at construction, used by dip2px.
     */
    private float scale = 1;

	private Context mContext;

	private String mUserAvatar = null;

	/**
	 * Name shown on sent rows; when null, the default customer name string is used instead.
	 */
	private String mUserName = null;

	private CClickLisenter mCClickLisenter;


	/**
	 * Computes date-header positions from the feedback times; mData is not set here.
	 */
	public Camera360FeedbackAdapter (Context context, ArrayList<Camera360FeedbackData> datas) {
		scale = context.getResources().getDisplayMetrics().density;
		if(datas != null) {
			IntArray intArray = new IntArray();
			int size = datas.size();
			long t1 = -1;
			long t2 = -1;
			for(int i = 0; i < size; i++) {
				long t = datas.get(i).getTime();
				// A row gets a date header only if its time is over 30 minutes from the last
				// headed row (t1) and over 5 minutes from the row just before it (t2). With times
				// at minutes 100, 140, 143 and 175: 100 is headed; 140 is 40 from both, so it is
				// headed; 143 is 3 from 140, so it is not headed; 175 is 35 from 140 and 32 from
				// 143, so it is headed.
				if(Math.abs(t - t1) > 30 * 60 * 1000 && Math.abs(t - t2) > 5 * 60 * 1000) {
					intArray.add(i);
					t1 = t;
				}
				t2 = t;
			}
			dateArraryPosition = intArray.toArray(new int[intArray.size()]);
		}
		mContext = context;
	}

	/**
	 * Runs the same header scan as the other constructor, reading each time from feedbackData or
	 * messageData by type, and keeps the list as the adapter's rows.
	 */
	public Camera360FeedbackAdapter (Context context, List<CMessage> datas) {
		mData = datas;
		scale = context.getResources().getDisplayMetrics().density;
		if(datas != null) {
			IntArray intArray = new IntArray();
			int size = datas.size();
			long t1 = -1;
			long t2 = -1;
			for(int i = 0; i < size; i++) {
				long t;
				// message types 0 and 1 carry feedback data, the others message data
				if (datas.get(i).type == CMessage.TYPE_FEEDBACK_SEND || datas.get(i).type == CMessage.TYPE_FEEDBACK){
					t = datas.get(i).feedbackData.getTime();
				}else {
					t = datas.get(i).messageData.timestamp;
				}
				if(Math.abs(t - t1) > 30 * 60 * 1000 && Math.abs(t - t2) > 5 * 60 * 1000) {
					intArray.add(i);
					t1 = t;
				}
				t2 = t;
			}
			dateArraryPosition = intArray.toArray(new int[intArray.size()]);
		}
		mContext = context;
	}

	/**
	 * The listener must be set before any card link is tapped, because the click handler calls it
	 * without a null check.
	 */
	public void setOnItemCClickLisenter(CClickLisenter cClickLisenter) {
		mCClickLisenter = cClickLisenter;
	}

	public void setUserInfo(String avatar, String name) {
		mUserAvatar = avatar;
		mUserName = name;
	}
	
	/**
	 * After this, sent rows fall back to the default customer name string.
	 */
	public void clearUserInfo() {
		mUserAvatar = null;
		mUserName = null;
	}

	public void setFeedbackDatas(ArrayList<Camera360FeedbackData> datas) {
		if(datas != null) {
			IntArray intArray = new IntArray();
			int size = datas.size();
			long t1 = -1;
			long t2 = -1;
			for(int i = 0; i < size; i++) {
				long t = datas.get(i).getTime();
				if(Math.abs(t - t1) > 30 * 60 * 1000 && Math.abs(t - t2) > 5 * 60 * 1000) {
					intArray.add(i);
					t1 = t;
				}
				t2 = t;
			}
			dateArraryPosition = intArray.toArray(new int[intArray.size()]);
		}
	}

	/**
	 * Replaces the rows and recomputes header positions without calling notifyDataSetChanged
	 * itself. A null list clears the rows but keeps the previous header positions.
	 */
	public void setFeedbackDatas(List<CMessage> datas) {
		mData = datas;
		if(datas != null) {
			IntArray intArray = new IntArray();
			int size = datas.size();
			long t1 = -1;
			long t2 = -1;
			for(int i = 0; i < size; i++) {
				long t;
				if (datas.get(i).type == CMessage.TYPE_FEEDBACK_SEND || datas.get(i).type == CMessage.TYPE_FEEDBACK){
					t = datas.get(i).feedbackData.getTime();
				}else {
					t = datas.get(i).messageData.timestamp;
				}
				if(Math.abs(t - t1) > 30 * 60 * 1000 && Math.abs(t - t2) > 5 * 60 * 1000) {
					intArray.add(i);
					t1 = t;
				}
				t2 = t;
			}
			dateArraryPosition = intArray.toArray(new int[intArray.size()]);
		}
	}

	@Override
	public int getCount() {
		return (mData != null ? mData.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// An empty list yields null; an index outside a non-empty list throws from List.get.
		if(mData != null && mData.size() != 0) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The feedback-sent type maps to the right-hand layout, the card message type to the card
		// layout, and every other type to the left-hand layout.
		int type = mData.get(position).type;
		if (type == CMessage.TYPE_FEEDBACK_SEND){
			return TYPE_SEND;
		} else if (type == CMessage.TYPE_CAMERA360_MESSAGE){
			return TYPE_RECEIVE_C;
		}else {
			return TYPE_RECEIVE;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		int type;
		CMessage itemData = mData.get(position);

		// Raw types 0, 1 and 2 map to the view types of the same value; any other type is drawn as
		// a sent row.
		type = mData.get(position).type;
		switch (type){
			case 0 :{
				type = TYPE_SEND;
				break;
			}
			case 1 :{
				type = TYPE_RECEIVE;
				break;
			}
			case 2 :{
				type = TYPE_RECEIVE_C;
				break;
			}
			default:{
				type = TYPE_SEND;
				break;
			}
		}

		// Each recycled view is inflated once, and its children are looked up once and cached in a
		// HoldView stored as the view's tag.
		if(convertView == null) {
			switch (type) {
				case TYPE_SEND:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.umeng_fb_list_item_right, null);
					break;
				case TYPE_RECEIVE:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.umeng_fb_list_item_left, null);
					break;
				case TYPE_RECEIVE_C:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_option_feedback_ad,null);
					break;
				default:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.umeng_fb_list_item_left, null);
					break;
			}
			holdView = new HoldView();
			holdView.dateText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
			holdView.contentText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
			holdView.nameText = (TextView) convertView.findViewById(R.id.name_tv);
			holdView.avatarImg = (CircleImageView) convertView.findViewById(R.id.avatar_img);
			holdView.avatarImg.setBorderWidth(0);
			// Only the card layout has these children, so they are looked up and set up only for
			// card rows.
			if (type == TYPE_RECEIVE_C){
				holdView.cDate =  (TextView) convertView.findViewById(R.id.feedback_ad_date);
				holdView.cTitle = (TextView) convertView.findViewById(R.id.feedback_ad_title);
				holdView.cImage = (ImageLoaderView) convertView.findViewById(R.id.feedback_ad_image);
				holdView.cContent = (TextView) convertView.findViewById(R.id.feedback_ad_content);
				holdView.cContent.setAutoLinkMask(Linkify.WEB_URLS);
				holdView.cContent.setLinksClickable(true);
				ColorStateList ct = mContext.getResources().getColorStateList(R.color.link_text_color);
				holdView.cContent.setLinkTextColor(ct);
				// Returning false leaves the long press unconsumed, so the view's default
				// long-press handling still runs.
				holdView.cContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				holdView.cLink = (TextView) convertView.findViewById(R.id.feedback_ad_link);
				holdView.cLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the position written on every bind below; the cast assumes that
						// tag is an Integer.
						mCClickLisenter.OnTextClick((Integer) v.getTag());
					}
				});
			} 
			convertView.setTag(holdView);
		} else {
			// ListView only hands back a view inflated for the same view type, so the cached
			// holder matches this layout.
			holdView = (HoldView) convertView.getTag();
		}
		TextView dateText = null;
		TextView contentText = null;
		TextView nameText = null;
		CircleImageView avatarImg = null;
		TextView cTitle = null;
		TextView cLink = null;
		// Card rows use their own date and content views; other rows use the shared bubble fields.
		if(type == TYPE_RECEIVE_C) {
			dateText = holdView.cDate;
			cTitle = holdView.cTitle;
			contentText = holdView.cContent;
			cLink = holdView.cLink;
			// The row this view shows now; a recycled view was created for another.
			cLink.setTag(position);
		} else {
			dateText = holdView.dateText;
			contentText = holdView.contentText;
			nameText = holdView.nameText;
			avatarImg = holdView.avatarImg;
		}
		if(itemData != null) {
			if(displayDate(position)) {
				long time;
				if(type == TYPE_RECEIVE_C) {
					// Card timestamps are multiplied by 1000 to get milliseconds for Date;
					// feedback times are used as they are.
					time = itemData.messageData.timestamp * 1000L;
				} else {
					time = itemData.feedbackData.getTime();
				}
				// The English locale keeps the formatted digits in ASCII whatever the device
				// locale is.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
				String strDate = sdf.format(new Date(time));
				dateText.setText(strDate);
				dateText.setVisibility(View.VISIBLE);
			} else {
				// Hidden explicitly because a recycled view may still show a date from its
				// previous row.
				dateText.setVisibility(View.GONE);
			}
			if(type == TYPE_RECEIVE_C) {
				contentText.setText(itemData.messageData.desc);
			} else {
				contentText.setText(itemData.feedbackData.getMessage());
			}
			// Replies get the left bubble with 20dp padding on the left; sent rows below mirror
			// this on the right.
			if(type == TYPE_RECEIVE) {
				contentText.setBackgroundResource(R.drawable.bg_chatbox_left);
				contentText.setPadding(dip2px(20), dip2px(5), dip2px(10), dip2px(5));

				nameText.setText(R.string.feedback_customer_service_name);
			} else if(type == TYPE_RECEIVE_C){
				//客户
				if (itemData.messageData.text != null) {
					// Each optional card part is shown or hidden on every bind, since a recycled
					// card may still show the parts of its previous message.
					cTitle.setText(itemData.messageData.text);
					cTitle.setVisibility(View.VISIBLE);
				}else {
					holdView.cTitle.setVisibility(View.GONE);
				}
				if (itemData.messageData.content_image_urls != null){
					holdView.cImage.setImageUrl(itemData.messageData.content_image_urls);
					holdView.cImage.setVisibility(View.VISIBLE);
				}else {
					holdView.cImage.setVisibility(View.GONE);
				}
				if (itemData.messageData.link_texts != null){
					cLink.setText(itemData.messageData.link_texts);
					cLink.setVisibility(View.VISIBLE);
				}else {
					holdView.cLink.setVisibility(View.GONE);
				}
			} else {
				contentText.setBackgroundResource(R.drawable.bg_chatbox_right);
				contentText.setPadding(dip2px(10), dip2px(5), dip2px(20), dip2px(5));
				if(mUserName != null) {
					nameText.setText(mUserName);
				} else {
					nameText.setText(R.string.feedback_customer_name);
				}
				// The avatar comes from the signed-in app user, with a default chosen from the
				// user's role in the album.
				User.Info info = Baby360.getAppUser().getInfo();
				if(info != null) {
					avatarImg.setImageUri(info == null ? "" : info.avatar, BabyMemberUtil.getUserDefaultAvatarResId(Baby360.getMyAlbum().getMyRoleName()));
				}
			}
		}
		return convertView;
	}
	/**
	 * Linear search of the header positions: with positions [0, 1, 3], pos 2 returns false and pos
	 * 3 returns true.
	 */
	private boolean displayDate(int pos) {
		boolean result = true;
		if(dateArraryPosition != null) {
			result = false;
			for(int p:dateArraryPosition) {
				if(p == pos) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8
	 * px.
	 */
	private int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Child views cached per row: the first four serve sent and reply rows, and the c-prefixed
	 * ones serve card rows.
	 */
	public static class HoldView {
		public TextView dateText;
		public TextView contentText;
		public TextView nameText;
		public CircleImageView avatarImg;
		public TextView cDate;
		public TextView cTitle;
		public ImageLoaderView cImage;
		public TextView cContent;
		public TextView cLink;
	}

	/**
	 * Receives the adapter position of the card row whose link text was tapped.
	 */
	public interface CClickLisenter {
		public void OnTextClick (int position);
	}
}
