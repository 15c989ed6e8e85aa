/*
 * Renders each camera preview frame through the GPU renderer onto a surface view that is held
 * weakly, either with a filter effect or with a scene template. Callers feed in the frame buffer,
 * sizes, orientation, mirror, filter alias and template, then call makePreview for each frame.
 * makePreview hands one of two inner renderer methods to the view, chosen by the current make
 * type. The inner methods read the outer fields directly. lockSetFrame guards preview size, screen
 * size, preview rectangle and zoom, while lock guards the effect, the orientation and the
 * loadedTexture flag that forces a texture reload on the next normal frame.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Rect;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.lib.log.GLogger;

import java.lang.ref.WeakReference;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;

/**
 * GPU render live camera preview data.
 */
public class GPULiveEffect {
    private static final String TAG = GPULiveEffect.class.getSimpleName();

    /**
     * Latest preview frame in YUV420SP layout, read by both inner methods on every render;
     * makePreview draws nothing while it is null.
     */
    private byte[] buffer = null;

    /**
     * Held weakly so this object does not keep the view alive; once the view is collected,
     * makePreview returns early and getFps reports 0.
     */
    private WeakReference<PGGLSurfaceView> surfaceViewRef = null;

    private GPUNormalLiveEffectMethod effectMethod = null;
    private GPUSceneLiveEffectMethod sceneMethod = null;

    private int previewWidth;
    private int previewHeight;
    private int procScreenWidth;
    private int procScreenHeight;


    /**
     * Decides which inner method makePreview hands to the view; starts in normal filter mode.
     */
    private PGRendererMethod.EM_MAKE_TYPE mCurMakeType = PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL;

    private Rect mPreviewRect;
    /**
     * Target rectangle for the template output, recomputed from the template size on every scene
     * frame whose template loads.
     */
    private Rect mSceneRect;
    private int orientation = 0;
    private int mirror = 7;
    /**
     * False means the normal method must clear the previous filter texture and load the current
     * effect's texture on its next frame. Size, orientation and effect changes clear it, and it is
     * set after every load attempt whether or not a texture was found.
     */
    private boolean loadedTexture = false;
    /**
     * Renderer image slot holding the current filter texture, or -1 when none is loaded, so the
     * next reload knows which slot to clear.
     */
    private int lastTextureIndex = -1;
    private Effect effect = Effect.EFFECT_FILTER_NONE;

    private EffectAppend effectAppend = null;

    private final byte[] lock = new byte[0];
    private final byte[] lockSetFrame = new byte[0];
    private boolean needReloadResources = false;
    private String mSceneFilePath;
    private String mSceneParam;

    private int mScreenWidth, mScreenHeight;

    private boolean frontCamera = false;

    /**
     * Static, so a zoom set through setZoomScale applies to every instance; values below 1 are
     * raised to 1 while rendering.
     */
    private static float sZoomScale = 1.0f;

    public GPULiveEffect(PGGLSurfaceView surfaceView) {
        surfaceViewRef = new WeakReference<PGGLSurfaceView>(surfaceView);
        effectMethod = new GPUNormalLiveEffectMethod();
        sceneMethod = new GPUSceneLiveEffectMethod();
    }

    public void setFront(boolean isFront) {
        frontCamera = isFront;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * A size change also invalidates the loaded texture, so the filter texture is reloaded on the
     * next normal frame; the two locks are taken one after the other, never nested.
     */
    public void setPreviewSize(int previewWidth, int previewHeight) {
        synchronized (lockSetFrame) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }
        synchronized (lock) {
            loadedTexture = false;
        }
    }

    /**
     * Swaps the screen sides so procScreenWidth is always the longer one, then fits the template
     * into that landscape area; for example, a 1080x1920 screen becomes 1920x1080 before the fit.
     */
    private void setSceneSize(int make_width, int make_height, int screen_width, int screen_height) {
        procScreenWidth = screen_width;
        procScreenHeight = screen_height;

        if(screen_width < screen_height) {
            procScreenWidth = screen_height;
            procScreenHeight = screen_width;
        }

        mSceneRect = setSize(make_width, make_height, procScreenWidth, procScreenHeight);
    }

    /**
     * Only a switch from normal to scene resets the scene renderer, so repeated scene requests
     * keep its state.
     */
    public void setRenderType(PGRendererMethod.EM_MAKE_TYPE eMakeType) {
        GLogger.i(TAG, "Set render type:" + eMakeType);

        if(mCurMakeType == PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL &&
           eMakeType == PGRendererMethod.EM_MAKE_TYPE.RENDER_SCENE) {
            sceneMethod.resetRenderMethod();
        }

        mCurMakeType = eMakeType;
    }


    /**
     * Fits a make_width x make_height area, keeping its aspect, centered into the screen bounds.
     */
    private Rect setSize(int make_width, int make_height, int screen_width, int screen_height) {

        // The make ratio is compared with the screen's long side over short side; a relatively
        // wider screen is filled in height, otherwise in width. Example: 640x480 into 1920x1080
        // gives 1.333 < 1.777, so the height is 1080 and the width is (int)(1080*1.333)=1440.
        float max_fScale = make_width / (float) make_height;

        int max_width=0, max_height=0;
        if(screen_width > screen_height) {
            float actScale = screen_width / (float) screen_height;
            if (actScale > max_fScale) {
                max_height = screen_height;
                max_width = (int) (screen_height * max_fScale);
            } else {
                max_width = screen_width;
                max_height = (int) (screen_width / max_fScale);
            }
        } else {
            // In portrait the make ratio is applied across the width, as if the area were rotated:
            // 640x480 into 1080x1920 gives width 1080 and height 1440.
            float actScale = screen_height / (float) screen_width;
            if (actScale > max_fScale) {
                max_width = screen_width;
                max_height = (int) (screen_width * max_fScale);
            } else {
                max_height = screen_height;
                max_width = (int) (screen_height / max_fScale);
            }
        }


        // Centers by halving the slack on each axis; the 1440-wide fit in 1920x1080 gives x=240
        // and y=0, so the rect is (240,0)-(1680,1080).
        int x = (screen_width - max_width) >> 1;
        int y = (screen_height - max_height) >> 1;

        Rect previewRect = new Rect();
        previewRect.left = x;
        previewRect.top = y;
        previewRect.right = x + max_width;
        previewRect.bottom = y + max_height;
        return previewRect;
    }

    /**
     * Called once per frame. The chosen method gets the current front flag just before it is
     * handed to the view, so the flag applies to this frame.
     */
    public void makePreview() {
        PGGLSurfaceView surfaceView = surfaceViewRef.get();
        if (surfaceView == null || buffer == null) return;

        if (needReloadResources) {
            needReloadResources = false;
        }

        if(mCurMakeType == PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL) { // 普通滤镜渲染
            if (null != effectMethod) {
                effectMethod.setFront(frontCamera);
                surfaceView.renderAction(effectMethod);
            }
        } else if(mCurMakeType == PGRendererMethod.EM_MAKE_TYPE.RENDER_SCENE){ // 照练模版渲染
            if (null != sceneMethod) {
                sceneMethod.setFront(frontCamera);
                surfaceView.renderAction(sceneMethod);
            }
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    /**
     * Resolves the alias to an effect that has GPU commands and always invalidates the texture,
     * even when the effect is unchanged. With the GAdapter device flag set and real rendering
     * disabled, the alias is ignored and no filter is used.
     */
    public void setEffectAlias(String effectAlias) {
        Effect effect = Effect.EFFECT_FILTER_NONE;

        if (GAdapter.IS_SAMSUNG_S5360 && !CameraBusinessSettingModel.instance().isRenderRealEnable()) {
            synchronized (lock) {
                if (!effect.equals(this.effect)) {
                    this.effect = effect;
                }
                loadedTexture = false;
            }
        } else {
            // This alias always maps to no filter, as does an unknown alias or one whose effect
            // has no GPU command.
            if ("C360_TiltShift_Other_Line".equals(effectAlias)) {
                effect = Effect.EFFECT_FILTER_NONE;
            } else {
                effect = EffectModel.getInstance().getEffectByKey(effectAlias);
                if (null == effect || !effect.haveGPUCmd()) {
                    effect = Effect.EFFECT_FILTER_NONE;
                }
            }
            synchronized (lock) {
                if (!effect.equals(this.effect)) {
                    this.effect = effect;
                }
                loadedTexture = false;
            }
        }
    }

    /**
     * Rewrites each ';'-separated piece that contains lowercase "effect=" into "Effect=<id>". An
     * old alias is first mapped through getEffectParamByOldParam, and Normal is used when no id is
     * found. Other pieces, including ones already written as "Effect=", are copied unchanged.
     * Every piece gets a trailing ';', so "a=1;effect=X" becomes "a=1;Effect=<id>;". param must
     * not be null.
     */
    public void loadTemplate(String filePath, String param) {
        mSceneFilePath = filePath;

        // 替换模版参数中的滤镜参数
        StringBuffer paramsBuffer = new StringBuffer();
        String[] params = param.split(";");
        for (String paramString : params) {
            if (paramString.contains("effect=")) {
                // Takes everything after the first '=', so "effect=X" yields "X".
                String effectAlias = paramString.substring(paramString.indexOf("=") + 1, paramString.length());
                String effectId = EffectModel.getEffectParamByOldParam(effectAlias);
                if (null == effectId) {
                    effectId = EffectModel.getEffectParam(effectAlias);
                } else {
                    effectId = EffectModel.getEffectParam(effectId);
                }

                if (null != effectId) {
                    paramsBuffer.append("Effect=" + effectId);
                } else {
                    paramsBuffer.append("Effect=Normal");
                }
                paramsBuffer.append(";");
            } else {
                paramsBuffer.append(paramString);
                paramsBuffer.append(";");
            }
        }

        mSceneParam = paramsBuffer.toString();

        GLogger.i(TAG, "loadTemplate finish, filePath:" + mSceneFilePath + "\r\nparam:" + mSceneParam);
    }

    /**
     * Only an actual change invalidates the texture, because the texture rotation is derived from
     * the orientation.
     */
    public void setOrientation(int orientation) {
        synchronized (lock) {
            if (this.orientation != orientation) {
                loadedTexture = false;
                this.orientation = orientation;
            }
        }
    }

    public int getFps() {
        PGGLSurfaceView surfaceView = surfaceViewRef.get();
        return surfaceView != null ? surfaceView.getFps() : 0;
    }

    /**
     * Scene template renderer: it loads the frame, loads the template, and draws the made image
     * fitted to the screen.
     */
    private class GPUSceneLiveEffectMethod extends PGRendererMethod {
        @Override
        public void rendererAction() {
            setCleanColor();
            renderType(EM_MAKE_TYPE.RENDER_SCENE);
            setImageFromYUV420SP(0, buffer, previewWidth, previewHeight);

            // For the front camera, image 0 is adjusted with the front-only flag set before the
            // template is applied.
            if(front) {
                adjustImage(0, false, 0, null, true, false, 0, false);
            }

            // Passes the path and rewritten parameters stored by the outer loadTemplate on every
            // frame; nothing is made or drawn when the template fails to load.
            loadTemplate(mSceneFilePath, mSceneParam);   // 加载照练模版资源
            boolean ok = loadTemplateSuccess();           // 判断照片模版是否加载成功
            if(ok) {
                // Fits the template's own size into the last screen size that the view reported
                // through setScreenSize.
                setSceneSize(getTemplateWidth(), getTemplateHeight(),mScreenWidth, mScreenHeight);  // 自适应屏幕尺寸
                make();
                getMakedImage2Screen(mirror, mSceneRect.top, mSceneRect.left, mSceneRect.bottom - mSceneRect.top, mSceneRect.right - mSceneRect.left);
            }
        }

        @Override
        protected void setScreenSize(boolean flip, int width, int height) {
            // Ignores non-positive sizes reported by the view; the fit here uses procScreenWidth
            // and procScreenHeight from the last setSceneSize call.
            if(width > 0 && height > 0) {   // 设置SurfaceView大小
                mScreenWidth = width;
                mScreenHeight = height;
                mSceneRect = setSize(width, height, procScreenWidth, procScreenHeight);
            }
        }

        private boolean front = false;
        public void setFront(boolean isFront) {
            front = isFront;
        }
    }

    private class GPUNormalLiveEffectMethod extends PGRendererMethod {

        @Override
        public void rendererAction() {
            setCleanColor();
            renderType(EM_MAKE_TYPE.RENDER_NORMAL);
            setImageFromYUV420SP(0, buffer, previewWidth, previewHeight);   // 加载相机视频流数据

            // Captured before any lock and used for the final draw, so setScreenSize must have run
            // at least once before the first frame.
            Rect previewRect = mPreviewRect;
            synchronized (lockSetFrame) {
                // Crops a centered square in normalized coordinates: zoom 2 gives width 0.5, so
                // l=0.25 and r=0.75 on both axes; zoom 1 keeps the whole frame.
                if (sZoomScale < 1) {
                    sZoomScale = 1;
                }
                final float rect_width  = 1.0f / sZoomScale;
                final float r = 0.5f + rect_width * 0.5f;
                final float l = 0.5f - rect_width * 0.5f;
                final float rect_top = l;
                final float rect_bottom = r;
                adjustImage(0, false, 0, new PGRect(l, rect_top, r, rect_bottom), false, false, 0, false);
            }

            // 设置滤镜
            synchronized (lock) {
                // Reloads only after an invalidation, clearing the old slot first so just one
                // filter texture stays resident.
                if (!loadedTexture) {
                    if(lastTextureIndex != -1) {
                        clearImage(lastTextureIndex);
                    }

                    final Texture texture = effect.getTexture();
                    if (Texture.isLegal(texture)) {
                        String texPath = TextureManager.getTexturePath(texture);
                        if (null != texPath) {
                            // Only the first texture item's slot index is used for the image.
                            int index = texture.items.get(0).index;
                            if (texPath.endsWith(".jpg")) {
                                setImageFromPath(index, texPath);
                                lastTextureIndex = index;
                            } else if (texPath.endsWith(".png")) {
                                setSupportImageFromPNGPath(index, texPath);
                                lastTextureIndex = index;
                            } else {
                                lastTextureIndex = -1;
                            }
                            if(lastTextureIndex != -1) {
                                // Converts device orientation to texture rotation: 0 gives 270
                                // with sides swapped, 90 gives 180, and 270 gives 0. At 0 only the
                                // front camera needs an adjustment.
                                int ori = (360 - orientation + 270) % 360;
                                boolean swap = (ori % 180 != 0);

                                if(front) {
                                    adjustImage(index, swap, ori, null, true, false, 0, false);
                                } else if(ori != 0) {
                                    adjustImage(index, swap, ori, null, false, false, 0, false);
                                }
                            }
                        } else {
                            lastTextureIndex = -1;
                        }
                    } else {
                        lastTextureIndex = -1;
                    }
                    // Set even when no texture was found, so the lookup is not repeated every
                    // frame until something invalidates it again.
                    loadedTexture = true;
                }
            }

            // Rebuilt every frame from orientation, effect and camera side, because these can
            // change without a texture reload.
            String param = EffectFactory.resetRenderEffectParam(orientation, effect, front);    // 动态生产滤镜参数

            setEffect("Effect=" + param);   // 设置滤镜参数
            make();     // 执行滤镜渲染
            getMakedImage2Screen(mirror, previewRect.left, previewRect.top, previewRect.right - previewRect.left, previewRect.bottom - previewRect.top);  // 绘制图片到SurfaceView
        }

        @Override
        protected void setScreenSize(boolean flip, int width, int height) {
            // Recomputes the preview rectangle from the preview size under lockSetFrame, so it
            // cannot interleave with setPreviewSize or the zoom crop.
            if(width > 0 && height > 0) {
                synchronized (lockSetFrame) {
                    mScreenWidth = width;
                    mScreenHeight = height;
                    mPreviewRect = setSize(previewWidth, previewHeight, mScreenWidth, mScreenHeight);
                }
            }
        }

        private boolean front = false;
        public void setFront(boolean isFront) {
            front = isFront;
        }
    }

    /**
     * Static setter; the value is clamped to at least 1 only when a frame is rendered.
     */
    public static void setZoomScale(float mZoomScale) {
        GPULiveEffect.sZoomScale = mZoomScale;
    }

}
