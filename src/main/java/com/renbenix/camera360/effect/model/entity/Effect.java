package com.renbenix.camera360.effect.model.entity;

import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.effect.model.entity.texture.TextureItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One installed effect, built from its database row. The preview (pre) and GPU command columns
 * hold a JSON array of command strings, e.g. ["Effect=Normal"]; a value that is not a JSON array
 * is taken as one command. The texture column holds a JSON object {"type":rule,"items":[{"type",
 * "name","index"}]}, and the texture images lie in texture/&lt;effect key&gt;/ under the effect's
 * resource dir. Effects sort by their position in their type.
 */
public class Effect implements Cloneable, Comparable<Effect> {

    private static final String TAG = Effect.class.getSimpleName();

    /**
     * The "no filter" effect: it has no commands and no texture, so every renderer draws the
     * picture as it is.
     */
    public static final Effect EFFECT_FILTER_NONE;

    static {
        EffectBean bean = new EffectBean();
        bean.key = "C360_None";
        bean.name = "C360_None";
        bean.type = Type.Filter.name();
        bean.typeKey = "C360_Type_None";
        bean.installation = 1;
        EFFECT_FILTER_NONE = new Effect(bean);
    }

    public enum Type {
        Filter, Lighting, Frame, CameraFilter
    }

    private final EffectBean mBean;
    private String mType;
    private String mResourceDir = "";
    private String[] mPreCmds;
    private String[] mGpuCmds;
    private Texture mTexture;

    public Effect(EffectBean bean) {
        mBean = bean;
        mType = bean.type;
        mPreCmds = parseCmds(bean.preCmdStr);
        mGpuCmds = parseCmds(bean.gpuCmdStr);
    }

    public EffectBean getBean() {
        return mBean;
    }

    public String getKey() {
        return mBean.key;
    }

    public String getName() {
        return mBean.name;
    }

    public String getTypeKey() {
        return mBean.typeKey;
    }

    public String getPackKey() {
        return mBean.packKey;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * The folder of the effect's type that holds its icon and texture folders. The texture is
     * found anew from it.
     */
    public void setResourceDir(String resourceDir) {
        mResourceDir = resourceDir == null ? "" : resourceDir;
        mTexture = null;
    }

    public void setIsNew(int isNew) {
        mBean.isNew = isNew;
    }

    public boolean havePreCmd() {
        return mPreCmds.length > 0;
    }

    public boolean haveGPUCmd() {
        return mGpuCmds.length > 0;
    }

    public boolean haveCpuCmd() {
        return mBean.cpuCmd != null && mBean.cpuCmd.length() > 0;
    }

    public String[] getPreCmds() {
        return mPreCmds;
    }

    public String[] getGpuCmds() {
        return mGpuCmds;
    }

    public String getCpuCmd() {
        return mBean.cpuCmd;
    }

    /**
     * The texture described by the texture column, or null when the effect has none or the
     * column cannot be read.
     */
    public Texture getTexture() {
        if (mTexture == null && mBean.textureStr != null && mBean.textureStr.length() > 0) {
            try {
                JSONObject jo = new JSONObject(mBean.textureStr);
                Texture texture = new Texture();
                texture.type = jo.optInt("type", Texture.Rule.NONE.value());
                texture.items = new ArrayList<TextureItem>();
                JSONArray items = jo.optJSONArray("items");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject io = items.getJSONObject(i);
                        TextureItem item = new TextureItem();
                        item.type = io.optInt("type", TextureItem.Type.NORMAL.value());
                        item.name = io.optString("name", "");
                        item.index = io.optInt("index", 0);
                        texture.items.add(item);
                    }
                }
                // Without a resource dir the texture has no folder and is not legal.
                if (mResourceDir.length() > 0) {
                    texture.textureDir = new File(new File(mResourceDir, "texture"), mBean.key).getAbsolutePath();
                }
                mTexture = texture;
            } catch (JSONException e) {
                mTexture = null;
            }
        }
        return mTexture;
    }

    @Override
    public int compareTo(Effect another) {
        return mBean.idxInType < another.mBean.idxInType ? -1
                : (mBean.idxInType == another.mBean.idxInType ? 0 : 1);
    }

    /** Null or empty: no command. A JSON array: its strings. Anything else: one command. */
    private static String[] parseCmds(String cmdStr) {
        if (cmdStr == null || cmdStr.trim().length() == 0) {
            return new String[0];
        }
        String trimmed = cmdStr.trim();
        if (trimmed.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(trimmed);
                List<String> cmds = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    String cmd = array.optString(i, "");
                    if (cmd.length() > 0) {
                        cmds.add(cmd);
                    }
                }
                return cmds.toArray(new String[cmds.size()]);
            } catch (JSONException e) {
                // not an array after all: taken as one command below
            }
        }
        return new String[]{trimmed};
    }
}
