/*
 * Supplies one baby's navigation data through GsonCache, stored as <babyId>.json under the
 * baby_navigation folder of the sandbox root.
 */
package us.renbenix.baby360.album.archive;

import com.google.gson.JsonSyntaxException;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.timeline.model.BabyDirectory;
import us.renbenix.baby360.timeline.model.BabyNavigation;

public class BabyNavigationCache extends GsonCache<BabyNavigation> {
    public static final String FILE_PATH_SUFFIX = "/baby_navigation";
    public static final String FILE_NAME = "%s.json";

    private String mBabyId;

    /**
     * The id only names the file; it is not checked for null or empty.
     */
    public BabyNavigationCache(String babyId) {
        this.mBabyId = babyId;
    }

    @Override
    protected String getCacheDir() {
        return SandBoxConstants.SAND_BOX + FILE_PATH_SUFFIX;
    }

    @Override
    protected String getCacheFileName() {
        // Baby id b1 gives b1.json, and a null id gives null.json.
        return String.format(Locale.US, FILE_NAME, mBabyId);
    }

    @Override
    protected BabyNavigation createEmptyObject() {
        return null;
    }

    @Override
    protected Type getObjectType() {
        return BabyNavigation.class;
    }

    /**
     * When super.getObject() yields null, a navigation is built from the album's directory list
     * and returned without being saved. Null comes back only when the directory list is also null
     * or empty.
     */
    @Override
    public BabyNavigation getObject() throws JsonSyntaxException {
        BabyNavigation navigation = super.getObject();
        if (navigation != null) {
            return navigation;
        }

        List<BabyDirectory> directories = Baby360.getMyAlbum().getDirectories();
        if (null != directories && !directories.isEmpty()) {
            navigation = new BabyNavigation();
            navigation.directory = directories;
            return navigation;
        }

        return null;
    }
}
