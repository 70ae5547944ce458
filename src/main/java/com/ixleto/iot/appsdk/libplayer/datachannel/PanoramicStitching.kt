/*
 * Construction registers a listener for PANORAMIC_IMAGE events on an OperateByDataChannel.
 * startStitching clears the image buffer and sends START_PANORAMIC, and after that each image the
 * device sends is buffered under a lock. When the buffer reaches the TotalCount carried in an
 * image's params, a copy goes to StitchTask on GlobalScope, and its Job is kept so stopStitching
 * can cancel it. onPanoramicCompleted resets the result listener and the buffer.
 * getAngleHorizontal needs anglePointArrayString and the stitched size to have been set.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixleto.PicStitch.POLARISPicStitch
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.PanoramicImgInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.signaling.BaseSignaling
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 全景拼接：经数据通道请设备拍一组分图，收齐后用 POLARISPicStitch 拼成全景图，存到 filePath（JPEG 后接角度点）。
 */
class PanoramicStitching(
    context: Context,
    deviceInfo: IoTDeviceInfo,
    val filePath: String,
    val deviceAngleInfo: DeviceAngleInfo?
) : IPanoramicStitching {

    companion object {
        private const val LIB_TAG = "DataChannel:PanoramicStitching"
    }

    private val operate = OperateByDataChannel(context, deviceInfo)
    internal val stitcher = POLARISPicStitch()
    /**
     * 0 when deviceAngleInfo is null.
     */
    internal val vfov: Float
        get() = (deviceAngleInfo?.vfov ?: 0).toFloat()
    /**
     * Stitched size and angle points start empty and are only written from outside this class.
     * Until anglePointArrayString is set, getAngleHorizontal returns null.
     */
    internal var stitchedWidth = 0
    internal var stitchedHeight = 0
    internal var anglePointArrayString: String? = null
    internal var resultListener: OnResultListener<Bitmap>? = null

    /**
     * Guarded by its own monitor, because the image listener, startStitching and
     * onPanoramicCompleted may run on different threads.
     */
    private val images = ArrayList<ByteArray>()
    private var job: Job? = null

    private val imageListener = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            // An event with unexpected argument types or params that don't parse is dropped
            // without being counted.
            val req = args.getOrNull(0) as? SignallingDeviceReqParams ?: return
            val body = args.getOrNull(1) as? ByteArray ?: return
            val info = JsonUtils.parseJson(JsonUtils.toJsonString(req.params), PanoramicImgInfo::class.java) ?: return
            // Adding and counting happen under one lock, so two images can't both take the last
            // slot. With TotalCount 4, the first three calls return early and the fourth takes a
            // copy of all four.
            val all = synchronized(images) {
                images.add(body)
                if (images.size < info.TotalCount) return
                images.toList()
            }
            IoTLogger.i(LIB_TAG, "all ${all.size} images received, stitching")
            job = GlobalScope.launch { StitchTask(this@PanoramicStitching, all).run(this) }
        }
    }

    init {
        operate.registerEventListener(DataChannelCmdEnum.PANORAMIC_IMAGE.method, imageListener)
    }

    override fun startStitching(listener: OnResultListener<Bitmap>) {
        startStitching(listener, 60_000)
    }

    override fun startStitching(listener: OnResultListener<Bitmap>, timeoutMs: Long) {
        resultListener = listener
        // Drops images left from an earlier run so they don't count toward this one.
        synchronized(images) { images.clear() }
        val deviceInfo = operate.deviceInfo
        val cmd = DataChannelCmdEnum.START_PANORAMIC
        val req = BaseSignaling.buildSignallingReqParams(
            deviceInfo.productKey, deviceInfo.deviceName, deviceInfo.lensId ?: 0,
            SignalingHelper.getUniqueSeq().toString(), cmd.method, null, SignallingReqSys(1)
        )
        // A 200 reply only means the device started; the images arrive later through
        // imageListener. The batch id takes a fresh sequence number, so it differs from the
        // request id.
        operate.sendCmdData("RTCX_${SignalingHelper.getUniqueSeq()}", cmd.reqId, req, null, object : OnResultListener<DataChanelSigRsp> {
            override fun onResult(result: DataChanelSigRsp) {
                // A null signallingRsp also fails this check and goes to onError.
                if (result.signallingRsp?.code != 200) {
                    onError(IoTSDKError(ErrorCode.PANORAMIC_STITCHING_FAILED))
                }
            }

            override fun onError(error: IoTSDKError) {
                IoTLogger.e(LIB_TAG, "startStitching failed", error)
                // Notify before onPanoramicCompleted clears the listener.
                resultListener?.onError(error)
                onPanoramicCompleted()
            }
        }, timeoutMs)
    }

    override fun stopStitching() {
        job?.cancel()
        onPanoramicCompleted()
    }

    internal fun saveFile(bitmap: Bitmap, anglePoints: String?) {
        PanoramicImageSaver(this, bitmap, anglePoints).save()
    }

    internal fun onPanoramicCompleted() {
        resultListener = null
        synchronized(images) { images.clear() }
    }

    override fun getAngleHorizontal(xOffset: Int): Float? {
        val points = anglePointArrayString ?: return null
        val result = POLARISPicStitch.AngleResult()
        stitcher.getAngle(0, xOffset.toFloat(), 0f, stitchedWidth.toFloat(), stitchedHeight.toFloat(), points, result)
        return result.angleValue
    }

    override fun getPanoramicImageWidth(): Int = stitchedWidth

    override fun getPanoramicImageHeight(): Int = stitchedHeight

    /**
     * Decodes from disk on each call, and gives null when the file is absent.
     */
    override fun getStitchingImage(): Bitmap? {
        val file = File(filePath)
        return if (file.exists()) BitmapFactory.decodeFile(filePath) else null
    }

    override fun isSupport(): Boolean = operate.isSupport()

    override fun destroy() {
        stopStitching()
        operate.destroy()
    }
}
