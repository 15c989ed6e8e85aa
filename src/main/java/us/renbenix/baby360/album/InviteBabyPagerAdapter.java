/*
 * Shows one pager page per baby whose album the user is invited to, plus one trailing page for
 * creating or joining an album. getCount reports the list size plus that extra page.
 * instantiateItem inflates a fresh layout for every position, picking the baby layout or the
 * create layout by position. It records one view per position in mViewMap for callers of
 * getViewMap. Taps are forwarded with the page position to the listeners set through the setters,
 * which must be set before pages can be tapped.
 */
package us.renbenix.baby360.album;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.ui.CenterLockViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.utils.BabyInfoUtils;
import us.renbenix.baby360.album.view.AlbumImageView;
import us.renbenix.baby360.utils.BabyMemberUtil;

public class InviteBabyPagerAdapter extends CenterLockViewPagerAdapter {

    public static final String TAG = "InviteBabyPagerAdapter";

    /**
     * Number of extra pages beyond the baby list: the single create/join page at the end.
     */
    public static final int DEFALT_SIZE = 1;

    private Context mContext;

    private List<BabyInfo> mBabyList;

    private ViewPagerItemClickListener mItemClickListener;

    private JoinAlbumButtonClickListener mJoinAlbumButtonClickListener;

    private View mView;

    private SparseArray<View> mViewMap;

    private boolean mIsHiddeTipButton = false;

    public InviteBabyPagerAdapter(Context context){
        this.mContext = context;
        this.mBabyList = new ArrayList<BabyInfo>();
        this.mViewMap = new SparseArray<View>();
    }

    @Override
    public int getCount() {
        // With 3 babies this returns 4: positions 0 to 2 are babies and 3 is the create page; a
        // null list still yields that one create page.
        return mBabyList == null ? DEFALT_SIZE : mBabyList.size()+DEFALT_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view;

        // A baby page is built only for positions below the list size; the last position, or any
        // position when the list is null or empty, falls to the create page.
        if(mBabyList != null && mBabyList.size() != 0 && position != mBabyList.size()){

            view = LayoutInflater.from(mContext).inflate(R.layout.baby_album_invite_baby_pager_item, null);

            TextView birthday = (TextView)view.findViewById(R.id.invite_baby_item_birthday);
            TextView name = (TextView)view.findViewById(R.id.invite_baby_item_baby_name);
            TextView totalDay = (TextView)view.findViewById(R.id.invite_baby_item_total_day);
            LinearLayout babyInfoLayout = (LinearLayout)view.findViewById(R.id.invite_baby_item_baby_info);

            AlbumImageView babyAvatar = (AlbumImageView) view.findViewById(R.id.baby_avatar);

            TextView describle = (TextView)view.findViewById(R.id.invite_baby_item_describle);
            TextView roleName = (TextView)view.findViewById(R.id.invite_baby_item_invite_role);

            // Safe index here, since position is between 0 and size minus 1 in this branch.
            BabyInfo babyInfo = mBabyList.get(position);

            //创建一个相簿
            if(position == mBabyList.size()){
                babyAvatar.setResourseId(R.drawable.baby_album_join_photo_create);
            }else{
                BabyMemberUtil.getBabyDefaultAvatarResId(babyInfo.gender);
                babyAvatar.setImage(babyInfo.avatar,true);
            }
            babyInfoLayout.setVisibility(View.VISIBLE);

            // The birthday line shows the text BabyInfoUtils.getTotalDays builds from the current
            // time, the birthday and the expected date.
            birthday.setText(BabyInfoUtils.getTotalDays(mContext,System.currentTimeMillis(),babyInfo.getBirthday(),babyInfo.getExpecteDate()));

            name.setText(babyInfo.babyName);
            totalDay.setText(babyInfo.picCount+"张照片");

            describle.setText(R.string.invite_you_join_album);
            // Builds the inviter line by joining the baby name, the Chinese possessive particle
            // and the sender's role name.
            roleName.setText(babyInfo.babyName+"的"+babyInfo.sendRoleName);

            // For a baby page the map keeps the avatar view. destroyItem does not remove entries,
            // so the map can still hold views whose pages have left the container.
            mViewMap.put(position,babyAvatar);

            babyAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final, so each page reports its own index on tap.
                    mItemClickListener.onViewPagerItemClickListener(position);
                }
            });

        }else{
            // Create page: its new-album view reports the same position as a baby page would, so a
            // listener can tell it apart by comparing the position with the list size.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_pager_item_create_layout,null);
            View albumView = view.findViewById(R.id.view_pager_new_album);
            View joinAlbum = view.findViewById(R.id.view_pager_join_album);
            albumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onViewPagerItemClickListener(position);
                }
            });


            // The join-album button appears only when there are no babies and hiding has not been
            // requested through setIsHiddeTipButton.
            if((mBabyList == null || mBabyList.size() <= 0) && !mIsHiddeTipButton){
                joinAlbum.setVisibility(View.VISIBLE);
                joinAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mJoinAlbumButtonClickListener.onJoinAlbumButtonClick(v);
                    }
                });
            }else{
                joinAlbum.setVisibility(View.GONE);
            }
            // For the create page the map holds the new-album view, not an avatar.
            mViewMap.put(position,albumView);
        }

        // The inflated view itself is the page key, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to a View.
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated on notifyDataSetChanged
        return -2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 60% of the pager width, leaving 40% for parts of neighbouring pages.
        return 0.6f;
    }

    /**
     * Returns the live list, not a copy; changes show up only when pages are rebuilt.
     */
    public List<BabyInfo> getmBabyList() {
        return mBabyList;
    }

    /**
     * Read only when the create page is instantiated, so it takes effect on the next rebuild.
     */
    public void setIsHiddeTipButton(boolean isHiddeJoinTip){
        this.mIsHiddeTipButton = isHiddeJoinTip;
    }
    public void setmBabyList(List<BabyInfo> mBabyList) {
        // Stores the reference as given; null is allowed and gives a single create page. Call
        // notifyDataSetChanged afterwards so pages are rebuilt.
        this.mBabyList = mBabyList;
    }

    public SparseArray<View> getViewMap () {
        return mViewMap;
    }

    public void setItemClickListener(ViewPagerItemClickListener listener){
        this.mItemClickListener = listener;
    }

    public void setmJoinAlbumButtonClickListener(JoinAlbumButtonClickListener mJoinAlbumButtonClickListener) {
        this.mJoinAlbumButtonClickListener = mJoinAlbumButtonClickListener;
    }

    /**
     * The click handlers call both listeners without a null check, so this belongs at the point
     * where the pages are no longer used.
     */
    public void clearListener(){
        if(mItemClickListener != null){
            mItemClickListener = null;
        }
        if(mJoinAlbumButtonClickListener != null){
            mJoinAlbumButtonClickListener = null;
        }
    }

    public interface ViewPagerItemClickListener{
        /**
         * pos equals the baby list size when the create page's new-album view was tapped.
         */
        void onViewPagerItemClickListener(int pos);
    }

    public interface JoinAlbumButtonClickListener{
        void onJoinAlbumButtonClick(View v);
    }
}
