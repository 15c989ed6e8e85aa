package us.renbenix.uilext;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.IOException;
import java.util.HashMap;

import us.renbenix.uilext.util.PhotoUtil;

/**
 * The image loader's decoder. A load whose options carry CenterCropDecoderOptions (as
 * extraForDownloader) can ask for a video, which is decoded to a frame, and for the image to be
 * cropped to the target size around its centre. Loads without them, or with useDefault, are
 * decoded as the image loader always does.
 */
public class CenterCropDecoder extends BaseImageDecoder {

    public CenterCropDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        Object extra = decodingInfo.getExtraForDownloader();
        if (!(extra instanceof CenterCropDecoderOptions) || ((CenterCropDecoderOptions) extra).mUseDefault) {
            return super.decode(decodingInfo);
        }
        CenterCropDecoderOptions options = (CenterCropDecoderOptions) extra;
        Bitmap bitmap = options.mIsVideo ? decodeVideoFrame(decodingInfo.getImageUri()) : super.decode(decodingInfo);
        if (bitmap != null && options.mCenterCrop) {
            Bitmap cropped = PhotoUtil.cropCenter(bitmap, decodingInfo.getTargetSize().getWidth(),
                    decodingInfo.getTargetSize().getHeight());
            bitmap.recycle();
            bitmap = cropped;
        }
        return bitmap;
    }

    /**
     * The first frame the retriever offers; null when the video has none. A video that was cached
     * on disk is read from its file, otherwise from its URL.
     */
    private Bitmap decodeVideoFrame(String videoUri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Scheme.ofUri(videoUri) == Scheme.FILE) {
                retriever.setDataSource(Scheme.FILE.crop(videoUri));
            } else {
                retriever.setDataSource(videoUri, new HashMap<String, String>());
            }
            return retriever.getFrameAtTime();
        } finally {
            retriever.release();
        }
    }

    /**
     * Options for one load, passed as DisplayImageOptions.extraForDownloader. By default the
     * image is neither cropped nor a video, and the decoding rules above apply.
     */
    public static class CenterCropDecoderOptions {
        private boolean mCenterCrop = false;
        private boolean mUseDefault = false;
        private boolean mIsVideo = false;

        /**
         * Crop the decoded image to the target size's aspect ratio around its centre and scale it
         * to that size.
         */
        public CenterCropDecoderOptions setCenterCrop(boolean centerCrop) {
            mCenterCrop = centerCrop;
            return this;
        }

        /**
         * Decode exactly as the image loader's own decoder does, ignoring the other options.
         */
        public CenterCropDecoderOptions setUseDefault(boolean useDefault) {
            mUseDefault = useDefault;
            return this;
        }

        /**
         * The URI is a video: a frame of it is decoded instead of an image.
         */
        public CenterCropDecoderOptions setIsVideo(boolean isVideo) {
            mIsVideo = isVideo;
            return this;
        }
    }
}
