/*
 * A mutable record for one theme entry: text fields, two integers, three status flags, and
 * references to the image, text and button views shown for it. Every string field starts empty
 * except description, which starts null. The status flags can only move one way: the update flag
 * can only be cleared, and the downloaded flag can only be set. The stored button is the only view
 * the class acts on itself.
 */
package com.renbenix.share.theme;

import android.widget.ImageView;
import android.widget.TextView;

public class ThemeXMLStruct {
	private int nId = 0;
	private String strTitle = "";
	private String strUrlPrefix = "";
	private String strSmall = "";
	private String strPreviewName = "";
	private String strPriviewUrl = "";
	private int nActivity = 0;
	private String strTag = "";
	private String strDefault = "";
	private String strUpdate = "";
	private String strTemplate = "";
	private String push = "";
	private String content = "";
	/**
	 * Unlike the other string fields, this one starts as null, so callers must check for null
	 * before using it.
	 */
	private String description = null;
	/**
	 * Starts true, and disneedUpdate is the only way to change it; once cleared, nothing here sets
	 * it back to true.
	 */
	private boolean bNeedUpdate = true;
	private boolean bLocalInfo = false;
	/**
	 * Starts false and only setDownloaded changes it, always to true, so it cannot be reset.
	 */
	private boolean bDownloaded = false;

	/**
	 * These view references are only stored and returned; the class does nothing with them except
	 * the button in enableThemeButton.
	 */
	private ImageView mImageView;
	private TextView mTextView;
	private ThemeButton mButton;

	public void setLocalInfo(boolean value) {
		bLocalInfo = value;
	}

	public boolean getLocalInfo() {
		return bLocalInfo;
	}

	public void disneedUpdate()
	{
		bNeedUpdate = false;
	}

	public boolean getNeedUpdate()
	{
		return bNeedUpdate;
	}
	
	public void setDownloaded()
	{
		bDownloaded = true;
	}
	
	public boolean getDownloaded()
	{
		return bDownloaded;
	}

	public void setId(int nId) {
		this.nId = nId;
	}

	public int getId() {
		return nId;
	}

	public void setTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public String getTitle() {
		return strTitle;
	}

	public void setUrlPrefix(String strUrlPrefix) {
		this.strUrlPrefix = strUrlPrefix;
	}

	public String getUrlPrefix() {
		return strUrlPrefix;
	}

	public void setSmall(String strSmall) {
		this.strSmall = strSmall;
	}

	public String getSmall() {
		return strSmall;
	}

	public void setPreviewName(String strPreviewName) {
		this.strPreviewName = strPreviewName;
	}

	public String getPreviewName() {
		return strPreviewName;
	}

	public void setPreviewUrl(String strPriviewUrl) {
		this.strPriviewUrl = strPriviewUrl;
	}

	public String getPreviewUrl() {
		return strPriviewUrl;
	}

	public void setActivity(int nActivity) {
		this.nActivity = nActivity;
	}

	public int getActivity() {
		return nActivity;
	}

	public void setTag(String strTag) {
		this.strTag = strTag;
	}

	public String getTag() {
		return strTag;
	}

	public void setDefault(String strDefault) {
		this.strDefault = strDefault;
	}

	public String getDefault() {
		return strDefault;
	}

	public void setUpdate(String strUpdate) {
		this.strUpdate = strUpdate;
	}

	public String getUpdate() {
		return strUpdate;
	}

	public void setTemplate(String strTemplate) {
		this.strTemplate = strTemplate;
	}

	public String getTemplate() {
		return strTemplate;
	}

	public void setImageView(ImageView View) {
		mImageView = View;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setTextView(TextView View) {
		mTextView = View;
	}

	public TextView getTextView() {
		return mTextView;
	}

	public void setThemeButton(ThemeButton View) {
		mButton = View;
	}

	/**
	 * Does nothing when no button has been set, so it is safe to call before setThemeButton.
	 */
	public void enableThemeButton() {
		if(mButton != null) {
			mButton.setClickable(true);
		}
	}
	
	public ThemeButton getThemeButton() {
		return mButton;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
