package com.talmerex.libvideoplayer;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034145;
        public static int purple_200 = 2131034883;
        public static int purple_500 = 2131034884;
        public static int purple_700 = 2131034885;
        public static int teal_200 = 2131034899;
        public static int teal_700 = 2131034900;
        public static int white = 2131034903;
    }

    public static final class id {
        private id() {
        }

        public static int iotPlayerView = 2131230951;
        public static int video_player_view = 2131231210;
    }

    public static final class layout {
        private layout() {
        }

        public static int fl_xs_video_player = 2131427372;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131755041;
    }
}
