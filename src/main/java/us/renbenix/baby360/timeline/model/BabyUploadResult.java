/*
 * Pairs a timeline item with its upload progress and status code.
 */
package us.renbenix.baby360.timeline.model;

public class BabyUploadResult {
    public static final int STATUS_UPLOADING = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_WAITING = 4;

    public BabyData babyData;
    public float progress;
    public int status;

    public BabyUploadResult(BabyData data, float progress, int status){
        this.babyData = data;
        this.progress = progress;
        this.status = status;
    }

    /**
     * Equality and hash use only babyData, so results for the same item match whatever their
     * progress or status, and a newer result can be found in a collection by its item.
     */
    @Override
    public boolean equals(Object o){
        if (!(o instanceof BabyUploadResult)) {
            return false;
        }

        BabyUploadResult another = (BabyUploadResult)o;
        return this.babyData.equals(another.babyData);
    }

    @Override
    public int hashCode(){
        return babyData.hashCode();
    }
}
