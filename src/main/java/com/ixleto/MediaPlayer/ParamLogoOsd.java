package com.ixleto.MediaPlayer;

/**
 * Logo watermark settings, read by the native player and the MP4 converter.
 */
public class ParamLogoOsd {
	public String path_of_logo;
}
