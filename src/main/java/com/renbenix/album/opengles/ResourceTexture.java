package com.renbenix.album.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A drawable resource as a texture: an image resource is decoded as is; any other drawable (a
 * shape, a layer list) is drawn into a bitmap of its intrinsic size, or 1 x 1 if it has none.
 */
public class ResourceTexture extends BitmapTexture {

    private final int mResId;

    public ResourceTexture(Context context, int resId) {
        super(load(context, resId));
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }

    private static Bitmap load(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap != null) return bitmap;
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
