/*
 * A progress dialog that inflates a layout with an image, a progress bar, a percentage label and a
 * content line, and sets that layout as the dialog's view. Progress updates are skipped when the
 * value has not changed, and dismiss only acts while the dialog is showing.
 */
package com.renbenix.share.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbenix.share.ui.dialog.ShareBSAlertDialog;

import us.renbenix.baby360.R;

public class ShareProcessBar extends ShareBSAlertDialog
{
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private TextView mRateTextView;
    /**
     * Starts at 0, so a first setProgress(0) changes nothing and the bar and label keep their
     * layout defaults.
     */
    public int nowrate;
	private TextView mContentTextView;
	private View mBody;

	public ShareProcessBar(Context context) {
		super(context);
		mBody=LayoutInflater.from(context).inflate(R.layout.ab_share_notifying_share,null,false);
		setView(mBody);

		mImageView=(ImageView) mBody.findViewById(R.id.newshare_uploadiv);
		mProgressBar=(ProgressBar) mBody.findViewById(R.id.newshare_progress);
		mRateTextView=(TextView) mBody.findViewById(R.id.newshare_ratetv);
			
	}

	public void setContent(String content)
	{
		// The content label is looked up on first use and then cached.
		if(null==mContentTextView)
		{
			mContentTextView=(TextView) mBody.findViewById(R.id.newshare_contenttv);
		}
		mContentTextView.setText(content);
	}
	
	public void setImageView(Bitmap bmp)
	{
			mImageView.setImageBitmap(bmp);
	}
	@Override
	public void show() {
		super.show();
	}
	
	public void setProgress(int rate) 
	{
		// Redrawing only happens on a change. For example, calling with 40 twice updates the bar
		// and the "40%" text once.
		if (rate != nowrate) 
		{
			nowrate = rate;
			mProgressBar.setProgress(nowrate);
            mRateTextView.setText(nowrate + "%");
		}
	}

	@Override
	public void dismiss() {
		// Dismissing a dialog that is not showing does nothing.
		if (isShowing()) {
			super.dismiss();
		}
	}
	
}
