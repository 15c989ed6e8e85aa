/*
 * Static helpers that convert between PictureInfo and PhotoProcesserItem, and build new
 * PictureInfo objects or items for the puzzle, edit and import flows. The builders read only the
 * image bounds, take the current time as the taken time, and derive the output path from the
 * configured picture save directory through SandBoxModel. The path helpers ask the PhotoProcesser
 * singleton for a stack id stored against a project path. A positive id sends callers to that id's
 * sandbox path and marks the project as not editable.
 */
package com.renbenix.camera360.save.processer;

import android.graphics.BitmapFactory;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.Baby360;

public class PhotoProcesserUtils {
    /**
     * Key under which the edit-time timestamp is written into the expand JSON.
     */
    public static final String KEY_JSON_EXPAND_TIMESTAMP = "cet";

    private static final String TAG = PhotoProcesserUtils.class.getSimpleName();

    public static JSONObject prepareDataForChangeEffectInEditModel(String json) throws JSONException {

        JSONObject jsonObj = null;

        GLogger.d(TAG, "check json string : " + json);

        // A null or empty string starts a new object, while a non-empty string that is not valid
        // JSON throws JSONException to the caller.
        if(json==null || "".equals(json)){
            jsonObj = new JSONObject();
        }else{
            GLogger.d(TAG, "check json string size : " + json.length());
            jsonObj = new JSONObject(json);
        }

        // put replaces any earlier "cet" value, so each call refreshes the stamp to the current
        // milliseconds.
        jsonObj.put(KEY_JSON_EXPAND_TIMESTAMP, System.currentTimeMillis());

        return jsonObj;
    }

    /**
     * Copies PictureInfo fields into a new queue item, always starting with a try count of 0 and
     * the project state "editing".
     */
    public static PhotoProcesserItem createItemFromPictureInfo(PictureInfo info){

        PhotoProcesserItem photoProcesserItem = new PhotoProcesserItem();
        photoProcesserItem.setCameraModeIndex(info.getCameraModeIndex());
        photoProcesserItem.setPhotoType(info.getPictureType());
        photoProcesserItem.setTryCount(0);
        photoProcesserItem.setProjectState("editing");
        photoProcesserItem.setOrientation(info.getRotation());
        photoProcesserItem.setWidth(info.getPicSize().getWidth());
        photoProcesserItem.setHeight(info.getPicSize().getHeight());
        // The taken time fills both the elapsed time and the date taken.
        photoProcesserItem.setElapsedTime(info.getTakenTime());
        photoProcesserItem.setVersion(String.valueOf(Util.getVersionCode()));
        photoProcesserItem.isTimeWatermark = info.getAddTimerWaterMark();
        photoProcesserItem.setLocation(info.getLocation());
        photoProcesserItem.setJSONExpand(info.getJsonEx());
        photoProcesserItem.setExif(info.getSoundInfo());
        photoProcesserItem.setDateTaken(info.getTakenTime());
        // The user id is set only when the app user has info; otherwise the item keeps its
        // default.
        if(Baby360.getAppUser().getInfo()!=null) {
            photoProcesserItem.setUserId(Baby360.getAppUser().getInfo().userId);
        }

        photoProcesserItem.setDestPath(info.getEffectPath());
        photoProcesserItem.setSourcePath(info.getOrgPath());
        photoProcesserItem.setEffectAlias(info.getEffectAlias());
        photoProcesserItem.setBabyId(info.getmBabyImageId());
        photoProcesserItem.setRoleName(info.getRoleName());
        EffectAppend effectAppend = info.getEffectAppendix();
        // The appendix is serialized to JSON only when present, so a missing appendix leaves the
        // item's field unset.
        if(effectAppend != null){
            photoProcesserItem.setEffectAppendix(effectAppend.toJson());
        }

        // For a non-sound picture with a time watermark and no exif, the JSON expand copied
        // earlier is replaced by exactly {"time_water":true}.
        if(info.getPictureType()!=PictureInfo.PIC_TYPE_SOUND && info.getAddTimerWaterMark()) {
            if (photoProcesserItem.getExif() == null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("time_water", true);
                    photoProcesserItem.setJSONExpand(json.toString());
                } catch (Exception e) {
                    photoProcesserItem.setExif(null);
                }
            }
        }

        return photoProcesserItem;
    }

    /**
     * Reverse mapping: the item's effect param serves both as the alias and as the key for
     * rebuilding the effect appendix.
     */
    public static PictureInfo createPictureInfoFromItem(PhotoProcesserItem item){

        PictureInfo info = new PictureInfo();
        info.setCameraModeIndex(item.getCameraMode());

        info.setEffectAlias(item.getEffectParam());

        info.setEffectAppendix(EffectFactory.getEffectAppend(item.getEffectParam(), item.getEffectAppendix()));
        info.setEffectPath(item.getDestPath());

        // The original path is not read from the item; it is rebuilt as the sandbox photo_org path
        // keyed by the item's date taken.
        info.setOrgPath(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, item.getDateTaken()));

        info.setPictureType(item.getPhotoType());
        info.setRotation(item.getOrientation());
        info.setPicSize(new SizeInfo(item.width, item.height));

        info.setMakeGPU(true);
        info.setSoundInfo(item.getExif());
        info.setLocation(item.getLocation());
        info.setTakenTime(item.getDateTaken());
        info.setAddTimeWaterMark(item.isTimeWatermark);
        info.setJsonEx(item.getJSONExpand());

        return info;
    }
    /**
     * Returns the sandbox path of the given type for the project's stack id when that id is
     * positive, otherwise the project path unchanged.
     */
    public static String getAvilidPath(SandBox.ProjectFileType type, String projectPath) {

        long stackId = PhotoProcesser.getInstance().select(projectPath);

        GLogger.d(TAG, " timeStack = " + stackId +
                ", type = " + type);

        if (stackId > 0) {
            return SandBox.getSandBoxPath(type, stackId);
        }

        return projectPath;
    }

    public static PictureInfo createForPuzzle(String filePath, boolean isTemplate) {

        long timeStack = System.currentTimeMillis();
        PictureInfo pictureInfo = new PictureInfo();

        //size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, which are -1 if the file cannot be decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        SizeInfo size = new SizeInfo(opts.outWidth, opts.outHeight);
        pictureInfo.setPicSize(size);

        // The template flag picks both the picture type and the camera mode, for example true
        // gives PIC_TYPE_PUZZLE with emPuzzleTempalte.
        pictureInfo.setPictureType(isTemplate ? PictureInfo.PIC_TYPE_PUZZLE : PictureInfo.PIC_TYPE_PUZZLE_SPLICE);
        pictureInfo.setCameraModeIndex(isTemplate ? SandBox.emPuzzleTempalte : SandBox.emPuzzleVertical);
        pictureInfo.setMakeGPU(true);

        pictureInfo.setTakenTime(timeStack);
        pictureInfo.setOrgPath(filePath);

        // The output file is placed under the configured save directory and named from the taken
        // time set just above.
        String outPath = CameraBusinessSettingModel.instance().getPictureSavePath();
        outPath = SandBoxModel.getPictureSavePath(pictureInfo.getTakenTime(), outPath);

        pictureInfo.setEffectPath(outPath);

        return pictureInfo;
    }

    public static PictureInfo createForEdit(String filePath, boolean isMoment) {
        long timeStack = System.currentTimeMillis();

        PictureInfo info = new PictureInfo();

        info.setEffectAlias(EffectType.EFFECT_TYPE_FILTER_NONE.getKey());
        //size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        SizeInfo size = new SizeInfo(opts.outWidth, opts.outHeight);
        info.setPicSize(size);

        // isMoment selects the replace-effect type, otherwise the superimpose-effect type.
        info.setPictureType(isMoment ? PictureInfo.PIC_TYPE_RPLACE_EFFECT : PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT);
        info.setMakeGPU(true);

        info.setTakenTime(timeStack);
        info.setOrgPath(filePath);

        String outPath = CameraBusinessSettingModel.instance().getPictureSavePath();
        outPath = SandBoxModel.getPictureSavePath(info.getTakenTime(), outPath);

        info.setEffectPath(outPath);

        return info;
    }

    public static boolean canTheProjectBeEdited(String projectPath){
        // The inverse of the test in getAvilidPath: editable only when select returns zero or a
        // negative id.
        return  PhotoProcesser.getInstance().select(projectPath) <= 0;
    }

    public static PhotoProcesserItem obtainEmptyForImport() {
        long time = System.currentTimeMillis();

        // The current time is both the item's time and the key for its output path.
        PhotoProcesserItem item = new PhotoProcesserItem(time, SandBox.emSystemAddEffect);
        item.setEffectAlias(EffectType.EFFECT_TYPE_FILTER_NONE.getKey());

        String outPath = CameraBusinessSettingModel.instance().getPictureSavePath();
        outPath = SandBoxModel.getPictureSavePath(time, outPath);
        item.setDestPath(outPath);

        return item;
    }

    public static String getSystemOrgPhoto(String effectPath){
        // Drops the last four characters and appends "_org.jpg", so "/dcim/a.jpg" becomes
        // "/dcim/a_org.jpg", and a path shorter than four characters throws
        // StringIndexOutOfBoundsException.
        return effectPath.substring(0, effectPath.length() - 4) + "_org.jpg";
    }
}
