/*
 * Turns one favorite plus a directory list into BabyDir entries. Directory order is kept, and the
 * favorite goes first only when it is non-null and isValid accepts it. A null directory list still
 * yields a list.
 */
package us.renbenix.baby360.timeline.model;

import java.util.LinkedList;
import java.util.List;

import us.renbenix.baby360.album.api.ApiNavigation.Favorite;

public class BabyNavigation {
    public Favorite favorite;
    public List<BabyDirectory> directory;

    public List<BabyDir> toBabyDirList() {
        List<BabyDir> dirs = new LinkedList<BabyDir>();
        if (directory != null) {
            for (BabyDirectory dir: directory) {
                dirs.add(new BabyDir(dir));
            }
        }
        if (favorite != null && favorite.isValid()) {
            dirs.add(0, new BabyDir(favorite));
        }
        return dirs;
    }
}
