/*
 * Event carrying a video URI, a title and a top margin for a preview. The constructor sets all
 * three values; afterwards only the URI and title have setters, so the margin keeps its
 * constructed value.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 通知预览视频
 */

public class ShowVideoPreviewEvent extends BaseEvent {
    private String mVideoUri;
    private String mVideoTitle;
    private int mTopMargin;

    public String getVideoUri() {
        return mVideoUri;
    }

    public void setVideoUri(String mVideoUri) {
        this.mVideoUri = mVideoUri;
    }

    public String getVideoTitle() {
        return mVideoTitle;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public void setVideoTitle(String mVideoTitle) {
        this.mVideoTitle = mVideoTitle;
    }

    public ShowVideoPreviewEvent(String uri, String title, int topMargin) {
        mVideoUri = uri;
        mVideoTitle = title;
        mTopMargin = topMargin;
    }
}
