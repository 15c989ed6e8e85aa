/*
 * Fills the side menu's baby grid, where each cell shows either a real baby or, for a PlusItem
 * placeholder, only the plus view. For real babies, the current baby read from BabyInfoCache
 * decides the text and the status icon. A bound baby shows its age and photo count, while any
 * other unbound baby shows an invitation over a covered avatar. The unbound current baby shows its
 * age only. Cells are reused through a ViewHolder stored as the view's tag.
 */
package us.renbenix.baby360.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.base.BaseArrayAdapter;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.view.AlbumImageView;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;

/**
 * 宝宝列表
 */

public class SlidingMenuBabyGridAdapter extends BaseArrayAdapter<BabyInfo> {

    /**
     * Child views of one grid cell, kept as the cell's tag so recycled cells skip the findViewById
     * lookups.
     */
    class ViewHolder {
        View plusView;
        AlbumImageView logoView;
        TextView nameView;
        TextView infoView;
        TextView photoView;
        ImageView statusView;
    }

    /**
     * Marker type with no fields of its own; any instance in the list makes getView draw the plus
     * cell instead of baby data.
     */
    public static class PlusItem extends BabyInfo {
    }

    private Context mContext;

    public SlidingMenuBabyGridAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Read again on every getView call, and its babyId is compared with each item's to choose
        // the text and the status icon.
        BabyInfo myBabyInfo = new BabyInfoCache(mContext).getBabyInfo();

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.slide_menu_baby_grid_item, null);

            viewHolder.logoView = (AlbumImageView) view.findViewById(R.id.slide_menu_baby_grid_item_avatar);
            viewHolder.nameView = (TextView) view.findViewById(R.id.slide_menu_baby_grid_item_name);
            viewHolder.plusView = view.findViewById(R.id.slide_menu_baby_grid_item_plus);
            viewHolder.infoView = (TextView) view.findViewById(R.id.slide_menu_baby_grid_item_baby_info);
            viewHolder.photoView = (TextView) view.findViewById(R.id.slide_menu_baby_grid_item_photo_count);
            viewHolder.statusView = (ImageView) view.findViewById(R.id.slide_menu_baby_grid_item_status);

            view.setTag(viewHolder);
        }

        // Works for both fresh and recycled cells, because a fresh cell's tag was set just above.
        viewHolder = (ViewHolder) view.getTag();

        BabyInfo babyInfo = getItem(i);

        // Every child view's visibility is set on both branches, because a recycled cell may last
        // have shown the other kind of item.
        if (babyInfo instanceof PlusItem) {
            //babyInfo is fake
            viewHolder.plusView.setVisibility(View.VISIBLE);
            viewHolder.logoView.setVisibility(View.INVISIBLE);
            viewHolder.nameView.setVisibility(View.INVISIBLE);
            viewHolder.infoView.setVisibility(View.INVISIBLE);
            viewHolder.photoView.setVisibility(View.INVISIBLE);
            viewHolder.statusView.setVisibility(View.INVISIBLE);
            view.setBackgroundResource(R.color.color_slide_menu);
        } else {
            //babyInfo is real
            viewHolder.plusView.setVisibility(View.INVISIBLE);
            viewHolder.logoView.setVisibility(View.VISIBLE);
            viewHolder.photoView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.infoView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(babyInfo.babyName);
            // isBinding == 1 is checked before the current-baby test, so a bound current baby also
            // shows the photo count.
            if (babyInfo.isBinding == 1) {
                //绑定了用户
                String babyAge = BabyTimeFormater.getBabyAgeStr_short(viewGroup.getContext(), System.currentTimeMillis(), babyInfo);
                viewHolder.infoView.setText(babyAge);
                viewHolder.photoView.setText(babyInfo.picCount + "张照片");
                viewHolder.logoView.setIsShowCover(false);
            } else if (!babyInfo.babyId.equals(myBabyInfo.babyId)) {
                //非绑定用户，且非自己的宝宝，邀请加入
                viewHolder.infoView.setText("邀请你加入相册");
                viewHolder.photoView.setText("");
                viewHolder.logoView.setIsShowCover(true);
            } else {
                //非绑定用户 而且是自己的宝宝
                viewHolder.photoView.setText("");
                String babyAge = BabyTimeFormater.getBabyAgeStr_short(viewGroup.getContext(), System.currentTimeMillis(), babyInfo);
                viewHolder.infoView.setText(babyAge);
                viewHolder.logoView.setIsShowCover(false);
            }

            // Loaded for every real cell, whichever text branch was taken.
            viewHolder.logoView.setImage(babyInfo.avatar, true);

            // The status icon marks only the current baby; other cells drop it from layout with
            // GONE.
            boolean isCurrentBaby = babyInfo.babyId.equals(myBabyInfo.babyId);
            if (isCurrentBaby) {
                viewHolder.statusView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.statusView.setVisibility(View.GONE);
            }
        }

        return view;
    }

}
