/*
 * Wraps one native channel, identified by a handle that createChannel returns, and forwards most
 * public calls to a native method with that handle as the first argument. The static block loads
 * the native libraries when the class is first used. Construction records the send flags and sets
 * device audio routing. When video is sent, it also creates a camera capturer and an EGL context
 * that are kept in static fields, so every instance in the process shares them. start() and
 * startCamera() connect that capturer to a native observer. release() drops this instance's
 * capturer reference and deletes the native channel. Results come back through POLARISChanCtxRtc
 * methods registered with setContext.
 */
package org.webrtc.rtcx.polarisrtcsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.webrtc.rtcx.CapturerObserver;
import org.webrtc.rtcx.ContextUtils;
import org.webrtc.rtcx.EglBase;
import org.webrtc.rtcx.GlRectDrawer;
import org.webrtc.rtcx.Logging;
import org.webrtc.rtcx.SurfaceViewRenderer;

public  class  POLARISRtcChanModule
{
	private static String TAG ="POLARISRtcChanModule";

	private long	_handle ;

    public static final String CHANNEL_CMS = "cms";
    public static final String CHANNEL_P2P = "P2P";

    /**
     * Video codec ids; MAX is 3, the count of the ids before it, so valid ids are 0 to 2.
     */
    public final static int POLARIS_VIDEO_CODEC_ID_NONE   = 0;
    public final static int POLARIS_VIDEO_CODEC_ID_H264   = 1;
    public final static int POLARIS_VIDEO_CODEC_ID_H265   = 2;
    public final static int POLARIS_VIDEO_CODEC_ID_MAX    = 3;

    /**
     * Audio codec ids; MAX is 6, one past the last real id, OPUS at 5.
     */
    public final static int POLARIS_AUDIO_CODEC_ID_NONE     =0;
    public final static int POLARIS_AUDIO_CODEC_ID_AAC      =1;
    public final static int POLARIS_AUDIO_CODEC_ID_PCM_ALAW =2;
    public final static int POLARIS_AUDIO_CODEC_ID_PCM_MULAW=3; 
    public final static int POLARIS_AUDIO_CODEC_ID_G726     =4;
    public final static int POLARIS_AUDIO_CODEC_ID_OPUS     =5;
    public final static int POLARIS_AUDIO_CODEC_ID_MAX      =6;

    /**  Successful connection of P2P channels
     */      
    public final static int POLARIS_RTC_SUCCESS                        =   0;
    /**
     * Non-negative values are status or success codes; the error codes below are all negative.
     */
    public final static int POLARIS_RTC_START_BUFFERING                =   1;
    public final static int POLARIS_RTC_STOP_BUFFERING                 =   2;

    /**  Push success
        */      
    public final static int POLARIS_RTC_PUSH_SUCCEEDED      =  10000;
//error
    /**  PeerConnection led to creation failure
        */      
    public final static int POLARIS_RTC_PEER_CONNECTION_FAILED_CREATE  =  -1;

    /**  The P2P channel was created unsuccessfully
        */      
    public final static int POLARIS_RTC_CONNECT_FAILED                 =  -2;

    /**  Creating sdp failed
        */      
    public final static int POLARIS_RTC_SDP_CREATE_FAILED              =  -3;

    /**  Settings sdp failed
        */      
    public final static int POLARIS_RTC_SDP_SET_FAILED                 =  -4;

    /**  Unable to evaluate, there is no Stun server resource
        */      
    public final static int POLARIS_RTC_CONNECT_UNRELIABLE             =  -5;

    /**  No resources are left after applying
        */      
    public final static int POLARIS_RTC_RESUORCE_NOT_ENOUGH            =  -10000;

    /**  No recorded file
        */      
    public final static int POLARIS_RTC_NO_RECORDED_FILE               =  -10001;

    /**  The opposite end of the video does not support speed-to-play
        */      
    public final static int POLARIS_RTC_SPEED_UNSUPPORTED              =  -10002;

    /**  CMS address taking failure
        */      
    public final static int POLARIS_RTC_CMS_ADDRESS_GET_FAILED         =  -10003;

    /**  CMS connection failure
        */      
    public final static int POLARIS_RTC_CMS_CONNECT_FAILED             =  -10004;

    /**  The number of audio pushes per channel was exceeded during talk intercom
        */      
    public final static int POLARIS_RTC_AUDIO_TALK_BUSY  =                  -10005;

    public final static int POLARIS_RTC_VIDEO_TALK_BUSY  =                  -10007;  //The number of pushes per channel during video intercom is exceeded

    public final static int POLARIS_RTC_P2P_MAX_CLIENT_COUNT         =       -10006; //The number of P2Ps in the channel exceeded

    /**
     * These three are static, so all instances share them. The first instance that sends video
     * creates the capturer and EGL context, and the instance whose capturer release returns 0
     * clears them. localRenderer_ holds the view from the latest setupLocalVideo call.
     */
    private static Object   localRenderer_;
    private static POLARISCaperRtc videoCaper_;
    private static EglBase eglBase_;

    /**
     * A value above 0 lets this instance use the shared capturer in start, stop, startCamera,
     * switchCamera and release.
     */
    private int sendVideo_;
    private int sendAudio_;
    /**
     * Last surface passed to native, used to skip repeated setupRemoteVideo calls with the same
     * surface.
     */
    private Surface lastRemoteView_;

    /**
     * Runs once when the class is initialised. A load failure is only logged, so the constructor
     * still runs, and any later native call throws UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            System.loadLibrary("polarisrtcplayersdk");
            System.loadLibrary("NatBehaviorDiscovery");
        }
        catch (UnsatisfiedLinkError e)
        {
            Logging.e(TAG, "Failed to load native library: polarisrtcsdk2", e);
        }
    }

    private static native void setLoggingSeverityPolarisNative(int severity);

    public enum POLARIS_STATS_TYPE 
    {
        POLARIS_STATS_PLAY_VIDEO,
        POLARIS_STATS_PUSH_VIDEO
    }

    public enum LoggingSeverity
    {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    /**
     * Stats listener whose type argument tells player figures apart from push-stream figures.
     */
    public interface  POLARISRtcStatsInfoCallback
    {
        /** 
         *
         ** @brief Video frame rate
         **
         ** @param [in]type  POLARIS_STATS_PLAY_VIDEO means player;POLARIS_STATS_PUSH_VIDEO means push stream
         ** @param [in]frameRate newly received video frame rate
         */    
        void OnUpdateFrameRate(POLARIS_STATS_TYPE type, double frameRate) ;
        void OnUpdateBitrate(POLARIS_STATS_TYPE  type,int  bitrate) ;
    }
 
    /**
     * Callback set handed to native code through setContext; native code calls these methods to
     * report status, SDP, ICE candidates, signalling, media data and recording events.
     */
    public interface  POLARISChanCtxRtc 
    {
        /** 
         *
         ** @brief P2P channel status information
         **
         ** @param [in]err Error status code, (POLARIS_RTC_SUCCESS when successful)
         ** @param [in]errtxt Status information
         */    
        void OnStatus(int err,String errtxt);


        /**
         * get the local SDP
         * @param type
         * @param sdp
         */
        void OnLocalSdpReady(String type, String sdp);


        /**
         * get local candidate
         * @param candChain
         */
        void OnIceCandidate(String candChain);


        /**
         * @brief Outgoing signalling message callback
         */    
        void OnSignallingOutCb(String type, int cmd, String content, String traceId) ;

        /** 
         *
         ** @brief Callback of taking photo
         **
         */
        void OnSnapshotTaken(Bitmap bmpCap) ;

        void OnChangeResolution(int width, int height, int align);

        void OnUpdateBitrate(int type, int bitrate) ;
        /** 
         *
         ** @brief Frame rate update callback
         **
         */	
        void OnUpdateFrameRate(int type, double frameRate) ;

        void OnQosInfo(String szQosJson) ;

        void OnPathOfRecordedFile(String szFilePath) ;

        void OnPlayDuration(int duration) ;


        void OnChannelCurrent(String szChannelID) ;

        void OnPlayCurrentUTC(long millisUTC) ;

        /**
         * Decoded frame given as three separate plane arrays plus its pixel size.
         */
        void OnYUVData(byte[] y, byte[] u, byte[] v, int width, int height);

        /** 
         *
         * @brief Custom data passed on for external processing
         */
        void OnCustomData(byte[] data, int data_len);
        void OnDianyunData(byte[] data, int data_len);

        void OnRecordProgressCb(int timeSec, int idx);
        void OnRecordErrorCb(int timeSec, String error);
        void OnRecordAudioDataCb(int timeSec, int dataSize, byte[] data);

        /** 
         *
         ** @brief Callback of encoded video frame
         **
         */
        void  OnEncodedVideoData(int codecId, long dts, long pts, byte[] data, int data_len) ;
        void  OnEncodedAudioData(int codecId, int samplingFrequencyIndex, int channel, long dts, byte[] data, int data_len) ;

        /** 
         *
         ** @brief Trace point message
         **
         */
        void OnTracePointMsg(MsgTraceData pMsgTraceData);

        /** 
         *
         ** @brief Callback for getting traceid data
         **
         */
        String OnTraceId() ;
    }

    public final static  int POLARIS_RTC_CONNECT_SUCCESS   =            -10; /// success

    private static native void setLoggingSeverityNative2(int level, String log_file, int log_format);

    /**
     * Returns the native handle stored in _handle; the arguments follow the constructor's order,
     * with tracePointStrategy between strategy and the times.
     */
    private static native  long createChannel(     
        int nReceiveVideo    ,
        int nReceiveAudio    , 
        int nSendVideo       ,
        int nSendAudio       ,
        int width            ,
        int height           ,
        int frameRate        ,
        int nStreamType,
        String szStrategy    ,
        String szTracePointStrategy,
        long       lStartTime,                         
        long       lEndtime, 
        String traceId, 
        boolean disableP2pMute
        ) ;

    public static native String[] enumerateVideoDevices();

    /**
     * Returns the native frame sink; start and startCamera cast it to CapturerObserver and give it
     * to the capturer.
     */
    private native Object  getVideoDevicePolarisNative (long handle);
    private native void    setCtxPolarisNative(long handle, POLARISChanCtxRtc  ctt) ;
    private native int     setRemoteSdpPolarisNative(long handle, String szChannelId ,String remoteSdp) ;
    private native void    setIceCandidatePolarisNative(long handle, String szCandidate);
    private native int     startPolarisNative(long handle, Object param) ;
    private native int     stopPolarisNative(long handle) ;

    private native int     startStreamPolarisNative(long handle, Object param) ;
    private native int     stopStreamPolarisNative(long handle) ;

    private native void    setBackgroundColorPolarisNative(long handle,long clrBg) ;
    private native int     setupRemoteVideoPolarisNative(long handle, Surface remoteView) ;
    private native int     setupLocalVideoPolarisNative(long handle, Object localView) ;
    private native void    setRotatePolarisNative(long handle,int rotate);
    private native void    setVideoOsdPolarisNative(long handle, String szBmpPath, float[] fPosition);
    private native void    setParamDistortionPolarisNative(long handle, double[] dblArrParam);
    private native int     muteLocalVideoStreamPolarisNative(long handle,int mute) ;
    private native int     muteRemoteAudioStreamPolarisNative(long handle,int mute) ;
    private native int     muteLocalAudioStreamPolarisNative(long handle,int mute) ;
    private native int     muteRemoteVideoStreamPolarisNative(long handle,int mute) ;
    private native int     takeSnapshotPolarisNative(long handle , boolean bWithWatermark);
    private native int     setVolumePolarisNative(long handle,int volume);
    private native void    setOptionLongPolarisNative(long handle,int configId,long value);
    private native int     getOptionLongPolarisNative(long handle,int configId,long[] value);
    private native void    setParamWatermarkPolarisNative(long handle,Object osd)  ;
    private native void    setParamFeatureTrackingPolarisNative(long handle,boolean is_featrue_tracking, int smooth_param);

    private native void    updateBitratePolarisNative(long handle,long bitRate) ;
    private native void    getStatsPolarisNative(long handle) ;

    private native int    seekPolarisNative(long handle,Object param) ;

    /**
     * Native order is data before trace id; signallingIncome swaps its own parameters to match.
     */
    private native void    signallingIncomePolarisNative(long handle,String szChannelType, 
                                                         int          nCmd, 
                                                         String       szData, 
                                                         String       szTraceId) ;
    private native void    remoteViewByDoubleTapPolarisNative(long handle,float x, float y); 
    private native void    remoteViewPinchTouchPolarisNative(long handle,float x1, float y1, float x2); 
    private native void    remoteViewMoveTouchPolarisNative(long handle, float x1, float y1, float x2, float y2);  

    private native int     startRecordPolarisNative(long handle, String szRecrodFilePath, int bWithWatermark);
    private native int     stopRecordPolarisNative(long handle);

    /**
     * Builds an ARGB_8888 bitmap from raw pixels, so data needs width*height*4 bytes; for example,
     * 640x480 needs 1,228,800 bytes, and copyPixelsFromBuffer throws if there are fewer. Returns
     * null when data is null or either size is 0 or less.
     */
    public static Bitmap getBitmap(boolean with_watermark, int width, int height, byte[] data)
    {
        Bitmap bitmap = null;
        Logging.d(TAG, "getBitmap with_watermark:"+with_watermark+", width:"+width+", height:"+height);
        if (data != null && width > 0 && height > 0) 
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            // Only the unwatermarked image is flipped top to bottom: scale (1,-1) reverses the row
            // order, and a new bitmap is returned.
            if (!with_watermark)
            {
                Matrix m = new Matrix();
                m.setScale(1, -1);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
            }
        }
        return bitmap;
    }

    public static native String getVersion();

    /**
     * No native channel is created here, so _handle stays 0 and every call passes 0 to native
     * code.
     */
    public POLARISRtcChanModule()
    {
    }

    /**
     * Same as the full constructor with tracePointStrategy set to null.
     */
    public POLARISRtcChanModule(Context applicationContext, int receiveVideo, int receiveAudio, int sendVideo, int sendAudio, int width, 
            int height, int frameRate, int streamType, String strategy, long startTime, long endTime, String traceId, boolean disableP2pMute)
    {
        POLARISRtcChannelCore(applicationContext, receiveVideo, receiveAudio, sendVideo, sendAudio, width, height, frameRate, streamType, strategy, null, startTime, endTime, traceId, disableP2pMute);
    }

    public POLARISRtcChanModule(Context applicationContext, int receiveVideo, int receiveAudio, int sendVideo, int sendAudio,int width,
            int height, int frameRate,int streamType,String strategy,String tracePointStrategy,long startTime,long endTime, String traceId, boolean disableP2pMute)
	{
        POLARISRtcChannelCore(applicationContext, receiveVideo, receiveAudio, sendVideo, sendAudio, width, height, frameRate, streamType, strategy, tracePointStrategy, startTime, endTime, traceId, disableP2pMute);
	}

    private void POLARISRtcChannelCore(Context applicationContext, int receiveVideo, int receiveAudio, int sendVideo, int sendAudio
            ,int width, int height, int frameRate, int streamType, String strategy, String tracePointStrategy, long startTime, long endTime, String traceId, boolean disableP2pMute)
    {
        Logging.d(TAG, "POLARISRtcChanModule applicationContext:"+applicationContext+", receiveVideo:"+receiveVideo+", receiveAudio:"+receiveAudio
            +", sendVideo:"+sendVideo+", sendAudio:"+sendAudio+", width:"+width+", height:"+height
            +", fps:"+frameRate+", strategy:"+strategy+", tracePointStrategy:"+tracePointStrategy+", disableP2pMute:"+disableP2pMute);

        // Stored first because the shared resources below, and later start, stop and release, are
        // decided by these flags.
        sendVideo_ = sendVideo;
        sendAudio_ = sendAudio;

        ContextUtils.initialize(applicationContext);

        // A receive-only instance never creates the EGL context. Once one exists, later sending
        // instances reuse it.
        if (eglBase_ == null && sendVideo_ > 0) {
            eglBase_ = EglBase.create(null, EglBase.CONFIG_PLAIN);
            Logging.d(TAG, "POLARISRtcChanModule eglBase_:"+eglBase_);
        }
        // The capturer is built only once, so the width, height and frameRate of the first sending
        // instance set capture for every later one. For example, a second instance asking for
        // 1280x720 still uses the first instance's 640x480.
        if (videoCaper_ == null && sendVideo_ > 0) {
            if (videoCaper_ == null) {
                videoCaper_ = new POLARISCaperRtc(eglBase_, applicationContext, width, height, frameRate);
            }
            Logging.d(TAG, "POLARISRtcChanModule videoCaper_:"+videoCaper_);
        }

        // Only an instance that sends video takes a reference, matching the release in release().
        if (videoCaper_ != null && sendVideo_ > 0) {
            videoCaper_.addRef();
        }

        // Every construction turns the speakerphone on and sets normal mode; these are device-wide
        // audio settings, not per-channel ones.
        AudioManager audioManager =
                ((AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE));

        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);

		// The native channel is created last, after the shared capturer exists.
		this._handle=createChannel(receiveVideo    ,
    			receiveAudio    , 
    			sendVideo       ,
    			sendAudio       ,
    			width           ,
    			height          ,
    			frameRate       ,
    			streamType,
    			strategy,
    			tracePointStrategy, 
    			startTime, 
    			endTime,
                traceId,
                disableP2pMute) ;

	}

    /**
     * Order matters: the capturer reference is dropped first, and the EGL context is released only
     * after the capturer is cleared, because the capturer was built on it. With two sending
     * instances, the first release keeps both while its capturer release returns non-zero, and the
     * teardown happens when it returns 0.
     */
    public void release(){
        Logging.d(TAG, "release ");

        if (videoCaper_ != null && sendVideo_ > 0) {
            if (videoCaper_.release() == 0) {
                videoCaper_ = null;
                if (eglBase_ != null) {
                    eglBase_.release();
                    eglBase_ = null;
                }
            }
        }
        // _handle is zeroed before deleteChannel, so a second release() does not delete the
        // channel twice, and later calls pass 0.
        if (_handle != 0)
        {
            long handle = _handle;
            _handle = 0;
            deleteChannel(handle);
        }
    }

    private static native void deleteChannel(long handle);

    /**
     * Capture is started and wired to the native sink before the native start, so frames can flow
     * once the channel starts. The native result is returned.
     */
    public int start(POLARISRtcConfigOfStrmChn param){
        Logging.d(TAG, "start param:"+param);

        if (videoCaper_ != null && sendVideo_ > 0)
        {
            videoCaper_.start((CapturerObserver)this.getVideoDevicePolarisNative(_handle));
            Logging.d(TAG, "start videoCaper_.start");
        }

		return startPolarisNative(_handle, param);
	}

    /**
     * Unlike start, this leaves the camera capturer alone.
     */
    public int startStream(POLARISRtcConfigOfStrmChn param){
        Logging.d(TAG, "start stream ");
        return startStreamPolarisNative(_handle, param);
    }

	/**
	 * Capture stops before the native stop, which stops feeding frames into the channel first.
	 */
	public int stop(){
        Logging.d(TAG, "stop ");
        if (videoCaper_ != null && sendVideo_ > 0)
        {
            videoCaper_.stop();
        }

		return stopPolarisNative(_handle);
	}

    public int stopStream(){
        Logging.d(TAG, "stop stream ");
        return stopStreamPolarisNative(_handle);
    }

    /**
     * Acts only while the static cap_started_ flag shows capture running; otherwise nothing
     * happens.
     */
    public void switchCamera() {
        Logging.d(TAG, "switchCamera");
        if (videoCaper_ != null && sendVideo_ > 0 && POLARISCaperRtc.cap_started_)
        {
            videoCaper_.switchCamera();
        }
    }

    /**
     * level indexes Logging.Severity.values(), so a value outside that range throws
     * ArrayIndexOutOfBoundsException. The same int is also passed to native code.
     */
    public static void setLoggingSeverity(int level) {
        Logging.enableLogTimeStamps();
        Logging.enableLogThreads();

        Logging.enableLogToDebugOutput(Logging.Severity.values()[level]);
        setLoggingSeverityPolarisNative(level);
	}

    /**
     * Same Java-side setup as the one-argument form, with a log file path and format passed to
     * native code.
     */
    public static void setLoggingSeverity(int level, String log_file, int log_format) {
        Logging.enableLogTimeStamps();
        Logging.enableLogThreads();
        Logging.enableLogToDebugOutput(Logging.Severity.values()[level]);
        setLoggingSeverityNative2(level, log_file, log_format);
    }

	public int setRemoteSdp(String szChannelId,String remoteSdp){
        Logging.d(TAG, "setRemoteSdp channelType:"+szChannelId);
		return setRemoteSdpPolarisNative(_handle,  szChannelId,remoteSdp);
	}

	public void setIceCandidate(String szCandidate){
        Logging.d(TAG, "setIceCandidate candidate:"+szCandidate);
		setIceCandidatePolarisNative(_handle, szCandidate);
	}

    public void setBackgroundColor(long clrBg) {
        Logging.d(TAG, "setBackgroundColor color:"+clrBg);
        setBackgroundColorPolarisNative(_handle,clrBg);
	}

    /**
     * Restarts only the capturer, and only when it is not already running; the native start is not
     * called.
     */
    public void startCamera()
    {

        Logging.d(TAG, "startCamera ");
        if (videoCaper_ != null && sendVideo_ > 0 && !POLARISCaperRtc.cap_started_)
        {
            videoCaper_.start((CapturerObserver)this.getVideoDevicePolarisNative(_handle));
            Logging.d(TAG, "start videoCaper_.start");
        }
    }

    /**
     * Native code keeps ctt and makes its callbacks through it.
     */
    public void setContext(POLARISChanCtxRtc ctt) {
        Logging.d(TAG, "setContext: " + ctt);
        setCtxPolarisNative(_handle, ctt);
	}

    /**
     * The previous local renderer is released if it is a SurfaceViewRenderer. A new
     * SurfaceViewRenderer is set up on the shared EGL context only when both the capturer and EGL
     * exist. Other view types, and null, are stored and passed through unchanged.
     */
    public int setupLocalVideo(Object view) {
        Logging.d(TAG, "setupLocalVideo: " + view);

        if (localRenderer_ != null) {
            if (localRenderer_ instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer)localRenderer_).release();
            }
            localRenderer_ = null;
        }

        if (videoCaper_ != null && eglBase_ != null && view != null
                && view instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer)view).init(eglBase_.getEglBaseContext(), null, EglBase.CONFIG_PLAIN, new GlRectDrawer());
        }
        localRenderer_ = view;
        return setupLocalVideoPolarisNative(_handle, localRenderer_);
    }

    /**
     * Returns 0 without a native call when view is the same surface as last time, or when it is
     * non-null but not valid; null always reaches native code. For example, passing the same
     * surface twice forwards it only once.
     */
    public int setupRemoteVideo(Surface view) {
        Logging.d(TAG, "setupRemoteVideo: " + view);

        if (lastRemoteView_ == view || ((view == null || view.isValid() == false) && view != null)) {
            return 0;
        }

        // Updated only on a forwarded call, so an invalid surface is not remembered.
        lastRemoteView_ = view;
        return setupRemoteVideoPolarisNative(_handle, view);
    }

	public void setRotate(int rotate){
        Logging.d(TAG, "setRotate rotate:"+rotate);
		this.setRotatePolarisNative(_handle,rotate);
	}

	public void setVideoLogoOsd(String szBmpPath, float[] fPosition){
        Logging.d(TAG, "setVideoLogoOsd bmpPath:" + szBmpPath);
		this.setVideoOsdPolarisNative(_handle, szBmpPath,fPosition);
	}

    public void setParamDistortion(double[] dblArrParam) {
        Logging.d(TAG, "setParamDistortion dblArrParam: " );
        this.setParamDistortionPolarisNative(_handle,dblArrParam);
    }

	public int muteLocalVideoStream(int mute){
        Logging.d(TAG, "muteLocalVideoStream mute:"+mute);
		return muteLocalVideoStreamPolarisNative(_handle, mute);
	}

	public int muteRemoteAudioStream(int mute){
        Logging.d(TAG, "muteRemoteAudioStream mute:"+mute);
		return muteRemoteAudioStreamPolarisNative(_handle, mute);
	}

	public int muteLocalAudioStream(int mute){
        Logging.d(TAG, "muteLocalAudioStream mute:"+mute);
		return muteLocalAudioStreamPolarisNative(_handle, mute);
	}

	public int muteRemoteVideoStream(int mute){
        Logging.d(TAG, "muteRemoteVideoStream mute:"+mute);
		return muteRemoteVideoStreamPolarisNative(_handle, mute);
	}

	public int takeSnapshot(boolean withwatermark){
        Logging.d(TAG, "takeSnapshot");
		return takeSnapshotPolarisNative(_handle, withwatermark);
	}

	/**
	 * Always returns true; the native call reports no result.
	 */
	public boolean setOption(int configId,long value){
        Logging.d(TAG, "setOption configId:"+configId+", value:"+value);
		setOptionLongPolarisNative(_handle, configId, value);		
		return true;
	}

	/**
	 * value is passed to native code for the result; the native status is returned.
	 */
	public int getOption(int configId,long[] value){
        Logging.d(TAG, "getOption configId:"+configId);
		return getOptionLongPolarisNative(_handle,configId,value);		
	}

	public void setParamWatermark(POLARISRtcConfigOfOsd osd){
        Logging.d(TAG, "setParamWatermark param:"+osd);
		setParamWatermarkPolarisNative(_handle, osd);		
	}

	public void setParamFeatureTracking(boolean is_featrue_tracking, int smooth_param){
        Logging.d(TAG, "setParamFeatureTracking is_featrue_tracking:"+is_featrue_tracking+", smooth_param:"+smooth_param);
		setParamFeatureTrackingPolarisNative(_handle, is_featrue_tracking, smooth_param);		
	}

	public int seek(POLARISRtcConfigOfStrmChn param){
        Logging.d(TAG, "seek param:"+param);
		return seekPolarisNative(_handle, param);
	}	

    /**
     * Public order is trace id then data; the native call takes data then trace id.
     */
    public  void signallingIncome(String szChannelType,
            int          cmdId, 
            String       szTraceId,
            String       szReqData)
	{
        Logging.d(TAG, "signallingIncome channelType:"+szChannelType+", cmdId:"+cmdId);
		signallingIncomePolarisNative(_handle, szChannelType, cmdId, szReqData, szTraceId);
	}

	public void remoteViewByDoubleTap(float x, float y)
	{
		remoteViewByDoubleTapPolarisNative(_handle, x,y);
	}

	public void remoteViewPinchTouch(float x1, float y1, float x2)
	{
		remoteViewPinchTouchPolarisNative(_handle, x1,y1, x2);
	}

	public void remoteViewMoveTouch(float x1, float y1, float x2, float y2)
	{
		remoteViewMoveTouchPolarisNative(_handle, x1,y1, x2, y2);
	}

    /**
     * bWithWatermark is an int flag passed straight through; the native result is returned.
     */
    public int startRtcChnRecord(final String szRecrodFilePath, int bWithWatermark)
	{
        Logging.d(TAG, "startRtcChnRecord filePath:"+szRecrodFilePath+", bWithWaterMark:"+bWithWatermark);
        return startRecordPolarisNative(_handle, szRecrodFilePath, bWithWatermark);
	}

    public int stopRtcChnRecord()
	{
        Logging.d(TAG, "stopRtcChnRecord ");
        return stopRecordPolarisNative(_handle);
	}

    public void getStats() 
	{
		getStatsPolarisNative( _handle) ;
	}
}
