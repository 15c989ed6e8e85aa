/*
 * Carries the URI, title and top margin of a local video to preview, as an event built on
 * BaseEvent.
 */
package com.renbenix.camera360.video;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * Event to play a local video preview.
 */
public class ShowVideoPreviewEvent extends BaseEvent {
    private String mVideoUri;
    private String mVideoTitle;
    private int mTopMargin;

    public String getVideoUri() {
        return mVideoUri;
    }

    public void setVideoUri(String videoUri) {
        mVideoUri = videoUri;
    }

    public String getVideoTitle() {
        return mVideoTitle;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public void setVideoTitle(String videoTitle) {
        mVideoTitle = videoTitle;
    }

    /**
     * The constructor is the only place that sets the top margin, since that field has no setter.
     */
    public ShowVideoPreviewEvent(String videoUri, String videoTitle,int topMargin) {
        super();
        mVideoUri = videoUri;
        mVideoTitle = videoTitle;
        mTopMargin = topMargin;
    }
}
