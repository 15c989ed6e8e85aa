/*
 * An activity with a centre-locking view pager and a horizontal picture list. The list adapter
 * shows one drawable per entry of paths, and -1 entries show nothing. initView attaches only the
 * list adapter, so the pager gets no adapter. SelectPicAdapter reports zero pages and matches no
 * view.
 */
package us.renbenix.baby360.album;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbenix.camera360.ui.CenterLockViewPager;
import com.renbenix.camera360.ui.CenterLockViewPagerAdapter;
import com.renbenix.lib.util.DisplayUtil;

import us.renbenix.baby360.R;
import com.renbenix.album.views.HorizontalListView;

public class SelectImportPicActivity extends Activity {
    private PicListAdapter mPicListAdapter;
    private HorizontalListView mPicListView;
    private CenterLockViewPager mViewPager;
    /**
     * Drawable ids for the list, one per position; -1 means no image for that slot.
     */
    public int[] paths = new int[]{-1,-1,R.drawable.ic_launcher};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_select_import_pic_layout);
        initView();
    }

    public void initView(){
        mViewPager = (CenterLockViewPager)findViewById(R.id.album_select_pic_view_pager);
        mPicListView = (HorizontalListView)findViewById(R.id.album_select_pic_listview);
        mPicListAdapter = new PicListAdapter();
        mPicListView.setAdapter(mPicListAdapter);
        mPicListAdapter.notifyDataSetChanged();

    }

    class PicListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A single-entry array still yields 3 rows, so a length of 1 gives 3; any other length
            // is used as is, so the current 3 entries give 3.
            return paths.length == 1? paths.length+2:paths.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int resId = -1;
            // Positions beyond the array, which only happen in the single-entry case, keep -1 and
            // show no image.
            if(position<paths.length){
                resId = paths[position];
            }
            if(convertView ==null){
                ViewHolder viewHolder;
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_select_pic_item,null);
                viewHolder.pic = (ImageView)convertView.findViewById(R.id.select_pic_image);
                // Each picture is one fifth of the screen width, e.g. 216px on a 1080px-wide
                // screen, and fills the row height.
                int width = DisplayUtil.getScreenWidth(SelectImportPicActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/5, LinearLayout.LayoutParams.MATCH_PARENT);
                viewHolder.pic.setLayoutParams(params);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            // A -1 slot leaves the image untouched, so a recycled view keeps whatever image it
            // last showed.
            if(resId != -1) viewHolder.pic.setImageResource(resId);
            return convertView;
        }

        class ViewHolder{
            ImageView pic;
        }
    }

    /**
     * Reports zero pages, and isViewFromObject matches no view.
     */
    class SelectPicAdapter extends CenterLockViewPagerAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return false;
        }
    }

}
