/*
 * Installs one filter type through a live EffectResourceManager and reads the catalog back. Each
 * test calls init first and destroy last. The two helpers build a type whose effects have their
 * commands and texture as raw strings. The first test checks the loaded dict for grouping, order,
 * index wrap-around and the parsed commands and texture. The second checks that an uninstall which
 * finds nothing still leaves a later install working.
 */
package com.renbenix.camera360.effect.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.effect.model.entity.EffectTypeBean;
import com.renbenix.camera360.effect.model.entity.texture.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;

/**
 * The effect catalog the camera's filters rest on: what is installed is read back from effect.db
 * (positional columns), grouped by type in each type's order, with its commands and texture; the
 * filter carousel wraps at both ends.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectResourceManagerTest {

    /**
     * Every effect built here is a filter in type C360_BW and pack pack1. idx becomes idxInType,
     * its place in the type. pre, gpu and texture are stored as given, and the getters below
     * return them as arrays or a Texture.
     */
    private static Effect effect(String key, int idx, String pre, String gpu, String texture) {
        EffectBean bean = new EffectBean();
        bean.key = key;
        bean.type = "filter";
        bean.name = key + " name";
        bean.typeKey = "C360_BW";
        bean.packKey = "pack1";
        bean.idxInType = idx;
        bean.preCmdStr = pre;
        bean.gpuCmdStr = gpu;
        bean.textureStr = texture;
        return new Effect(bean);
    }

    /**
     * The key matches the typeKey set in effect, so installing this type carries the effects added
     * to it.
     */
    private static EffectType blackAndWhite() {
        EffectTypeBean typeBean = new EffectTypeBean();
        typeBean.key = "C360_BW";
        typeBean.type = "filter";
        typeBean.name = "Black and white";
        return new EffectType(typeBean);
    }

    @Test
    public void installedEffectsLoadBackByTypeInTheirOrder() {
        EffectResourceManager manager = new EffectResourceManager(RuntimeEnvironment.getApplication(), null);
        // init runs before updateDBWhenInstall, and destroy only after loadEffectDict, so the
        // install and the read both use an open manager.
        manager.init();

        EffectType type = blackAndWhite();
        // Strong is added first with idxInType 2, ahead of Soft with 1, so the loaded order shows
        // the sort by idxInType rather than by insertion. Its pre string is a JSON array while its
        // gpu string is bare, and each gives a one-element array.
        type.addEffect(effect("C360_BW_Strong", 2, "[\"Effect=BW;strength=2\"]", "Effect=BW;strength=2", null));
        // The empty pre string leaves the effect with no pre command. The gpu JSON array gives two
        // commands. The texture JSON has one item with index 3.
        type.addEffect(effect("C360_BW_Soft", 1, "", "[\"BW_Soft\",\"BW_Soft2\"]",
                "{\"type\":1,\"items\":[{\"type\":1,\"name\":\"grain\",\"index\":3}]}"));
        assertTrue(manager.updateDBWhenInstall(type));

        EffectDict dict = manager.loadEffectDict(Locale.US);
        manager.destroy();

        assertEquals(1, dict.getEffectTypeList(Effect.Type.Filter).size());
        assertTrue(dict.getEffectTypeList(Effect.Type.Frame).isEmpty());
        EffectType loaded = dict.getEffectTypeMap().get("C360_BW");
        assertEquals("Black and white", loaded.getName());
        assertEquals(2, loaded.getEffects().size());
        assertEquals("C360_BW_Soft", loaded.getEffects().get(0).getKey());
        // Indices follow idxInType from 0: Soft is 0, Strong is 1, and an unknown key gives -1.
        assertEquals(1, loaded.getIndexOfEffectName("C360_BW_Strong"));
        assertEquals(-1, loaded.getIndexOfEffectName("C360_None"));
        // The carousel steps past either end and comes round.
        assertEquals("C360_BW_Strong", loaded.getEffect(-1).getKey());
        assertEquals("C360_BW_Soft", loaded.getEffect(2).getKey());

        Effect soft = dict.getEffectMap().get("C360_BW_Soft");
        assertFalse(soft.havePreCmd());
        assertArrayEquals(new String[]{"BW_Soft", "BW_Soft2"}, soft.getGpuCmds());
        Texture texture = soft.getTexture();
        assertTrue(Texture.isLegal(texture));
        assertEquals(3, texture.items.get(0).index);
        // The texture directory is derived as texture/<effect key> under the filter install
        // directory, in absolute form.
        assertEquals(new File(manager.getEffectInstalledDir("filter"), "texture/C360_BW_Soft").getAbsolutePath(),
                texture.textureDir);

        Effect strong = dict.getEffectMap().get("C360_BW_Strong");
        assertArrayEquals(new String[]{"Effect=BW;strength=2"}, strong.getPreCmds());
        assertArrayEquals(new String[]{"Effect=BW;strength=2"}, strong.getGpuCmds());
        // A null texture string still yields a Texture object, and isLegal rejects it.
        assertFalse(Texture.isLegal(strong.getTexture()));
    }

    @Test
    public void uninstallingAPackWithNoRowsLeavesTheCatalogWritable() {
        EffectResourceManager manager = new EffectResourceManager(RuntimeEnvironment.getApplication(), null);
        manager.init();
        // No rows belong to this pack, so uninstall returns false, and the install after it must
        // still succeed on the same manager.
        assertFalse(manager.uninstall("pack_never_installed"));

        EffectType type = blackAndWhite();
        type.addEffect(effect("C360_BW_Soft", 1, "", "BW_Soft", null));
        assertTrue(manager.updateDBWhenInstall(type));
        manager.destroy();
    }
}
