package us.renbenix.baby360.video;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * <pre>
 * Description:
 *    回忆视频加载listener
 * </pre>
 */
public interface VideoLoadingListener extends ImageLoadingListener {
}
