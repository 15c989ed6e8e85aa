/*
 * Holds the per-picture state the photo-edit preview pipeline reads: paths, size, rotation, EXIF
 * bytes, the chosen effect and its alias, opacity, sound data and whether rendering goes through
 * the GPU. PreviewMakerQueueThread.makePreview runs the static adjustPictureInfo on every non-null
 * request before queuing it. That method resolves a missing Effect from its alias, falls back to
 * the no-filter effect, and settles the GPU/CPU flag from the effect's available commands and the
 * stored compatibility mode. renderAsEffect sorts the picture-type codes into effect-style
 * rendering versus the rest. makeCopy returns a copy whose EXIF array is not shared.
 */
package com.renbenix.camera360.photoedit;

import android.os.Parcel;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;

import java.util.List;

public class PictureInfo implements Cloneable {

    public static final int PIC_TYPE_EFFECT = 0;
    public static final int PIC_TYPE_NO_EFFECT = 1;
    public static final int PIC_TYPE_SOUND = 2;
    public static final int PIC_TYPE_SCENE = 3;
    public static final int PIC_TYPE_EASY_CAMERA = 4;  //简单相机类型
    public static final int PIC_TYPE_VIDEO = 5; //动态相机类型
    public static final int PIC_TYPE_SONY_CAMERA = 6;
    public static final int PIC_TYPE_PUZZLE = 101;
    public static final int PIC_TYPE_PUZZLE_SPLICE = 102;
    public static final int PIC_TYPE_SUPERIMPOSE_EFFECT = 201;
    public static final int PIC_TYPE_RPLACE_EFFECT = 202;

    /**
     * picture editing compatibility modes
     */
    public static final int COMP_MODE_NONE = 0; //no hardware compatibility
    /**
     * adjustPictureInfo compares these against the mode stored in CameraBusinessSettingModel, and
     * only COMP_MODE_CPU changes its outcome there.
     */
    public static final int COMP_MODE_GPU_SCALE = 1;//Special treatment of compatibility hardware GPU zoom
    public static final int COMP_MODE_CPU = 2;  //Compatible hardware CPU processing

    /**
     * Defaults to the effect type, so renderAsEffect is true until setPictureType changes it.
     */
    private int mPictureType = PIC_TYPE_EFFECT;
    private PGLocation mLocation;
    private SizeInfo picSize = null;        //size of picture
    private int previewLength = 0;
    private int thumbnailLength = 0;
    private long orgTakenTime = 0;
    private boolean fromCamera360 = false;  //whether the picture comes from Camera360
    private long takenTime = 0;
    private int rotation = 0;
    /**
     * Defaults to 95; setQuality stores any value as given.
     */
    private int quality = 95;
    private String effectPath = null;
    private String orgPath = null;
    private Effect mEffect;
    private String effectAlias = null; //picture effect ID
    private EffectAppend effectAppendix = null;
    private boolean makeGPU = false;
    private String mScenePath = null;
    private String mSceneParam = null;
    private int exifRotation = 0;
    private byte[] exifData = null;
    private int effectOpacity = 100;
    private String mSoundInfo;
    private List<short[]> mSoundData;
    private int cameraModeIndex; //camera mode when click shutter
    private boolean isAddTimeWaterMark;//是否加时间水印
    private String mBabyImageId;// 作品在服务器端的id.
    private String mRoleName;
    /**
     * Starts as an empty string rather than null, so getJsonEx gives a non-null value until
     * setJsonEx is passed null.
     */
    private String mJsonEx = "";//json sdk 的扩展

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String mRoleName) {
        this.mRoleName = mRoleName;
    }

    public String getmBabyImageId() {
        return mBabyImageId;
    }

    public void setmBabyImageId(String mBabyImageId) {
        this.mBabyImageId = mBabyImageId;
    }

    /**
     * check the validity of the effect information and complete the information for the not set or wrong effect
     *
     * @param pictureInfo
     */
    protected static PictureInfo adjustPictureInfo(PictureInfo pictureInfo) {
        //* whether to set effect information
        Effect effect = pictureInfo.getEffect();
        // An unset Effect is looked up by alias. When the alias matches nothing, the picture is
        // reset to the no-filter effect with a matching alias and no appendix, so effect and alias
        // stay consistent.
        if (effect == null) {
            effect = EffectModel.getInstance().getEffectByKey(pictureInfo.getEffectAlias());
            if (effect != null) {
                pictureInfo.setEffect(effect);
            } else {
                effect = Effect.EFFECT_FILTER_NONE;
                pictureInfo.setEffect(effect);
                pictureInfo.setEffectAlias(effect.getKey());
                pictureInfo.setEffectAppendix(null);
            }
        }

        // The checks below settle makeGPU. CPU-only, or CPU compatibility mode, forces false;
        // GPU-only forces true; both with any other mode keeps the caller's value. Example: an
        // effect with both command sets while the stored mode is COMP_MODE_CPU (2) ends with
        // makeGPU false.
        boolean haveGPU = effect.haveGPUCmd();      //Does it have a GPU Rendering
        boolean haveCpu = effect.haveCpuCmd();      //whether to have the CPU rendering

        if (haveCpu) { //this Effect CPU rendering is not null, you can use the CPU mode
            int compType = CameraBusinessSettingModel.instance().getPicEditCompatibilityMode();
            // Leaves makeGPU as already set; only the else path changes it here.
            if (haveGPU && compType != COMP_MODE_CPU) {
                //not in CPU compatibility mode, keep the current rendering choice
            } else {
                pictureInfo.setMakeGPU(false);
            }
        }
        if (!haveCpu && haveGPU) {
            pictureInfo.setMakeGPU(true);
        }
        // With neither command set, the picture falls back to the no-filter effect, its alias and
        // no appendix, while makeGPU keeps its current value.
        if (!haveCpu && !haveGPU) {
            pictureInfo.setEffect(Effect.EFFECT_FILTER_NONE);
            pictureInfo.setEffectAlias(Effect.EFFECT_FILTER_NONE.getKey());
            pictureInfo.setEffectAppendix(null);
        }
        // Returns the same instance it was given, changed in place.
        return pictureInfo;
    }

    public List<short[]> getSoundData() {
        return mSoundData;
    }

    public void setSoundData(List<short[]> soundData) {
        this.mSoundData = soundData;
    }

    public boolean isFromCamera360() {
        return fromCamera360;
    }

    public void setFromCamera360(boolean fromCamera360) {
        this.fromCamera360 = fromCamera360;
    }

    public PictureInfo() {
    }

    private PictureInfo(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {

    }

    public String getSoundInfo() {
        return mSoundInfo;
    }

    public void setSoundInfo(String mSoundInfo) {
        this.mSoundInfo = mSoundInfo;
    }

    public void setAddTimeWaterMark(boolean addTimeWaterMark) {
        this.isAddTimeWaterMark = addTimeWaterMark;
    }

    /**
     * Reads the same field that setAddTimeWaterMark writes, despite the different spelling of the
     * name.
     */
    public boolean getAddTimerWaterMark() {
        return isAddTimeWaterMark;
    }

    public String getScenePath() {
        return mScenePath;
    }

    public String getSceneParam() {
        return mSceneParam;
    }

    public PGLocation getLocation() {
        return mLocation;
    }

    public void setLocation(PGLocation location) {
        this.mLocation = location;
    }

    public int getPictureType() {
        return mPictureType;
    }

    public void setPictureType(int type) {
        this.mPictureType = type;
    }

    public long getSrcTakenTime() {
        return orgTakenTime;
    }

    /**
     * Stored in orgTakenTime, which is separate from takenTime; neither setter touches the other
     * field.
     */
    public void setSrcTakenTime(long srcTakenTime) {
        this.orgTakenTime = srcTakenTime;
    }

    public long getTakenTime() {
        return takenTime;
    }

    public void setTakenTime(long takenTime) {
        this.takenTime = takenTime;
    }

    public SizeInfo getPicSize() {
        return picSize;
    }

    public void setPicSize(SizeInfo picSize) {
        this.picSize = picSize;
    }

    /**
     * Get picture rotation Angle
     *
     * @return the Angle of rotation
     */
    public int getRotation() {
        // Independent of exifRotation; the two values are stored and read separately.
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getExifRotation() {
        return exifRotation;
    }

    public void setExifRotation(int exifRotation) {
        this.exifRotation = exifRotation;
    }

    public int getPreviewLength() {
        return previewLength;
    }

    public void setPreviewLength(int previewLength) {
        this.previewLength = previewLength;
    }

    public int getThumbnailLength() {
        return thumbnailLength;
    }

    public void setThumbnailLength(int thumbnailLength) {
        this.thumbnailLength = thumbnailLength;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getEffectPath() {
        return effectPath;
    }

    public void setEffectPath(String fileName) {
        // Every call logs the current stack trace through GLogger before storing the path.
        GLogger.printStackTrace("WQL");
        this.effectPath = fileName;
    }

    public String getOrgPath() {
        return orgPath;
    }

    public void setOrgPath(String org) {
        this.orgPath = org;
    }

    public Effect getEffect() {
        return mEffect;
    }

    public void setEffect(Effect effect) {
        this.mEffect = effect;
    }

    public String getEffectAlias() {
        return this.effectAlias;
    }

    public void setEffectAlias(String alias) {
        this.effectAlias = alias;
    }

    public EffectAppend getEffectAppendix() {
        return effectAppendix;
    }

    public void setEffectAppendix(EffectAppend effectAppendix) {
        this.effectAppendix = effectAppendix;
    }

    /**
     * Whether the use of GPU rendering
     *
     * @return isMakeGPU                 true - use GPU rendering
     * false - use CPU rendering
     */
    public boolean isMakeGPU() {
        return makeGPU;
    }

    public void setMakeGPU(boolean make) {
        this.makeGPU = make;
    }

    public byte[] getExifData() {
        return exifData;
    }

    public void setExifData(byte[] exifData) {
        this.exifData = exifData;
    }

    public int getEffectOpacity() {
        return effectOpacity;
    }

    public void setEffectOpacity(int effectOpacity) {
        this.effectOpacity = effectOpacity;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so size, location, effect, sound list and EXIF
        // array are shared with the original. The two assignments after it re-set references that
        // are already copied.
        PictureInfo obj = null;
        obj = (PictureInfo) super.clone();
        obj.picSize = picSize;
        obj.setLocation(mLocation);
        return obj;
    }

    /**
     * Clone plus a fresh EXIF byte array, so changing the copy's EXIF bytes leaves this instance's
     * bytes alone; all other references stay shared. The null return cannot be reached, because
     * the class implements Cloneable and Object.clone only throws when it does not.
     */
    public PictureInfo makeCopy() {
        PictureInfo exobj = null;
        try {
            exobj = (PictureInfo) clone();
            if (this.exifData != null) {
                exobj.exifData = this.exifData.clone();
            }
            return exobj;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get photo taken login camera mode
     */
    public int getCameraModeIndex() {
        return cameraModeIndex;
    }

    /**
     * set photo taken login camera mode
     */
    public void setCameraModeIndex(int index) {
        this.cameraModeIndex = index;
    }

    public String getExif() {
        return null;
    }

    /**
     * Whether this picture type is rendered as a filter effect.
     */
    public boolean renderAsEffect() {
        // True for types 0, 2, 4, 5, 6, 201 and 202. False for PIC_TYPE_NO_EFFECT, PIC_TYPE_SCENE
        // and the puzzle types 101 and 102. The preview queue uses this to choose the normal
        // effect renderer over the scene path.
        return mPictureType == PIC_TYPE_EFFECT
                || mPictureType == PIC_TYPE_SUPERIMPOSE_EFFECT
                || mPictureType == PIC_TYPE_RPLACE_EFFECT
                || mPictureType == PIC_TYPE_SOUND
                || mPictureType == PIC_TYPE_EASY_CAMERA
                || mPictureType == PIC_TYPE_VIDEO
                || mPictureType == PIC_TYPE_SONY_CAMERA;
    }

    public String getJsonEx() {
        return mJsonEx;
    }

    public void setJsonEx(String jsonEx) {
        this.mJsonEx = jsonEx;
    }
}
