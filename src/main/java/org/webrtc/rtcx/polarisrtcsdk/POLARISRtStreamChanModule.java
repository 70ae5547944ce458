/*
 * Java side of a native real-time stream channel. It loads the native libraries, defines the
 * result codes, status codes and channel names shared with native code, and declares the callback
 * interface handed to native through setContext. Process-wide setup (initialize, logging level,
 * log file, logging callback) is static. Each instance creates one native channel in its
 * constructor and keeps the handle. start, setRemoteSdp, signallingIncome, setIceCandidate,
 * sendData, setContext and stop pass that handle to native, and release deletes the channel and
 * zeroes the handle.
 */
package org.webrtc.rtcx.polarisrtcsdk;

import android.content.Context;

import org.webrtc.rtcx.ContextUtils;
import org.webrtc.rtcx.Logging;

public class POLARISRtStreamChanModule {

  /**
   * setLoggingSeverity takes a plain int that indexes Logging.Severity, not a value of this enum.
   */
  public enum LoggingSeverity {
    LS_VERBOSE,
    LS_INFO,
    LS_WARNING,
    LS_ERROR,
    LS_NONE
  }

  public enum POLARIS_STATS_TYPE {
    POLARIS_STATS_PLAY_VIDEO,
    POLARIS_STATS_PUSH_VIDEO,
  };

  public static final int POLARIS_CODEC_ID_AAC = 0x61616320;  // 'aac '
  public static final int POLARIS_CODEC_ID_OPUS = 0x6F707573;  // 'opus'
  public static final int POLARIS_CODEC_ID_G726 = 0x37323620;  // '726 '
  public static final int POLARIS_CODEC_ID_PCM_ALAW = 0x37313161;// '711a'
  public static final int POLARIS_CODEC_ID_PCM_MULAW = 0x37313175;// '711u'

  /**
   * 开始播放，通知下层buffering
   */
  public static final int POLARIS_RTC_START_BUFFERING = 1;
  /**
   * 停止播放，通知下层停止buffering
   */
  public static final int POLARIS_RTC_STOP_BUFFERING = 2;

  /**
   * Result codes for data-channel operations. The groups below reuse values; for example -2 is
   * both POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED and POLARIS_RTC_CONNECT_FAILED, so a code must
   * be read together with the call or callback that produced it.
   */
  public static final int POLARIS_RTC_RES_SUCCESS = 0;
  /**
   * Data Channel未建立
   */
  public static final int POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED = -2;
  /**
   * Data Channel Retry
   */
  public static final int POLARIS_RTC_RES_DATA_CHANNEL_RETRY = -3;
  /**
   * Data Channel Stopped
   */
  public static final int POLARIS_RTC_RES_DATA_CHANNEL_STOPPED = -4;
  /**
   * Data Channel Timeout
   */
  public static final int POLARIS_RTC_RES_DATA_CHANNEL_TIMEOUT = -5;

  public static final int POLARIS_RTC_RES_CHANNEL_NULL = -1;

  public static final int POLARIS_RTC_SUCCESS = 0;

  /**
   * 非常正常
   */
  public static final int POLARIS_RTC_CONNECT_SUCCESS = -10;
  /**
   * 创建失败
   */
  public static final int POLARIS_RTC_PEER_CONNECTION_FAILED_CREATE = -1;
  /**
   * 已经断开
   */
  public static final int POLARIS_RTC_CONNECT_FAILED = -2;
  /**
   * 连接丢包
   */
  public static final int POLARIS_RTC_CONNECT_UNRELIABLE = -5;
  /**
   * Data Channel已经建立
   */
  public static final int POLARIS_RTC_DATA_CHANNEL_OPENED = -100;
  /**
   * Data Channel未连接
   */
  public static final int POLARIS_RTC_DATA_CHANNEL_NON_OPENED = -101;

  /**
   * The SDP failure codes share -3 and -4 with the data-channel retry and stopped results.
   */
  public static final int POLARIS_RTC_SDP_CREATE_FAILED = -3;

  public static final int POLARIS_RTC_SDP_SET_FAILED = -4;

  /**
   * Session-level failures lie from -10000 to -10007, and success of a push is the positive 10000.
   */
  public static final int POLARIS_RTC_NO_RECORDED_FILE = -10001;

  /**
   * 倍速不支持
   */
  public static final int POLARIS_RTC_SPEED_UNSUPPORTED = -10002;
  /**
   * 获取P2P服务地址失败
   */
  public static final int POLARIS_RTC_CMS_ADDRESS_GET_FAILED = -10003;
  /**
   * 与CMS连接失败
   */
  public static final int POLARIS_RTC_CMS_CONNECT_FAILED = -10004;
  /**
   * 推音频属于占线状态
   */
  public static final int POLARIS_RTC_AUDIO_TALK_BUSY = -10005;
  /**
   * 点对点聊天，客户端连接数超过最大值
   */
  public static final int POLARIS_RTC_P2P_MAX_CLIENT_COUNT = -10006;
  /**
   * 本地摄像机占线
   */
  public static final int POLARIS_RTC_VIDEO_TALK_BUSY = -10007;
  /**
   * 资源不足
   */
  public static final int POLARIS_RTC_RESUORCE_NOT_ENOUGH = -10000;
  /**
   * 推成功
   */
  public static final int POLARIS_RTC_PUSH_SUCCEEDED = 10000;

  /**
   * CMS channel,  CMS媒体+业务服务器
   */
  public static final String CHANNEL_CMS = "cms";
  /**
   * P2P channel, 点对点
   */
  public static final String CHANNEL_P2P = "P2P";

  /**
   * WebRTC Logging callback interface.
   */
  public static interface LoggingCallback {
    void onLogCb(int level, String message);
  }

  /**
   * Creates no native channel, so _handle stays 0 and every instance method passes 0 to native.
   */
  public POLARISRtStreamChanModule() {
  }

  /**
   * @param RecvVideoStream 0-2
   * @param RecvAudioStream 0-1
   * @param SendVideoStream 0-1
   * @param SendAudioStream 0 or 1
   * @param width           pixel
   * @param height          pixel
   * @param framerate       frame/s
   * @param stron           0:不用强制 1：TURN 2:STUN
   * @param turnserver      url of turn
   * @param bitrate         最大码率
   * @param hasDataChannel 0 -not, 1 -has, needed when incoming
   */
  public POLARISRtStreamChanModule(Context applicationContext,
                                   int RecvVideoStream,
                                   int RecvAudioStream,
                                   int SendVideoStream,
                                   int SendAudioStream,
                                   int width,
                                   int height,
                                   int framerate,
                                   int stron,
                                   String turnserver,
                                   String bitrate,
                                   int hasDataChannel) {
    // Same as the longer constructor with a null trace TURN server.
    POLARISRtcChannelCore(applicationContext, RecvVideoStream, RecvAudioStream, SendVideoStream, SendAudioStream,
        width, height, framerate, stron, turnserver, null, bitrate, hasDataChannel);
  }

  public POLARISRtStreamChanModule(Context applicationContext,
                                   int RecvVideoStream,
                                   int RecvAudioStream,
                                   int SendVideoStream,
                                   int SendAudioStream,
                                   int width,
                                   int height,
                                   int framerate,
                                   int stron,
                                   String turnserver,
                                   String traceTurnServer,
                                   String bitrate,
                                   int hasDataChannel) {
    POLARISRtcChannelCore(applicationContext, RecvVideoStream, RecvAudioStream, SendVideoStream, SendAudioStream,
        width, height, framerate, stron, turnserver, traceTurnServer, bitrate, hasDataChannel);
  }

  /**
   * Shared constructor body: ContextUtils is initialized with the application context before the
   * native channel is created, and the returned handle becomes this object's channel.
   */
  private void POLARISRtcChannelCore(Context applicationContext,
                                     int RecvVideoStream,
                                     int RecvAudioStream,
                                     int SendVideoStream,
                                     int SendAudioStream,
                                     int width,
                                     int height,
                                     int framerate,
                                     int stron,
                                     String turnserver,
                                     String traceTurnServer,
                                     String bitrate,
                                     int hasDataChannel) {
    Logging.d(TAG, "POLARISRtStreamChanModule applicationContext:" + applicationContext +
            ", receiveVideo:" + RecvVideoStream +
            ", receiveAudio:" + RecvAudioStream +
            ", sendVideo:" + SendVideoStream +
            ", sendAudio:" + SendAudioStream +
            ", width:" + width +
            ", height:" + height +
            ", fps:" + framerate +
            ", strategy:" + turnserver +
            ", tracePointStrategy:" + traceTurnServer +
            ", hasDataChannel:" + hasDataChannel);

    ContextUtils.initialize(applicationContext);

    _handle = createChannel(RecvVideoStream, RecvAudioStream, SendVideoStream, SendAudioStream,
            width, height, framerate, stron, turnserver, traceTurnServer, bitrate, hasDataChannel);
  }

  /**
   * @param RecvVideoStream 0-2
   * @param RecvAudioStream 0-1
   * @param SendVideoStream 0-1
   * @param SendAudioStream 0 or 1
   * @param width           pixel
   * @param height          pixel
   * @param framerate       frame/s
   * @param stron           0:不用强制 1：TURN 2:STUN
   * @param turnserver      url of turn
   * @param bitrate         最大码率
   * @param hasDataChannel 0 -not, 1 -has, needed when incoming
   * @return a Channel instance
   */
  private static native long createChannel(int RecvVideoStream,
                                           int RecvAudioStream,
                                           int SendVideoStream,
                                           int SendAudioStream,
                                           int width,
                                           int height,
                                           int framerate,
                                           int stron,
                                           String turnserver,
                                           String traceTurnServer,
                                           String bitrate,
                                           int hasDataChannel);

  /**
   * Process-wide native setup; returns the native code unchanged.
   */
  public static int initialize(String peerInitOptions) {
    return initializePolarisNative(peerInitOptions);
  }

  public static native int initializePolarisNative(String peerInitOptions);

  public native static String getVersion();

  /**
   * set logging sevirity
   *
   * @param logLevel index into Logging.Severity
   */
  public static void setLoggingSeverity(int logLevel) {
    // Java-side logging is configured first. logLevel must be a valid index into
    // Logging.Severity.values(), or an ArrayIndexOutOfBoundsException is thrown before the native
    // level is set. The same int then goes to native.
    Logging.enableLogTimeStamps();
    Logging.enableLogThreads();
    Logging.enableLogToDebugOutput(Logging.Severity.values()[logLevel]);
    setLoggingSeverityPolarisNative(logLevel);
  }


  /**
   * Set native logging sevirity.
   *
   * @param logLevel The logging severity of this process.
   */
  private static native void setLoggingSeverityPolarisNative(int logLevel);

  /**
   * set logging sevirity with logDir and maxLogSize
   *
   * @param logDir     such as /sdcard/xxx/xx.log
   * @param maxLogSize in M bytes
   */
  public static void setLoggingSeverity(int logLevel, String logDir,
                                        int maxLogSize) {
    // Same Java-side setup and index rule as the one-argument form; native logging also gets a log
    // path and a size limit in megabytes.
    Logging.enableLogTimeStamps();
    Logging.enableLogThreads();
    Logging.enableLogToDebugOutput(Logging.Severity.values()[logLevel]);
    setLoggingSeverityNative2(logLevel, logDir, maxLogSize);
  }

  /**
   * Set native logging sevirity with log directory and maximum size.
   *
   * @param logLevel The logging severity of this process.
   */
  private static native void setLoggingSeverityNative2(int logLevel, String dir,
                                                       int maxsize);

  public static void setLoggingCallback(LoggingCallback callback) {
    // The callback object is passed to native as is; its onLogCb receives a level and a message.
    setLoggingCallbackPolarisNative(callback);
  }

  /**
   * Set LoggingCallback.
   *
   * @param cb The logging callback.
   */
  private static native void setLoggingCallbackPolarisNative(LoggingCallback cb);

  /**
   * Public and native; the deprecated uninitialize does not call it.
   */
  public static native int uninitializePolarisNative();

  @Deprecated
  public static int uninitialize() {
    // Reports 0 without touching native state.
    return 0;
  }

  private native int startPolarisNative(long handle, Object param);

  public int start(POLARISRtcConfigOfStrmChn param) {
    Logging.d(TAG, "start param:" + param);
    // Passes the config object to native and returns its code.
    return startPolarisNative(_handle, param);
  }

  private native int setRemoteSdpPolarisNative(long handle, String type, String sdp);

  public int setRemoteSdp(String type, String sdp) {
    Logging.d(TAG, "setRemoteSdp channelType:" + type);
    // Only the SDP type is logged; the SDP text is passed through.
    return setRemoteSdpPolarisNative(_handle, type, sdp);
  }


  private native int stopPolarisNative(final long handle);

  public int stop() {
    Logging.d(TAG, "stop ");
    // Stops the channel but keeps the handle; only release deletes it.
    return stopPolarisNative(_handle);
  }

  public long getHandle() {
    // 0 for the no-argument constructor or after release.
    return _handle;
  }

  private native void signallingIncomePolarisNative(
      long RTCchannelHandle, int commandId, String data, String param);

  /**
   * Passes an incoming signalling command to the native channel.
   *
   * @param cmd   command id
   * @param data  json string
   * @param param remaining parameters
   */
  public void signallingIncome(int cmd, String data, String param) {
    Logging.d(TAG, "signallingIncome cmdId:" + cmd);
    // The command id is logged; data and param go to native untouched.
    signallingIncomePolarisNative(_handle, cmd, data, param);
  }

  public void setContext(POLARISChanCtxRtc ctx) {
    Logging.d(TAG, "setContext: " + ctx);
    // Hands the callback object to the native channel.
    setCtxPolarisNative(_handle, ctx);
  }

  private static native void deleteChannel(long handle);

  /**
   * The handle is zeroed before deleteChannel, so a second call does nothing.
   */
  public void release() {
    Logging.d(TAG, "release ");
    if (_handle != 0) {
      final long temp_handle = _handle;

      _handle = 0;

      deleteChannel(temp_handle);
    }
  }

  /**
   * Native channel handle; 0 means none, either never created or already released.
   */
  private long _handle;

  private static String TAG = "POLARISRtStreamChanModule";

  static {
    // Runs after TAG is set because static initializers run in textual order; a load failure is
    // only logged, so later native calls throw UnsatisfiedLinkError.
    try {
      System.loadLibrary("polarisrtcplayersdk");

      System.loadLibrary("NatBehaviorDiscovery");
    } catch (UnsatisfiedLinkError e) {
      Logging.e(TAG, "Failed to load native library: " + "polarisrtcsdk2", e);
    }
  }

  /**
   * Callback set implemented by the caller and handed to native through setContext;
   * OnSignallingOutCb's type matches CHANNEL_CMS ("cms") or CHANNEL_P2P ("P2P").
   */
  public interface POLARISChanCtxRtc {
    void OnLocalSdpReady(String sdp, String type);

    void OnIceCandidate(String candidate);

    /**
     * @param type cms or P2P
     */
    void OnSignallingOutCb(String type, int cmd_id, String cmd_type, String data);

    void OnStatus(int status, String param);

    void OnData(short aType, byte[] aPayload, byte[] aVideoParam);

    void OnChangeResolution(int width, int height, int framerate);

    void OnTracePointMsg(MsgTraceData data);

    /**
     * The only callback that returns a value: the trace id supplied by the implementer.
     */
    String OnTraceId();

    void OnUpdateFrameRate(int appId, double frameRate);

    void OnUpdateBitrate(int inputBitrate, int outputBitrate);

    void OnDataBuffered(long amount);
  }

  private native void setCtxPolarisNative(long handle, POLARISChanCtxRtc ctx);

  private native void setIceCandidatePolarisNative(long handle, String candidate);

  private native int sendDataPolarisNative(final long handle, short cmdId, byte[] param,
                                           byte[] config, int sendByAdmin);

  /**
   * data-channel send data.
   * @param msgId
   * @param params   json format params string
   */
  public int sendData(short msgId, byte[] params, byte[] config, int sendByAdmin) {
    Logging.d(TAG, "sendData cmdId:" + msgId);
    // sendByAdmin is an int flag and config a raw byte array, both passed through unchanged;
    // returns the native code.
    return sendDataPolarisNative(_handle, msgId, params, config, sendByAdmin);
  }

  public void setIceCandidate(final String candidate) {
    Logging.d(TAG, "setIceCandidate candidate:" + candidate);
    // The candidate string is logged in full and then passed to native.
    setIceCandidatePolarisNative(_handle, candidate);
  }
}
