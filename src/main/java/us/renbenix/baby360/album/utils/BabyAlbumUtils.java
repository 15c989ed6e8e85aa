/*
 * Static helpers for album screens. switchAlbum deletes the album held in BabyInfoCache from the
 * sandbox database, then sends the user to another album or to album creation, and always finishes
 * the calling Activity. showRoleExsitDialog shows a notice about a role name that has only a
 * dismiss button.
 */
package us.renbenix.baby360.album.utils;

import android.app.Activity;
import android.content.Intent;

import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.BabyNewAlbumActivity;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyInfoChangeEvent;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.db.DBBabyInfoTable;
import us.renbenix.baby360.utils.Statistics;

public class BabyAlbumUtils {

    public static void switchAlbum(Activity activity){
        BabyInfoCache cache = new BabyInfoCache(activity);

        //删除此相册
        List<BabyInfo> infos = null;
        // Any exception here is only reported to Statistics, including one from a missing cached
        // baby. It leaves infos null unless the query already ran, which sends the flow to album
        // creation.
        try {
            DBBabyInfoTable dbBabyInfoTable = new DBBabyInfoTable(SandBoxSql.getInstance());
            dbBabyInfoTable.deleteBabyInfo(cache.getBabyInfo().babyId);
            infos = dbBabyInfoTable.queryAllBabyInfo();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }

        if(infos != null && infos.size() > 0){
            // Only the first record with isBinding equal to 1 is used, and it becomes the cached
            // current album before the timeline opens.
            for (BabyInfo info : infos){
                if(info.isBinding == 1){
                    BabyInfoCache infoCache = new BabyInfoCache(activity);
                    infoCache.saveBabyInfo(info);
                    activity.finish();
                    //去往绑定的相册
                    Intent intent = new Intent(activity, TimeLineActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing timeline instance in the task
                    // and clears the activities above it, instead of stacking a new one.
                    intent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP | Intent. FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    //发送事件，主页改变宝贝信息
                    PGEventBus.getInstance().post(new BabyInfoChangeEvent());
                    return;
                }
            }
        }
        // Reached when the query failed, returned nothing, or no remaining album is bound.
        activity.finish();
        Intent intent = new Intent(activity, BabyNewAlbumActivity.class);
        activity.startActivity(intent);
    }


    /**
     *
     * @param roleName 存在时提示用户这个角色存在
     */
    public static void showRoleExsitDialog(Activity activity, String roleName){


        // roleName fills the format placeholder in both strings.
        CommonAlertDialog mRoleExsitDialog = new CommonAlertDialog(activity,
                String.format(activity.getString(R.string.role_exsit), roleName),
                "exsit_title", String.format(activity.getString(R.string.role_tip_title), roleName), true);
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
            }
        };
        mRoleExsitDialog.setPositiveOnClickLister(positiveOnClickLister);
        // Unlike the abandon-edit dialog, tapping outside dismisses this one.
        mRoleExsitDialog.setCanceledOnTouchOutside(true);
        mRoleExsitDialog.show();
    }
}
