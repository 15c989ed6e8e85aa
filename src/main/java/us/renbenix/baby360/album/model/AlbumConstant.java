/*
 * Three distinct request codes: take a photo, pick from the gallery, and the crop result.
 */
package us.renbenix.baby360.album.model;

public class AlbumConstant {
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public static final int PHOTO_REQUEST_CUT = 3;// 结果
}
