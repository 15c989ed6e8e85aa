/*
 * Builds the top-level list of image albums, one per MediaStore bucket, plus an optional video
 * album at the front. When the image change notifier is dirty, reload submits a background job
 * that queries buckets, wraps each non-empty one as an Album, and returns the list. onFutureDone
 * stores that list in mLoadBuffer and posts a content-change notification to the main thread. The
 * next reload swaps the buffer into mAlbums, reloads each album and bumps the version. reload and
 * onFutureDone are synchronized around this hand-off. hidePhotoList records album folders as JSON
 * in settings and lets the next load reuse the trimmed current list.
 */
package com.renbenix.camera360.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.Future;
import com.renbenix.album.FutureListener;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

public class AlbumSet extends MediaSet implements FutureListener<ArrayList<MediaSet>> {

    public static final String HIDE_ALBUM_LIST_TITLE = "hidelist";
    private static final String TAG = "AlbumSet";
    private static final Uri mUriImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * The INDEX_BUCKET_* constants below must follow this column order.
     */
    private static final String[] PROJECTION_BUCKET = { ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
            ImageColumns.DATA };

    /**
     * Passed as the selection: the string closes and reopens parentheses, giving an always-true
     * "1" followed by GROUP BY on projection columns 1 and 2 (bucket id and display name). The
     * result is one row per bucket.
     */
    private static final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
    /**
     * Buckets come out ordered by their newest image.
     */
    private static final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_BUCKET_NAME = 1;
    private static final int INDEX_BUCKET_PATH = 2;

    int count;
    private final ChangeNotifier mNotifierImage;
    private Future<ArrayList<MediaSet>> mLoadTask;
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();
    private Baby360Application mApplication;
    private final Handler mHandler;
    private int mCachedCount = INVALID_COUNT;
    private static final int INVALID_COUNT = -1;
    private boolean mIsLoading;
    private ArrayList<MediaSet> mLoadBuffer;
    /**
     * Set by hidePhotoList so that the next load returns the current list, with hidden albums
     * already removed, instead of querying again; the flag is cleared once used.
     */
    boolean mIsCanReuseOldData = false;

    public AlbumSet(final Baby360Application application, final Path path) {
        super(path, MediaSet.nextVersionNumber());
        mApplication = application;
        mNotifierImage = new ChangeNotifier(this, mUriImage, application);
        mHandler = new Handler(application.getMainLooper());

    }

    @Override
    public MediaSet getSubMediaSet(final int index) {
        return mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(final int start, int count) {
        return null;
    }

    @Override
    public int getMediaItemCount() {
        mCachedCount = 0;
        Iterator<MediaSet> iterator = mAlbums.iterator();
        while (iterator.hasNext()) {
            MediaSet next = iterator.next();
            mCachedCount += next.getMediaItemCount();
        }
        return mCachedCount;
    }

    @Override
    public synchronized long reload() {
        // A dirty notifier cancels any running load and starts a new one. mIsLoading stays true
        // until onFutureDone.
        if (mNotifierImage.isDirty()) {

            if (mLoadTask != null) {
                mLoadTask.cancel();
            }
            mIsLoading = true;
            mLoadTask = mApplication.getAlbumThreadPool().submit(new AlbumSetLoader(), this);
        }
        // A finished load is only picked up by a later reload call. The swapped-in albums are
        // reloaded and a new version is issued so callers refetch.
        if (mLoadBuffer != null) {
            mAlbums = mLoadBuffer;
            mLoadBuffer = null;
            for (MediaSet mediaset : mAlbums) {
                mediaset.reload();
            }
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public synchronized boolean isLoading() {
        return mIsLoading;
    }

    private class AlbumSetLoader implements AlbumThreadPool.Job<ArrayList<MediaSet>> {

        @Override
        public ArrayList<MediaSet> run(final AlbumThreadPool.JobContext jc) {
            return getSubMediaSetList();
        }

    }

    private ArrayList<MediaSet> getSubMediaSetList() {
        ArrayList<MediaSet> albumlist;
        if (mIsCanReuseOldData && mAlbums != null) {
            mIsCanReuseOldData = false;
            albumlist = mAlbums;
        } else {

            Cursor cursor = mApplication.getContentResolver().query(mUriImage, PROJECTION_BUCKET, BUCKET_GROUP_BY,
                    null, BUCKET_ORDER_BY);
            // When the query fails, the previous list is returned unchanged.
            if (cursor == null) {
                return albumlist = mAlbums;
            }
            albumlist = new ArrayList<MediaSet>();
            boolean isAddCameraBucket = false;
            try {
                while (cursor.moveToNext()) {
                    String bucketName = cursor.getString(INDEX_BUCKET_NAME);
                    // Buckets with an empty name and the "Baby360CameraIcon" bucket are left out.
                    if (TextUtils.isEmpty(bucketName) || bucketName.equals("Baby360CameraIcon")) {
                        continue;
                    }
                    Album album = new Album(mApplication, new Path(DataManager.MEDIA_TYPE_SYSTEM_ALBUM,
                            String.valueOf(cursor.getInt(INDEX_BUCKET_ID))), bucketName);
                    // Only the first "Camera" bucket is kept, because its Album already matches
                    // every bucket named "Camera" by display name. Given the order, that is the
                    // bucket with the newest image.
                    if (bucketName.equals("Camera") && isAddCameraBucket) {
                        continue;
                    } else if (bucketName.equals("Camera")) {
                        isAddCameraBucket = true;
                    }
                    if (!albumlist.contains(album)) {
                        // The data path of one image in the bucket is cut down to its folder. A
                        // trailing slash is dropped, and a final part containing a dot is treated
                        // as a file name and removed, so "/sdcard/DCIM/a.jpg" becomes
                        // "/sdcard/DCIM".
                        String path = cursor.getString(INDEX_BUCKET_PATH);
                        if (path.endsWith("/")) {
                            path = path.substring(0, path.length() - 1);
                        }
                        if (path.lastIndexOf(".") > path.lastIndexOf("/")) {
                            path = path.substring(0, path.lastIndexOf("/"));
                        }
                        album.setAbsolutePath(path);

                        // Each candidate runs its own count query here, and albums without images
                        // are dropped.
                        if (album.getMediaItemCount() > 0) {
                            boolean boo = true;

                            if (boo) {
                                albumlist.add(album);
                            }
                        }
                    }
                }
            } finally {
                cursor.close();
            }

            // The video album is left out on the story-select page. Otherwise it goes first when
            // it has items.
            if (!GalleryActivity.mStorySelectPage) {
                VideoAlbum videoAlbum = new VideoAlbum(mApplication, new Path(DataManager.MEDIA_TYPE_SYSTEM_ALBUM, String
                        .valueOf(VideoAlbum.Path.hashCode())), mApplication.getString(R.string.album_video_title));

                if (videoAlbum.getMediaItemCount() > 0) {
                    albumlist.add(0, videoAlbum);
                }
            }
        }
        return albumlist;
    }

    @Override
    public String getName() {
        return "path-set";
    }

    @Override
    public synchronized void onFutureDone(final Future<ArrayList<MediaSet>> future) {
        // Results from a task that was cancelled or replaced by a newer reload are ignored.
        if (mLoadTask != future)
            return;

        mLoadBuffer = future.get();
        mIsLoading = false;
        // A null result becomes an empty list, so the next reload still swaps in a list and issues
        // a new version.
        if (mLoadBuffer == null)
            mLoadBuffer = new ArrayList<MediaSet>();
        // Posting to the main looper makes listeners receive the change on the UI thread, where
        // they can call reload to take the buffer.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyContentChanged();
            }
        });
        
    }

    @Override
    public ArrayList<Path> getMediaItem(ArrayList<BaseSlotLayout.SlotPos> slotPos, int checkedCount) {
        return null;
    }

    @Override
    public ArrayList<Path> getMediaItemNeedSync() {
        return null;
    }

    @Override
    public boolean deleteBatch(Path[] paths, boolean fromUser) {
        int i = 0;
        for (Path path : paths) {

            if (isDeleteCancel()) {
                break;
            }

            if (path.getObject() == null) {
                Baby360Application.getAppInstance().getDataManager().getMediaObject(path, "");
            }

            if (path.getObject() instanceof Album) {
                Album album = (Album) path.getObject();
                album.delete(fromUser);
                mAlbums.remove(album);
                i++;
                mListener.onDelete(i);
            }
        }
        if (isDeleteCancel()) {
            mListener.onDeleteCancel();
            resetCancelDelete();
        }
        return false;

    }

    @Override
    public boolean deleteByPath(String absolutePath) {
        return false;
    }

    @Override
    public void hidePhotoList(ArrayList<Path> hideList) {
        if (hideList != null) {
            CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
            String jsonListString = model.getHideAlbumList();
            JSONObject json = null;
            JSONArray jsonArray = null;
            if (!TextUtils.isEmpty(jsonListString)) {
                try {
                    json = new JSONObject(jsonListString);
                    jsonArray = json.getJSONArray(HIDE_ALBUM_LIST_TITLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (json == null) {
                json = new JSONObject();
            }

            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            Iterator<Path> iterator = hideList.iterator();
            while (iterator.hasNext()) {
                Path path = iterator.next();
                MediaObject object = path.getObject();
                if (object instanceof Album) {
                    String absolutePath = ((Album) object).getAbsolutePath();
                    jsonArray.put(absolutePath);
                }
                // Each listed object is removed from the current list, even when it is not an
                // Album.
                mAlbums.remove(object);
            }
            // Settings are written, and reuse of the current list enabled, only when the array has
            // at least one entry.
            if (jsonArray.length() > 0) {
                try {
                    json.put(HIDE_ALBUM_LIST_TITLE, jsonArray);
                    GLogger.i(TAG, "hide Album list = " + json.toString());
                    model.setHideAlbumList(json.toString());
                    model.commitAllChange();
                    mIsCanReuseOldData = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Signals the image notifier, which reload checks through isDirty to start a new load.
            mNotifierImage.onChange(true);
        }
    }
}
