package com.hw.photomovie.app;

public final class R {

    public static final class attr {
        public static final int border_color = 0x7f010031;
        public static final int border_width = 0x7f010030;
        public static final int press_cover_color = 0x7f010032;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080034;
        public static final int activity_vertical_margin = 0x7f080069;
    }

    public static final class id {
    }

    public static final class layout {
        public static final int activity_main = 0x7f04001f;
    }

    public static final class mipmap {
        public static final int mic_launcher = 0x7f030000;
    }

    public static final class raw {
        public static final int photofilm_music_1 = 0x7f060003;
    }

    public static final class string {
        public static final int action_settings = 0x7f07001b;
        public static final int app_name = 0x7f070039;
        public static final int hello_world = 0x7f0700b7;
    }

    public static final class style {
        public static final int AppTheme = 0x7f09007e;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a CircleImageView.
         * @see #CircleImageView_border_color
         * @see #CircleImageView_border_width
         * @see #CircleImageView_press_cover_color
         */
        public static final int[] CircleImageView = {
                0x7f010030, 0x7f010031, 0x7f010032
        };
        /**
         * <p>This symbol is the offset where the {@link com.hw.photomovie.app.R.attr#border_color}
         * attribute's value can be found in the {@link #CircleImageView} array.
         *
         * @attr name com.hw.photomovie.app:border_color
         */
        public static final int CircleImageView_border_color = 1;
        /**
         * <p>This symbol is the offset where the {@link com.hw.photomovie.app.R.attr#border_width}
         * attribute's value can be found in the {@link #CircleImageView} array.
         *
         * @attr name com.hw.photomovie.app:border_width
         */
        public static final int CircleImageView_border_width = 0;
        /**
         * <p>This symbol is the offset where the {@link com.hw.photomovie.app.R.attr#press_cover_color}
         * attribute's value can be found in the {@link #CircleImageView} array.
         *
         * @attr name com.hw.photomovie.app:press_cover_color
         */
        public static final int CircleImageView_press_cover_color = 2;
    }

}
