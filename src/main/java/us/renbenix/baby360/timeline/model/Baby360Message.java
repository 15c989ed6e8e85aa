/*
 * Plain holder that bundles photo records, comments and an access time into one message.
 */
package us.renbenix.baby360.timeline.model;

import java.util.List;

import us.renbenix.baby360.timeline.api.PhotoValidRecord;

public class Baby360Message {

    public List<PhotoValidRecord> pic;
    public List<BabyComment> comments;
    public long accessTime;

}
