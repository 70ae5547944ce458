package org.webrtc.rtcx.polarisrtcsdk;

/**
 * Watermark settings passed to setParamWatermark.
 */
public class POLARISRtcConfigOfOsd
{
    public final static int Rtc_Osd_Default_Pos   =0;    //use default pos
    public final static int Rtc_Osd_LeftTop       =1;    //logo is located at left -top
    public final static int Rtc_Osd_RightTop      =2;    // logo is located at right-top 
    public final static int Rtc_Osd_RightBottom   =3;    //logo is located at right-bottom
    public final static int Rtc_Osd_LeftBottom    =4;    //logo is located at left-bottom

	public String logo_osd_logo_path ;   //LOGO Absolute Path
	/**
	 * One of the Rtc_Osd_ position constants. 0 means the default position.
	 */
	public int logo_osd_pos          ;
	public String time_osd_font_path  ;    //Time watermark Absolute Path
}
