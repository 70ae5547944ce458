/*
 * Plain settings object passed to start, startStream and seek; native code reads its public
 * fields. The constructor and field initialisers set the defaults: normal scaling, one video and
 * one audio track, flags off, and an ordered data channel with maxRetransmits -1 and priority 0.
 */
package org.webrtc.rtcx.polarisrtcsdk;

public class POLARISRtcConfigOfStrmChn
{
    public final static int POLARISRTC_SCALE_TYPE_NORMAL        =    0;
    public final static int POLARISRTC_SCALE_TYPE_FITCENTER     =    1;
    public final static int POLARISRTC_SCALE_TYPE_CENTERCROP    =    2;

    public            int streamType;
    
    public  String  channelId  ;
    public  String  deviceId  ;
    public  String  streamId ;
    public  long startTime   ; 
    public  long endTime     ; 
    public float speed          ; 

    /**
     * Values for streamType.
     */
    public final static int POLARIS_LIVE_PULL      = 0;
    public final static int POLARIS_SDCARD_PLAYBACK = 1;
    public final static int POLARIS_CLOUD_PLAYBACK = 2;
    public final static int POLARIS_LIVE_PUSH      = 3;
    /**
     * Takes one of the POLARISRTC_SCALE_TYPE values; the default is NORMAL (0).
     */
    public int scaleType; //POLARISRTC_SCALE_TYPE_xxx
		
    public int    lensId   ; 
    public String   traceId  ;
    public int videoTrackNum = 1;
    public int audioTrackNum = 1;
	public boolean isDianyun = false;
	public boolean externalRenderer = false;
    public boolean cmsReuse = false;
    public String stunUrl;

    /**
     * Data channel options; defaults are set in the constructor.
     */
    public boolean dc_ordered;
    public int dc_maxRetransmits;
    public int dc_priority;

    public POLARISRtcConfigOfStrmChn() {
        scaleType   = POLARISRTC_SCALE_TYPE_NORMAL;
        dc_ordered = true;
        dc_maxRetransmits = -1;
        dc_priority = 0;
    }
}
