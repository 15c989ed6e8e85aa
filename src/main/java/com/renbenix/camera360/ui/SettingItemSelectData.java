/*
 * Plain holder pairing a title string with an image resource id.
 */
package com.renbenix.camera360.ui;

public class SettingItemSelectData {
    public String titleStringId;
    public int imageResourceId;
}
