/*
 * Builds command strings for the effect pipeline: a pre-command chosen by effect key and rotation,
 * and a GPU command taken from the effect with optional appended parameters. getEffectAppend maps
 * the two supported keys to their EffectAppend builders. getPreCmd runs resetRenderEffectParam,
 * then makes sure the result starts with Effect=. getGPUCmd applies the same prefix to the
 * effect's first GPU command before joining any appended parameters with a semicolon. The ForEdit
 * variants fix rotation at 0, and the pre-command variant also selects the front camera.
 */
package com.renbenix.camera360.photoedit.effect;

import com.renbenix.camera360.effect.model.entity.Effect;

public final class EffectFactory {

    //鬼影
    public static final String C360_GHOST = "C360_Ghost_Normal";
    //镜像
    public static final String C360_Funny_TOPMIRROR = "C360_Funny_TopMirror";
    public static final String C360_Funny_BOTTOMMIRROR = "C360_Funny_BottomMirror";
    public static final String C360_Funny_LEFTMIRROR = "C360_Funny_LeftMirror";
    public static final String C360_Funny_RIGHTMIRROR = "C360_Funny_RightMirror";
    public static final String C360_Funny_Other_TOPMIRROR = "C360_Funny_Other_TopMirror";
    public static final String C360_Funny_Other_BOTTOMMIRROR = "C360_Funny_Other_BottomMirror";
    public static final String C360_Funny_Other_LEFTMIRROR = "C360_Funny_Other_LeftMirror";
    public static final String C360_Funny_Other_RIGHTMIRROR = "C360_Funny_Other_RightMirror";


    public static final String C360_LIGHTCOLOR_LIGHTING0 = "C360_LightColor_Lighting0";
    public static final String C360_LIGHTCOLOR_LIGHTING1 = "C360_LightColor_Lighting1";
    /**
     * Shared prefix of both lighting commands. It opens with an auto-level step and ends with
     * Effect=, so the lighting command appended to it forms the next segment. Passed through
     * getPreCmd, it also gains a leading Effect=.
     */
    public static final String C360_LIGHTCOLOR_PARAM =
            "Portrait_AutoLevel|Effect=SkinSoft;Curve0=<A>10=0,127=145</A>;" +
                    "whiteLevel=0.0;guassFrame=<PyramidLevel>4</PyramidLevel>" +
                    "<StandLength>400</StandLength><StandAmount>5</StandAmount>|Effect=";

    //倾斜特效 横线
    public static final String C360_TILTSHIFT_OTHER_LINE = "C360_TiltShift_Other_Line";

    /**
     * The private constructor leaves only the static members usable.
     */
    private EffectFactory() {}

    /**
     * Returns null for any key other than the tilt-shift line and ghost keys. json may be null, in
     * which case each builder supplies its own defaults or random values.
     */
    public static EffectAppend getEffectAppend(String key, String json) {
        EffectAppend result = null;
        if (C360_TILTSHIFT_OTHER_LINE.equals(key)) {
            result = EffectAppendTiltShiftLine.build(json);
        } else if (C360_GHOST.equals(key)) {
            result = EffectAppendGhost.build(json);
        }

        return result;
    }

    /**
     * Picks a command by effect key; the Other and plain variants of each mirror share identical
     * tables. Rotations other than 90, 180 and 270, including 0, fall to the default case.
     */
    public static String resetRenderEffectParam(int deviceRotation, Effect effect, boolean front) {
        String cmd;
        // A null effect, or one without a pre-command, yields Normal even when its key would match
        // a branch below.
        if (effect == null || !effect.havePreCmd()) {
            cmd = "Normal";
        } else {
            String effectKey = effect.getKey();

            if (C360_Funny_Other_TOPMIRROR.equals(effectKey) || C360_Funny_TOPMIRROR.equals
                    (effectKey)) {
                // For the top mirror the camera matters only at 180 and in the default case, where
                // front and back swap types 2 and 3. For example, rotation 0 with the back camera
                // gives mirrorType=2.
                switch (deviceRotation) {
                    case 90:
                        cmd = "Funny_Mirror;mirrorType=1";
                        break;
                    case 180:
                        if (front) {
                            cmd = "Funny_Mirror;mirrorType=2";
                        } else {
                            cmd = "Funny_Mirror;mirrorType=3";
                        }
                        break;
                    case 270:
                        cmd = "Funny_Mirror;mirrorType=0";
                        break;
                    default:
                        if (front) {
                            cmd = "Funny_Mirror;mirrorType=3";
                        } else {
                            cmd = "Funny_Mirror;mirrorType=2";
                        }
                        break;
                }
            } else if (C360_Funny_Other_BOTTOMMIRROR.equals(effectKey) || C360_Funny_BOTTOMMIRROR
                    .equals(effectKey)) {
                // The bottom mirror is the top table with types 0/1 and 2/3 exchanged at every
                // rotation.
                switch (deviceRotation) {
                    case 90:
                        cmd = "Funny_Mirror;mirrorType=0";
                        break;
                    case 180:
                        if (front) {
                            cmd = "Funny_Mirror;mirrorType=3";
                        } else {
                            cmd = "Funny_Mirror;mirrorType=2";
                        }
                        break;
                    case 270:
                        cmd = "Funny_Mirror;mirrorType=1";
                        break;
                    default:
                        if (front) {
                            cmd = "Funny_Mirror;mirrorType=2";
                        } else {
                            cmd = "Funny_Mirror;mirrorType=3";
                        }
                        break;
                }
            } else if (C360_Funny_Other_LEFTMIRROR.equals(effectKey) || C360_Funny_LEFTMIRROR
                    .equals(effectKey)) {
                // The left mirror depends on the camera at 90 and 270. The right mirror below is
                // this table with types 0/1 and 2/3 exchanged at every rotation.
                switch (deviceRotation) {
                    case 90:
                        if (front) {
                            cmd = "Funny_Mirror;mirrorType=2";
                        } else {
                            cmd = "Funny_Mirror;mirrorType=3";
                        }
                        break;
                    case 180:
                        cmd = "Funny_Mirror;mirrorType=0";
                        break;
                    case 270:
                        if (front) {
                            cmd = "Funny_Mirror;mirrorType=3";
                        } else {
                            cmd = "Funny_Mirror;mirrorType=2";
                        }
                        break;
                    default:
                        cmd = "Funny_Mirror;mirrorType=1";
                        break;
                }
            } else if (C360_Funny_Other_RIGHTMIRROR.equals(effectKey) || C360_Funny_RIGHTMIRROR
                    .equals(effectKey)) {
                switch (deviceRotation) {
                    case 90:
                        if (front) {
                            cmd = "Funny_Mirror;mirrorType=3";
                        } else {
                            cmd = "Funny_Mirror;mirrorType=2";
                        }
                        break;
                    case 180:
                        cmd = "Funny_Mirror;mirrorType=1";
                        break;
                    case 270:
                        if (front) {
                            cmd = "Funny_Mirror;mirrorType=2";
                        } else {
                            cmd = "Funny_Mirror;mirrorType=3";
                        }
                        break;
                    default:
                        cmd = "Funny_Mirror;mirrorType=0";
                        break;
                }
            } else if (C360_LIGHTCOLOR_LIGHTING0.equals(effectKey)) {
                // Lighting0 alternates the Offset between 0,1 and 1,0 by rotation. Lighting1 below
                // uses the opposite offset at each rotation, and its Direct value differs at 180
                // and in the default case.
                switch (deviceRotation) {
                    case 90:
                        cmd = C360_LIGHTCOLOR_PARAM +
                                "LightColor_Lighting;Offset=0,1;Direct=1";
                        break;
                    case 180:
                        cmd = C360_LIGHTCOLOR_PARAM +
                                "LightColor_Lighting;Offset=1,0;Direct=1";
                        break;
                    case 270:
                        cmd = C360_LIGHTCOLOR_PARAM +
                                "LightColor_Lighting;Offset=0,1;Direct=0";
                        break;
                    default:
                        cmd = C360_LIGHTCOLOR_PARAM +
                                "LightColor_Lighting;Offset=1,0;Direct=0";
                        break;
                }
            } else if (C360_LIGHTCOLOR_LIGHTING1.equals(effectKey)) {
                switch (deviceRotation) {
                    case 90:
                        cmd = C360_LIGHTCOLOR_PARAM +
                                "LightColor_Lighting;Offset=1,0;Direct=1";
                        break;
                    case 180:
                        cmd = C360_LIGHTCOLOR_PARAM +
                                "LightColor_Lighting;Offset=0,1;Direct=0";
                        break;
                    case 270:
                        cmd = C360_LIGHTCOLOR_PARAM +
                                "LightColor_Lighting;Offset=1,0;Direct=0";
                        break;
                    default:
                        cmd = C360_LIGHTCOLOR_PARAM +
                                "LightColor_Lighting;Offset=0,1;Direct=1";
                        break;
                }
            } else {
                // Any other key uses the effect's first pre-command as it is, or Normal when the
                // array is empty.
                String[] pres = effect.getPreCmds();
                if (pres.length == 0) {
                    cmd = "Normal";
                } else {
                    cmd = pres[0];
                }
            }
        }
        return cmd;
    }

    /**
     * @param effect      may be null, then "Normal" is used
     * @param picRotation rotation[0, 90, 180, 270]
     * @param front       is front camera? true:front ; false: back
     * @return CMD
     */
    public static String getPreCmd(Effect effect, int picRotation, boolean front) {
        String result;
        // The picture rotation is passed in as the deviceRotation argument of
        // resetRenderEffectParam.
        result = resetRenderEffectParam(picRotation, effect, front);
        // Adds the prefix only when it is missing, so Normal becomes Effect=Normal and a command
        // already starting with Effect= is left alone.
        if (!result.startsWith("Effect=")) {
            result = "Effect=" + result;
        }
        return result;
    }

    public static String getPreCmdForEdit(Effect effect) {
        // Fixes rotation 0 and the front camera, so mirror keys resolve to the front-camera types
        // of the default case; the top mirror gives mirrorType=3.
        return getPreCmd(effect, 0, true);
    }

    /**
     * @param effect       may be null, then "Normal" is used
     * @param effectAppend extra parameters appended to the command, may be null
     * @param picRotation  rotation[0, 90, 180, 270]
     * @return GPU command
     */
    public static String getGPUCmd(Effect effect, EffectAppend effectAppend, int picRotation) {
        String mosaicEffect;
        if (effect == null || !effect.haveGPUCmd()) {
            mosaicEffect = "Normal";
        } else {
            // Only the first GPU command is used.
            mosaicEffect = effect.getGpuCmds()[0];
        }
        if (!mosaicEffect.startsWith("Effect=")) {
            mosaicEffect = "Effect=" + mosaicEffect;
        }
        if (effectAppend != null) {
            // Always requests the JPG form of the appended parameters, whatever the picture type,
            // and joins them with a semicolon.
            mosaicEffect = mosaicEffect + ";" + effectAppend.getEffectAppendParam(true,
                    picRotation, effect);
        }
        return mosaicEffect;
    }

    public static String getGpuCmdForEdit(Effect effect) {
        // Uses no append and rotation 0; a null effect gives Effect=Normal.
        return getGPUCmd(effect, null, 0);
    }
}
