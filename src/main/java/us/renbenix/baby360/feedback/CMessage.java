/*
 * Holds one entry of a message list, either a feedback item or a pushed message, chosen by type.
 * Entries sort in ascending order by a timestamp in seconds.
 */
package us.renbenix.baby360.feedback;

import com.renbenix.camera360.mycenter.PGMessage;
import com.renbenix.lib.log.GLogger;

public class CMessage implements Comparable<CMessage>{
	public static final int TYPE_FEEDBACK_SEND = 0;
	public static final int TYPE_FEEDBACK = 1;
	public static final int TYPE_CAMERA360_MESSAGE = 2;
	
	public int type;
	public Camera360FeedbackData feedbackData;
	public PGMessage messageData;
	
	
	private long getTimeStamp(){
		if(type == CMessage.TYPE_FEEDBACK || type == CMessage.TYPE_FEEDBACK_SEND){
			// Feedback time is divided by 1000 to get seconds, so a time of 1500 gives 1, and any
			// type not listed falls back to the current time in seconds.
			return feedbackData.getTime() / 1000;
		}else if(type == CMessage.TYPE_CAMERA360_MESSAGE){
			return messageData.timestamp;
		}
		return System.currentTimeMillis()/1000;
	}
	

	@Override
	public int compareTo(CMessage another) {
		GLogger.i("CMessage", Long.toString(getTimeStamp()) +"-" + Long.toString(another.getTimeStamp())  
				+ "=" +Long.toString(getTimeStamp() - another.getTimeStamp()));
		// Negative when this entry is earlier, so sorting puts the oldest first; the long
		// difference is cast to int.
		return(int)(getTimeStamp() - another.getTimeStamp());
	}
	
}
