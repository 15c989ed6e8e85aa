/*
 * Feeds a list view with comment rows, or with a single placeholder row while comments load or
 * after loading fails. One Object list holds either BabyComment items or a single CommentLoading
 * or CommentError marker. replaceCommentList, setLoading and setLoadError swap its contents and
 * notify the view, and getItemViewType maps each item's class to one of three row layouts so
 * recycled views match their rows. hideAllComments parks the items in a second buffer and
 * showAllComments puts them back, so the two calls are meant to be paired in that order. Comment
 * rows get position-dependent backgrounds, dividers and padding, and reply rows get a formatted
 * label holding two truncated names.
 */
package us.renbenix.baby360.comment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.lib.util.DisplayUtil;
import com.rockerhieu.emoji.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.album.view.CircleImageView;

/**
 * Comment Adapter
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * Row type ids run from 0 to 2 and must stay below getViewTypeCount(), because the list view
     * uses them as indexes of its recycle bins.
     */
    private static final int TYPE_BABY_COMMENT = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_ERROR = 2;

    /**
     * Holds either BabyComment entries or exactly one marker object; setLoading and setLoadError
     * clear it before adding their marker.
     */
    private List<Object> mCommentList = new ArrayList<Object>();
    /**
     * Buffer used only between hideAllComments and showAllComments; empty at other times.
     */
    private List<Object> mTempList = new ArrayList<Object>();
    private Context mContext;
    /**
     * Format string that receives the commenter's name and the replied-to name, in that order.
     */
    private String mReplyStr;

    private int mEmojiSize;
    /**
     * Sample text whose rendered width, measured with the name view's paint, caps each name in a
     * reply label.
     */
    public static final String REPLY_NAME_MAX_LEN = "六个字六个字...";

    /**
     * 5dp in pixels, applied as bottom padding to the last row only.
     */
    private int mPaddingBottom;

    public CommentAdapter(Context context) {
        mContext = context;
        mEmojiSize = context.getResources().getDimensionPixelSize(R.dimen.emoji_size);
        mReplyStr = context.getString(R.string.comment_reply);
        mPaddingBottom = DisplayUtil.dpToPx(5.0f);
    }

    @Override
    public int getCount() {
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Stays -1 for a null (out-of-range) or unknown item; the list view treats -1 as "do not
        // recycle", and getView returns an empty View for it.
        int type = -1;
        if (item instanceof BabyComment) {
            type = TYPE_BABY_COMMENT;
        } else if (item instanceof CommentLoading) {
            type = TYPE_LOADING;
        } else if (item instanceof CommentError) {
            type = TYPE_ERROR;
        }
        return type;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < getCount() && mCommentList != null) {
            obj = mCommentList.get(position);
        }
        return obj;
    }

    public boolean isEmpty() {
        return getCount() <= 0;
    }

    public boolean isLoading() {
        // True only while the single item is the loading marker, i.e. after setLoading and before
        // any other replacement.
        return getCount() == 1 && getItem(0) instanceof CommentLoading;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 更换数据源,这个方法会调用notifyDataSetChanged()
     *
     * @param list 新数据
     */
    public void replaceCommentList(List<BabyComment> list) {
        // The caller's items are added by reference into the adapter's own list, so later adds or
        // removes on the caller's list don't reach this adapter.
        mCommentList.clear();
        mCommentList.addAll(list);

        notifyDataSetChanged();
    }

    public void setLoadError() {
        mCommentList.clear();
        mCommentList.add(new CommentError());

        notifyDataSetChanged();
    }

    public void setLoading() {
        mCommentList.clear();
        mCommentList.add(new CommentLoading());

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView passed in comes from the bin of this same type, so each builder can
        // trust the layout and tag it finds.
        int type = getItemViewType(position);

        View view;
        switch (type) {
            case TYPE_BABY_COMMENT: {
                view = getCommentView(position, convertView);
                break;
            }
            case TYPE_LOADING: {
                view = getLoadingView(position, convertView);
                break;
            }
            case TYPE_ERROR: {
                view = getErrorView(position, convertView);
                break;
            }
            default: {
                view = new View(mContext);
                break;
            }
        }
        return view;
    }

    private View getErrorView(int position, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item_error, null);
        }
        return convertView;
    }

    private View getLoadingView(int position, View convertView) {
        // The frame animation is started only when the view is inflated; a recycled loading view
        // keeps its running drawable.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item_loading, null);
            ImageView img = (ImageView) convertView.findViewById(R.id.comment_loading_img);
            AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
            animationDrawable.start();
        }
        return convertView;
    }

    private View getCommentView(int position, View convertView) {
        ViewHolder holder = null;

        // The ViewHolder is stored as the row's tag so recycled rows skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_list_item, null);
            holder = new ViewHolder();

            holder.mAvatarImg = (CircleImageView) convertView.findViewById(R.id.comment_list_item_avatar);
            holder.mAvatarImg.setBorderWidth(0);
            holder.mContentTxt = (EmojiconTextView) convertView.findViewById(R.id.comment_list_item_content);
            holder.mNameTxt = (TextView) convertView.findViewById(R.id.comment_list_item_name);
            holder.mTimeTxt = (TextView) convertView.findViewById(R.id.comment_list_item_time);
            holder.mLayout = (ViewGroup) convertView.findViewById(R.id.comment_list_item_layout);
            holder.mDividerImg = (ImageView) convertView.findViewById(R.id.comment_list_item_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind, since a recycled layout still carries the position of the row it
        // showed before.
        holder.mLayout.setTag(String.valueOf(position));
        // Background depends on where the row sits: a lone row gets the plain selector; with three
        // rows, 0 gets top, 1 mid and 2 bottom.
        if (getCount() == 1) {
            holder.mLayout.setBackgroundResource(R.drawable.comment_item_selector);
        } else if (position == 0){
            holder.mLayout.setBackgroundResource(R.drawable.comment_item_top_selector);
        } else if (position == getCount() - 1) {
            holder.mLayout.setBackgroundResource(R.drawable.comment_item_bottom_selector);
        } else {
            holder.mLayout.setBackgroundResource(R.drawable.comment_item_mid_selector);
        }
        // Only the bottom padding is changed; the other sides keep whatever the layout set.
        int paddingTop = convertView.getPaddingTop();
        int paddingLeft = convertView.getPaddingLeft();
        int paddingRight = convertView.getPaddingRight();
        // The last row hides its divider and gets extra bottom padding; other rows reset both,
        // because a recycled view may have been the last row before.
        if (getCount() - 1 == position) {
            holder.mDividerImg.setVisibility(View.GONE);
            convertView.setPadding(paddingLeft, paddingTop, paddingRight, mPaddingBottom);
        } else {
            holder.mDividerImg.setVisibility(View.VISIBLE);
            convertView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
        }
        BabyComment comment = (BabyComment) getItem(position);
        SpannableString nameStr;
        if (comment.isReply()) {
            TextPaint paint = holder.mNameTxt.getPaint();
            // Each name is ellipsized at its end to fit this width; null names become empty
            // strings.
            float maxLen = paint.measureText(REPLY_NAME_MAX_LEN);
            CharSequence roleName, replyRoleName;
            if (comment.roleName == null) {
                roleName = "";
            } else {
                roleName = TextUtils.ellipsize(comment.roleName, paint, maxLen, TextUtils.TruncateAt.END);
            }
            if (comment.replyRoleName == null) {
                replyRoleName = "";
            } else {
                replyRoleName = TextUtils.ellipsize(comment.replyRoleName, paint, maxLen, TextUtils.TruncateAt.END);
            }
            nameStr = new SpannableString(String.format(mReplyStr, roleName, replyRoleName));
            ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_textcolor));
            // Finds the first two spaces in the formatted label and colors the text from the first
            // space up to, but not including, the second. For "Ann replied Bob" the spaces sit at
            // 3 and 11, so " replied" is colored. A space inside the first name moves the span
            // onto the name.
            int start = -1, end = -1;
            for (int i = 0; i < nameStr.length(); i++) {
                if (start < 0 && nameStr.charAt(i) == ' ') {
                    start = i;
                } else if (nameStr.charAt(i) == ' ') {
                    end = i;
                    break;
                }
            }
            // With fewer than two spaces, end stays -1 and no color is applied.
            if (start >= 0 && start <= end && end < nameStr.length()) {
                nameStr.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            nameStr = new SpannableString(comment.roleName + ":");
        }
        // The second argument is a fallback avatar resource picked from the role name.
        holder.mAvatarImg.setImageUri(comment.avatar, BabyMemberUtil.getUserDefaultAvatarResId(comment.roleName));
        holder.mNameTxt.setText(nameStr);
        holder.mContentTxt.setEmojiVerticalAlignment(0);
        holder.mContentTxt.setEmojiconSize(mEmojiSize);
        holder.mContentTxt.setText(comment.content);
        // The relative time is measured against the clock at bind time, so it only changes when
        // the row is bound again.
        holder.mTimeTxt.setText(BabyTimeFormater.getRelativeTime(mContext, comment.createTime, System.currentTimeMillis()));
        return convertView;
    }

    public void deleteComment(BabyComment babyComment) {
        // Matching uses BabyComment.equals; the view is notified only when an item was actually
        // removed.
        if (mCommentList != null && mCommentList.contains(babyComment)) {
            mCommentList.remove(babyComment);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by comment id; returns -1 when no comment matches or the list holds only a
     * marker.
     */
    public int getPositionById(int localCommentId) {
        int ret = -1;
        if (mCommentList != null) {
            for (int i = 0; i < mCommentList.size(); i++) {
                Object obj = getItem(i);
                if (obj instanceof BabyComment) {
                    if (((BabyComment) obj).id == localCommentId) {
                        ret = i;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 不显示所有comment
     */
    public void hideAllComments() {
        // A second hide before showAllComments copies the now-empty list over the buffer, and the
        // saved items are lost.
        mTempList.clear();
        mTempList.addAll(mCommentList);
        mCommentList.clear();
        notifyDataSetChanged();
    }

    /**
     * 显示所有comment
     */
    public void showAllComments() {
        // Replaces whatever is current, including anything set through replaceCommentList while
        // the comments were hidden.
        mCommentList.clear();
        mCommentList.addAll(mTempList);
        mTempList.clear();
        notifyDataSetChanged();
    }
}
