/*
 * Full-screen share dialog that shows a photo with a caption and the baby's name and age above a
 * single row of share targets. A tap on a target checks the network, renders the photo layout into
 * a bitmap, writes it as a JPEG in the sandbox directory and hands the file Uri and the tapped
 * position to the hosting CommentPicActivity's share controller. The photo bitmap must be passed
 * through setBitmap before the view is created, and the caption text and photo time come from the
 * fragment arguments. Sharing and the name line only work when the host activity is a
 * CommentPicActivity.
 */
package us.renbenix.baby360.comment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.camera360.base.BaseDialogFragment;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.util.DisplayUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.share.PicItem;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.uilext.util.PhotoUtil;

public class SharePhotoFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener,  View.OnClickListener {

    private GridView mGridView;
    private PicItem mMoreItem;
    private ViewGroup mPhotoLayout;
    private ImageView mImgView;
    private TextView mTxtView;
    private TextView mNameView;
    private Bitmap mPhotoBitmap;
    private ImageView mBackImg;

    public List<PicItem> mItems;

    /**
     * Argument keys read in onViewCreated; a missing time defaults to 0.
     */
    public static final String SHARE_TEXT = "share_text";
    public static final String SHARE_PHOHO_TIME = "share_photo_time";
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.getWindow().setWindowAnimations(R.style.Dialog_Share_Animations);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_photo_fragment, null);
        mGridView = (GridView) view.findViewById(R.id.comment_share_view);
        PicShareAdapter adapter = new PicShareAdapter();
        mGridView.setAdapter(adapter);
        // mItems exists only because the PicShareAdapter constructor above ran initData, so
        // creating the adapter later would make this line fail on null.
        int size = mItems.size();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Sizes the grid so all items fit on one row, e.g. 7 items at density 2.0 give 7 * 95 * 2
        // = 1330 px wide with 170 px columns.
        int gridviewWidth = (int) (size * (85 + 10) * density);
        int itemWidth = (int) (85 * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams( params );
        mGridView.setColumnWidth( itemWidth );
        mGridView.setHorizontalSpacing( 0 );
        mGridView.setStretchMode( GridView.NO_STRETCH );
        // One column per item keeps every target on a single row.
        mGridView.setNumColumns( size );
        mGridView.setOnItemClickListener( this);
        mPhotoLayout = (ViewGroup) view.findViewById(R.id.comment_share_photo_layout);
        TitleView mTitleView = (TitleView) view.findViewById(R.id.comment_share_title);
        mTitleView.setBackgroundColor(Color.WHITE);
        TextView titleText = (TextView) view.findViewById(R.id.title_text_title);
        titleText.setTextColor(0xDE000000);
        titleText.setText(R.string.comment_share_title);
        mBackImg = mTitleView.getBackBtn();
        mBackImg.setOnClickListener(this);
        mBackImg.setImageResource(R.drawable.title_back_blue_selector);

        mImgView = (ImageView) view.findViewById(R.id.share_photo_pic);
        mTxtView = (TextView) view.findViewById(R.id.share_photo_txt);
        mNameView = (TextView) view.findViewById(R.id.share_photo_name);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayUtil.getScreenWidth(getActivity());
        // Only a bitmap set before this point is shown; a later setBitmap does not update the
        // ImageView.
        if (mPhotoBitmap != null) {
            mImgView.setImageBitmap(mPhotoBitmap);
        }
        String txt = getArguments() != null ? getArguments().getString(SHARE_TEXT) : null;
        long time = 0;
        if (getArguments() != null) {
            time = getArguments().getLong(SHARE_PHOHO_TIME);
        }

        mTxtView.setText(txt == null ? "" : txt);
        if (getActivity() instanceof CommentPicActivity) {
            CommentPicActivity commentPicActivity = (CommentPicActivity) getActivity();
            BabyInfo babyInfo = commentPicActivity.getBabyInfo();
            // The name line is filled only when the host activity is a CommentPicActivity with a
            // non-empty baby name, and it reads as the name, a space, and the short age at the
            // photo time.
            if (babyInfo != null && !TextUtils.isEmpty(babyInfo.babyName)) {
                String name = babyInfo.babyName == null ? "" : babyInfo.babyName;
                String userTag = BabyTimeFormater.getBabyAgeStr_short(getActivity(), time, babyInfo);
                name = name + " " + userTag;

                mNameView.setText(name);
            }
        }

    }

    /**
     * Position in this list is the index passed to startSharePic, so reordering entries changes
     * which target a tap selects; the "more" entry stays last.
     */
    public void initData() {
        mItems = new ArrayList<PicItem>();
        mItems.add(new PicItem(R.drawable.album_photo_share_by_weixin, getString(R.string.share_wechat_friend)));
        mItems.add(new PicItem(R.drawable.album_photo_share_by_weixin_timeline, getString(R.string.share_wechat_moments)));
        mItems.add(new PicItem(R.drawable.album_share_pohto_by_qq_zone, getString(R.string.share_QQ_zone)));
        mItems.add(new PicItem(R.drawable.album_share_photo_by_sina_weibo, getString(R.string.share_sina_weibo)));
        mItems.add(new PicItem(R.drawable.album_photo_share_by_qq, getString(R.string.share_QQ_friend)));
        mItems.add(new PicItem(R.drawable.album_photo_share_save, getString(R.string.share_save_to_local)));
        mMoreItem = new PicItem(R.drawable.album_photo_share_more, getString(R.string.share_more));
        mItems.add(mMoreItem);
    }

    class PicShareAdapter extends BaseAdapter {
        public PicShareAdapter() {
            initData();
        }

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
            // Every item reports id 0; clicks are told apart by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PicItem item = mItems.get(position);
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, so both branches read the
            // holder back from convertView.
            if (convertView == null) {
                holder = new ViewHolder();
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pic_share_item, null);
                holder.content = (TextView)view.findViewById(R.id.pic_share_item_content);
                holder.imageView = (ImageView)view.findViewById(R.id.pic_share_item_icon);
                view.setTag(holder);
                convertView = view;
            }

            holder = (ViewHolder)convertView.getTag();
            holder.imageView.setBackgroundResource(item.resId);
            holder.content.setText(item.content);

            return convertView;

        }

        class ViewHolder {
            ImageView imageView;
            TextView content;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Without a network only a toast is shown and nothing is rendered or saved.
        if (! ShareModuleUtil.hasNet(getActivity())) {
            CommonToast.makeText(getActivity(), R.string.network_error_tip, Toast.LENGTH_SHORT).show();
        } else {
            if (getActivity() instanceof CommentPicActivity) {
                CommentPicActivity commentPicActivity = (CommentPicActivity) getActivity();
                boolean flag = false;
                // Captures the photo layout exactly as shown, with caption and name, as the image
                // to share.
                Bitmap bitmap = PhotoUtil.getViewBitmap(mPhotoLayout);
                if (bitmap == null){
                    // retry once after freeing cached images
                    ImageLoader.getInstance().getMemoryCache().clear();
                    System.gc();
                    bitmap = PhotoUtil.getViewBitmap(mPhotoLayout);
                }
                int index = position;
                if (bitmap != null) {
                    Uri uri = saveBitmapToJPG(bitmap);
                    if (uri != null) {
                        commentPicActivity.shareController.startSharePic(uri, index, commentPicActivity.getCurItem());
                        // flag turns true only after both the capture and the save succeed and the
                        // share has started.
                        flag = true;
                    }
                }
                if (!flag) {
                    // Any failure along the way ends in this fixed-text toast.
                    CommonToast.makeText(getActivity(), "\u751f\u6210\u5206\u4eab\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    /**
     * Returns null if the directory cannot be created or the file cannot be opened. Each call
     * writes a new share_<millis>.jpg at JPEG quality 80, and the stream is closed in finally on
     * every path.
     */
    private Uri saveBitmapToJPG(Bitmap bitmap) {
        Uri ret = null;
        File savePath = new File(SandBoxConstants.SAND_B0X_ROOT, "/Baby360_Share");
        if (!savePath.exists()) {
            if (!savePath.mkdirs()) {
                return ret;
            }
        }
        OutputStream outputStream = null;
        try {
            File newFile = new File(savePath.getPath() + "/share_" + System.currentTimeMillis() + ".jpg");
            outputStream = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            ret = Uri.fromFile(newFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Must be called before the view is created for the photo to appear.
     */
    public void setBitmap(Bitmap bitmap) {
        mPhotoBitmap = bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The click listener is only set on the title's back button, which closes the dialog.
            case R.id.title_back_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
