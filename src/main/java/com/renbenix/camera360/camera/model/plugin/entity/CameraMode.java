/*
 * Holds one camera mode's display and install fields; it can be built empty, from a Product, or
 * from a key plus name and icon resource ids, and sorts by install time.
 */
package com.renbenix.camera360.camera.model.plugin.entity;

public class CameraMode implements Comparable<CameraMode> {
    public String name = "";
    public String description = "";
    public String requirements = "";
    public String key;
    public String iconUrl;
    public int idx;
    public int installation;
    public long installTime;
    public int nameId;
    public int icon;
    public int isNew;
    public int version;

    public CameraMode() {

    }

    /**
     * Copies only key, name, description, index and requirements from the product; requirements
     * are stored as JSON text through Requirements.toString. A null product name or description
     * replaces the "" defaults with null.
     */
    public CameraMode(Product product) {
        key = product.guid;
        name = product.name;
        description = product.description;
        if (product.requirements != null) {
            requirements = product.requirements.toString();
        }
        idx = product.index;
    }

    public CameraMode(String key, int nameId, int icon) {
        this.key = key;
        this.nameId = nameId;
        this.icon = icon;
    }

    @Override
    public int compareTo(CameraMode another) {
        // Orders earlier installTime first, reducing the difference to -1, 0 or 1.
        long result = this.installTime - another.installTime;
        return result < 0 ? -1 : (result > 0 ? 1 : 0);
    }
}
