/*
 * Wraps a native media engine behind a Java player API. Public methods log their arguments through
 * Log and forward to JNI methods, while the integer mstatusPlayer tracks progress from binding a
 * data source through prepare, start, pause, stop and release. Events travel the other way: native
 * code calls the static postEventFromNativeLayer with a weak reference to the player, and the
 * event is queued on a MainPlayerHandler bound to a Looper. handleMessage then updates the status,
 * drives the log-collection and recording listeners, and hands every message to the info listener.
 * getCurrentPosition and getOption read that status and only reach native code between prepared
 * and stop.
 */
package com.ixleto.MediaPlayer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixleto.iot.appsdk.libcommon.utils.IoTSoLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;

@SuppressLint("NewApi") public class POLARISMediaPlayer {
	/**
	 * Static logging hook registered through setLoggingCallback; it receives a level and a text
	 * line and needs no player instance.
	 */
	public interface LoggingCallback{ 
		void onLogCb(int levelInfo, String logInfo);
	}
	public interface OnPOLARISPlayerInfoListener {
		/**
		 * Called for every message delivered by the native player.
		 *
		 * @param mp
		 *            the client POLARISMediaPlayer.
		 * @param what
		 *            POLARIS_MEDIA_xxx message type.
		 * @param arg1
		 *            Extra argument 1, depends on 'what'.
		 * @param arg2
		 *            Extra argument 2.
		 * @param objStr
		 *            String form of the message object, or an empty string.
		 */
		void onPOLARISPlayerInfo(POLARISMediaPlayer mp, int what, int arg1, int arg2, String objStr);
	}
	public interface OnLogCListener {
		/**
		 * Get player's Log_C information
		 *
		 * @param mp
		 *            the client POLARISMediaPlayer.
		 * @param limit
		 *            Data collect limit.
		 * @param logCstr
		 *            Log_C string
		 */
		void onPlayerLogCollect(POLARISMediaPlayer mp, String limit, String logCstr);
	}
	/**
	 * Values of Message.what posted from native code and switched on in
	 * MainPlayerHandler.handleMessage. A what with no constant here, such as 6 or 7, falls to the
	 * default branch and is logged as unknown, then still reaches the info listener.
	 */
	public static final int POLARIS_MEDIA_NOP = 0; // interface test message
	public static final int POLARIS_MEDIA_PREPARED = 1;
	public static final int POLARIS_MEDIA_PLAYBACK_COMPLETE = 2;
	public static final int POLARIS_MEDIA_BUFFERING_UPDATE = 3;
	public static final int POLARIS_MEDIA_SEEK_COMPLETE = 4;
	public static final int POLARIS_MEDIA_VIDEO_SIZE_CHANGE = 5;
	public static final int POLARIS_MEDIA_STOPPED = 8;
	public static final int POLARIS_MEDIA_ERROR = 100;
	public static final int POLARIS_MEDIA_INFO = 200;
	public static final int POLARIS_MEDIA_MESSAGE = 1000;
	public static final int POLARIS_ERROR_PLAYER_NONE = 0;
	/**
	 * Player error codes are offsets from this base: HTTP_RESP_404 is 60001 + 404 = 60405, and
	 * PLAYER_NOT_INIT is 60001 + 21 = 60022.
	 */
	public static final int POLARIS_ERROR_PLAYER_SOURCE_BASE = 60001;
	public static final int POLARIS_ERROR_PLAYER_UNKNOWN = POLARIS_ERROR_PLAYER_SOURCE_BASE+1;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_UNSUPPORTED_SCHEME = POLARIS_ERROR_PLAYER_SOURCE_BASE+2;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_NETWORK_CONNECTION = POLARIS_ERROR_PLAYER_SOURCE_BASE+3;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_STREAM_OPEN = POLARIS_ERROR_PLAYER_SOURCE_BASE+4;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_STREAM_SEEK = POLARIS_ERROR_PLAYER_SOURCE_BASE+5;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_DATA_TIMEOUT = POLARIS_ERROR_PLAYER_SOURCE_BASE+6;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_FORMAT_UNSUPPORTED = POLARIS_ERROR_PLAYER_SOURCE_BASE+7;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_DNS_RESOLVE = POLARIS_ERROR_PLAYER_SOURCE_BASE+8;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_BAD_VALUE = POLARIS_ERROR_PLAYER_SOURCE_BASE+9;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_INVALID_OPERATION = POLARIS_ERROR_PLAYER_SOURCE_BASE+10;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_TCPBUFFER_ERROR = POLARIS_ERROR_PLAYER_SOURCE_BASE+11;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_IPCAMERA_AUDIOVIDEO_CONFIG = POLARIS_ERROR_PLAYER_SOURCE_BASE+12;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_IPCAMERA_DATA_FORMAT = POLARIS_ERROR_PLAYER_SOURCE_BASE+13;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_CREATE_PLUGIN = POLARIS_ERROR_PLAYER_SOURCE_BASE+14;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_DISPLAY_INIT = POLARIS_ERROR_PLAYER_SOURCE_BASE+15;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_IPCAMERA_DATA_SOURCE = POLARIS_ERROR_PLAYER_SOURCE_BASE+16;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_P2P_TIMEOUT  = POLARIS_ERROR_PLAYER_SOURCE_BASE+17;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_NO_DISPLAY_VIEW = POLARIS_ERROR_PLAYER_SOURCE_BASE+18;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_AUDIO_DEVICE = POLARIS_ERROR_PLAYER_SOURCE_BASE+19;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_PARSER_INIT_FAIL = POLARIS_ERROR_PLAYER_SOURCE_BASE+20;
	public static final int POLARIS_ERROR_PLAYER_PLAYER_NOT_INIT = POLARIS_ERROR_PLAYER_SOURCE_BASE+21;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_CODEC_UNSUPPORT = POLARIS_ERROR_PLAYER_SOURCE_BASE+300;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_400 = POLARIS_ERROR_PLAYER_SOURCE_BASE+400;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_401 = POLARIS_ERROR_PLAYER_SOURCE_BASE+401;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_403 = POLARIS_ERROR_PLAYER_SOURCE_BASE+403;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_404 = POLARIS_ERROR_PLAYER_SOURCE_BASE+404;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_408 = POLARIS_ERROR_PLAYER_SOURCE_BASE+408;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_500 = POLARIS_ERROR_PLAYER_SOURCE_BASE+500;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_503 = POLARIS_ERROR_PLAYER_SOURCE_BASE+503;
	public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_504 = POLARIS_ERROR_PLAYER_SOURCE_BASE+504;
	public static final int POLARIS_MEDIA_ASPECT_RATIO_UNKNOWN = 0;
	public static final int POLARIS_MEDIA_ASPECT_RATIO_4_3 = 1;
	public static final int POLARIS_MEDIA_ASPECT_RATIO_16_9 = 2;
	public static final int POLARIS_MEDIA_ASPECT_RATIO_100_221 = 3;
	public static final int POLARIS_MEDIA_ASPECT_RATIO_24_10 = 4;
	/**
	 * Rotations are given in plain degrees.
	 */
	public static final int POLARIS_RENDER_ROTATION_0 = 0;
	public static final int POLARIS_RENDER_ROTATION_90 = 90;
	public static final int POLARIS_RENDER_ROTATION_180 = 180;
	public static final int POLARIS_RENDER_ROTATION_270 = 270;
	/**
	 * Sub-codes carried in arg1 of a POLARIS_MEDIA_INFO message; handleMessage acts on 900 to 904
	 * and passes every one of them on to the info listener unchanged.
	 */
	public static final int POLARIS_PLAYER_INFO_BUFFERING_START = 701;
	public static final int POLARIS_PLAYER_INFO_BUFFERING_END = 702;
	public static final int POLARIS_PLAYER_INFO_NOT_SEEKABLE = 801;
	public static final int POLARIS_PLAYER_INFO_METADATA_UPDATE = 802;
	public static final int POLARIS_PLAYER_INFO_RENDERING_START = 900;
	public static final int POLARIS_PLAYER_INFO_LOG_COLLECTION = 901;
	public static final int POLARIS_PLAYER_INFO_MP4_REOCORD_PROGRESS	= 902;
	public static final int POLARIS_PLAYER_INFO_MP4_REOCORD_FILEPATH = 903;
	public static final int POLARIS_PLAYER_INFO_MP4_REOCORD_ERROR = 904;
	private static final String TAG = "POLARISMediaPlayer";
	/**
	 * Handler on the constructing thread's Looper, or the main Looper; while it is null,
	 * postEventFromNativeLayer drops native events.
	 */
	private MainPlayerHandler mMainHdl;
	/**
	 * Lifecycle code: 0 new, 1 source bound, 2 prepared, 3 rendering started, 4 started, 5 paused,
	 * 7 stop requested, 8 stopped event, 10 released, 12 error. Values 2 to 6 let
	 * getCurrentPosition and getOption reach native code, and values below 8 let LOG_COLLECTION
	 * events through to OnLogCListener.
	 */
	private int mstatusPlayer = 0;//SDK initialized
	private boolean mIsInitialized = false;
	private long mNativeCtx;
	/**
	 * Threshold read by Log: messages are written only while it is below 4.
	 */
	private int mLogLevel;
	/**
	 * Last surface handed to native code; setSurf compares against it by reference to skip
	 * repeated updates.
	 */
	private Surface mSurface;                    
	/**
	 * Holder kept for getSnapShot's canvas path when _bTv is set.
	 */
	private SurfaceHolder mHolderSurf;
	private OnPOLARISPlayerInfoListener mOnPOLARISPlayerInfoListener;
	private OnLogCListener mOnLogCListener;
	/**
	 * Values of the what argument passed to OnPOLARISReorderListener, translated from the INFO
	 * sub-codes 902, 903 and 904.
	 */
	public static final int POLARIS_MP4_MUX_PROGRESS = 1;
	public static final int POLARIS_MP4_MUX_FILEPATH = 2;
	public static final int POLARIS_MP4_MUX_ERROR = 3;
	/**
	 * Latest recording progress taken from arg2 of a progress event; it is reported together with
	 * the file path event and then reset to 0.
	 */
	private int mCurRecLen = 0;
	/**
	 * Value last given to setOption with id 93; it is passed as a decimal string as the limit
	 * argument of OnLogCListener.
	 */
	private long mDataColLevel = 0;
	/**
	 * Snapshot dimensions used to size the Bitmap built from native bytes; getSnapShot returns
	 * null while either one is 0.
	 */
	private int snapshotW = 0;
	private int snapshotH = 0;
	private int snapshotPixelFmt = 0;
	/**
	 * Set to 1 by setOption for id 0x05000102 with a non-zero value and not cleared anywhere in
	 * this class; it switches getSnapShot to the canvas path.
	 */
	private int _bTv = 0;
	/**
	 * Left unassigned, so it holds 0, the mode that setPlayerSpeed sends for normal-speed
	 * playback.
	 */
	private static int POLARIS_MEDIA_PLAYER_MODE_NORMAL; 
	private static int POLARIS_MEDIA_PLAYER_MODE_FORWARD   = 2; 
	private static int POLARIS_MEDIA_PLAYER_MODE_BACKWARD  = 3;
	private OnPOLARISReorderListener mOnPOLARISReorderListener = null;
	/**
	 * Info levels and message codes that native code may report; handleMessage does not branch on
	 * any of them, so they reach the listener only as raw arg values.
	 */
	public class PolarisPlayerInfo 
	{
		public static final int POLARIS_INFO_LEVEL_NONE  				= 0x101;
		public static final int POLARIS_INFO_LEVEL_WARNING 				= 0x102;
		public static final int POLARIS_INFO_LEVEL_ERROR				= 0x103; 
		public static final int POLARIS_INFO_LEVEL_USERDEFINED 			= 0x104;

		public static final int POLARIS_INFO_LEVEL_AUTOCURISE   		= 0x500006D;
		public static final int POLARIS_INFO_LEVEL_REACHED_EDGE			= 0x500006E;

		public static final int POLARIS_PLAYER_MESSAGE_BASE				= 0x7000;
		public static final int POLARIS_PLAYER_MESSAGE_UNKNOWN			= 0x7001;
		public static final int POLARIS_PLAYER_MESSAGE_SPLITTER_NOVIDEO	= 0x7002;
		public static final int POLARIS_PLAYER_MESSAGE_SPLITTER_NOAUDIO	= 0x7003;
		public static final int POLARIS_PLAYER_MESSAGE_NOAUDIO_UNSUPPORTVIDEO = 0x7004;
		public static final int POLARIS_PLAYER_MESSAGE_NOVIDEO_UNSUPPORTAUDIO = 0x7005;
		public static final int POLARIS_PLAYER_MESSAGE_AVCODEC_UNSUPPORT= 0x7006;

		// Video decoding switched from hardware to software.
		public static final int POLARIS_PLAYER_MESSAGE_VCODEC_HW2SW     = 0x7007;
		public static final int POLARIS_PLAYER_MESSAGE_TIMELINE_NEAR_END = 0x7008;
		public static final int POLARIS_PLAYER_MESSAGE_VCODEC_UNSUPPORTED = 0x7009;
		public static final int POLARIS_PLAYER_MESSAGE_GOPLIST_NEAR_END  = 0x700B;
		public static final int POLARIS_PLAYER_MESSAGE_STREAMSDK_ERROR   = 0x700C;
		public static final int POLARIS_PLAYER_MESSAGE_AUDIO_TALK_STATUS = 0x700E;
		public static final int POLARIS_PLAYER_MESSAGE_P2P_SESSION_STATUS= 0x7010;
		public static final int POLARIS_PLAYER_MESSAGE_NO_VALID_VIDEO_FRAME= 0x700F;
	}

	public enum IPMode
	{
		POLARIS_IP_DEFAULT,
		POLARIS_IPV6_FIRST,
		POLARIS_IPV4_FIRST,
		POLARIS_IPV6_ONLY,
		POLARIS_IPV4_ONLY
	}
	/**
	 * Binds the whole descriptor, using offset 0 and the fixed length constant shown rather than a
	 * measured size.
	 */
	public void setPlayerDataSource(ParcelFileDescriptor fd) throws IOException, IllegalArgumentException,
			IllegalStateException{
		String strInfo = "setPlayerDataSource fd:" + fd;
		Log(strInfo);
		setPlayerDataSource(fd, 0, 0x7ffffffffffffffL);
	}

	/**
	 * A missing or file scheme goes straight to the path overload, and other schemes are opened
	 * through the ContentResolver as a file descriptor. If that throws SecurityException or
	 * IOException, the uri string itself is passed on with the headers. If the resolver returns
	 * null, nothing is bound and the method returns quietly.
	 */
	public void setPlayerDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException{
		String strInfo = "setPlayerDataSource uri:" + uri;
		Log(strInfo);

		final String scheme = uri.getScheme();
		if (scheme == null || scheme.equals("file")) {
			setPlayerDataSource(uri.getPath(), headers);
			return;
		}

		AssetFileDescriptor fd = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			fd = resolver.openAssetFileDescriptor(uri, "r");
			if (fd == null) {
				return;
			}
			// An unknown declared length means the whole descriptor is used.
			if (fd.getDeclaredLength() < 0) {
				setPlayerDataSource(fd.getParcelFileDescriptor());
			} else {
				// With a known length only that slice is bound: a start offset of 4096 and a
				// declared length of 1000 cover bytes 4096 to 5095.
				setPlayerDataSource(fd.getParcelFileDescriptor(),
						fd.getStartOffset(),
						fd.getDeclaredLength());
			}
			// Returning here skips the string fallback, and the finally block still closes fd.
			return;
		} catch (SecurityException ignored) {
		} catch (IOException ignored) {
		} finally {
			// Closes the asset descriptor on every path once it has been opened, after its int fd
			// has been handed to native code; a failing close propagates as IOException.
			if (fd != null) {
				fd.close();
			}
		}

		// Reached only when opening through the resolver threw one of the two caught exceptions.
		setPlayerDataSource(uri.toString(), headers);
	}

	/**
	 * Clears mIsInitialized and sets status 1 before the native call, so the status reads 1 even
	 * if that call throws.
	 */
	public void setPlayerDataSource(ParcelFileDescriptor fd, long offset, long length) throws IOException,
			IllegalArgumentException, IllegalStateException{
		String strInfo = "setPlayerDataSource fd:" + fd + ", offset:" + offset + ", length:" + length;
		Log(strInfo);
		mIsInitialized = false;
		mstatusPlayer = 1;//URL bound successfully
		native_polaris_setDataSource(fd.getFd(), offset, length);
	}

	/**
	 * Same steps as the descriptor overload, but for a path or URL string with optional request
	 * headers; the SDK level is logged only as diagnostic text.
	 */
	public void setPlayerDataSource(String path, Map<String, String> headersmap) throws IOException,
			IllegalArgumentException, IllegalStateException{
		String strInfo = "setPlayerDataSource path:" + path + ", headersmap:" + headersmap;
		Log(strInfo);
		strInfo = "setPlayerDataSource sdk version:" + Build.VERSION.SDK_INT;
		Log(strInfo);
		mIsInitialized = false;
		mstatusPlayer = 1;//URL bound successfully
		native_polaris_setDataSource(path, headersmap);
	}

	/**
	 * loadLibraries must have run first, because the native setup call inside needs the JNI
	 * library.
	 */
	public POLARISMediaPlayer(int logLevel, String strOptions){
		mLogLevel = logLevel;
		POLARISMediaPlayerInit(logLevel, strOptions);
	}

	/**
	 * Binds the event handler to the calling thread's Looper if it has one, otherwise to the main
	 * Looper, so listener callbacks run on that thread. Queued messages are cleared before native
	 * setup receives a WeakReference to this player, so native code holding that reference does
	 * not keep the player from being collected.
	 */
	private void POLARISMediaPlayerInit(int logLevel, String strOptions) {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mMainHdl = new MainPlayerHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mMainHdl = new MainPlayerHandler(this, looper);
		} else {
			mMainHdl = null;
		}

		if (mMainHdl != null) {
			mMainHdl.removeCallbacksAndMessages(null);
		}
		native_polaris_setup(new WeakReference<>(this), logLevel, strOptions);
		Log.i(TAG, "polarisplayer SDK version is:" + getVersion());
		Log.i(TAG, "polarisplayer logLevel is:" + logLevel);
	}

	private String getStringOption(int needtype){
		return native_polaris_getOptionString(needtype);
	}
	/**
	 * Returns null instead of throwing when the JNI library has not been loaded yet.
	 */
	public static String getVersion() {
		try {
			return native_polaris_getSDKVersion();
		} catch (UnsatisfiedLinkError u) {
			Log.d(TAG,"getVersion failed:" + u.getMessage() + ", Please load polaris player libraries first.");
		}
		return null;
	}
	/**
	 * Loads the native libraries in the listed order, ending with polarisjni. Calling any native
	 * method before this has run throws UnsatisfiedLinkError.
	 */
	public static void loadLibraries() {
		IoTSoLoader.loadLibrary("polarisavcodec");
		IoTSoLoader.loadLibrary("polarisavfilter");
		IoTSoLoader.loadLibrary("polarisavformat");
		IoTSoLoader.loadLibrary("polarisavutil");
		IoTSoLoader.loadLibrary("polarisswresample");
		IoTSoLoader.loadLibrary("polarisswscale");
		IoTSoLoader.loadLibrary("polarisutility");
		IoTSoLoader.loadLibrary("polarisvideorenderer");
		IoTSoLoader.loadLibrary("mk_api");
		IoTSoLoader.loadLibrary("polarissrcsplit");
		IoTSoLoader.loadLibrary("polarisaudiorenderer");
		IoTSoLoader.loadLibrary("polarisplayercore");
		IoTSoLoader.loadLibrary("polarismp4muxer");
		IoTSoLoader.loadLibrary("polarisaudioreader");
		IoTSoLoader.loadLibrary("polarisffmpegneondec");
		IoTSoLoader.loadLibrary("polarisaudiocodec");
		IoTSoLoader.loadLibrary("polarisswvidreader");
		IoTSoLoader.loadLibrary("polarishwvidreader");
		IoTSoLoader.loadLibrary("polarisaudiotalk");
		IoTSoLoader.loadLibrary("polarisjni");
	}

	/**
	 * JNI entry points; each public wrapper below adds logging and sometimes a status update or an
	 * argument check around one of them.
	 */
	private native void native_polaris_enableHardwareDecoder(boolean enable);
	private final native void native_polaris_finalize();
	private native int native_polaris_getAspectRatio();
	private native int native_polaris_getCurrentPosition();
	private native int native_polaris_getDuration();
	private native int native_polaris_getOptionLong(int cmd, long arrOption[]);
	private native String native_polaris_getOptionString(int cmd);
	private static native String native_polaris_getSDKVersion();
	private native int native_polaris_getVideoHeight();
	private native int native_polaris_getVideoWidth();
	private native boolean native_polaris_isHardwareDecoder();
	private native void native_polaris_pause() throws IllegalStateException;
	private native void native_polaris_prepareAsync() throws IllegalStateException;
	private native void native_polaris_release();
	private native void native_polaris_reset();
	private native void native_polaris_seekToTime(int msec) throws IllegalStateException, IllegalArgumentException;
	private native void native_polaris_setDataSource(String path, Map<String, String> headersmap)
			throws IOException, IllegalArgumentException, IllegalStateException;
	private native void native_polaris_setDisplayCallback(com.ixleto.MediaPlayer.PlayerShowCallback showCb);
	private native void native_polaris_setDistortionParam(double[] dblArr);
	private native int native_polaris_setExternalLogCallback(com.ixleto.MediaPlayer.IExtLogHandle hdl);
	private native void native_polaris_setHttpsCertificate(String path);
	private static native void native_polaris_setLoggingLevel(int levelInfo);
	private native void native_polaris_setLogoWatermarkParam(Object param);
	private native void native_polaris_setOnMdcTraceInfo(long traceInfo);
	private native void native_polaris_setOptionLong(int cmd, long value);
	private native void native_polaris_setOptionString(int cmd, String value);
	private native void native_polaris_setPlayMode(int mode, double speed);
	private native void native_polaris_setPrerecord(boolean preflag);
	private native int native_polaris_setStreamBufferIo(com.ixleto.MediaPlayer.IExtStrmIo hdl);
	private native void native_polaris_setTimelineList(long arrTimelines[]);
	private native void native_polaris_setVideoSurface();
	private native void native_polaris_setVideoTrackIndex(int index);
	private native void native_polaris_setVolume(float leftVolume, float rightVolume);
	private static native void native_polaris_setloggingcallback(LoggingCallback levelInfo);
	private final native void native_polaris_setup(java.lang.Object mediaplayer_this, int logLevel, String strOptions);
	private native byte[] native_polaris_snapShot(boolean original, boolean fixOrientation);
	private native void native_polaris_start() throws IllegalStateException;
	private native boolean native_polaris_startRecord(String strPath, boolean hasTimeOsd, boolean hasLogoOsd, int OsdWidth, int OsdHeight)
			throws IllegalStateException, IllegalArgumentException;
	private native void native_polaris_stop() throws IllegalStateException;
	private native boolean native_polaris_stopRecord() throws IllegalStateException;
	private native void native_polaris_switchDataSource(String strPath);
	private native void native_polaris_updateHeaders(Map<String, String> headersmap);
	private native void native_polaris_viewCuriseVelocity(boolean mode, float fv);
	private native void native_polaris_viewTouchEvent(int state, float x1, float y1, float x2, float y2);
	private native void native_polaris_viewTouchMoveVelocity(float vx, float vy);
	private native void native_polaris_viewTouchPinch(float scale, float cx, float cy);
	public native void native_polaris_setCacheParam(String key, long value);
	public native void native_polaris_setDataSource(int fd, long offset, long length) throws IOException,
			IllegalArgumentException, IllegalStateException;
	public native void native_polaris_setFaceParam(int farface);
	public native void native_polaris_setFishEyeBasicAnimation(int animationtype);
	public native void native_polaris_setFishEyeBasicStarCloud(int starnum, int cloudnum);
	public native void native_polaris_setFontPath(String path);
	public native long native_polaris_getPositionUTC();
	public native int native_polaris_pushMediaData(long ts, int type);
	public native boolean native_polaris_setPlayConfig(String playConfig);
	public native void native_polaris_setRenderRect(float rect[]);
	public native boolean native_polaris_setSamplingStrategy(String samplingStrategyjson);
	public native void native_polaris_setVideoLogo(String path, float rect[]);
	public native int native_polaris_updateSurface();
	/**
	 * Receives recording events: what is one of the POLARIS_MP4_MUX_ values, arg1 is the progress
	 * or error value, and objStr is the file path for MUX_FILEPATH and null otherwise.
	 */
	public interface OnPOLARISReorderListener {
		void onPOLARISReorderCallback(POLARISMediaPlayer mp, int what, int arg1, String objStr);
	}

	/**
	 * Status becomes 5 only after native pause returns; if it throws IllegalStateException, the
	 * status stays unchanged.
	 */
	public void pause() throws IllegalStateException{
		String strInfo = "";
		strInfo = "pause";
		Log(strInfo);
		native_polaris_pause();
		mstatusPlayer = 5;//pause playback
	}

	/**
	 * Called from native code with the WeakReference given to native setup. If the player has been
	 * collected, or no handler exists, the event is dropped. Otherwise it is queued, so
	 * handleMessage runs on the handler's Looper thread rather than on the native caller's thread.
	 */
	private static void postEventFromNativeLayer(Object weakObjMediaPlayer, int what, int arg1, int arg2, Object obj) {
		POLARISMediaPlayer mediaPlayer = (POLARISMediaPlayer)(((WeakReference)weakObjMediaPlayer).get());
		if (mediaPlayer == null) {
			return;
		}
		if (mediaPlayer.mMainHdl != null) {
			Message m = mediaPlayer.mMainHdl.obtainMessage(what, arg1, arg2, obj);
			mediaPlayer.mMainHdl.sendMessage(m);
		}
	}
	/**
	 * Completion arrives later as POLARIS_MEDIA_PREPARED, which sets status 2 in handleMessage.
	 */
	public void preparePlayerAsync() throws IllegalStateException{
		String strInfo = "";
		strInfo = "preparePlayerAsync";
		Log(strInfo);
		native_polaris_prepareAsync();
	}
	/**
	 * Progress, the final file path and errors come back later as INFO 902 to 904 and are
	 * delivered to OnPOLARISReorderListener.
	 */
	public boolean recordStart(String strPath, boolean hasTimeOsd, boolean hasLogoOsd, int OsdWidth, int OsdHeight)
			throws IllegalStateException, IllegalArgumentException{
		String strInfo = "start Record with filepath: " + strPath + ", hasTimeOsd:" + hasTimeOsd
				+ ", hasLogoOsd:" + hasLogoOsd + ", width:" + OsdWidth + ", height:" + OsdHeight;
		Log(strInfo);
		return native_polaris_startRecord(strPath, hasTimeOsd, hasLogoOsd, OsdWidth, OsdHeight);
	}
	public boolean recordStop() throws IllegalStateException{
		String strInfo = "stop Record";
		Log(strInfo);
		return native_polaris_stopRecord();
	}
	/**
	 * Static, so no player instance is needed to register the callback.
	 */
	public static void setLoggingCallback(LoggingCallback levelInfo)
	{
		native_polaris_setloggingcallback(levelInfo);
	}
	public static void setLoggingLevel(int levelInfo)
	{
		native_polaris_setLoggingLevel(levelInfo);
	}
	/**
	 * Lower levels are more verbose: with mLogLevel 3 messages go to logcat at info level, and
	 * with 4 or more they are dropped. The direct Log.i and Log.e calls elsewhere ignore this
	 * threshold.
	 */
	protected void Log(String strInfo) {
		if (mLogLevel < 4){
			Log.i(TAG, strInfo);
		}
	}
	public void enableHwDecoder(boolean enableHw){
		String strInfo = "enable HW decode enable:" + enableHw;
		Log(strInfo);
		native_polaris_enableHardwareDecoder(enableHw);
	}
	/**
	 * Clears queued messages so the handler stops delivering events for a player being finalized.
	 */
	@Override
	protected void finalize() {
		if (mMainHdl != null) {
			mMainHdl.removeCallbacksAndMessages(null);
		}
	}
	public int getAspectRatio(){
		String strInfo = "getAspectRatio of video";
		Log(strInfo);
		return native_polaris_getAspectRatio();
	}
	/**
	 * Returns 0 outside statuses 2 to 6; after stop (7) or before prepare (1), the native position
	 * is not read.
	 */
	public int getCurrentPosition(){
		if (mstatusPlayer >= 2 && mstatusPlayer < 7) {
			return native_polaris_getCurrentPosition();
		}
		return 0;
	}
	public int getDuration(){
		String strInfo = "get Duration";
		Log(strInfo);
		return native_polaris_getDuration();
	}
	/**
	 * Uses the same status window as getCurrentPosition; outside it, lRet is not passed to native
	 * code and 0 is returned.
	 */
	public int getOption(int cfgId, long lRet[]) {
		if (mstatusPlayer >= 2 && mstatusPlayer < 7) {
			String strInfo = "get Option configure Id:" + cfgId + ", value:" + lRet;
			Log(strInfo);
			return native_polaris_getOptionLong(cfgId, lRet);
		}
		return 0;
	}
	/**
	 * Takes one of two paths. When _bTv is set and a holder is present, the surface canvas is
	 * locked and posted back, and null is returned with no native snapshot. Otherwise the native
	 * bytes are copied into an ARGB_8888 bitmap of snapshotW by snapshotH, so the array must hold
	 * at least width times height times 4 bytes, or copyPixelsFromBuffer throws.
	 */
	public Bitmap getSnapShot(boolean original, boolean fixOrientation){
		String strInfo = "getSnapShot orig:" + original;
		Log(strInfo);
		Bitmap snapbitmap = null;
		byte[] logoBmpData = null;
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		if (_bTv == 1 && mHolderSurf != null) {
			Canvas canvas = mHolderSurf.lockCanvas();
			snapbitmap = null;
			if (snapbitmap != null) {
				canvas.drawBitmap(snapbitmap, 0, 0, null);
			}
			mHolderSurf.unlockCanvasAndPost(canvas);
			snapbitmap = null;
			return snapbitmap;
		}
		logoBmpData = native_polaris_snapShot(original, fixOrientation);
		if (logoBmpData != null){
			if (snapshotW > 0 && snapshotH > 0){
				snapbitmap = Bitmap.createBitmap(snapshotW, snapshotH, bitmapConfig);
				snapbitmap.copyPixelsFromBuffer(ByteBuffer.wrap(logoBmpData));
			}
		}
		if (snapbitmap == null){
			strInfo = "getSnapShot orig:" + original + " failed!";
			Log(strInfo);
		}
		else if ((!original || !native_polaris_isHardwareDecoder()) && !fixOrientation){
			// flip vertically
			Matrix matrix = new Matrix();
			// Scale (1, -1) mirrors the rows top to bottom. The flip happens unless fixOrientation
			// is true, and it is also skipped for an original snapshot taken while hardware
			// decoding, so that case keeps the image as returned.
			matrix.setScale(1, -1);
			snapbitmap = Bitmap.createBitmap(snapbitmap, 0, 0, snapbitmap.getWidth(), snapbitmap.getHeight(), matrix, true);
		}
		return snapbitmap;
	}
	public int  getVideoH(){
		return native_polaris_getVideoHeight();
	}
	public int  getVideoW(){
		return native_polaris_getVideoWidth();
	}
	public boolean isHwDecoder(){
		return native_polaris_isHardwareDecoder();
	}
	/**
	 * Runs reset first, which drops queued events. It then clears the info listener and sets
	 * status 10 before native release, so events arriving later are not forwarded to the old info
	 * listener.
	 */
	public void release(){
		String strInfo = "";
		strInfo = "release";
		Log(strInfo);
		reset();
		mOnPOLARISPlayerInfoListener = null;
		mstatusPlayer = 10;
		mIsInitialized = false;
		native_polaris_release();
	}
	/**
	 * Also removes every pending handler message, so events queued before the reset are never
	 * delivered.
	 */
	public void reset(){
		String strInfo = "";
		strInfo = "reset";
		Log(strInfo);
		native_polaris_reset();
		mMainHdl.removeCallbacksAndMessages(null);
	}
	public void seekTo(int MilliSec) throws IllegalStateException, IllegalArgumentException{
		String strInfo = "seekTo ms:" + MilliSec;
		Log(strInfo);
		native_polaris_seekToTime(MilliSec);
	}
	public int setExtLogHandle(com.ixleto.MediaPlayer.IExtLogHandle hdl){
		String strInfo = "setExtLogHandle: " + hdl;
		Log(strInfo);
		return native_polaris_setExternalLogCallback(hdl);
	}
	public int setExtStreamIo(com.ixleto.MediaPlayer.IExtStrmIo hdl){
		String strInfo = "setExtStreamIo: " + hdl;
		Log(strInfo);
		return native_polaris_setStreamBufferIo(hdl);
	}
	/**
	 * Null or empty paths are ignored and never reach native code.
	 */
	public void setHttpsCertificate(String path){
		String strInfo = "set Https Certificate path:" + path;
		Log(strInfo);
		if (path != null && path.length() > 0){
			native_polaris_setHttpsCertificate(path);
		}
	}
	public void setIdForRequest(String sId){
		String strInfo = "setIdForRequest sId: " + sId;
		Log(strInfo);
		// The option id is passed as is, together with sId.
		native_polaris_setOptionString(83886232, sId);
	}
	public void setMultipleOfVolume(float value){
		String strInfo = "setMultipleOfVolume value:" + value;
		Log(strInfo);
		// The factor is scaled by 100 and truncated to a long: 2.0 becomes 200 and 0.5 becomes 50.
		long val = (long) (value*100);
		native_polaris_setOptionLong(285212736, val);
	}
	public void setOnLogCListener(POLARISMediaPlayer.OnLogCListener listener){
		String strInfo = "setOnDataCListener listener:" + listener;
		Log(strInfo);
		mOnLogCListener = listener;
	}
	public void setOnMdcTraceInfo(long traceInfo){
		String strInfo = "setOnMdcTraceInfo: " + traceInfo;
		Log(strInfo);
		native_polaris_setOnMdcTraceInfo(traceInfo);
	}
	public void setOnPOLARISPlayerInfoListener(POLARISMediaPlayer.OnPOLARISPlayerInfoListener listener){
		String strInfo = "setOnPOLARISPlayerInfoListener listener:" + listener;
		Log(strInfo);
		mOnPOLARISPlayerInfoListener = listener;
	}
	/**
	 * Stores the listener used for MP4 recording events; this body throws none of the declared
	 * exceptions.
	 */
	public void setOnPOLARISReorderListener(OnPOLARISReorderListener listener) throws IllegalArgumentException, IllegalStateException, IOException {
		String strInfo = "setOnPOLARISReorderListener listener:" + listener;
		Log(strInfo);
		mOnPOLARISReorderListener = listener;
	}
	/**
	 * Always returns true, whatever the native layer does with the option. Two ids are also
	 * tracked locally: 0x05000102 with a non-zero value switches snapshots to the canvas path, and
	 * 93 records the log-collection limit.
	 */
	public boolean setOption(int cfgId, long value){
		String strInfo = "setOption cfgId:" + cfgId + ", value:" + value;
		Log(strInfo);
		if (cfgId == 0x05000102 && value != 0){
			_bTv = 1;
		}
		if (93 == cfgId) {
			mDataColLevel = value;
			strInfo = "setOption mDataColLevel: " + mDataColLevel;
			Log(strInfo);
		}
		native_polaris_setOptionLong(cfgId, value);
		return true;
	}
	public void setParamForDistortion(double[] dblArr){
		String strInfo = "setParamForDistortion dblArr: " + dblArr;
		Log(strInfo);
		if (dblArr != null){
			native_polaris_setDistortionParam(dblArr);
		}
	}
	public void setParamForLogoOsd(ParamLogoOsd logoOsd){
		String strInfo = "setParamForLogoOsd:" + logoOsd;
		Log(strInfo);
		native_polaris_setLogoWatermarkParam(logoOsd);
	}
	public boolean setPlayConfigure(String configureJson){
		String strInfo = "setPlayConfigure configureJson: " + configureJson;
		Log(strInfo);
		return native_polaris_setPlayConfig(configureJson);
	}
	public boolean setPlayerSamplingStrategy(String configureJson){
		String strInfo = "setPlayerSamplingStrategy configureJson: " + configureJson;
		Log(strInfo);
		return native_polaris_setSamplingStrategy(configureJson);
	}
	/**
	 * Accepts speeds from 0 up to about 64; negative or larger values return false with no native
	 * call. A speed within 0.000001 of 1 selects normal mode and any other accepted speed selects
	 * forward mode, so 1.0 gives mode 0 while 2.0 and 0.5 give mode 2.
	 */
	public boolean setPlayerSpeed(double dblSpeed){
		String strInfo = "setPlayerSpeed speed:" + dblSpeed;
		Log(strInfo);
		if (dblSpeed < 0 || dblSpeed > 64.000001){
			return false;
		}
		int mode = POLARIS_MEDIA_PLAYER_MODE_FORWARD;
		if (dblSpeed < 1.000001 && dblSpeed > 0.999999){
			mode = POLARIS_MEDIA_PLAYER_MODE_NORMAL;
		}
		native_polaris_setPlayMode(mode, dblSpeed);
		return true;
	}
	public void setPrerecord(boolean prerecord){
		String strInfo = "setPrerecord prerecord:" + prerecord;
		Log(strInfo);
		native_polaris_setPrerecord(prerecord);
	}
	public void setRecordTimelineData(long[] arrTimelineData){
		String strInfo = "setRecordTimelineData arrTimelineData:" + arrTimelineData;
		Log(strInfo);
		if (arrTimelineData != null){
			native_polaris_setTimelineList(arrTimelineData);
		}
	}
	public void setShowCb(com.ixleto.MediaPlayer.PlayerShowCallback cb){
		String strInfo = "setShowCb cb:" + cb;
		Log(strInfo);
		native_polaris_setDisplayCallback(cb);
	}
	/**
	 * Compares by reference, so passing the same Surface again does nothing. mSurface is updated
	 * before the native call, which takes no argument.
	 */
	public void setSurf(Surface sf){
		String strInfo = "setSurf sf:" + sf;
		Log(strInfo);
		if (sf != mSurface){
			mSurface = sf;
			native_polaris_setVideoSurface();
		}
	}
	/**
	 * Stores the holder even when it is null, and passes its surface, or null, on to setSurf.
	 */
	public void setSurfHolder(SurfaceHolder sh){
		String strInfo = "setDisplay sh:" + sh;
		Log(strInfo);
		mHolderSurf = sh;
		Surface surface;
		if (sh != null) {
			surface = sh.getSurface();
			setSurf(surface);
		} else {
			setSurf(null);
		}
	}
	public void setVideoTrackIndex(int index){
		String strInfo = "setVideoTrackIndex index:" + index;
		Log(strInfo);
		native_polaris_setVideoTrackIndex(index);
	}
	public void setVolumes(float leftVolume, float rightVolume){
		String strInfo = "setVolume left:" + leftVolume + ", right:" + rightVolume;
		Log(strInfo);
		native_polaris_setVolume(leftVolume, rightVolume);
	}
	/**
	 * Status 4 is set only after native start returns normally.
	 */
	public void start() throws IllegalStateException{
		String strInfo = "";
		strInfo = "start";
		Log(strInfo);
		native_polaris_start();
		mstatusPlayer = 4;//start playing
	}
	/**
	 * Unlike pause and start, this sets status 7 before the native call, so the status stays 7
	 * even if native stop throws; a later STOPPED event moves it to 8.
	 */
	public void stop() throws IllegalStateException{
		String strInfo = "";
		strInfo = "stop";
		Log(strInfo);
		mstatusPlayer = 7;//stop playback
		mIsInitialized = false;
		native_polaris_stop();
	}
	/**
	 * When arrTimeline is given, it is applied before switching. If its first element is 1,
	 * elements 1 and 2 are logged as start and end times, so such an array needs at least three
	 * elements.
	 */
	public void switchPlayerDataSource(String strURL, long[] arrTimeline){
		String strInfo = "switchPlayerDataSource strURL:" + strURL + " arrTimeline:" + arrTimeline;
		Log(strInfo);
		if (arrTimeline != null){
			if (1 == arrTimeline[0]){
				strInfo = "switchPlayerDataSource timeline startTime:" + arrTimeline[1] + ", endTime:" + arrTimeline[2];
				Log(strInfo);
			}
			native_polaris_setTimelineList(arrTimeline);
		}
		native_polaris_switchDataSource(strURL);
	}
	public void updateHeaders(Map<String, String> headersmap){
		String strInfo = "updateHeaders mapheaders:" + headersmap;
		Log(strInfo);
		native_polaris_updateHeaders(headersmap);
	}
	public void viewCuriseVelocity(boolean CruiseState, float fv){
		String strInfo = "viewCuriseVelocity CruiseState: " + CruiseState + " ,fv: " + fv;
		Log(strInfo);
		native_polaris_viewCuriseVelocity(CruiseState, fv);
	}
	/**
	 * start and end must not be null; their coordinates are passed on unchanged.
	 */
	public void viewTouchEvent( int state, PointF start, PointF end){
		native_polaris_viewTouchEvent(state, start.x, start.y, end.x, end.y);
	}
	public void viewTouchMoveVelocity(float vx, float vy){
		native_polaris_viewTouchMoveVelocity(vx, vy);
	}
	public void viewTouchPinch(float scale, PointF center){
		native_polaris_viewTouchPinch(scale, center.x, center.y);
	}
	/**
	 * Runs on the Looper chosen in POLARISMediaPlayerInit. Each message first updates the status
	 * and the special listeners in the switch, then goes to the info listener whatever its type.
	 */
	private class MainPlayerHandler extends Handler{
		private POLARISMediaPlayer mPOLARISMediaPlayer;

		public MainPlayerHandler(POLARISMediaPlayer POLARISMediaPlayer, Looper looper) {
			super(looper);
			mPOLARISMediaPlayer = POLARISMediaPlayer;
		}

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg){
			String strInfo = "";
			switch (msg.what) {
				case POLARIS_MEDIA_ERROR:
					strInfo = "POLARIS_MEDIA_ERROR:100 (" + msg.arg1 + "," + msg.arg2 + ")";
					Log(strInfo);
					// Status 12 is at least 8, so later LOG_COLLECTION events are no longer
					// forwarded.
					mstatusPlayer = 12;
					break;
				case POLARIS_MEDIA_INFO:
					// Only recording-progress events are left out of the log; every other sub-code
					// is logged.
					if (msg.arg1 != POLARIS_PLAYER_INFO_MP4_REOCORD_PROGRESS) {
						strInfo = "POLARIS_MEDIA_INFO:200 (" + msg.arg1 + "," + msg.arg2 + ")";
						Log(strInfo);
					}
					// On the first rendered frame the status becomes 3, and any log string in obj
					// is also handed to OnLogCListener, with no status check.
					if (msg.arg1 == POLARIS_PLAYER_INFO_RENDERING_START) {
						strInfo = "POLARIS_PLAYER_INFO_RENDERING_START: 900";
						Log(strInfo);
						mstatusPlayer = 3;
						if (mOnLogCListener != null) {
							String logInfo = "";
							if (msg.obj != null) {
								logInfo = msg.obj.toString();
							}
							mOnLogCListener.onPlayerLogCollect(mPOLARISMediaPlayer, String.valueOf(mDataColLevel), logInfo);
							strInfo = "LOG_C: " + logInfo;
							Log(strInfo);
						}
					}
					if (msg.arg1 == POLARIS_PLAYER_INFO_LOG_COLLECTION) {
						strInfo = "POLARIS_PLAYER_INFO_LOG_C: 901";
						Log(strInfo);
						// This check drops log data once STOPPED, release or an error has been
						// seen (8, 10 or 12). A stop request alone (7) still lets it through.
						if (mOnLogCListener != null && mstatusPlayer < 8) {
							String logInfo = "";
							if (msg.obj != null) {
								logInfo = msg.obj.toString();
							}
							mOnLogCListener.onPlayerLogCollect(mPOLARISMediaPlayer, String.valueOf(mDataColLevel), logInfo);
							strInfo = "LOG_C: " + logInfo;
							Log(strInfo);
						}
					}

					if (msg.arg1 == POLARIS_PLAYER_INFO_MP4_REOCORD_PROGRESS) {
						// mCurRecLen is updated only when a listener is set, so without one the
						// later file-path event has no cached progress.
						if (mOnPOLARISReorderListener != null) {
							mOnPOLARISReorderListener.onPOLARISReorderCallback(mPOLARISMediaPlayer, POLARIS_MP4_MUX_PROGRESS, msg.arg2, null);
							mCurRecLen = msg.arg2;
						}
					}

					if (msg.arg1 == POLARIS_PLAYER_INFO_MP4_REOCORD_FILEPATH) {
						if (mOnPOLARISReorderListener != null) {
							String mp4FilePath = "";
							if (msg.obj != null) {
								mp4FilePath = msg.obj.toString();
							}
							strInfo = "POLARIS_PLAYER_INFO_MP4_REOCORD_FILEPATH: " + mp4FilePath;
							Log(strInfo);
							// Reports the last progress value together with the path, then clears
							// it for the next recording.
							mOnPOLARISReorderListener.onPOLARISReorderCallback(mPOLARISMediaPlayer, POLARIS_MP4_MUX_FILEPATH, mCurRecLen, mp4FilePath);
							mCurRecLen = 0;
						}
					}

					if (msg.arg1 == POLARIS_PLAYER_INFO_MP4_REOCORD_ERROR) {
						if (mOnPOLARISReorderListener != null) {
							// arg2 here is the error value, and the cached progress is discarded.
							mOnPOLARISReorderListener.onPOLARISReorderCallback(mPOLARISMediaPlayer, POLARIS_MP4_MUX_ERROR, msg.arg2, null);
							mCurRecLen = 0;
						}
					}

					break;
				case POLARIS_MEDIA_MESSAGE:
					strInfo = "POLARIS_MEDIA_MESSAGE: 1000 (" + msg.arg1 + "," + msg.arg2 + ")";
					Log(strInfo);
					break;
				case POLARIS_MEDIA_BUFFERING_UPDATE:
					break;
				case POLARIS_MEDIA_PLAYBACK_COMPLETE:
					strInfo = "POLARIS_MEDIA_PLAYBACK_COMPLETE:2";
					Log(strInfo);
					break;
				case POLARIS_MEDIA_PREPARED:
					strInfo = "POLARIS_MEDIA_PREPARED:1";
					Log(strInfo);
					// Status 2 opens the window in which getCurrentPosition and getOption query
					// native code.
					mstatusPlayer = 2;
					mIsInitialized = true;
					break;
				case POLARIS_MEDIA_SEEK_COMPLETE:
					strInfo = "POLARIS_MEDIA_SEEK_COMPLETE:4";
					Log(strInfo);
					break;
				case POLARIS_MEDIA_STOPPED:
					strInfo = "POLARIS_MEDIA_STOPPED: 8";//stop playback
					Log(strInfo);
					// Status 8 closes that window and blocks further LOG_COLLECTION forwarding.
					mstatusPlayer = 8;
					break;
				case POLARIS_MEDIA_VIDEO_SIZE_CHANGE:
					strInfo = "POLARIS_MEDIA_VIDEO_SIZE_CHANGE:5 (" + msg.arg1 + "," + msg.arg2 + ")";
					Log(strInfo);
					break;
				case POLARIS_MEDIA_NOP: // interface test message
					break;
				default:
					Log.e(TAG, "Unknown player message type " + msg.what);
					break;
			}
			// Every message, including unknown types and NOP, reaches the listener, with obj
			// turned into a string, or an empty string when it is null.
			if (mOnPOLARISPlayerInfoListener != null) {
				mOnPOLARISPlayerInfoListener.onPOLARISPlayerInfo(mPOLARISMediaPlayer, msg.what, msg.arg1,  msg.arg2, (msg.obj != null ? msg.obj.toString() : ""));
			}
		}
	}
}
