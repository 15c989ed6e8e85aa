/*
 * Holds the child views of one comment row, so the adapter looks them up once per inflated view
 * and reuses them through the view tag.
 */
package us.renbenix.baby360.comment.dynamic;

import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.rockerhieu.emoji.emojicon.EmojiconTextView;

import us.renbenix.baby360.album.view.CircleImageView;

class ViewHolder {
    CircleImageView mCircleImageView;
    TextView mTitle;
    EmojiconTextView mContentTxt;
    TextView mTimeTxt;
    ImageLoaderView mBabyImage;
    EmojiconTextView mBabyStory;
    ImageView mUnreadImage;
    ImageView mVideoMarkImg;
}
