/*
 * Renders comment messages as list rows: sender avatar, title, emoji-capable content and relative
 * time. Each row also has a preview chosen by data type and a red dot for unread messages. Rows
 * are recycled through a ViewHolder kept in the view tag, so each bind sets the visibility of
 * every optional view again. The backing list is shared with the caller and swapped through
 * setList, which also notifies the list.
 */
package us.renbenix.baby360.comment.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.lib.util.DisplayUtil;
import com.rockerhieu.emoji.emojicon.EmojiconTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.timeline.model.BabyMessage;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.album.view.CircleImageView;

/**
 * 评论动态适配器
 */
public class CommentDynamicAdapter extends BaseAdapter {
    private Context mContext;
    private List<BabyMessage> mList;

    public CommentDynamicAdapter(Context context, List<BabyMessage> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Replaces the backing reference and redraws; callers pass the same list they keep modifying.
     */
    public void setList(List<BabyMessage> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem returns null for it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Inflates only when no view is recycled; otherwise the holder stored in the tag supplies
        // the child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_dynamic_comment, null);

            vh = new ViewHolder();
            //头像
            vh.mCircleImageView = (CircleImageView) convertView.findViewById(R.id.img_list_item_dynamic_circle);
            //标题
            vh.mTitle = (TextView) convertView.findViewById(R.id.tv_list_item_dynamic_title);
            //内容
            vh.mContentTxt = (EmojiconTextView) convertView.findViewById(R.id.tv_list_item_dynamic_content);
            //日期
            vh.mTimeTxt = (TextView) convertView.findViewById(R.id.tv_list_item_dynamic_time);
            //宝贝图像
            vh.mBabyImage = (ImageLoaderView) convertView.findViewById(R.id.img_list_item_dynamic_baby);
            //宝贝图像的寄语
            vh.mBabyStory = (EmojiconTextView) convertView.findViewById(R.id.img_list_item_dynamic_baby_story);
            //小红点
            vh.mUnreadImage = (ImageView) convertView.findViewById(R.id.img_list_item_dynamic_red_unread);
            //视频标志
            vh.mVideoMarkImg = (ImageView) convertView.findViewById(R.id.img_list_item_dynamic_video_mark);

            // The avatar is made non-interactive and borderless once per inflated row.
            vh.mCircleImageView.setEnabled(false);
            vh.mCircleImageView.setBorderWidth(0);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        BabyMessage commentMessage = mList.get(position);

        vh.mBabyStory.setEmojiconSize(DisplayUtil.dpToPx(mContext, 14));

        // Falls back to a default avatar chosen from the sender's role name.
        vh.mCircleImageView.setImageUri(commentMessage.senderAvatar, BabyMemberUtil.getUserDefaultAvatarResId(commentMessage.senderRoleName));
        vh.mTitle.setText(commentMessage.msgTitle);
        vh.mContentTxt.setEmojiconSize(DisplayUtil.dpToPx(mContext, 18));
        vh.mContentTxt.setText(commentMessage.msgContent);
        // Time is relative to now; a null result shows the unknown-time placeholder.
        String time = BabyTimeFormater.getRelativeTime(mContext, commentMessage.createTime, System.currentTimeMillis());
        if (time != null) {
            vh.mTimeTxt.setText(time);
        } else {
            vh.mTimeTxt.setText("未知");
        }

        if (commentMessage.dataType == 1) {
            int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.dynamic_comment_item_image_size);
            // Requests a square thumbnail sized from the dimension resource; for example, 120 px
            // gives url?imageView/3/h/120/w/120/q/100.
            String cutUrl = commentMessage.dataContent.pic.url + "?imageView/3/h/" + imageSize + "/w/" + imageSize + "/q/100";
            vh.mBabyImage.setImageUrl(cutUrl, R.drawable.dynamic_baby_image_default);
            vh.mBabyImage.setVisibility(View.VISIBLE);

            vh.mBabyStory.setVisibility(View.GONE);
            vh.mVideoMarkImg.setVisibility(View.GONE);
        }
        else if (commentMessage.dataType == 3) {
            BabyStory story = new BabyStory();
            // Without dataContent the story stays empty, and the text of a blank story is shown.
            if (commentMessage.dataContent != null) {
                story.content = commentMessage.dataContent.story.content;
            }
            vh.mBabyImage.setVisibility(View.GONE);
            vh.mBabyStory.setVisibility(View.VISIBLE);
            vh.mVideoMarkImg.setVisibility(View.GONE);
            vh.mBabyStory.setText(story.getTextContent());
        }
        else if (commentMessage.dataType == 2) {
            BabyVideo video = commentMessage.dataContent.video;
            String videoUri = video.getCoverUrl();

            //本地文件路径加上 file:// 前缀
            if (videoUri != null && !videoUri.startsWith("http://") && !videoUri.startsWith("file://")) {
                File file = new File(videoUri);
                if (file.exists()) videoUri = "file://" + videoUri;
            }

            vh.mBabyImage.setVisibility(View.VISIBLE);
            vh.mVideoMarkImg.setVisibility(View.VISIBLE);

            vh.mBabyStory.setVisibility(View.GONE);

            vh.mBabyImage.setImageUrl(videoUri, R.drawable.dynamic_baby_image_default);
        }
        else {
            vh.mBabyImage.setVisibility(View.GONE);
            vh.mBabyStory.setVisibility(View.GONE);
            vh.mVideoMarkImg.setVisibility(View.GONE);
        }

        if (commentMessage.isNew == 1) {
            vh.mUnreadImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
            // between read and unread.
            vh.mUnreadImage.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }


    /**
     * Formats an age in Chinese from a millisecond timestamp. For example, a 90-minute gap gives
     * day 0, hour 1, min 30, so 1小时前. Under an hour gives minutes, day 1 gives 昨天, and two days or
     * more gives yyyy.MM.dd.
     */
    private String writeTime(long oldTime) {
        String strTime = null;
        long nowTime = System.currentTimeMillis();
        Long time1 = (nowTime - oldTime);
        Long day = time1 / (1000 * 60 * 60 * 24);
        Long hour = time1 / (1000 * 60 * 60) - day * 24;
        Long min = time1 / (1000 * 60) - day * 24 * 60 - hour * 60;
        if (hour == 0 && day == 0) {
            strTime = min + "分钟前";
        } else if (day >= 2) {
            SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy.MM.dd");
            Date d = new Date(oldTime);
            strTime = sdf0.format(d);
        } else {
            if (day == 0 && hour >= 1) {
                strTime = hour + "小时前";
            } else if (day == 1) {
                strTime = "昨天";
            }
        }
        return strTime;
    }
}
