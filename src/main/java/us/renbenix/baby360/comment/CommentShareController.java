/*
 * Shares and saves photos, videos and stories from the comment picture screen, holding the
 * CommentPicActivity that every path uses for progress dialogs, toasts and the current item. A
 * picture or video URI and a ShareManager position constant pick the target: the target's
 * availability is checked, a statistics event is recorded, and the work goes to ShareManager or
 * LocalQQShare, with a toast if the target is missing. Photos are saved by loading them through
 * ImageLoader with disk caching and copying the cached file into a DCIM folder. A story is drawn
 * as an ordered bitmap array (header, one slot per content item, footer) filled by two background
 * threads, a main-thread Handler and ImageLoader callbacks. When all of these have reported,
 * StoryImageSaver composes the result on a new thread and calls back onStoryPicComplete, which
 * reports the save or passes the composed file to startSharePic.
 */
package us.renbenix.baby360.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.TimeUtils;
import com.rockerhieu.emoji.emojicon.EmojiconTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.album.model.BitmapSize;
import us.renbenix.baby360.album.model.ShareStoryItem;
import us.renbenix.baby360.album.model.StoryImageFactory;
import us.renbenix.baby360.album.model.StoryImageSaver;
import us.renbenix.baby360.album.offline.BabyStoryUploadTask;
import us.renbenix.baby360.album.utils.BabyInfoUtils;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.album.view.CommonToast;
import com.renbenix.share.local.LocalQQShare;
import us.renbenix.baby360.share.ShareManager;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.video.SimpleVideoLoadingListener;
import us.renbenix.baby360.album.view.CircleImageView;

/**
 * Implements StoryImageSaver.StoryPicCompleteListener so that the saver started in startShareStory
 * can report its result back through onStoryPicComplete.
 */
public class CommentShareController implements StoryImageSaver.StoryPicCompleteListener {
    private static final String TAG ="BabyDataShare";
    /**
     * Evaluated once when the class loads, from the external storage root; savePhoto appends names
     * of the form B360_yyyyMMdd_HHmmss.jpg to it.
     */
    public static final String DOWNLOAD_PICTURE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath()+"/DCIM/BabyPics/";
    /**
     * The one activity all paths use for dialogs, progress display, the current photo or item, and
     * UI-thread posting; set once by the constructor.
     */
    public CommentPicActivity activity;

    public CommentShareController(CommentPicActivity activity){
        this.activity = activity;
    }
    /**
     * A null uri does nothing at all, with no toast. isShareWebExist starts true, so the branches
     * that skip the availability check (POSITION_SAVE, POSITION_MORE) and any unmatched flag never
     * show the missing-target toast. shareItem is used only to choose between the photo and story
     * statistics events; if it is neither type, no event is recorded.
     */
    public void startSharePic(Uri uri,int ShareChanelFlag,Object shareItem){

        boolean isShareWebExist = true;
        PGLog.i(TAG, "ShareChanelFlag" +ShareChanelFlag);
        if(uri!=null){
            switch (ShareChanelFlag){

                // The image is loaded synchronously on the calling thread, and both the bitmap and
                // the URI string go to shareToWXChats as an image share with no title or
                // description.
                case ShareManager.POSITION_WEIXIN:
                    isShareWebExist =  ShareManager.checkSSOIsExist(activity, ShareManager.ShareWebName.WEIXIN_FRIENDS );
                    if(isShareWebExist){

                        if(shareItem instanceof BabyPhoto){
                            Statistics.onEvent("\u5927\u56fe_\u5927\u56fe\u5206\u4eab\u64cd\u4f5c","\u5fae\u4fe1\u597d\u53cb");
                        }else if(shareItem instanceof BabyStory){
                            Statistics.onEvent("\u5bc4\u8bed\u8be6\u60c5\u9875\u9762_\u5bc4\u8bed\u5206\u4eab\u64cd\u4f5c","\u5fae\u4fe1\u597d\u53cb");
                        }

                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri.toString());
                        ShareManager.shareToWXChats(activity,bitmap,uri.toString(),null,null,ShareManager.SHARE_TYPE_IMAGE);
                    }
                    break;
                // Same steps as the chat branch, but checked against WEIXIN_FRIEDNS_LINES and sent
                // through shareToWXFriends.
                case ShareManager.POSITION_WEIXIN_FRIEND:
                    isShareWebExist = ShareManager.checkSSOIsExist(activity, ShareManager.ShareWebName.WEIXIN_FRIEDNS_LINES);
                    if(isShareWebExist){

                        if(shareItem instanceof BabyPhoto){
                            Statistics.onEvent("\u5927\u56fe_\u5927\u56fe\u5206\u4eab\u64cd\u4f5c","\u670b\u53cb\u5708");
                        }else if(shareItem instanceof BabyStory){
                            Statistics.onEvent("\u5bc4\u8bed\u8be6\u60c5\u9875\u9762_\u5bc4\u8bed\u5206\u4eab\u64cd\u4f5c","\u670b\u53cb\u5708");
                        }

                        Bitmap thumnalBitmap = ImageLoader.getInstance().loadImageSync(uri.toString());
                        ShareManager.shareToWXFriends(activity,thumnalBitmap,uri.toString(),null,null,ShareManager.SHARE_TYPE_IMAGE);
                    }
                    break;
                // Tries QZONE first and breaks out as soon as it shares. If QZONE is missing, it
                // falls through to a second check for QQ and shares there instead. isShareWebExist
                // ends false only when both checks fail, and then the toast below is shown.
                case ShareManager.POSITION_QZINE:
                    isShareWebExist =  ShareManager.checkSSOIsExist(activity, ShareManager.ShareWebName.QZONE);
                    if(isShareWebExist){

                        if(shareItem instanceof BabyPhoto){
                            Statistics.onEvent("\u5927\u56fe_\u5927\u56fe\u5206\u4eab\u64cd\u4f5c","\u5176\u4ed6");
                        }else if(shareItem instanceof BabyStory){
                            Statistics.onEvent("\u5bc4\u8bed\u8be6\u60c5\u9875\u9762_\u5bc4\u8bed\u5206\u4eab\u64cd\u4f5c","\u5176\u4ed6");
                        }

                        ShareManager.shareBabyPicToWebSite(activity,uri, ShareManager.ShareWebName.QZONE);
                        break;
                    }
                    isShareWebExist =  ShareManager.checkSSOIsExist(activity, ShareManager.ShareWebName.QQ);
                    if(isShareWebExist){

                        if(shareItem instanceof BabyPhoto){

                            Statistics.onEvent("\u5927\u56fe_\u5927\u56fe\u5206\u4eab\u64cd\u4f5c","QQ\u597d\u53cb");
                        }else if(shareItem instanceof BabyStory){
                            Statistics.onEvent("\u5bc4\u8bed\u8be6\u60c5\u9875\u9762_\u5bc4\u8bed\u5206\u4eab\u64cd\u4f5c","QQ\u597d\u53cb");
                        }

                        ShareManager.shareBabyPicToWebSite(activity,uri, ShareManager.ShareWebName.QQ);
                    }
                    break;
                // Shares the URI directly through shareBabyPicToWebSite without loading a bitmap
                // first.
                case ShareManager.POSITION_WEIBO:
                    isShareWebExist =  ShareManager.checkSSOIsExist(activity, ShareManager.ShareWebName.WEIBO);
                    if(isShareWebExist){
                        if(shareItem instanceof BabyPhoto){
                            Statistics.onEvent("\u5927\u56fe_\u5927\u56fe\u5206\u4eab\u64cd\u4f5c","\u65b0\u6d6a\u5fae\u535a");
                        }else if(shareItem instanceof BabyStory){
                            Statistics.onEvent("\u5bc4\u8bed\u8be6\u60c5\u9875\u9762_\u5bc4\u8bed\u5206\u4eab\u64cd\u4f5c","\u65b0\u6d6a\u5fae\u535a");
                        }
                        ShareManager.shareBabyPicToWebSite(activity,uri, ShareManager.ShareWebName.WEIBO);
                    }
                    break;
                // This branch checks LocalQQShare.validateInstall instead of an SSO check and
                // shares the URI string as a plain picture. Here the event is recorded after the
                // share call, not before.
                case ShareManager.POSITION_QQ:
                    isShareWebExist = LocalQQShare.validateInstall(activity);
                    if(isShareWebExist){

                        LocalQQShare localQQShare = new LocalQQShare();
                        localQQShare.sharePurePicture(activity,uri.toString(),null);

                        if(shareItem instanceof BabyPhoto) {
                            Statistics.onEvent("\u5927\u56fe_\u5927\u56fe\u5206\u4eab\u64cd\u4f5c", "QQ\u597d\u53cb");
                        }else if(shareItem instanceof BabyStory){
                            Statistics.onEvent("\u5bc4\u8bed\u8be6\u60c5\u9875\u9762_\u5bc4\u8bed\u5206\u4eab\u64cd\u4f5c","QQ\u597d\u53cb");
                        }
                    }
                    break;
                // Ignores both uri and shareItem: it always saves the activity's current photo, so
                // it does the same thing whatever item the story path passes in.
                case ShareManager.POSITION_SAVE:
                    BabyPhoto curBabyPhoto = activity.getCurBabyPhoto();
                    startDownloadPhoto(activity,curBabyPhoto);
                    break;
                // No availability check is needed because the URI goes to the system chooser
                // through ShareManager.systemShare.
                case ShareManager.POSITION_MORE:
                    if(shareItem instanceof BabyPhoto) {
                        Statistics.onEvent("\u5927\u56fe_\u5927\u56fe\u5206\u4eab\u64cd\u4f5c", "\u5176\u4ed6");
                    }else if(shareItem instanceof BabyStory){
                        Statistics.onEvent("\u5bc4\u8bed\u8be6\u60c5\u9875\u9762_\u5bc4\u8bed\u5206\u4eab\u64cd\u4f5c","\u5176\u4ed6");
                    }

                    ShareManager.systemShare(activity,"\u66f4\u591a\u5206\u4eab",uri);
                    break;
            }

            // Runs after the switch, so one toast covers every branch whose check left the flag
            // false.
            if(!isShareWebExist){
                ShareManager.showShareWebNotExistToast(activity);
            }

        }
    }

    /**
     * A null photo returns without feedback. An empty URL shows the error toast without ever
     * showing progress. Otherwise the progress dialog is shown here, and each terminal callback
     * below (failed, complete, cancelled) hides it again, so the dialog closes exactly once per
     * outcome. Toasts use the application context, while context goes to savePhoto for the copy
     * and media scan.
     */
    public void startDownloadPhoto(Context context, final BabyPhoto babyPhoto) {
        if (babyPhoto != null) {
            Statistics.onEvent("\u5927\u56fe_\u5927\u56fe\u5206\u4eab\u64cd\u4f5c","\u4fdd\u5b58\u5230\u76f8\u518c");
            GLogger.i("BabyDataShare", "startDownload babyPhoto = " + babyPhoto);
            String url = babyPhoto.getUriWithPrefix();
            if(TextUtils.isEmpty(url)){
                CommonToast.makeText(Baby360Application.getAppContext(), R.string.cloud_task_done_with_error_tip,Toast.LENGTH_SHORT).show();
            }else{
                activity.showProgressDialog();
                savePhoto(context,url,new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        activity.hideProgressDialog();
                        CommonToast.makeText(Baby360Application.getAppContext(), R.string.cloud_task_done_with_error_tip,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        activity.hideProgressDialog();
                        CommonToast.makeText(Baby360Application.getAppContext(), R.string.cloud_task_success_tip,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        activity.hideProgressDialog();
                        CommonToast.makeText(Baby360Application.getAppContext(), R.string.cloud_task_done_with_error_tip,Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }

  /**
   * A one-element array gives the anonymous processor and listener a mutable flag they can share.
   * The post-processor copies ImageLoader's disk-cached file for photoUrl, which cacheOnDisk(true)
   * keeps available, to a new file under DOWNLOAD_PICTURE_SAVE_PATH. The loaded bitmap itself is
   * only passed through. The wrapper listener forwards every event to the caller's listener,
   * except that it holds back completion once the copy has failed.
   */
  public  void savePhoto(final Context context,final String photoUrl, final ImageLoadingListener listener) {
      final boolean[] copyFailed = {false};
      BitmapProcessor postProcessor = new BitmapProcessor() {
          @Override
          public Bitmap process(Bitmap bitmap) {
              // Looks up the original downloaded file rather than re-encoding the decoded bitmap,
              // so the saved JPEG keeps the cached bytes.
              File photoSrc = ImageLoader.getInstance().getDiskCache().get(photoUrl);
              String path = DOWNLOAD_PICTURE_SAVE_PATH + "B360_"
                      + TimeUtils.getStringDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg";
              File photoDst = new File(path);
              try {
                  FileUtils.copySingleFile(photoSrc, photoDst);

                  // Registers the new file with the media scanner so that gallery apps can list it
                  // without a rescan.
                  MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] {
                          path
                  }, null, null);
              } catch (final IOException e) {
                  // Copy failures are reported as an IO_ERROR through onLoadingFailed on the UI
                  // thread, and completion is suppressed, only when context is an Activity. With
                  // any other context, the caller still receives onLoadingComplete after a failed
                  // copy.
                  if (context instanceof Activity) {
                      copyFailed[0] = true;
                      ((Activity) context).runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              listener.onLoadingFailed(photoUrl, null, new FailReason(FailReason.FailType.IO_ERROR, e));
                          }
                      });
                  }
                  // The exception goes to statistics whether or not a context is available for
                  // reporting.
                  Statistics.onThrowable(e);
              }
              // Returns the bitmap unchanged because the processor is used only for its file-copy
              // side effect.
              return bitmap;
          }
      };
      DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
              .cacheOnDisk(true).postProcessor(postProcessor).build();
      // Passes a null target size and null progress listener, so the image is decoded at
      // ImageLoader's default size only to trigger the post-processor.
      ImageLoader.getInstance().loadImage(photoUrl, null, options, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
              listener.onLoadingStarted(imageUri, view);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              listener.onLoadingFailed(imageUri, view, failReason);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              // Holds back success after a failed copy, so the caller sees only the failure
              // already posted from the processor.
              if (!copyFailed[0]) {
                  listener.onLoadingComplete(imageUri, view, loadedImage);
              }
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
              listener.onLoadingCancelled(imageUri, view);
          }
      }, null);
  }

    /**
     * Returns silently without a cached baby with an id or a non-null story. Otherwise it numbers
     * the non-empty text items and all image items in content order from 1, and starts the header
     * and footer threads. It then renders the texts synchronously and starts the image loads.
     * shareOrSave becomes the saver flag and shareChannel the later share target. isError is
     * shared by every stage, so a single OutOfMemoryError anywhere turns the final step into an
     * error dialog.
     */
    public void shareStory(final int shareOrSave,final int shareChannel, final BabyStory babyStory){
        final boolean[] isError = {false};
        BabyInfoCache babyInfoCache = new BabyInfoCache(activity);
        final BabyInfo babyInfo = babyInfoCache.getBabyInfo();
        if(babyInfo==null||TextUtils.isEmpty(babyInfo.babyId)){
            return;
        }

        if(babyStory==null){

            return;
        }

        // Index i starts at 1 because slot 0 is kept for the header. Skipped texts take no index,
        // so the slots stay contiguous.
        List<Object> objects = babyStory.getContentList();
        int i=1;
        final List<ShareStoryItem> itemTxts = new ArrayList<ShareStoryItem>();
        final List<ShareStoryItem> itemImgs = new ArrayList<ShareStoryItem>();
        //开始构造宝贝相册 文本和图片对象
        for(int j=0;j<objects.size();j++){
            Object object=objects.get(j);
            if(object instanceof BabyStoryUploadTask.Txt){
                BabyStoryUploadTask.Txt txt = (BabyStoryUploadTask.Txt) object;

                // Every whitespace character matches the first alternative, so content is empty
                // only when the text is all whitespace. The stripped string is used only for that
                // test, and the item keeps its original text.
                Pattern p = Pattern.compile("\\s *|\t |\r |\n");
                Matcher m = p.matcher(txt.content);

                String content = m.replaceAll("");

                if(content.equals("")){
                    continue;
                }
                ShareStoryItem itemTxt = new ShareStoryItem();
                itemTxt.index = i;
                itemTxt.item = txt;
                itemTxts.add(itemTxt);
                i++;
            }else if(object instanceof BabyStoryUploadTask.Img){
                BabyStoryUploadTask.Img img = (BabyStoryUploadTask.Img) object;

                String uri ="";
                if(!img.url.startsWith("http://") && !img.url.startsWith("https://")){
                    uri="file://"+img.url;
                }else {
                    uri=img.url;
                }
                ShareStoryItem itemImg = new ShareStoryItem();
                itemImg.index = i;
                itemImg.item = img;
                itemImg.uri = uri;
                itemImgs.add(itemImg);
                i++;
            }
        }
        //图片第一张为头部 头像和title，最后是尾巴， 朋友和时间
        final Bitmap[] bitmapList = new Bitmap[i+1];
        final int bitmapCount = itemImgs.size()+itemTxts.size()+2;
        // Counts image callbacks of every outcome (failed, complete, cancelled), so a failed image
        // still lets the story finish with its slot left null.
        final int[] completeImgCount = {0};


        // The no-argument Handler binds to the calling thread's Looper, so shareStory must run on
        // a thread that has one. The header and footer views are inflated there, after the worker
        // threads post their avatars.
        final Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // A null avatar is allowed and is simply set on the CircleImageView. On
                // OutOfMemoryError, a 1x1 bitmap keeps slot 0 non-null so that checkFinish can
                // still pass, and isError makes startShareStory show the error dialog instead of
                // composing.
                if(msg.what == HANDLE_HEADER_VIEW){
                    PGLog.i("FK","end header thread...");
                    Bitmap bmt = null;
                    Bitmap avatar = null;
                    if(msg.obj!=null){
                        avatar = (Bitmap) msg.obj;
                    }
                    try {
                        View view = LayoutInflater.from(activity).inflate(R.layout.story_header_layout, null);
                        ((TextView)view.findViewById(R.id.baby_story_baby_name)).setText(babyInfo.babyName + "的宝贝相册");
                        ((CircleImageView)view.findViewById(R.id.baby_story_avatar)).setImageBitmap(avatar);
                        bmt = BitmapUtils.createBitmap(view);
                    } catch (OutOfMemoryError e) {
                        bmt = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                        Statistics.onThrowable(e);
                        isError[0] = true;
                    }
                    bitmapList[0] = StoryImageFactory.scalBitmap(bmt, bitmapCount);
                    // Header, footer and images can finish in any order, so each completion point
                    // runs the same check; only the last one to arrive finds all conditions true
                    // and starts the share.
                    if(checkFinish(bitmapList,itemImgs.size(),completeImgCount[0])){
                        startShareStory(Arrays.asList(bitmapList),shareOrSave,isError[0],shareChannel);
                    }
                }else if(msg.what == HANDLE_FOOTER_VIEW){
                    PGLog.i("FK","end footer thread...");
                    Bitmap roleAvatarBitmap = null ;
                    if(msg.obj!=null){
                        roleAvatarBitmap = (Bitmap)msg.obj;
                    }
                    Bitmap bt = null;
                    try {
                        View view = LayoutInflater.from(activity).inflate(R.layout.story_footer_layout, null);
                        ((TextView)view.findViewById(R.id.baby_story_role)).setText(babyInfo.babyName + "的" + (babyStory.roleName==null? "" : babyStory.roleName));
                        ((TextView)view.findViewById(R.id.baby_story_date)).setText(BabyInfoUtils.getFormatDate(System.currentTimeMillis()));
                        ((CircleImageView)view.findViewById(R.id.baby_story_user_avatar)).setImageBitmap(roleAvatarBitmap);
                        bt = BitmapUtils.createBitmap(view);

                    } catch (OutOfMemoryError e) {
                        Statistics.onThrowable(e);
                        bt = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                        isError[0] = true;
                    }
                    // The footer always goes in the last slot, which checkFinish tests alongside
                    // slot 0.
                    bitmapList[bitmapList.length-1] = StoryImageFactory.scalBitmap(bt, bitmapCount);
                    if(checkFinish(bitmapList,itemImgs.size(),completeImgCount[0])){
                        startShareStory(Arrays.asList(bitmapList),shareOrSave,isError[0],shareChannel);
                    }
                }

            }
        };

        //开启线程下载头像
        new Thread(new Runnable() {
            @Override
            public void run() {
                PGLog.i("FK","start header thread...");
                Bitmap avatarBmt = ImageLoader.getInstance().loadImageSync(babyInfo.avatar);
                Message msg = new Message();
                msg.what = HANDLE_HEADER_VIEW;
                msg.obj = avatarBmt;
                handler.sendMessage(msg);
            }
        }).start();

        //开启线程下载用户头像
        new Thread(new Runnable() {
            @Override
            public void run() {
                PGLog.i("FK","start footer thread...");
                String userAvatar = getAuthAvatar(babyStory.userId);
                Bitmap roleAvatarBitmap;
                if(userAvatar==null||userAvatar.equals("")){
                    roleAvatarBitmap = ImageLoader.getInstance().loadImageSync("drawable://2130838899");
                }else{
                    roleAvatarBitmap = ImageLoader.getInstance().loadImageSync(userAvatar);
                }
                Message msg = new Message();
                msg.what = HANDLE_FOOTER_VIEW;
                msg.obj = roleAvatarBitmap;
                handler.sendMessage(msg);
            }
        }).start();

        //处理文本
        for(ShareStoryItem itemTxt : itemTxts){
            BabyStoryUploadTask.Txt txt = (BabyStoryUploadTask.Txt)itemTxt.item;
            Bitmap bitmap = null;
            try {
                View view = LayoutInflater.from(activity).inflate(R.layout.story_content_layout, null);
                ((EmojiconTextView) view.findViewById(R.id.story_bitmap_content)).setText(txt.content.replace("\n", ""));
                bitmap = BitmapUtils.createBitmap(view);
            } catch (OutOfMemoryError e) {
                isError[0] = true;
            }
            bitmapList[itemTxt.index] = bitmap;
        }


        //处理图片
        if(itemImgs.size()==0){
            if(checkFinish(bitmapList,0,0)){
                startShareStory(Arrays.asList(bitmapList),shareOrSave,isError[0],shareChannel);
            }
        }else{
            // Memory caching is off for these loads. Each image is requested at a size that
            // StoryImageFactory.getImageSize derives from the total slot count and the image's own
            // width and height.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
                    .cacheOnDisk(true).build();
            for(ShareStoryItem itemImg : itemImgs){
               final BabyStoryUploadTask.Img img = (BabyStoryUploadTask.Img)itemImg.item;
                BitmapSize targetSize =  StoryImageFactory.getImageSize(bitmapCount, img.width,img.height);
                PGLog.i("OOM","img width:"+img.width + "img height:"+img.height);
                PGLog.i("OOM","targetSize width:"+targetSize.getWidth()+ "targetSize height:"+targetSize.getHeight());
                ImageLoader.getInstance().loadImage(itemImg.uri,new ImageSize(targetSize.getWidth(),targetSize.getHeight()),
                        options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                PGLog.i("ZZZ"," start image url :" +imageUri);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                PGLog.i("ZZZ"," failed image url :" +imageUri);
                                completeImgCount[0]++;
                                if(checkFinish(bitmapList,itemImgs.size(),completeImgCount[0])){
                                    startShareStory(Arrays.asList(bitmapList),shareOrSave,isError[0],shareChannel);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                PGLog.i("ZZZ"," complete image url :" +imageUri);
                                // The callback gives only the URI, so a search of the image items
                                // finds the slot. The search stops at the first item with that
                                // URI. The bitmap is also put into the memory cache by hand, even
                                // though the load options disable memory caching.
                                if(loadedImage!=null){
                                    for(ShareStoryItem itemImgComplete : itemImgs){
                                        if(itemImgComplete.uri.equals(imageUri)){
                                            bitmapList[itemImgComplete.index] = loadedImage;
                                            ImageLoader.getInstance().getMemoryCache().put(imageUri,loadedImage);
                                            PGLog.i("OOOO","loadImage width:"+loadedImage.getWidth()+" loadImage height:"+loadedImage.getHeight());
                                            break;
                                        }
                                    }
                                }
                                completeImgCount[0]++;
                                if(checkFinish(bitmapList,itemImgs.size(),completeImgCount[0])){
                                    startShareStory(Arrays.asList(bitmapList),shareOrSave,isError[0],shareChannel);
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                PGLog.i("ZZZ"," cancel image url :" +imageUri);
                                completeImgCount[0]++;
                                if(checkFinish(bitmapList,itemImgs.size(),completeImgCount[0])){
                                    startShareStory(Arrays.asList(bitmapList),shareOrSave,isError[0],shareChannel);
                                }
                            }
                        });
            }
        }
    }

    /**
     * True only when the header and footer slots are set and every image has reported. For
     * example, with 3 images and a count of 2 it returns false even if both ends are ready.
     */
    private boolean checkFinish(Bitmap[] bitmaps,int imageItemSize,int completeItemCount){
        return (bitmaps[0]!=null)&&(bitmaps[bitmaps.length-1]!=null)&&(imageItemSize==completeItemCount);
    }

    /**
     * Returns the avatar of the family member whose userId matches. It returns an empty string
     * when the family has no relation list or no member matches, and the footer thread treats that
     * as "use the default drawable". userId is dereferenced, so it must not be null.
     */
    private String getAuthAvatar(String userId){
        BabyFamilyCache mFamilyCache = new BabyFamilyCache(activity);
        BabyFamily mFamily = mFamilyCache.getBabyFamily();
        if(mFamily.getBabyRelation()!=null){
            for(BabyMember babyMember : mFamily.getBabyRelation()){
                if(userId.equals(babyMember.userId)){
                    return babyMember.avatar;
                }
            }
        }
        return "";
    }

    /**
     * Message code for the header avatar posted by the first worker thread.
     */
    public static final int HANDLE_HEADER_VIEW = 0;

    /**
     * Message code for the author avatar posted by the second worker thread.
     */
    public static final int HANDLE_FOOTER_VIEW = 1;

    /**
     * If any stage hit OutOfMemoryError, it hides progress and shows a dismissable alert, and
     * nothing is saved or shared. Otherwise it runs StoryImageSaver on a new thread with the
     * bitmaps, the save-or-share flag and the channel. The saver reports back through this
     * object's onStoryPicComplete.
     */
    private void startShareStory(List<Bitmap> bitmaps,int flag,boolean isOutOfMemery,int shareChannelFlag){
       PGLog.i("OOM","isOutOfMemery:"+isOutOfMemery);
        if(isOutOfMemery){
            PGLog.i("OOM","isOutOfMemery:"+isOutOfMemery);
            activity.hideProgressDialog();
            CommonAlertDialog dialog = new CommonAlertDialog(activity, R.string.share_story_error);
            CommonAlertDialog.PositiveOnClickLister lister = new CommonAlertDialog.PositiveOnClickLister() {
                @Override
                public void onClick(CommonAlertDialog dialog) {
                    dialog.dismiss();
                }
            };
            dialog.setPositiveOnClickLister(lister);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }
        PGLog.i("FK","start share ...");
        StoryImageSaver saver = new StoryImageSaver(activity,bitmaps,flag,shareChannelFlag);
        saver.setStoryPicCompleteListener(this);
        new Thread(saver).start();
    }

    @Override
    public void onStoryPicComplete(boolean isComplete,String picPath,int flag,final int shareChannelFlag) {
        cancelDialog();
        if(isComplete){
            if(flag == StoryImageSaver.SAVE_STORY){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Statistics.onEvent("\u5bc4\u8bed\u8be6\u60c5\u9875\u9762_\u5bc4\u8bed\u5206\u4eab\u64cd\u4f5c","\u4fdd\u5b58\u5230\u76f8\u518c");
                        activity.showMessage(activity.getString(R.string.cloud_task_success_tip));
                    }
                });
                PGLog.i(TAG," save story pic success");
            }else {
                final Uri uri = Uri.fromFile(new File(picPath));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        startSharePic(uri, shareChannelFlag, activity.getCurItem());

                    }
                });
                PGLog.i(TAG,"story uri :"+uri );
            }

        }else {
            PGLog.i(TAG,"story pic complete fial...");
        }
    }

    /**
     * Posts the hide to the UI thread so that it can be called from the saver's thread.
     */
    private void cancelDialog(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgressDialog();
            }
        });
    }

    /**
     * Hides progress first. A null url then does nothing else. Link-type shares send url with
     * title and description and use the cover, loaded synchronously, as the thumbnail. cover is
     * dereferenced on these channels, so it must be non-null there. The POSITION_WEIXIN branch
     * records no statistics event.
     */
    public void shareVideo(Uri cover, Uri url,String title,String des,int ShareChanelFlag, BabyVideo babyVideo){

        boolean isShareWebExist = true;
        PGLog.i("CommentPic", "ShareChanelFlag" +ShareChanelFlag);

        activity.hideProgressDialog();
        if(url!=null){
            switch (ShareChanelFlag){
                case ShareManager.POSITION_WEIXIN:
                    isShareWebExist =  ShareManager.checkSSOIsExist(activity, ShareManager.ShareWebName.WEIXIN_FRIENDS );
                    if(isShareWebExist){
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(cover.toString());
                        ShareManager.shareToWXChats(activity,bitmap,url.toString(),title,des,ShareManager.SHARE_TYPE_LINK);
                    }
                    break;
                case ShareManager.POSITION_WEIXIN_FRIEND:
                    isShareWebExist =  ShareManager.checkSSOIsExist(activity, ShareManager.ShareWebName.WEIXIN_FRIEDNS_LINES);
                    if(isShareWebExist){
                        Statistics.onEvent("\u89c6\u9891\u8be6\u60c5\u9875\u9762_\u89c6\u9891\u5206\u4eab\u64cd\u4f5c","\u670b\u53cb\u5708");
                        Bitmap thumnalBitmap = ImageLoader.getInstance().loadImageSync(cover.toString());
                        ShareManager.shareToWXFriends(activity,thumnalBitmap,url.toString(),title,des,ShareManager.SHARE_TYPE_LINK);
                    }
                    break;
                // QZONE is preferred. If it is missing, the video goes through LocalQQShare when
                // that is installed, and the toast shows only when both are missing.
                case ShareManager.POSITION_QZINE:
                    isShareWebExist =  ShareManager.checkSSOIsExist(activity, ShareManager.ShareWebName.QZONE);
                    if(isShareWebExist){
                        Statistics.onEvent("\u89c6\u9891\u8be6\u60c5\u9875\u9762_\u89c6\u9891\u5206\u4eab\u64cd\u4f5c","\u5176\u4ed6");
                        ShareManager.shareBabyVideoToWebSite(activity,cover,url, ShareManager.ShareWebName.QZONE,title,des);
                        break;
                    }

                    isShareWebExist = LocalQQShare.validateInstall(activity);
                    if(isShareWebExist){
                        LocalQQShare localQQShare = new LocalQQShare();
                        localQQShare.shareVideo(activity,url.toString(),cover.toString(),null,title,des);
                        Statistics.onEvent("\u89c6\u9891\u8be6\u60c5\u9875\u9762_\u89c6\u9891\u5206\u4eab\u64cd\u4f5c","QQ\u597d\u53cb");
                        break;
                    }

                    break;
                case ShareManager.POSITION_WEIBO:
                    isShareWebExist =  ShareManager.checkSSOIsExist(activity, ShareManager.ShareWebName.WEIBO);
                    if(isShareWebExist){
                        Statistics.onEvent("\u89c6\u9891\u8be6\u60c5\u9875\u9762_\u89c6\u9891\u5206\u4eab\u64cd\u4f5c","\u65b0\u6d6a\u5fae\u535a");
                        ShareManager.shareBabyVideoToWebSite(activity,cover,url, ShareManager.ShareWebName.WEIBO,title,des);
                    }
                    break;
                case ShareManager.POSITION_QQ:
                    isShareWebExist = LocalQQShare.validateInstall(activity);
                    if(isShareWebExist){
                        LocalQQShare localQQShare = new LocalQQShare();
                        localQQShare.shareVideo(activity,url.toString(),cover.toString(),null,title,des);
                        Statistics.onEvent("\u89c6\u9891\u8be6\u60c5\u9875\u9762_\u89c6\u9891\u5206\u4eab\u64cd\u4f5c","QQ\u597d\u53cb");
                    }
                    break;
                // Without a network it shows a toast and stops. Otherwise it shows progress before
                // startDownloadVideo. That method shows no listener-driven progress for a null
                // video and returns early on an empty URL, so the dialog is hidden here in those
                // two cases.
                case ShareManager.POSITION_SAVE:

                    if(!ShareModuleUtil.hasNet(activity)){
                        CommonToast.makeText(activity, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    activity.showProgressDialog();
                    startDownloadVideo(babyVideo);
                    if(babyVideo==null||TextUtils.isEmpty(babyVideo.getVideoUriWithPrefix())){
                        activity.hideProgressDialog();
                    }
                    break;
                // Opens the system chooser through systemVideoShare with the video URL as the
                // stream.
                case ShareManager.POSITION_MORE:
                    Statistics.onEvent("\u89c6\u9891\u8be6\u60c5\u9875\u9762_\u89c6\u9891\u5206\u4eab\u64cd\u4f5c","\u5176\u4ed6");
                    systemVideoShare("\u66f4\u591a\u5206\u4eab",url);
                    break;
            }

            if(!isShareWebExist){
                ShareManager.showShareWebNotExistToast(activity);
            }

            // After any handled channel the share picker dialog is closed, if it is still showing.
            if((activity.sharePicViewDialog!=null&&activity.sharePicViewDialog.isShowing())){
                activity.sharePicViewDialog.dismiss();
            }
        }

    }

    /**
     * A null video returns without feedback. An empty URL shows the error toast. Otherwise
     * Baby360.getMyAlbum().saveVideo does the download, and each of the three overridden callbacks
     * hides the progress dialog. Success also passes the saved URI to activity.onVideoSaved.
     */
    public void startDownloadVideo(BabyVideo babyVideo) {
        if (babyVideo != null) {
            Statistics.onEvent("\u89c6\u9891\u8be6\u60c5\u9875\u9762_\u89c6\u9891\u5206\u4eab\u64cd\u4f5c","\u4fdd\u5b58\u5230\u76f8\u518c");
            GLogger.i("BabyDataShare", "startDownload babyVideo = " + babyVideo);
            String url = babyVideo.getVideoUriWithPrefix();
            if(TextUtils.isEmpty(url)){
                CommonToast.makeText(activity, R.string.cloud_task_done_with_error_tip,Toast.LENGTH_SHORT).show();
            }else{
                activity.showProgressDialog();
                Baby360.getMyAlbum().saveVideo(url,  new SimpleVideoLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        activity.hideProgressDialog();
                        CommonToast.makeText(activity, R.string.cloud_task_done_with_error_tip,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        activity.hideProgressDialog();
                        CommonToast.makeText(activity, R.string.cloud_video_task_success_tip,Toast.LENGTH_SHORT).show();
                        activity.onVideoSaved(imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        activity.hideProgressDialog();
                        CommonToast.makeText(activity, R.string.cloud_task_done_with_error_tip,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent typed video/mp4 with the URI as EXTRA_STREAM and shows it in a
     * chooser titled activityTitle. FLAG_ACTIVITY_NEW_TASK is set on the inner intent, not on the
     * chooser.
     */
    private void systemVideoShare(String activityTitle, Uri uri) {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, activityTitle));
    }

}
