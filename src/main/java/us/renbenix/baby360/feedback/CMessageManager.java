/*
 * Reads every feedback row from the feedback content provider and wraps each one as a CMessage.
 * Rows whose name is "me" become sent feedback, and all others become received feedback. The list
 * is then sorted by CMessage.compareTo. getInstance builds a new manager on the application
 * context each time, and update does nothing.
 */
package us.renbenix.baby360.feedback;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renbenix.baby360.Baby360Application;

public class CMessageManager {

	private Context mContext;
	private static final Uri BASEURI = Camera360FeedbackDatabaseField.CONTENT_URI;
	private static final String[] FEEDBACK_PROJECTION = new String[] {
		"message",
		"name",
		"time",
		"status"
	};
	/**
	 * The database returns rows ordered by time, and getCMessageList sorts them again by whole
	 * seconds.
	 */
	private static final String SORT = "time ASC";
	public CMessageManager(Context context){
		mContext = context;
	}
	
	public List<CMessage> getCMessageList(){
		List<CMessage> msgs = new ArrayList<CMessage>();
		ArrayList<Camera360FeedbackData> lists = queryFeedbackInfoFromDatabase(BASEURI, FEEDBACK_PROJECTION, null, null,SORT);
		for(Camera360FeedbackData item: lists){
			CMessage msg = new CMessage();
			// Matching is exact and case-sensitive, and a row with a null name throws
			// NullPointerException.
			msg.type = item.getName().equals("me") ? CMessage.TYPE_FEEDBACK_SEND : CMessage.TYPE_FEEDBACK;
			msg.feedbackData = item;
			msgs.add(msg);
		}
		// Collections.sort is stable, so rows that fall in the same second keep their database
		// order.
		Collections.sort(msgs);
		return msgs;
	}
	
	public void update(){
		
	}
	
	public static CMessageManager getInstance(){
		// No instance is shared between calls.
		return new CMessageManager(Baby360Application.getAppContext());
	}
	
	/**
	 * 从数据库读取数据放到ArrayList中去
	 */
	private ArrayList<Camera360FeedbackData> queryFeedbackInfoFromDatabase(Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		ArrayList<Camera360FeedbackData> list = new ArrayList<Camera360FeedbackData>();
		// A null cursor gives an empty list.
		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				selection, selectionArgs, sortOrder);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Camera360FeedbackData itemData = new Camera360FeedbackData();

					// Columns are looked up by name, so these names must match
					// FEEDBACK_PROJECTION.
					String msgContent = cursor.getString(cursor.getColumnIndex("message"));
					itemData.setMessage(msgContent);
					String msgName = cursor.getString(cursor.getColumnIndex("name"));
					itemData.setName(msgName);
					long msgTime = cursor.getLong(cursor.getColumnIndex("time"));
					itemData.setTime(msgTime);
					int msgStatus = cursor.getInt(cursor.getColumnIndex("status"));
					itemData.setStatus(msgStatus);
					list.add(itemData);

				}
			} finally {
				// The cursor is closed even when reading a row throws.
				if (cursor != null) {
					if (!cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return list;
	}
}
