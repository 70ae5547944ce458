package com.ixleto.MediaPlayer;

/**
 * Option ids for setOption and getOption. Scale ratios are passed multiplied by 100.
 */
public class POLARISOption {
	public static final int POLARIS_RENDER_BACKGROUND_COLOR = 0x06000001;
	public static final int POLARIS_RENDER_SCALE_RATIO = 0x06000002;
	public static final int POLARIS_RENDER_MAX_SCALE_RATIO = 0x06000003;
	public static final int POLARIS_MEDIA_VIDEO_ROTATION_DEGREE = 0x05000110;
}
