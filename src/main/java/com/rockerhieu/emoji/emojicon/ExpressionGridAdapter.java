package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rockerhieu.emoji.EmoticonUtil;

import java.util.ArrayList;

/**
 * Grid adapter that shows expression images as square ImageViews of faceSize pixels. The
 * constructor resolves the names in data to asset drawables once, through
 * EmoticonUtil.getAssetResDrawable, and getView only binds the cached drawable for a position.
 * Entries with no image are stored as null and render as empty cells.
 */
public class ExpressionGridAdapter extends BaseAdapter {
    private ArrayList<Drawable> list = new ArrayList<Drawable>();
    private Context mContext;
    private int faceSize;

    public ExpressionGridAdapter(Context mContext, String[] data, int faceSize, int edgeSize, String zipName) {
        this.mContext = mContext;
        this.faceSize = faceSize;
        pathToDrawable(mContext, data, zipName);
    }

    private void pathToDrawable(Context context, String[] data, String zipName) {
        // Drawables are loaded only when zipName is null; with any other value list stays empty
        // and getCount returns 0.
        if (zipName == null) {
            for (int i = 0; i < data.length; i++) {
                // Empty names before the last slot become null placeholders, while the last name
                // is always handed to the asset loader without that check; any name whose asset
                // cannot be decoded also yields null.
                if (i == data.length - 1) {
                    list.add(EmoticonUtil.getAssetResDrawable(context,
                            EmoticonUtil.FACE_RES_PATH + data[i] + ".png"));
                } else {
                    if (TextUtils.isEmpty(data[i])) {
                        list.add(null);
                    } else {
                        list.add(EmoticonUtil.getAssetResDrawable(context,
                                EmoticonUtil.FACE_RES_PATH + data[i] + ".png"));
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(faceSize, faceSize);
            imageView.setLayoutParams(lp);
        } else {
            imageView = (ImageView) convertView;
        }
        Drawable face = list.get(position);
        // A recycled ImageView must have its image cleared for a null entry, or it would keep
        // showing the previous cell's drawable.
        if (null == face) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageDrawable(face);
        }
        return imageView;
    }
}
