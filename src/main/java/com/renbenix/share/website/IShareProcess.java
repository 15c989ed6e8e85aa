/*
 * Callbacks that a share run reports to. The flow can stop early for one of four reasons, or it
 * shows the dialog, runs the pre-network hook, reports progress and finally delivers per-site
 * results with a success count.
 */
package com.renbenix.share.website;

import java.util.List;
import java.util.Map;

/**
 * 分享流程监听
 */
public interface IShareProcess{

    /**
     * 分享进度
     */
    public void rate(int value);

    /**
     * 无网络
     */
    public void noNet();

    /**
     * 无绑定账号
     */
    public void noBind();

    /**
     * 无激活账号
     */
    public void noActive();

    /**
     * 重新绑定
     */
    public void reBind(List<WebSiteInfoBean> list) ;

    /**
     *  耗时操作，网络分享前
     */
    public void processBefore(WebShareBean webShareBean);

    /**
     * 显示分享框
     */
    public void showDialog(WebShareBean webShareBean);
    
    /**
     * 分享结束
     */
    public void finish(Map<String, ShareResultBean> result, int suc);

    /**
     * WebShareModel calls this and then stops the share when a site coded jiepang is selected and
     * the share bean has no location id.
     */
    public void noLocationIdForJiepang();
}
