/*
 * Backs a list view that mixes group header rows and friend rows, chosen per item by the bean's
 * tag flag. getView reuses a recycled view only when its tag holds the type that row needs, and
 * otherwise inflates the matching layout. Friend rows load the head image through the shared
 * Universal Image Loader and color the name by selection.
 */
package com.renbenix.share.at;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.renbenix.baby360.R;

/**
 * 介绍：@好友 list 适配器
 */
public class AtListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<AtAttentionBean> atBeans = null;
    /**
     * Text colors are resolved once in the constructor, one for selected names and one for
     * unselected names.
     */
    private int mSelected;
    private int mNormal;

    public AtListAdapter(Context context, List<AtAttentionBean> list) {
        inflater = LayoutInflater.from(context);
        this.atBeans = list;
        mSelected = context.getResources().getColor(R.color.txt_share_at_btn_pressed);
        mNormal = context.getResources().getColor(R.color.txt_share_at_btn_off);
    }

    /**
     * Replaces the list reference only; the caller decides when the view is refreshed.
     */
    public void setList(List<AtAttentionBean> atBeans) {
        this.atBeans = atBeans;
    }

    public List<AtAttentionBean> getList() {
        return this.atBeans;
    }

    @Override
    public int getCount() {
        return (atBeans == null ? 0 : atBeans.size());
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException; a null list gives null.
        return (atBeans == null ? null : atBeans.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a friend row's child views in the row's tag, so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        ImageView mHead;
        ImageView mChecker;
        TextView mName;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (atBeans == null) {
            return null;
        }

        AtAttentionBean bean = atBeans.get(position);
        if (bean == null) {
            return null;
        }

        ViewHolder holder = null;
        // Header rows show groupType in their own layout, and recycled views are told apart by
        // what their tag holds.
        if (bean.isTag()) {
            TextView tagView = null;
            if (view != null && view.getTag() instanceof TextView) {
                tagView = (TextView) view.getTag();
            } else {
                view = inflater.inflate(R.layout.ab_share_at_attention_lv_tag, null);
                tagView = (TextView) view.findViewById(R.id.tv_share_at_tag);
            }
            tagView.setText(bean.getGroupType());
        } else {
            if (view != null && view.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.ab_share_at_attention_lv, null);
                holder = new ViewHolder();
                holder.mHead = (ImageView) view.findViewById(R.id.attention_head);
                holder.mName = (TextView) view.findViewById(R.id.attention_name);
                holder.mChecker = (ImageView) view.findViewById(R.id.attention_selected);
            }

            // Options are built per row because the stub, empty and failure images all come from
            // this bean's default head.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(bean.getDefHead())
                    .showImageForEmptyUri(bean.getDefHead())
                    .showImageOnFail(bean.getDefHead()).cacheInMemory(true).cacheOnDisc(true)
                    .build();

            // Cancels a load still bound to this recycled ImageView, so an earlier row's image
            // cannot land here after the new load starts.
            ImageLoader.getInstance().cancelDisplayTask(holder.mHead);
            // A null head becomes an empty address, which the options above map to the default
            // head.
            ImageLoader.getInstance().displayImage(
                    (null == bean.getHead() ? "" : bean.getHead()),
                    holder.mHead, options, null);

            holder.mName.setText(bean.getName());
            // The checker's selected state and the name color both follow the bean's selection
            // flag.
            if (bean.isSelected()) {
                holder.mChecker.setSelected(true);
                holder.mName.setTextColor(mSelected);
            } else {
                holder.mChecker.setSelected(false);
                holder.mName.setTextColor(mNormal);
            }
        }
        view.setTag(holder);
        return view;
    }

}
