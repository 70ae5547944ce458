/*
 * Decodes incoming video packets with an ArcPlayerV2 that draws into the surface of a full-size
 * SurfaceView hosted by this FrameLayout. The surface callbacks control the whole cycle. Packets
 * are dropped until surfaceCreated stores the surface, and the first packet after that creates and
 * initialises the player. surfaceDestroyed then discards both, so the cycle starts again with the
 * next surface. An optional PlayerCallback is told when initialisation succeeds.
 */
package com.talmerex.libvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ArcPlayerViewV2 extends FrameLayout implements SurfaceHolder.Callback {

    private SurfaceHolder  surfaceHolder;
    private SurfaceView    surfaceView;
    private Surface        surface;
    private ArcPlayerV2    arcPlayer;
    /**
     * Optional listener; of its three methods, this class calls only onPrepared.
     */
    private PlayerCallback playerCallback;

    public ArcPlayerViewV2(Context context) {
        this(context, null);
    }


    public ArcPlayerViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcPlayerViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder()
                .addCallback(this);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(surfaceView, layoutParams);
    }

    // 添加视频数据包
    public void addVideoByte(String codecName, byte[] byteStream, int ts) {
        if (surface == null) {//等待创建surface完成
            return;
        }
        // The player is initialised once per surface, with the codec name of the first packet that
        // has that surface; later codec names are ignored.
        if (arcPlayer == null) {
            arcPlayer = new ArcPlayerV2();
            // onPrepared fires only when init succeeds and a callback is already set; a callback
            // set later does not receive it.
            if (arcPlayer.init(codecName, true, surface) && playerCallback != null) {
                playerCallback.onPrepared();
            }
        }
        // Runs for every packet once a player object exists, whatever init returned.
        arcPlayer.decodeFrame(byteStream);
    }

    /**
     * Stays null until the first surfaceCreated.
     */
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }


    /**
     * Stops decoding but keeps the player, so later packets still go to the same instance.
     */
    public void stop() {
        ArcPlayerV2 arcPlayer = this.arcPlayer;
        if (arcPlayer == null) {
            return;
        }
        arcPlayer.stop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        this.surface = surfaceHolder.getSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both fields are cleared before stopping, so packets that arrive afterwards are dropped
        // until a new surface is created.
        this.surface = null;
        ArcPlayerV2 arcPlayer = this.arcPlayer;
        this.arcPlayer = null;
        if (arcPlayer != null) {
            arcPlayer.stop();
        }
    }


    public interface PlayerCallback {
        void onCompletion();

        void onError(int winCode, int decodeResult);

        void onPrepared();
    }

}
