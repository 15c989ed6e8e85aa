/*
 * Supplies one list row per WebSiteInfoBean: the icon, the site name, a checkbox showing whether
 * the site is bound, and either the bound nickname or a fixed "not started" text. Each row's inner
 * layout gets its position as tag and the shared click listener, which is how the listener's owner
 * maps a tap back to a site. The row count is taken from the list once, so rows can be refreshed
 * with notifyDataSetChanged, but a change in list size needs a new adapter.
 */
package com.renbenix.share.bind;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.share.website.WebSiteInfoBean;

import java.util.List;

import us.renbenix.baby360.R;

/**
 * 绑定网站的适配器
 *
 */
public class BindAdapter extends BaseAdapter {

    /**
     * 判断调用当前适配器的活动,1 绑定界面，2分享界面
     */
    public static final int BIND_ACTIVITY = 1;
    public static final int SHARE_ACTIVITY = 2;

    /**
     * 网站条目数
     */
    private int mCount;

    /**
     * 上下文环境
     */
    private Context mContext;

    /**
     * 条目的监听器
     */
    private View.OnClickListener mOnClick;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * 存储网站信息的数组
     */
    private List<WebSiteInfoBean> mArray;



    /**
     * @param context  上下文环境
     * @param onClick  条目点击监听器
     * @param density  设备密度
     * @param nowActivity   表示当前活动
     * @param array    网站信息列表
     */
    public BindAdapter(Context context, View.OnClickListener onClick, float density, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, int nowActivity, List<WebSiteInfoBean> array) {
        super();
        mContext = context;
        mOnClick = onClick;
        mOnCheckedChangeListener = onCheckedChangeListener;
        mArray = array;
        // An empty list gives zero rows; later additions to or removals from the list are not
        // seen.
        mCount = mArray.size();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; the bean is reachable through the row view's
        // tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view. Every field below is set
            // on each call, so a recycled row never keeps another site's data.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ab_share_bind_listview, null);
        }
        convertView.setTag(mArray.get(position));
        ImageView webview = (ImageView) convertView.findViewById(R.id.newshare_webview);
        RelativeLayout shareMainView = (RelativeLayout) convertView.findViewById(R.id.newshare_backgroud);
        TextView webSitetv = (TextView) convertView.findViewById(R.id.newshare_website);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.newshare_checkbox);
        // The click listener reads this position tag, while the whole row's tag holds the bean.
        shareMainView.setTag(position);
        Log.i("Tencent",mArray.get(position).site_code+" : "+mArray.get(position).getNickName()+" : "+mArray.get(position).isActivate());
        cb.setVisibility(View.VISIBLE);
        cb.setChecked(mArray.get(position).isBindedWebSite());
        // Not clickable, so a tap reaches the row layout; its checked state only mirrors
        // isBindedWebSite.
        cb.setClickable(false);
        shareMainView.setOnClickListener(mOnClick);
        TextView webSiteNametv = (TextView) convertView.findViewById(R.id.newshare_website_name);
        webSitetv.setText(mArray.get(position).site_name);
        webview.setImageBitmap(mArray.get(position).getOnBitmap());
        if (mArray.get(position).isBindedWebSite()) {
            webSiteNametv.setText(mArray.get(position).getNickName());
            webSiteNametv.setVisibility(View.VISIBLE);
        } else {
            webSiteNametv.setText(R.string.not_start_web_site);
            webSiteNametv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
