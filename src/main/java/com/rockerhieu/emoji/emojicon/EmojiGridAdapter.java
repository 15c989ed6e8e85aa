package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.rockerhieu.emoji.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid adapter that shows each Emojicon as a square EmojiconTextView of faceSize pixels. The array
 * is copied into list at construction, and getView turns each emoji string into a SpannableString,
 * lets EmojiconHandler.addEmojis attach image spans at faceSize, then sets it as the cell text,
 * reusing recycled cells.
 */
public class EmojiGridAdapter extends BaseAdapter {
    private ArrayList<Emojicon> list = new ArrayList<Emojicon>();
    private Context mContext;
    private int faceSize;

    public EmojiGridAdapter(Context mContext, Emojicon[] data, int faceSize, int edgeSize) {
    	this.mContext = mContext;
    	this.faceSize = faceSize;
        list.addAll(Arrays.asList(data));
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
    	EmojiconTextView imageView = null;
        // Only new cells get gravity and layout params; a recycled convertView must be an
        // EmojiconTextView made here, as the cast requires.
        if (convertView == null) {
            imageView = new EmojiconTextView(mContext);
            imageView.setGravity(Gravity.BOTTOM);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(faceSize, faceSize);
            imageView.setLayoutParams(lp);
        } else {
        	imageView = (EmojiconTextView) convertView;
        }
        // Alignment, size and text are reset on every call so a recycled cell never keeps the
        // previous emoji.
        imageView.setEmojiVerticalAlignment(0);

			Emojicon face = list.get(position);
            imageView.setEmojiconSize(faceSize);
			SpannableString spannableString = new SpannableString(face.getEmoji());
			 EmojiconHandler.addEmojis(parent.getContext(), spannableString, faceSize );
			 imageView.setText(spannableString);
        return imageView;
    }
}
