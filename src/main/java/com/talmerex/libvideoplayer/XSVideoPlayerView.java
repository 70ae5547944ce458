/*
 * A layout view that holds an IoT SDK player view and a GL player view, and routes the device
 * stream's encoded audio and video into the GL view. setDevice must run before startLive can drive
 * the SDK. It builds the player controller, installs a listener that turns codec enums into names
 * for the GL view, and registers this view for state and size callbacks. startLive and stopLive
 * start and stop both players, and destroy releases the render and the controller. The video size
 * reported by the controller is cached for the getters.
 */
package com.talmerex.libvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ixleto.iot.appsdk.libplayer.IoTPlayerCtrl;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerInterface;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerParam;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerView;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum;
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum;
import com.ixleto.iot.appsdk.libplayer.hook.AudioEncodedTypeEnum;
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener;
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener;
import com.ixleto.iot.appsdk.libplayer.hook.VideoEncodedTypeEnum;
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo;
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;

public class XSVideoPlayerView extends FrameLayout implements IIoTPlayerListener {

    public static final String TAG = XSVideoPlayerView.class.getSimpleName();

    private ArcGLPlayerView arcGLPlayerView;
    /**
     * Passed to the GL view only inside setDevice, so a change made through setRenderBySelf takes
     * effect only when setDevice runs again.
     */
    private boolean isRenderBySelf = true;

    /**
     * 播放器视图对象
     */
    private IoTPlayerView ioTPlayerView;

    /**
     * Null until setDevice runs; destroy, startLive and stopLive check for null, but getPlayerCtrl
     * may return null.
     */
    private IoTPlayerCtrl mPlayerCtrl;


    private IoTDeviceInfo mIotDeviceInfo;

    /**
     * Set only by onPlayerVideoSize, and 0 until the first size callback arrives.
     */
    private int videoWidth;
    private int videoHeight;

    public XSVideoPlayerView(Context context) {
        super(context);
        initView(context);
    }

    public XSVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XSVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        // inflate attaches the layout to this view, so both lookups find children of this layout.
        View view = inflate(context, R.layout.fl_xs_video_player, this);
        arcGLPlayerView = view.findViewById(R.id.video_player_view);
        ioTPlayerView = view.findViewById(R.id.iotPlayerView);
    }

    /**
     * 销毁资源，释放内存
     */
    public void destroy() {
        if (mPlayerCtrl != null) {
            // Runs only when a controller exists; if setDevice never ran, the GL render is not
            // released here.
            arcGLPlayerView.releaseRender();
            mPlayerCtrl.stop();
            mPlayerCtrl.destroy();
        }
    }

    /**
     * ArcGLPlayerView
     */
    public ArcGLPlayerView getArcGLPlayerView() {
        return arcGLPlayerView;
    }

    /**
     * ArcPlayer
     */
    public ArcPlayer getPlayer() {
        return arcGLPlayerView.getArcPlayer();
    }

    /**
     * 播放器控制 IoTPlayerCtrl
     */
    public IoTPlayerCtrl getPlayerCtrl() {
        return mPlayerCtrl;
    }

    public int getTextureId() {
        return arcGLPlayerView.getTextureId();
    }

    /**
     * 获取视频高度
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * 获取视频宽度
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void onPlayMessage(IoTPlayerMsgEnum ioTPlayerMsgEnum, int extra) {

    }

    @Override
    public void onPlayStateChanged(IoTPlayerStateEnum ioTPlayerStateEnum, Integer code) {
        // Only logs each state change, at error level; the view takes no other action on it.
        Log.e(TAG, "ioTPlayerStateEnum :" + ioTPlayerStateEnum.name() + "   code:" + code);
    }

    @Override
    public void onPlayerVideoSize(IoTPlayerInterface player, int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    /**
     * 设置播放设备
     *
     * @param info 设备信息
     */
    public void setDevice(DeviceInfo info) {
        //复制设备信息
        mIotDeviceInfo = IoTDeviceInfo.copyFrom(info);
        //停止直播
        stopLive();
        //初始化播放器参数
        IoTPlayerViewInitParam ioTPlayerViewInitParam = new IoTPlayerViewInitParam(VideoDecodeModeEnum.HARDWARE, mIotDeviceInfo);
        // The decoded picture is not drawn by the SDK view here; the GL view receives the encoded
        // data through the listener installed below.
        ioTPlayerViewInitParam.setExternalRenderer(true);
        ioTPlayerView.init(ioTPlayerViewInitParam);


        arcGLPlayerView.setRenderBySelf(isRenderBySelf);
        // Replaces any earlier controller with the one from the freshly initialised SDK view;
        // stopLive above has already stopped the old one.
        mPlayerCtrl = ioTPlayerView.getPlayerCtrl();
        mPlayerCtrl.setOnEncodedDataListener(new OnEncodedDataListener() {
            @Override
            public void onAudioEncodedData(AudioEncodedTypeEnum audioEncodedTypeEnum, int sampleRate, int channelNum, long timestamp, byte[] bytes, int size) {
                // Runs on the SDK's callback thread and passes audio straight to the GL view
                // without posting, unlike the video path.
                Log.d(TAG, "receive onAudioEncodedData"
                        + " audioEncodedTypeEnum : " + audioEncodedTypeEnum
                        + ", sampleRate : " + sampleRate
                        + ", channelNum : " + channelNum
                        + ", pts : " + timestamp
                        + ", size : " + size);
                String strCodecName = null;
                if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_AAC) {
                    strCodecName = "AAC";
                } else if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_G711A) {
                    strCodecName = "G711A";
                } else if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_G711U) {
                    strCodecName = "G711U";
                } else if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_G726) {
                    strCodecName = "G726";
                } else if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_OPUS) {
                    strCodecName = "OPUS";
                }

                // Audio types other than AAC, G711A, G711U, G726 and OPUS are dropped without
                // reaching the GL view.
                if (strCodecName == null) {
                    return;
                }
                //音频数据递交arcGLPlayerView
                arcGLPlayerView.addAudioByte(strCodecName, sampleRate, channelNum, bytes, timestamp);
            }

            @Override
            public void onCustomData(byte[] bytes, int size) {

            }

            @Override
            public void onVideoEncodedData(VideoEncodedTypeEnum videoEncodedTypeEnum, long pts, long dts, byte[] bytes, int size) {
                Log.e(TAG, "ffmpeg receive VideoEncodedData ");
                // Video is posted to the view's UI thread before being handed over, so
                // addVideoByte runs there after this callback has returned.
                ioTPlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        String strCodecName = null;
                        if (videoEncodedTypeEnum == VideoEncodedTypeEnum.VIDEO_CODEC_ID_H264) {
                            strCodecName = "H264";
                        } else if (videoEncodedTypeEnum == VideoEncodedTypeEnum.VIDEO_CODEC_ID_H265) {
                            strCodecName = "H265";
                        }

                        // Only H264 and H265 are forwarded; for example, an H265 frame goes on as
                        // "H265" with its pts, while dts and size are not used.
                        if (strCodecName == null) {
                            return;
                        }

                        arcGLPlayerView.addVideoByte(strCodecName, bytes, pts);

                    }
                });
            }
        });
        // This view then receives the message, state and video-size callbacks that fill videoWidth
        // and videoHeight.
        mPlayerCtrl.setOnPlayerListener(this);
    }

    public void setPipelineId(int pipelineId) {
        arcGLPlayerView.setPipelineId(pipelineId);
    }

    /**
     * Must be called before setDevice to take effect.
     */
    public void setRenderBySelf(boolean isRenderBySelf) {
        this.isRenderBySelf = isRenderBySelf;
    }

    /**
     * 开始直播
     */
    public void startLive() {

        // The GL view is started even when no controller exists yet.
        arcGLPlayerView.start();

        if (mPlayerCtrl != null) {
            // Clearing first leaves live start as the only trace path on each call.
            mPlayerCtrl.clearTracePaths();
            //开始直播
            mPlayerCtrl.addTracePath(IoTPlayerTraceEnum.MSG_TRACE_LIVE_START);
            //倍率1.0
            mPlayerCtrl.setPlaybackRate(1.0f);

            // The SDK plays no sound itself: it is muted and its audio stream disabled.
            IoTPlayerParam ioTPlayerParam = new IoTPlayerParam();
            //是否静音
            ioTPlayerParam.setMuted(true);
            //是否关闭音频播放
            ioTPlayerParam.setDisableAudioStream(true);
            //准备播放
            mPlayerCtrl.prepare(ioTPlayerParam);
            //开始播放
            mPlayerCtrl.start();
        }
    }

    /**
     * 停止直播
     */
    public void stopLive() {
        //停止直播
        if (mPlayerCtrl != null) {
            // The controller is stopped before the GL view, and the GL view is stopped even if
            // there is no controller.
            mPlayerCtrl.stop();
        }
        arcGLPlayerView.stop();
    }

}
