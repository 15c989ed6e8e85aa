/*
 * Plain holder of the views in one comment row: layout, time, divider, avatar, name and
 * emoji-capable content text.
 */
package us.renbenix.baby360.comment;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emoji.emojicon.EmojiconTextView;

import us.renbenix.baby360.album.view.CircleImageView;

class ViewHolder {
    ViewGroup mLayout;
    TextView mTimeTxt;
    ImageView mDividerImg;
    CircleImageView mAvatarImg;
    TextView mNameTxt;
    EmojiconTextView mContentTxt;
}
