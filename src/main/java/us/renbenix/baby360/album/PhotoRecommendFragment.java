/*
 * Lets the user review photos found by automatic baby-photo analysis and import the chosen ones
 * into the album. The constructor copies each result's image path into mPicUris, and onViewCreate
 * binds the horizontal list, the count label and the buttons. Each list row has a checkbox that
 * toggles the matching result's import flag and keeps mCount, the label and the import button in
 * step. Pressing import writes every flagged photo to the sandbox database and timeline before the
 * host activity is told to refresh. Both buttons then store the current time as the last tagging
 * time and empty the results list.
 */
package us.renbenix.baby360.album;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.babyAnalysise.AutoAnalysisBabyPicThread;
import com.renbenix.camera360.gallery.babyAnalysise.BabyPicAnalysisItem;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.DisplayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.model.BabyInfo;
import com.renbenix.album.views.HorizontalListView;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.db.DBTimeLineRecord;
import us.renbenix.baby360.timeline.db.DBTimeLineTable;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.uilext.displayer.CenterCropRoundedBitmapDisplayer;

/**
 * Not an Android Fragment: a plain object the host activity creates and whose onViewCreate it
 * calls with an inflated view.
 */
public class PhotoRecommendFragment implements View.OnClickListener, AdapterView.OnItemClickListener{


    private static final String TAG = "PhotoRecommendFragment";
    private HorizontalListView mListView;
    private PhotoRecommendAdapter mAdapter;
    private TextView mTextCount;
    private TextView mBtnImport;

    private TimeLineRefreshListener mTimeLineRefreshListener;
    /**
     * Parallel to mTagResultsItems: entry i is the image path of result i, and getView relies on
     * that shared index.
     */
    private List<String> mPicUris = new ArrayList<String> ();
    private GridView mGridView;
    private ArrayList<BabyPicAnalysisItem> mTagResultsItems;
    /**
     * Number of checked photos; it starts at the full result count and changes by one with each
     * checkbox tap.
     */
    private int mCount = 0;
    private TimeLineActivity mActivity;



    public interface TimeLineRefreshListener {
        void onRefresh(boolean isDele);
    }

    /**
     * tagResultsItems must not be null, because onCreate reads its size straight away. The
     * activity serves both as host and as refresh listener.
     */
    public PhotoRecommendFragment(TimeLineActivity activity, ArrayList<BabyPicAnalysisItem> tagResultsItems) {
        setTagResultData(tagResultsItems);
        mTimeLineRefreshListener = activity;
        mActivity = activity;
        onCreate();
    }


    public void setTagResultData(ArrayList<BabyPicAnalysisItem> tagResultsItems) {
        mTagResultsItems = tagResultsItems;
    }

    private void onCreate() {

        PGLog.i(TAG, "onCreate mTagResultsItems "+mTagResultsItems.size());
        for(BabyPicAnalysisItem babyPicAnalysisItem :mTagResultsItems){
            mPicUris.add(babyPicAnalysisItem.getBabyImagePath());
        }
        // The count starts at every result, matching rows that are all checked at first.
        mCount = mPicUris.size();
    }

    /**
     * Must run after the constructor, because it hands mPicUris, already filled by onCreate, to
     * the adapter.
     */
    public void  onViewCreate(View contextView){
        mListView = (HorizontalListView) contextView.findViewById(R.id.timeline_recomment_gridview);
        mAdapter = new PhotoRecommendAdapter(mActivity);
        mAdapter.setPicUris(mPicUris);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        contextView.findViewById(R.id.btn_timeline_recommend_back).setOnClickListener(this);

        mBtnImport = (TextView) contextView.findViewById(R.id.btn_timeline_import);
        mBtnImport.setOnClickListener(this);
        mTextCount = (TextView)contextView.findViewById(R.id.timeline_rec_photo_count);
        // The import button is enabled only when at least one photo is counted.
        if(mCount>0){
            mTextCount.setVisibility(View.VISIBLE);
            mTextCount.setText(""+mCount);
            mBtnImport.setEnabled(true);
        }else{
            mTextCount.setVisibility(View.GONE);
            mBtnImport.setEnabled(false);
        }
        mTextCount.setText(""+mCount);
    }

    @Override
    public void onClick(View v) {
        PGLog.i(TAG,"id-->"+v.getId());
        switch (v.getId()){
            // The import runs before the listener hears onRefresh(true), so the new rows are
            // already written when the refresh begins.
            case R.id.btn_timeline_import:
                //导入具体动作
                importBabyTagData();
                if (mTimeLineRefreshListener != null) {
                    mTimeLineRefreshListener.onRefresh(true);
                }
                break;
            case R.id.btn_timeline_recommend_back:
                //返回具体动作
                if (mTimeLineRefreshListener != null) {
                    mTimeLineRefreshListener.onRefresh(false);
                }
                break;
            default:
                break;
        }
        // Reached for every id, including the default case, so both buttons store the current time
        // under the key AutoAnalysisBabyPicThread defines.
        SharedPreferences sharedPreferences = Baby360.getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(AutoAnalysisBabyPicThread.BABY_TAG_LAST_TIME, System.currentTimeMillis());
        editor.commit();

        // Clears the same list object the activity passed in, so the caller's list is emptied too.
        mTagResultsItems.clear();
        mActivity.clearAutoTagBabyPicsResults();

    }

    /**
     * Each flagged result gets its own transaction. A failure on one photo is reported to
     * Statistics and the loop continues with the next. Unflagged results are skipped.
     */
    private void importBabyTagData() {
        if (mTagResultsItems != null && mTagResultsItems.size() > 0) {
            User user = Baby360.getAppUser();

            BabyAlbum album = Baby360.getMyAlbum();
            BabyInfo info = album.getBabyInfo();

            // The event records the size of the whole results list, unchecked photos included,
            // with the user's role name.
            Statistics.ImportedPic.babyImportedEvent("点击确定按钮导入("+album.getMyRoleName()+")", mTagResultsItems.size()) ;
              for (int i = 0; i < mTagResultsItems.size(); i++) {

                BabyPicAnalysisItem babyPicAnalysisItem = mTagResultsItems.get(i);

                //更新数据库
                if (babyPicAnalysisItem.isCanImport()) {
                    ContentValues contentValues = new ContentValues();
                    GLogger.i("PhotoRecommendAdapter", "getSelectedPaths paths = " + babyPicAnalysisItem.getTime() + "   " + babyPicAnalysisItem.getBabyImagePath());
                    ExifInterface exifInterface = null;
                    try {
                        exifInterface = new ExifInterface(babyPicAnalysisItem.getBabyImagePath());
                        // Missing EXIF size tags read as 0.
                        int width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                        int height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                        // For example, a 4000x3000 image tagged as rotated 90 or 270 degrees is
                        // stored with width 3000 and height 4000.
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            int temp = width;
                            width = height;
                            height = temp;
                        }
                        contentValues.put("width", width);
                        contentValues.put("height", height);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    //syn 本地数据库

                    contentValues.put("effectPhotoSavePath", babyPicAnalysisItem.getBabyImagePath());
                    contentValues.put("tokenMillis", babyPicAnalysisItem.getTime());
                    contentValues.put("isUploaded", "0");
                    contentValues.put("babyId", album.getBabyId());
                    contentValues.put("role", info.roleName);
                    // The check reads the current app user again, while the stored userId comes
                    // from the user fetched at the start of the method.
                    if (Baby360.getAppUser().getInfo() != null) {
                        contentValues.put("userId", user.getInfo().userId);
                    }

                    // Row for photo_imported. replace inserts it or, on a uniqueness conflict,
                    // swaps out the existing row.
                    ContentValues values = new ContentValues();
                    values.put("babyId", album.getBabyId());
                    values.put("imageId", babyPicAnalysisItem.getBabyImageId());
                    values.put("picPath", babyPicAnalysisItem.getBabyImagePath());
                    try {
                        SQLiteDatabase sandBoxDb = SandBoxSql.getInstance().getWriteSQLDB();
                        sandBoxDb.beginTransaction();
                        try {
                        long cameraProjectId = sandBoxDb.insert("photoproject", null, contentValues);
                        // SQLiteDatabase.insert returns -1 on failure, so the timeline record and
                        // the photo_imported row are written only when the photoproject row
                        // exists.
                        if (cameraProjectId > 0) {

                            DBTimeLineRecord record = new DBTimeLineRecord();
                            // The timeline record points at the new photoproject row id, narrowed
                            // to int.
                            record.dataId = (int) cameraProjectId;
                            record.dataType = 1;
                            record.babyId = album.getBabyId();
                            record.createTime = babyPicAnalysisItem.getTime();

                            DBTimeLineTable table = new DBTimeLineTable(SandBoxSql.getInstance());
                            table.insert(record);

                            sandBoxDb.replace("photo_imported", null, values);
                        }
                        // Marked successful even when the insert returned -1, since nothing
                        // dependent was written then.
                        sandBoxDb.setTransactionSuccessful();
                        } finally {
                            // endTransaction commits only if setTransactionSuccessful was reached.
                            // An exception from the timeline insert or the replace rolls back the
                            // photoproject row as well.
                            sandBoxDb.endTransaction();
                        }
                    } catch (Exception e) {
                        Statistics.onThrowable(e);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Reads and updates the outer object's paths, results, mCount, count label and import button
     * directly.
     */
    class  PhotoRecommendAdapter extends BaseAdapter{

        private DisplayImageOptions displayImageOptions;
        private Context mContext;

        /**
         * Needs mContext, which the constructor sets before calling this.
         */
        public void init(){
            displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new CenterCropRoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.timeline_radius))).build();
            // 5dp left gap used between items in getView.
            mItemPadding= DisplayUtil.dpToPx(mContext, 5);
        }

        public PhotoRecommendAdapter(Context context){
            this.mContext=context;
            init();
        }
        @Override
        public int getCount() {
            return mPicUris.size();
        }

        @Override
        public Object getItem(int position) {
            return mPicUris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private int mItemPadding;
        @Override
        public View getView(final int position,  View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard holder recycling: views are inflated once and reused with their holder in
            // the tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baby_recommend_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.rec_item_image);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.rec_item_checkbox);
                holder.status = (FrameLayout)convertView.findViewById(R.id.rec_item_check_status);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            PGLog.i("RecommendDebug","position:"+position);

            // The checkbox is reset from the result's flag on every bind, so a recycled row never
            // keeps the state of another photo.
            if (mTagResultsItems.get(position).isCanImport()){
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }



            String uri = mPicUris.get(position);

            uri = "file://" + uri;
            ImageLoader.getInstance().displayImage(uri,
                    holder.imageView, displayImageOptions);

            // The click listener is set again on each bind, so the captured position and holder
            // always match the row being shown.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag and the count together. With 5 photos counted, unchecking
                    // one leaves 4 and the label shows 4.
                    if(holder.checkBox.isChecked()){
                        mCount--;
                        holder.checkBox.setChecked(false);
                        mTagResultsItems.get(position).setIsCanImport(false);
                        PGLog.i("RecommendDebug","check false position = "+position);
                    }else{
                        mCount++;
                        holder.checkBox.setChecked(true);
                        mTagResultsItems.get(position).setIsCanImport(true);
                        PGLog.i("RecommendDebug","check true position = "+position);
                    }

                    // At zero the label is hidden and import disabled; any other count shows and
                    // enables both.
                    if(mCount == 0){
                        mTextCount.setVisibility(View.GONE);
                        mBtnImport.setEnabled(false);
                    }else{
                        mTextCount.setVisibility(View.VISIBLE);
                        mTextCount.setText(""+mCount);
                        mBtnImport.setEnabled(true);
                    }
                }
            });

            // The first item has no left padding and the rest get the 5dp gap, so only spaces
            // between items appear.
            if(position ==0){
                convertView.setPadding(0,0,0,0);
            }else{
                convertView.setPadding(mItemPadding,0,0,0);
            }

            return convertView;
        }

        public void setPicUris(List<String> picUris) {
            // Replaces the outer list reference. mCount was computed earlier in onCreate and does
            // not follow this list.
            PhotoRecommendFragment.this.mPicUris = picUris;
        }

        class ViewHolder{
            ImageView imageView;
            CheckBox checkBox;
            FrameLayout status;
        }

    }



}
