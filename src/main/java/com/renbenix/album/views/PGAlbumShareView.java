/*
 * Builds a popup share menu holding a vertical list of titled local items, a horizontal list of
 * icon-only web items, and "other" and cancel buttons. Callers fill the lists with
 * addLocalShareItem and addwebShareItem, set a listener, then call show(). show() requires at
 * least one local item, applies the window settings, binds fresh adapters over the two item lists
 * and shows the popup centered. A list click passes that item to the listener and dismisses the
 * popup; the "other" button passes a new type-2 item and leaves the popup open. Share types are 0
 * for local, 1 for web and 2 for other.
 */
package com.renbenix.album.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;

/**
 * Implements OnClickListener so the "other" and cancel buttons from the inflated layout both route
 * to onClick below.
 */
public class PGAlbumShareView implements View.OnClickListener {
    /**
     * Width applied to the popup by preShow on each show; it stays MATCH_PARENT until setWidth
     * changes it.
     */
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Scaled density of the default display, read once in the constructor.
     */
    private float mScale;

    private Button mOther;
    private Button mCancel;
    private ListView mLocalItemsView;
    private HorizontalListView mWebItemsView;

    private Context mContext;

    private LayoutInflater mInflater;

    private WindowManager mWindowManager;

    private PopupWindow mPopupWindow;

    /**
     * Backing lists for the two adapters; a click position indexes straight into the matching
     * list, so list order is display order.
     */
    private List<ShareItem> mLocalShareItems;
    private List<ShareItem> mWebShareItems;

    /** Listener that is called when an item is clicked. */
    private OnMenuItemClickListener mListener;

    /**
     * Creates the share popup and inflates its content.
     * 
     * @param context  Context
     */
    public PGAlbumShareView(Context context) {

        mContext        = context;
        mInflater       = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager  = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        mScale = metrics.scaledDensity;

        mLocalShareItems = new ArrayList<ShareItem>();
        mWebShareItems   = new ArrayList<ShareItem>();
        mPopupWindow = new PopupWindow(context);
        // Touches outside the popup dismiss it and are consumed; every other event returns false
        // and goes on to the popup's own handling.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();

                    return true;
                }
                return false;
            }
        });

        // The content view is inflated and wired only once, here; show() only rebinds the adapters
        // and window settings.
        setContentView(mInflater.inflate(R.layout.ab_share_menu, null));
    }

    /**
     * Looks up the item lists and buttons in the content view and sets it on the popup window.
     */
    private void  setContentView(View contentView) {
        // The ids looked up here must exist in the inflated layout, since the buttons are used
        // without null checks.
        mLocalItemsView = (ListView) contentView.findViewById(R.id.local_items);
        mWebItemsView = (HorizontalListView) contentView.findViewById(R.id.web_items);
        mOther   = (Button) contentView.findViewById(R.id.btn_other_items);
        mOther.setOnClickListener(this);
        mCancel  = (Button) contentView.findViewById(R.id.btn_cancel);
        mCancel.setOnClickListener(this);

        mPopupWindow.setContentView(contentView);
    }

    /**
     * Shows the menu centered in the activity window.
     */
    public void show () {
        show (null);
    }

    /**
     * Shows the menu centered; uses the anchor's window if an anchor is given.
     * 
     * @param anchor Anchor view, or null
     */
    public void show (View anchor) {
        // Only the local list must be non-empty; the web list may have no items and still show.
        if (mLocalShareItems.size() == 0) {
            throw new IllegalStateException("PopupMenu#add was not called with a menu item to display.");
        }
        // Window settings are applied on every show. The width is the one setWidth() stored,
        // filling the parent by default.
        preShow();
        
        
        // A new adapter is made on each show over the live list, so items added after an earlier
        // show appear the next time.
        ShareItemAdapter adapter = new ShareItemAdapter(mContext, mLocalShareItems);
        mLocalItemsView.setAdapter(adapter);
        mLocalItemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; the popup is dismissed whether or not one is set.
                if (mListener != null) {
                    mListener.onMenuItemClick(mLocalShareItems.get(position));
                }
                mPopupWindow.dismiss();
            }
        });
        
        ShareItemAdapter webAdapter = new ShareItemAdapter(mContext, mWebShareItems);
        mWebItemsView.setAdapter(webAdapter);
        mWebItemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onMenuItemClick(mWebShareItems.get(position));
                }
                mPopupWindow.dismiss();
            }
        });

        // With no anchor, the context is cast to Activity to reach its decor view, so this path
        // requires an Activity context.
        if (anchor == null) {
            View parent = ((Activity)mContext).getWindow().getDecorView();
            mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // Gravity.CENTER with zero offsets centers the popup in the window that holds the
            // anchor, not over the anchor view itself.
            mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing(){
        return mPopupWindow.isShowing();
    }

    public void dismiss(){
        // A no-op when the popup is not showing, so cancel and outside touches can both call it
        // without harm.
        if(mPopupWindow!=null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }

    /**
     * Set the menu width.
     * 
     * @param width width
     */
    public void setWidth(int width) {
        // Only stored; a popup already on screen keeps its width until the next show.
        mWidth = width;
    }

    /**
     * Set listener on when item is clicked.
     * 
     * @param listener OnMenuItemClickListener
     */
    public void setOnItemSelectedListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }


    /**
     * Applied on every show: width from mWidth, height wrapping the content, touchable, focusable
     * and outside-touchable, with the dialog animation and a fixed background drawable.
     */
    private void preShow() {
        mPopupWindow.setWidth(mWidth);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.main_screen_bg));
    }


    // share type 0: local item
    public ShareItem addLocalShareItem(int id, int titleId) {
        // Local items carry a title resolved from the string resource at add time and no icon.
        ShareItem item = new ShareItem();
        item.setShareType(0);
        item.setItemId(id);
        item.setTitle(mContext.getString(titleId));
        mLocalShareItems.add(item);
        return item;
    }

    public ShareItem addwebShareItem(int id, int iconId) {
        // Both overloads turn their input into a Drawable and delegate to the Drawable version, so
        // every web item ends up the same way.
        return addwebShareItem(id, mContext.getResources().getDrawable(iconId));
    }

    public ShareItem addwebShareItem(int id, Bitmap icon) {
        return addwebShareItem(id, new BitmapDrawable(mContext.getResources(),icon));
    }

    // share type 1: web item
    public ShareItem addwebShareItem(int id, Drawable icon) {
        // Web items carry only an icon; the adapter hides their title row.
        ShareItem item = new ShareItem();
        item.setShareType(1);
        item.setItemId(id);
        item.setIcon(icon);
        mWebShareItems.add(item);
        return item;
    }

    /**
     * Interface responsible for receiving menu item click events.
     */
    public interface OnMenuItemClickListener {
        public abstract void onMenuItemClick(ShareItem item);
    }

    @Override
    public void onClick(View v) {
        // The "other" item is created fresh with type 2 and no id or title; the popup is not
        // dismissed here, and without a listener the click does nothing.
        if(v.getId() == R.id.btn_other_items){
            if (mListener != null) {
                // share type 2: other
                ShareItem shareItem = new ShareItem();
                shareItem.setShareType(2);
                mListener.onMenuItemClick(shareItem);
            }
        } else if (v.getId() == R.id.btn_cancel) {
            dismiss();
        }
    }  


    /**
     * One adapter class serves both lists with the same row layout; the resource id passed to the
     * super constructor is 0 because getView inflates its own rows.
     */
    private class ShareItemAdapter extends ArrayAdapter<ShareItem>{

        public ShareItemAdapter(Context context, List<ShareItem> objects) {
            super(context, 0, objects);

        }   

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder holder = null;
            if(contentView == null){
                contentView = mInflater.inflate(R.layout.ab_local_share_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) contentView.findViewById(R.id.icon);
                holder.title = (TextView) contentView.findViewById(R.id.title);

                contentView.setTag(holder);
            }
            else{
                holder = (ViewHolder)contentView.getTag();
            }
            ShareItem item = getItem(position);
            // Type 1 shows the icon, or hides it when null, and hides the title; type 0 sets the
            // title and hides the icon; any other type leaves the row as it was found.
            if(item.getShareType() == 1){
                if(item.getIcon() != null){
                    holder.icon.setImageDrawable(item.getIcon());
                    holder.icon.setVisibility(View.VISIBLE);
                }
                else{
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setVisibility(View.GONE);
            }else if(item.getShareType() == 0){
                holder.title.setText(item.getTitle());
                holder.icon.setVisibility(View.GONE);
            }
            return contentView;
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
