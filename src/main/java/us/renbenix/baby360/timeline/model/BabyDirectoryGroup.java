/*
 * Groups one or two directories for display together; both constructors size the list for two and
 * add their arguments as given, including nulls.
 */
package us.renbenix.baby360.timeline.model;

import java.util.ArrayList;
import java.util.List;

public class BabyDirectoryGroup {
    public List<BabyDir> directories;

    public BabyDirectoryGroup(BabyDir dir) {
        directories = new ArrayList<BabyDir>(2);
        directories.add(dir);
    }

    public BabyDirectoryGroup(BabyDir left, BabyDir right) {
        directories = new ArrayList<BabyDir>(2);
        directories.add(left);
        directories.add(right);
    }
}
