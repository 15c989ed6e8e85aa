package us.renbenix.baby360.video;

/**
 * Options for one VideoLoader.loadVideo call, made with the Builder.
 */
public class LoadVideoOptions {
    final VideoProcessor mPostProcessor;

    private LoadVideoOptions(Builder builder) {
        mPostProcessor = builder.mPostProcessor;
    }

    public static class Builder {
        private VideoProcessor mPostProcessor;

        /**
         * Runs on the cached file after each load, including loads answered from the cache.
         */
        public Builder postProcessor(VideoProcessor postProcessor) {
            mPostProcessor = postProcessor;
            return this;
        }

        public LoadVideoOptions build() {
            return new LoadVideoOptions(this);
        }
    }
}
