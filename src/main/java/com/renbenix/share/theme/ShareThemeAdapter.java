/*
 * Binds a list of theme entries to grid item views. For each position, getView reuses or inflates
 * an item layout and stores its image, text and button views in the entry itself. It tags the
 * clickable views with the position so the one shared click listener can tell which item was
 * tapped. It then loads the entry's thumbnail from the theme save directory, falling back to a
 * loading bitmap. The entry whose id equals the selected id is highlighted; a change made through
 * setSelectedId shows only when items are bound again.
 */
package com.renbenix.share.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.renbenix.baby360.share.util.ShareModuleUtil;

import java.util.List;

import us.renbenix.baby360.R;

public class ShareThemeAdapter extends BaseAdapter {

    /**
     * Shown whenever decoding the saved thumbnail file returns null, for example when the file is
     * missing or unreadable.
     */
    public Bitmap mThemeLoadingBitmap;
    private LayoutInflater inflater;
    private List<ThemeXMLStruct> list;
    private Context mContext;
    /**
     * Applied as the layout height of every item image on each bind.
     */
    private int mHeight;
    private View.OnClickListener mOnClick;
    /**
     * Compared against each entry's getId in getView; it starts at 0, so an entry with id 0 is
     * highlighted until another id is set.
     */
    private int mSelectedId = 0;

    public ShareThemeAdapter(Context context, List<ThemeXMLStruct> themeList, int height, View.OnClickListener click,
            Bitmap loadBitmap) {
        mContext = context;
        list = themeList;
        inflater = LayoutInflater.from(context);
        mHeight = height;
        mOnClick = click;
        mThemeLoadingBitmap = loadBitmap;
    }
	
	public int getSelectedId() {
		return mSelectedId;
	}
	
	public void setSelectedId(int id) {
		mSelectedId = id;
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
        // The position doubles as the item id, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A null list or a null entry yields a null view instead of a bound item.
        if (list == null) {
            return view;
        }
        ThemeXMLStruct curStruct = list.get(position);
        if (curStruct == null) {
            return view;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ab_share_theme_item, null);
        }
        // Views are recycled, so each entry keeps references to whichever views most recently
        // displayed it.
        curStruct.setImageView((ImageView) convertView.findViewById(R.id.theme_item_image_view));
        ViewGroup.LayoutParams lp = curStruct.getImageView().getLayoutParams();
        if (lp != null) {
            lp.height = mHeight;
            curStruct.getImageView().setLayoutParams(lp);
        }
        curStruct.setTextView((TextView) convertView.findViewById(R.id.theme_item_text_view));
        curStruct.setThemeButton((ThemeButton) convertView.findViewById(R.id.theme_item_button));

        // Position tags let mOnClick, shared by the item layout and the button, map a click back
        // to its entry.
        curStruct.getTextView().setTag(position);
        curStruct.getImageView().setTag(position);
        convertView.findViewById(R.id.lay_grid_item_theme).setTag(position);
        convertView.findViewById(R.id.lay_grid_item_theme).setOnClickListener(mOnClick);

        // Local entries and entries that need no update are marked downloaded before the button is
        // bound from the entry.
        if (curStruct.getLocalInfo() || !curStruct.getNeedUpdate()) {
            curStruct.setDownloaded();
        }

        // The thumbnail path is the theme save directory joined with the file name mapped from the
        // entry's small image name.
        String strFileName = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/"
                + ShareModuleUtil.getNewThemeFileName(curStruct.getSmall());
        Bitmap bitmap = BitmapFactory.decodeFile(strFileName);
        if (bitmap == null) {
            bitmap = mThemeLoadingBitmap;
        }
        curStruct.getImageView().setImageBitmap(bitmap);
        
        // Both branches set both the text colour and the image background, so a recycled view
        // never keeps an earlier highlight; for example, with mSelectedId 3 only the entry with id
        // 3 gets the pressed colour and the "on" background.
        if (mSelectedId == curStruct.getId()) {
        	curStruct.getTextView().setTextColor(mContext.getResources().getColor(R.color.txt_share_at_btn_pressed));
        	curStruct.getImageView().setBackgroundResource(R.drawable.ab_share_shape_bg_item_theme_image_on);
        } else {
        	curStruct.getTextView().setTextColor(
                    mContext.getResources().getColorStateList(R.color.ab_share_function_text_color));
        	curStruct.getImageView().setBackgroundResource(R.drawable.ab_share_bg_grid_item_theme_image);
        }
        
        curStruct.getTextView().setText(curStruct.getTitle());
        ThemeButton button = curStruct.getThemeButton();
        button.setSelect(curStruct);
        button.setTag(position);
        button.setOnClickListener(mOnClick);
        view = convertView;

        return view;
    }
}
