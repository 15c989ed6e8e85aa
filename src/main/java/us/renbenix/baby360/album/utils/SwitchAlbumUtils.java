/*
 * Moves the app off the current baby: it drops that baby from the cached list and saves the
 * trimmed list. It then makes the first remaining bound baby current and reopens the timeline. If
 * no bound baby remains, it clears the current baby and opens the new-album screen. The calling
 * activity is finished on both paths.
 */
package us.renbenix.baby360.album.utils;

import android.app.Activity;
import android.content.Intent;

import com.renbenix.album.common.PGLog;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.List;

import us.renbenix.baby360.album.BabyNewAlbumActivity;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyInfoChangeEvent;
import us.renbenix.baby360.timeline.TimeLineActivity;

/**
 * 宝宝切换时的时长轴
 *
 */
public class SwitchAlbumUtils {
    public static void switchAlbum(Activity activity) {
        BabyInfoCache babyInfoCache = new BabyInfoCache(activity);
        List<BabyInfo> babyInfoList = babyInfoCache.getAllBabyInfo();
        for (int index = 0; index < babyInfoList.size(); index++) {
            // The current baby is re-read on every iteration and must not be null, since its
            // babyId is dereferenced directly.
            BabyInfo babyInfo = babyInfoCache.getBabyInfo();
            if (babyInfo.babyId.equals(babyInfoList.get(index).babyId) ){
                // Breaking right after the removal keeps the index valid and removes at most the
                // first matching entry.
                babyInfoList.remove(index);
                PGLog.i("devlog", "have delete..");
                break;
            }
        }
        // 保存删除自己后的宝宝列表信息。先存储，再查找。
        new BabyInfoCache(activity).saveAllBabyInfo(babyInfoList);

        for (BabyInfo babyInfo : babyInfoList) {
            // The first bound baby in list order wins; for entries [A unbound, B bound, C bound],
            // B becomes current.
            if (babyInfo.isBinding == 1) { // 此宝宝已绑定
                // 保存新的babyInfo
                new BabyInfoCache(activity).saveBabyInfo(babyInfo);
                //开启新的时间轴
                activity.finish();
                Intent timeline = new Intent(activity, TimeLineActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses an existing timeline activity and drops any
                // activities above it instead of stacking a second copy.
                timeline.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(timeline);
                // Listeners receive the change event only on this branch, after the new baby has
                // been saved.
                PGEventBus.getInstance().post(new BabyInfoChangeEvent());
                return;
            }
        }
        //没有合适的bondstatus 的宝宝信息，则清空babyInfo
        new BabyInfoCache(activity).clearBabyInfo();
        activity.finish();
        Intent babyInfoIntent = new Intent(activity, BabyNewAlbumActivity.class);
        activity.startActivity(babyInfoIntent);
    }
}
