/*
 * Holds one favorite record's columns as public fields. isUploaded and deleted start at 0, and the
 * other fields take Java's defaults until set.
 */
package us.renbenix.baby360.timeline.db;

public class DBFavoriteRecord {

    public int id;                                          // ID.
    public int dataId;                                      // 收藏对象标识.
    public String userId;                                   // 用户标识.
    public String babyId;                                   // 宝宝标识.
    public int dataType;                                    // 收藏类型.
    public long createTime;                                    // 创建时间.
    public int isUploaded = 0;   // 是否已上传.
    public int deleted = 0;  // 是否已删除.
}
