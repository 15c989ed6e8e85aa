package com.renbenix.album.views;

// Interface to starting/stopping user interaction periods
public interface UIListener {
    /**
     * ThumbnailView calls this when a fling starts.
     */
    public abstract void onUserInteractionBegin();// start user interaction

    public abstract void onUserInteractionEnd();// stop user interaction

    /**
     * ThumbnailView calls this for every touch event, before handling it.
     */
    public abstract void onUserInteraction();// update user interaction
}
