/*
 * Plain data holder for a banner entry tied to a baby, carrying its size, timing fields and an
 * etag from which getPhotoUrl builds an image address.
 */
package us.renbenix.baby360.timeline.model;

public class BabyBanner {
    public int id;
    public String etag;
    public String openUrl;
    public String babyId;
    public int width;
    public int height;
    public long onlineTime;
    public long createTime;
    public String bannerId;

    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBr5dSl5TJkvChVTr/Fr2P7AVtcBlxzbpoa8Kx3drGvBfSDepJH2QmnOVOd18tWMZFHPFRrT/kvK3wY+2lvWY0QID0nC1WCLu/pBHTTCaRPAsG7fbvSReU+SbC4Nyw0iG/PCgNL61I2I+pKmaTHdoX9+GmVJtmcuLWbF5wrXuRUwIDAQAB";

    /**
     * Joins a fixed host and the etag into a plain http URL; a null etag produces a path ending in
     * the text null.
     */
    public String getPhotoUrl(){
        return "http://" + "photos.cdn.example" + "/" + etag;
    }
}
