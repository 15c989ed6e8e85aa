package com.renbenix.share.bind;

/**
 * Callbacks of the dispatch / bind work (BindManager.WebSitesThread).
 */
public interface IBindProcess {

    void beforeThread();

    void stopProgress();

    void finishBind();

    void fail();
}
