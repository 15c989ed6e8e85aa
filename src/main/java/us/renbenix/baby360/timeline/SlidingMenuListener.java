package us.renbenix.baby360.timeline;

import us.renbenix.baby360.album.model.BabyInfo;

/**
 * Implemented by the activity hosting SlidingMenuFragment; onAttach enforces this.
 */
public interface SlidingMenuListener {
    /**
     * 改变了当前编辑的相册
     *
     * @param babyInfo null代表当前编辑相册未改变
     */
    void onAlbumSwitched(BabyInfo babyInfo);
}
