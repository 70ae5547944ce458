/*
 * Drives a native stream-to-MP4 converter that reports back through a listener of info, error,
 * file path and progress callbacks. The native handle in m_hStream2Mp4 is zero until create
 * succeeds and again after destroy. Every other method checks the handle and, while it is zero,
 * returns a failure value or does nothing. Calls therefore take effect only between create and
 * destroy, with start opening the output, updateSource switching input, and stop closing it.
 */
package com.ixleto.Stream2Mp4;

import android.util.Log;

import com.ixleto.MediaPlayer.IExtLogHandle;
import com.ixleto.iot.appsdk.libcommon.utils.IoTSoLoader;
import com.ixleto.MediaPlayer.ParamLogoOsd;

import java.io.IOException;

public class POLARISStream2Mp4 {
	private final static String TAG = "POLARISStream2Mp4";
	
	/**
	 * Zero means no native instance; create sets it and destroy clears it.
	 */
	private long m_hStream2Mp4 = 0;
	private int mLogLvl;
	private String mLogPath;
	/**
	 * Assigned in create and handed to the native create call together with the log settings.
	 */
	public PolarisStream2Mp4Listener mListener = null;
	
	public interface PolarisStream2Mp4Listener {
	    void onInfo(int what, String msg);
	    void onError(int errorCode);
	    void onFilePath(String filePath);
	    void onProgress(long progressMs, boolean isFinal);
	}

	private native long Native_Stream2Mp4Create(int loglvl, String logPath, PolarisStream2Mp4Listener listener) throws IOException, IllegalArgumentException, IllegalStateException;
	private native void Native_Stream2Mp4Destroy(long hStream2Mpeg4);
	private native int Native_Stream2Mp4SetBaseFileName(long hStream2Mpeg4, String nameBase);
	private native int Native_Stream2Mp4SetFileLength(long hStream2Mpeg4, float fileLength);
	private native int Native_Stream2Mp4SetFontPath(long hStream2Mpeg4, String fontPath);
	private native int Native_Stream2Mp4SetLogoOsdParam(long hStream2Mpeg4, Object objParamLogoOsd);
	private native void Native_Stream2Mp4SetOption(long hStream2Mpeg4, int optionId, long value);
	private native int Native_Stream2Mp4SetPath(long hStream2Mpeg4, String path);
	private native int Native_Stream2Mp4SetTimeline(long hStream2Mpeg4, long[] timeline);
	private native int Native_Stream2Mp4SettExtLogHandle(long hStream2Mpeg4, IExtLogHandle extLogHandle);
	private native int Native_Stream2Mp4Open(long hStream2Mpeg4, String nameBase, boolean isStream, boolean combineSlice, int sliceTimeMs, int durationMs) throws IOException,IllegalArgumentException,IllegalStateException;
	private native boolean Native_Stream2Mp4Close(long hStream2Mpeg4);
	private native int Native_Stream2Mp4UpdateSource(long hStream2Mpeg4, String timeBase);
	
	static {
        // All ten libraries load once, in this order, when the class is first used and before any
        // native method can run.
        IoTSoLoader.loadLibrary("polarisavcodec");
        IoTSoLoader.loadLibrary("polarisavfilter");
        IoTSoLoader.loadLibrary("polarisavformat");
        IoTSoLoader.loadLibrary("polarisavutil");
        IoTSoLoader.loadLibrary("polarisswresample");
        IoTSoLoader.loadLibrary("polarisswscale");
        IoTSoLoader.loadLibrary("polarisutility");
        IoTSoLoader.loadLibrary("polarissrcsplit");
        IoTSoLoader.loadLibrary("polarismp4muxer");
        IoTSoLoader.loadLibrary("polarisstream2mp4");
    }
	
	/**
	 * Only stores the log settings, and no native object exists yet, so setters called before
	 * create report failure.
	 */
	public POLARISStream2Mp4(int loglvl, String logPath) {
		mLogLvl = loglvl; mLogPath = logPath;
	}
	
	/**
	 * Either returns true or throws; it never returns false.
	 */
	public boolean create(PolarisStream2Mp4Listener listener) throws IllegalArgumentException, IllegalStateException,IOException {
		Log.i(TAG, "POLARISStream2Mp4 create, listener:"+listener
				+", LogLvl:"+mLogLvl+", LogPath:"+mLogPath);
		mListener = listener;
		m_hStream2Mp4 = Native_Stream2Mp4Create(mLogLvl, mLogPath, listener);
        // A zero handle means native creation failed; mListener stays assigned even though the
        // exception is thrown.
        if (m_hStream2Mp4 == 0) {
        	Log.i(TAG, "create Stream2Mp4 failed");
        	throw new IllegalStateException("CreateStream2Mp4 failed");
        }
        
        return true;
	}
	
	public void destroy() {
		Log.i(TAG, "POLARISStream2Mp4 destroy");
		// Repeated destroy calls, or destroy before create, do nothing; clearing the handle makes
		// later calls return failure instead of reaching native code.
		if (m_hStream2Mp4 != 0) {
			Native_Stream2Mp4Destroy(m_hStream2Mp4);
			m_hStream2Mp4 = 0;
		}
	}
	
	public boolean setBaseFileName(String nameBase) {
		Log.i(TAG, "POLARISStream2Mp4 set base file name:"+nameBase);
		// -1 stands in for a missing handle, so the result is false without create; a native
		// status of 0 maps to true and any other code to false, as in the other boolean setters.
		int iRet = -1;
		if (m_hStream2Mp4 != 0) iRet = Native_Stream2Mp4SetBaseFileName(m_hStream2Mp4, nameBase);
		return (iRet == 0);
	}
	
	public int setExtLogHandle(IExtLogHandle extLogHandle) {
		Log.i(TAG, "POLARISStream2Mp4 set ext log handle: "+extLogHandle);
		// Unlike the boolean setters, returns the raw native code, which is -1 when there is no
		// handle.
		int iRet = -1;
		if (m_hStream2Mp4 != 0) iRet = Native_Stream2Mp4SettExtLogHandle(m_hStream2Mp4, extLogHandle);
		return iRet;
	}
	
	public boolean setFileLength(float fileLength) {
		Log.i(TAG, "POLARISStream2Mp4 set file length:"+fileLength);
		int iRet = -1;
		if (m_hStream2Mp4 != 0) iRet = Native_Stream2Mp4SetFileLength(m_hStream2Mp4, fileLength);
		return (iRet == 0);
	}
	
	public boolean setFontPath(String fontPath) {
		Log.i(TAG, "POLARISStream2Mp4 set font path:"+fontPath);
		int iRet = -1;
		if (m_hStream2Mp4 != 0) iRet = Native_Stream2Mp4SetFontPath(m_hStream2Mp4, fontPath);
		return (iRet == 0);
	}
	
	public boolean setLogoOsdParam(ParamLogoOsd paramsOsd) {
		Log.i(TAG, "POLARISStream2Mp4 set logo osd param: "+paramsOsd);
		int iRet = -1;
		if (m_hStream2Mp4 != 0) iRet = Native_Stream2Mp4SetLogoOsdParam(m_hStream2Mp4, paramsOsd);
		return (iRet == 0);
	}
	
	public void setOption(int cfgId, long value) {
		Log.i(TAG, "POLARISStream2Mp4 set option cfgId:"+cfgId+", value:"+value);
		// There is no result, so without a handle the option is dropped silently.
		if (m_hStream2Mp4 != 0) Native_Stream2Mp4SetOption(m_hStream2Mp4, cfgId, value);
	}
	
	public boolean setPath(String path) {
		Log.i(TAG, "POLARISStream2Mp4 set path:"+path);
		int iRet = -1;
		if (m_hStream2Mp4 != 0) iRet = Native_Stream2Mp4SetPath(m_hStream2Mp4, path);
		return (iRet == 0);
	}
	
	public boolean start(String nameBase, long [] timeline, boolean isStream, boolean combineSlice, int sliceTimeMs, int durationMs) throws IllegalArgumentException, IllegalStateException,IOException {
		Log.i(TAG, "POLARISStream2Mp4 start");
		int iRet = -1;
		if (m_hStream2Mp4 != 0) {
			// The timeline is set before open and its status is ignored, so only the open result
			// decides success.
			Native_Stream2Mp4SetTimeline(m_hStream2Mp4, timeline);
			iRet = Native_Stream2Mp4Open(m_hStream2Mp4, nameBase, isStream, combineSlice, sliceTimeMs, durationMs);
		}
		
		// False covers both a missing handle and a nonzero open code; exceptions thrown by open
		// propagate to the caller.
		if (iRet != 0) {
			Log.i(TAG, "POLARISStream2Mp4 start fail");
			return false;
		}
		
		return true;
	}
	
	public boolean stop() {
		Log.i(TAG, "POLARISStream2Mp4 stop");
		boolean bRet = false;
		// Passes the native close result straight through, and false when there is no handle.
		if (m_hStream2Mp4 != 0) bRet = Native_Stream2Mp4Close(m_hStream2Mp4);
		return bRet;
	}
	
	public boolean updateSource(String nameBase, long[] timeline) {
		Log.i(TAG, "POLARISStream2Mp4 updateSource");
		int iRet = -1;
		if (m_hStream2Mp4 != 0) {
			// Same order as start: the timeline goes first with its status ignored, then the new
			// base name, whose status 0 maps to true.
			Native_Stream2Mp4SetTimeline(m_hStream2Mp4, timeline);
			iRet = Native_Stream2Mp4UpdateSource(m_hStream2Mp4, nameBase);
		}
		return (iRet == 0);
	}
}
