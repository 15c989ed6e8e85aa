package us.renbenix.baby360.video;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * <pre>
 * Description:
 *    回忆进度回调listener
 * </pre>
 */
public interface VideoLoadingProgressListener extends ImageLoadingProgressListener {
}
