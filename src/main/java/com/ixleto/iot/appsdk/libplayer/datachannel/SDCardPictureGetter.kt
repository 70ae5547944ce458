/*
 * Fetches one picture stored on the device's SD card over the data channel and returns it as a
 * Bitmap. getPicture builds a signalling request carrying the picture id and sends it through the
 * inherited sendCmdData. It then checks the JSON metadata in the response and decodes the binary
 * body into a Bitmap. Every outcome reaches the caller through an OnResultListenerWrapper around
 * the supplied listener, and destroy only logs before handing off to the base class.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.ThumbnailRsp
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.signaling.BaseSignaling
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper

internal class SDCardPictureGetter(
        context: Context,
        deviceInfo: IoTDeviceInfo
) : OperateByDataChannel(
        context,
        deviceInfo,
        50L,
        SDCARD_PIC_CONN_COUNT,
        9999
), ISDCardPictureGetter {

    /**
     * timeoutMS is passed straight to sendCmdData, and the lens id falls back to 0 when the device
     * info has none.
     */
    override fun getPicture(picId: String, listener: OnResultListener<Bitmap>, timeoutMS: Long) {
        val wrapperListener = OnResultListenerWrapper(listener)

        val cmd = DataChannelCmdEnum.GET_SDCARD_PIC
        // PicIds takes an array, so the single id is sent as a one-element array.
        val params = mapOf("PicIds" to arrayOf(picId))
        val signallingReq = BaseSignaling.buildSignallingReqParams(
                deviceInfo.productKey,
                deviceInfo.deviceName,
                deviceInfo.lensId ?: 0,
                SignalingHelper.getUniqueSeq().toString(),
                cmd.method,
                params,
                SignallingReqSys(1)
        )

        sendCmdData(
                businessBatchId = "RTCX_${SignalingHelper.getUniqueSeq()}",
                cmdId = cmd.reqId,
                reqParams = signallingReq,
                data = null,
                onResultListener = object : OnResultListener<DataChanelSigRsp> {
                    override fun onResult(result: DataChanelSigRsp) {
                        // parse rsp
                        val rsp: ThumbnailRsp? = JsonUtils.parseJson(
                                JsonUtils.toJsonString(result.signallingRsp?.data),
                                ThumbnailRsp::class.java
                        )
                        // A missing or unparsable response, or a PicSize of 0, counts as a failure
                        // before the body is read. The error goes through this object's onError,
                        // so it is logged as well as forwarded.
                        if (rsp == null || rsp.PicSize == 0) {
                            onError(IoTSDKError(ErrorCode.SDCARD_PICTURE_FAILED))
                            return
                        }

                        // The picture bytes come from the response body, not the JSON data.
                        // decodeByteArray returns null instead of throwing when the bytes are not
                        // a readable image, and the next check turns that into a decode error.
                        val bitmap = BitmapFactory.decodeByteArray(result.body, 0, result.body.size)

                        if (bitmap == null) {
                            IoTLogger.e(LIB_TAG, "getPicture decoded failed: bodySize=${result.body.size} $rsp $this")
                            wrapperListener.onError(IoTSDKError(ErrorCode.SDCARD_PICTURE_DECODE_FAILED))
                            return
                        }

                        // push
                        wrapperListener.onResult(bitmap)
                    }

                    // Handles both channel failures reported by sendCmdData and the metadata
                    // failure above, logging each before forwarding it to the caller.
                    override fun onError(error: IoTSDKError) {
                        IoTLogger.e(LIB_TAG, "getPicture failed $this", error)
                        wrapperListener.onError(error)
                    }
                },
                timeoutMs = timeoutMS,
        )
    }

    override fun destroy() {
        IoTLogger.i(LIB_TAG, "destroy $this")

        super.destroy()
    }

    companion object {
        private const val LIB_TAG = "DataChannel:SDCardPictureGetter"

        private const val SDCARD_PIC_CONN_COUNT = 2
    }

}
