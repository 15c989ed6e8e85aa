/*
 * Describes one named growth stage as a range of days from birth, plus a flag for whether the
 * birth date is the starting point. Equality and hashing use only the stage name. Two stages with
 * the same name but different ranges are therefore equal and collapse to one entry in a set or map
 * key.
 */
package us.renbenix.baby360.timeline.model;

public class BabyStageInfo {
    private String stageName;
    private int startDayFromBirth;
    private int endDayFromBirth;
    private boolean isCalFromBirth;

    /**
     * 获取阶段名称
     * @return 阶段名称
     */
    public String getStageName() {
        return stageName;
    }

    /**
     * 设置阶段名称
     * @param stageName 阶段名称
     */
    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    /**
     * 获取从出生日期的时长（天）作为起始点
     * @return 从出生日期的时长（天）作为起始点
     */
    public int getStartDayFromBirth() {
        return startDayFromBirth;
    }

    /**
     * 设置从出生日期的时长（天）作为起始点
     * @param startDayFromBirth 从出生日期的时长（天）作为起始点
     */
    public void setStartDayFromBirth(int startDayFromBirth) {
        this.startDayFromBirth = startDayFromBirth;
    }

    /**
     * 获取从出生日期的时长（天）作为截止点
     * @return 从出生日期的时长（天）作为截止点
     */
    public int getEndDayFromBirth() {
        return endDayFromBirth;
    }

    /**
     * 设置从出生日期的时长（天）作为截止点
     * @param endDayFromBirth 从出生日期的时长（天）作为截止点
     */
    public void setEndDayFromBirth(int endDayFromBirth) {
        this.endDayFromBirth = endDayFromBirth;
    }

    /**
     * 是否以出生日期作为计算起始点
     * @return true:用出生日期作为计算起始点
     */
    public boolean isCalFromBirth() {
        return isCalFromBirth;
    }

    /**
     * 设置是否以出生日期作为计算起始点
     * @param calFromBirth true:用出生日期作为计算起始点
     */
    public void setCalFromBirth(boolean calFromBirth) {
        isCalFromBirth = calFromBirth;
    }

    /**
     * A stage whose name is null equals only itself, while its hash is 0; a named stage never
     * equals one with a different or null name.
     */
    @Override
    public boolean equals(Object o){
        boolean isEqual = this == o;
        if (!isEqual && o != null && o instanceof BabyStageInfo && stageName != null){
            isEqual = stageName.equals(((BabyStageInfo) o).getStageName());
        }
        return isEqual;
    }

    @Override
    public int hashCode(){
        return stageName != null ? stageName.hashCode() : 0;
    }
}
