package us.renbenix.baby360.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import us.renbenix.baby360.R;

/**
 * Share sheet at the bottom of the screen: one row of share targets (icon and name) that a
 * subclass lists in initData. A click goes to the subclass's onItemClick with the item's position,
 * so the order of mItems is the meaning of each position.
 */
public abstract class BaseShareView extends Dialog implements AdapterView.OnItemClickListener {

    public List<PicItem> mItems;
    private GridView mGridView;
    private ShareItemAdapter mAdapter;

    public BaseShareView(Activity activity) {
        super(activity, R.style.ShareViewDialog);
    }

    /**
     * Fills mItems, in the order of the positions the subclass handles.
     */
    public abstract void initData();

    /**
     * Called from the subclass's onCreate: sets the sheet's layout and lists mItems.
     */
    protected void initView() {
        setContentView(R.layout.share_view_dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initData();
        mGridView = (GridView) findViewById(R.id.share_view_grid);
        mAdapter = new ShareItemAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        layoutGrid();
    }

    /**
     * Shows mItems again after the subclass added or removed one.
     */
    protected void notifyItemsChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            layoutGrid();
        }
    }

    /**
     * One column per item, 85dp wide plus 10dp between, so all targets stay in one row that
     * scrolls sideways.
     */
    private void layoutGrid() {
        float density = getContext().getResources().getDisplayMetrics().density;
        int size = mItems.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (size * (85 + 10) * density),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth((int) (85 * density));
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setNumColumns(size);
    }

    private class ShareItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pic_share_item, parent, false);
            }
            PicItem item = mItems.get(position);
            ((ImageView) convertView.findViewById(R.id.pic_share_item_icon)).setBackgroundResource(item.resId);
            ((TextView) convertView.findViewById(R.id.pic_share_item_content)).setText(item.content);
            return convertView;
        }
    }
}
