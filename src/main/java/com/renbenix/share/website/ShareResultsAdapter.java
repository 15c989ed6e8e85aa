/*
 * Shows share results as list rows, one per ShareResultBean, plus an optional trailing checkbox
 * row that exists only when the constructor's flag is true. getCount adds that extra row, and
 * getItemViewType maps each position to its kind: 0 for a result row and 1 for the checkbox row.
 * getView inflates a fresh layout for each kind and never reuses convertView.
 * setCheckedChangeListener must be called before the rows are built, because getView reads the
 * listener when it inflates the checkbox row.
 */
package com.renbenix.share.website;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.R;

/**
 * 分享出去后的结果适配器
 */
public class ShareResultsAdapter extends BaseAdapter {

    private Context mContext;
    private List<ShareResultBean> mList;
    private boolean mIsFirstShareSuccess = false;
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = null;

    /**
     * Copies the map's values into a list, so row order follows the map's iteration order rather
     * than the order the results were added.
     */
    public ShareResultsAdapter(Context context, Map<String, ShareResultBean> resultMap, boolean isFirstShareSuccess) {
        this.mContext = context;
        this.mIsFirstShareSuccess = isFirstShareSuccess;
        this.mList = new LinkedList<ShareResultBean>();
        for (ShareResultBean srb : resultMap.values()) {
            this.mList.add(srb);
        }
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.mCheckedChangeListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        if (getItemViewType(position) == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.ab_share_result_item, null);

            ImageView icon = (ImageView) view.findViewById(R.id.newshare_result_icon);
            TextView webSite = (TextView) view.findViewById(R.id.newshare_result_website);
            TextView nickname = (TextView) view.findViewById(R.id.newshare_result_nickname);
            ImageView result = (ImageView) view.findViewById(R.id.newshare_result_result);
            TextView msg = (TextView) view.findViewById(R.id.newshare_result_msg);

            // Each result row dereferences getWsib(), so every bean in the map must carry a site.
            webSite.setText(mList.get(position).getWsib().site_name);
            nickname.setText(mList.get(position).getWsib().getNickName());
            // Sites whose binding was cleared hide their nickname.
            if (mList.get(position).isReBind()) {
                nickname.setVisibility(View.GONE);
            } else {
                nickname.setVisibility(View.VISIBLE);
            }

            // A success shows the site's on-bitmap and the success badge. A failure shows the
            // off-bitmap and the fail badge.
            if (mList.get(position).isSuccess()) {
                icon.setImageBitmap(mList.get(position).getWsib().getOnBitmap());
                result.setBackgroundResource(R.drawable.ab_share_share_result_success);
            } else {
                icon.setImageBitmap(mList.get(position).getWsib().getOffBitmap());
                result.setBackgroundResource(R.drawable.ab_share_share_result_fail);
            }

            // The server message is shown only for failures.
            if (!mList.get(position).isSuccess()) {
                msg.setText(mList.get(position).getMessage());
                msg.setVisibility(View.VISIBLE);
            } else {
                msg.setVisibility(View.GONE);
            }
        } else if (1 == getItemViewType(position)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.ab_share_result_at, null);
            CheckBox cbox = (CheckBox) view.findViewById(R.id.cbox_focus);
            cbox.setOnCheckedChangeListener(this.mCheckedChangeListener);
        } else {
            // Positions of type -1 return null here, before the clickable and focusable flags are
            // set.
            return view;
        }

        //make item unfocusable and unclickable
        view.setClickable(false);
        view.setFocusable(false);
        return view;
    }


    @Override
    public int getCount() {
        // Example: three results with the flag true give a count of 4, where positions 0 to 2 are
        // result rows and position 3 is the checkbox row.
        return mIsFirstShareSuccess ? mList.size() + 1 : mList.size();

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position <= (mList.size() - 1)) {
            return 0;
        } else if (position == mList.size()) {
            return 1;
        }
        // getCount never reaches a position past mList.size(), so -1 is not returned for positions
        // the list asks for.
        return -1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ShareResultBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
