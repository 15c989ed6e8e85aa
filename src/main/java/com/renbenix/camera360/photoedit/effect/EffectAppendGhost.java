/*
 * Holds four ghost-overlay settings (position percentages, zoom and alpha) and turns them into a
 * semicolon-separated parameter string that ends with a PNG texture path. build restores the
 * settings from the JSON that toJson writes, using the same four keys. When no JSON is given, or
 * it cannot be parsed, build draws random values instead. Only the non-JPG path produces a string;
 * a JPG request or a null effect gives null.
 */
package com.renbenix.camera360.photoedit.effect;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.photoedit.TextureManager;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectAppendGhost extends EffectAppend {

    /**
     * Keys shared by toJson and build, so a saved string restores the same four values.
     */
    private static final String POSXBL = "posXbl";
    private static final String POSYBL = "posYbl";
    private static final String ZOOMBL = "zoomBL";
    private static final String IALPHA = "iAlpha";
    private int posXbl = 50;//[0,100]
    private int posYbl = 50;//[0,100]
    private int zoomBL = 40;//[20, 50]
    private int iAlpha = 30;//[20, 40]

    @Override
    public String getEffectAppendParam(boolean JPG, int picRotation, Effect effect) {
        // Stays null for a null effect or a JPG request, so callers get null rather than an empty
        // string.
        String result = null;
        if (effect != null) {
            if (!JPG) {
                String path = null;
                Texture texture = effect.getTexture();
                if (Texture.isLegal(texture)) {
                    path = TextureManager.getTexturePath(texture);
                    // A legal texture whose path is missing or does not end in .png ends the call
                    // with null, before any parameters are built.
                    if (path == null || !path.endsWith(".png")) {
                        return result;
                    }
                }
                //鬼影的参数
                //direct=0;posxbl=30;posybl=30;zoombl=50;alpha=30;pngfile=/sdcard/com.renbenix.Camera360/PUZZLE/Ghost_female.png
                StringBuilder sb = new StringBuilder();
                // The replace strips the asterisks, leaving direct=0.
                sb.append("direct=**0**".replace("**", "")).append(";");
                sb.append("posxbl=").append(posXbl).append(";");
                sb.append("posybl=").append(posYbl).append(";");
                sb.append("zoombl=").append(zoomBL).append(";");
                sb.append("alpha=").append(iAlpha).append(";");
                // The last entry has no trailing semicolon. With the default fields the string
                // reads direct=0;posxbl=50;posybl=50;zoombl=40;alpha=30;pngfile= followed by the
                // path.
                sb.append("pngfile=").append(path);
                result = sb.toString();
            }
        }
        return result;
    }

    @Override
    public String toJson() {
        JSONObject jo = new JSONObject();
        String json = null;
        try {
            jo.put(POSXBL, posXbl);
            jo.put(POSYBL, posYbl);
            jo.put(ZOOMBL, zoomBL);
            jo.put(IALPHA, iAlpha);
            json = jo.toString();
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public EffectAppend makeCopy() {
        EffectAppendGhost result;
        try {
            result = (EffectAppendGhost) super.clone();
        } catch (CloneNotSupportedException e) {
            // The fallback is a fresh randomized instance, so its values need not match those of
            // the object being copied.
            result = build(null);
        }
        return result;
    }

    /**
     * Returns a new instance, either filled from JSON or randomized; it never returns null.
     */
    public static EffectAppendGhost build(String json) {
        EffectAppendGhost efa = new EffectAppendGhost();
        if (json == null) {
            //[0,100)  int
            Random random = new Random();
            efa.posXbl = random.nextInt(100);
            //[0,100)  int
            efa.posYbl = random.nextInt(100);
            //[20, 50)  int
            efa.zoomBL = random.nextInt(30) + 20;
            //[20, 40)  int
            efa.iAlpha = random.nextInt(20) + 20;
        } else {
            try {
                JSONObject jo = new JSONObject(json);
                // getInt throws if a key is absent or not numeric. The catch then re-randomizes
                // all four fields, discarding any values read before the failure.
                efa.posXbl = jo.getInt(POSXBL);
                efa.posYbl = jo.getInt(POSYBL);
                efa.zoomBL = jo.getInt(ZOOMBL);
                efa.iAlpha = jo.getInt(IALPHA);
            } catch (JSONException e) {
                //[0,100)  int
                Random random = new Random();
                efa.posXbl = random.nextInt(100);
                //[0,100)  int
                efa.posYbl = random.nextInt(100);
                //[20, 50)  int
                efa.zoomBL = random.nextInt(30) + 20;
                //[20, 40)  int
                efa.iAlpha = random.nextInt(20) + 20;
            }
        }
        return efa;
    }
}
