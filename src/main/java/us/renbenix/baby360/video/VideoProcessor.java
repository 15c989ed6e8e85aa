package us.renbenix.baby360.video;

import java.io.File;

/**
 * Work done on a video once it is cached on disk, such as copying it out. process gets the
 * cached file of the video this processor was made for, on the loader's thread, and returns the
 * file it worked on.
 */
public abstract class VideoProcessor {
    final String mVideoUrl;

    public VideoProcessor(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public abstract File process(File video);
}
