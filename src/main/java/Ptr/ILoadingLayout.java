package Ptr;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Customisation hooks for a loading layout. Implementations may ignore them: HeaderLoadingLayout
 * leaves all of these empty except setLastUpdatedLabel, which forwards to an empty method. Its
 * text therefore comes only from string resources.
 */
public interface ILoadingLayout {

	/**
	 * This allows you to change the Drawable shown in the LoadingLayout.
	 * 
	 * @param imageDrawable
	 *            - Drawable to display.
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Set string used for Pull-To-Refresh
	 * 
	 * @param pullLabel
	 *            - String to use
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set string used for currently Refreshing
	 * 
	 * @param refreshingLabel
	 *            - String to use
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set string used for Release-To-Refresh
	 * 
	 * @param releaseLabel
	 *            - String to use
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the Typeface for the Text elements of this widget
	 * 
	 * @param tf
	 *            - Typeface
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * Change the visibility of the Progress Bar.
	 * 
	 * @param visible
	 *            - visibility of the Progress Bar
	 */
	public void setLoadingProgressVisible(boolean visible);

	/**
	 * Change the visibility of the ImageView.
	 * 
	 * @param visible
	 *            - visibility of the ImageView
	 */
	public void setLoadingImageViewVisible(boolean visible);

	/**
	 * Set the Label to be displayed under the standard text. This is normally
	 * used to display information about when the View was last updated.
	 * 
	 * @param label
	 *            - Label to be displayed
	 */
	public void setLastUpdatedLabel(CharSequence label);
}
