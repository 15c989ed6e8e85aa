/*
 * Carries the fields of one share upload as private fields behind plain getters and setters.
 * Nothing is checked, copied or defaulted: every string stays null until its setter is called, and
 * shareType stays 0 until set. A caller fills the bean and a later reader takes the values back
 * out unchanged.
 */
package com.renbenix.share.website;

import com.renbenix.share.CloudShareInfo;

/**
 * The fields of one share upload (ServiceConnection.sharePhotoes posts them). shareType 1 is a
 * local photo (media bytes or pid, crc32), 2 a cloud share (cloudShareInfo).
 */
public class WebShareBean {

    private String title;
    private String effect;
    private String style_id;
    private String camera_model;
    private String encode_site_info;
    /**
     * Coordinates are kept as strings, so this class enforces no number format or range on them.
     */
    private String latitude;
    private String longitude;
    private String altitude;
    private String address;
    private String location;
    private String location_id;
    private String at;
    /**
     * pid and crc32 are stored as the strings given; this class neither computes the checksum nor
     * compares it with the media bytes.
     */
    private String pid;
    private String crc32;
    private String once;
    private String timespan;
    private String soundInfo;
    /**
     * Defaults to 0, which is neither the local-photo value nor the cloud value, until
     * setShareType is called; any int is accepted.
     */
    private int shareType;
    /**
     * The array is held by reference, so changing it after setMedia also changes what getMedia
     * returns.
     */
    private byte[] media;
    /**
     * Stays null unless setCloudShareInfo is called, whatever shareType holds.
     */
    private CloudShareInfo cloudShareInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getStyle_id() {
        return style_id;
    }

    public void setStyle_id(String style_id) {
        this.style_id = style_id;
    }

    public String getCamera_model() {
        return camera_model;
    }

    public void setCamera_model(String camera_model) {
        this.camera_model = camera_model;
    }

    public String getEncode_site_info() {
        return encode_site_info;
    }

    public void setEncode_site_info(String encode_site_info) {
        this.encode_site_info = encode_site_info;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCrc32() {
        return crc32;
    }

    public void setCrc32(String crc32) {
        this.crc32 = crc32;
    }

    public String getOnce() {
        return once;
    }

    public void setOnce(String once) {
        this.once = once;
    }

    public String getTimespan() {
        return timespan;
    }

    public void setTimespan(String timespan) {
        this.timespan = timespan;
    }

    public String getSoundInfo() {
        return soundInfo;
    }

    public void setSoundInfo(String soundInfo) {
        this.soundInfo = soundInfo;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public byte[] getMedia() {
        return media;
    }

    public void setMedia(byte[] media) {
        this.media = media;
    }

    public CloudShareInfo getCloudShareInfo() {
        return cloudShareInfo;
    }

    public void setCloudShareInfo(CloudShareInfo cloudShareInfo) {
        this.cloudShareInfo = cloudShareInfo;
    }
}
