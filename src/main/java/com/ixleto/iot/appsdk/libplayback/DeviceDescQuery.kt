/*
 * Fetches a device's event or message description by querying, at the same time, each cloud region
 * the device was in during the past day, and passes one answer to the listener. run extends the
 * caller's CoroutineScope, so each region's request is a child async of that scope, and the call
 * suspends until all of them finish. An empty region list ends in onError; otherwise onResult gets
 * a response.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq
import com.ixleto.iot.appsdk.libplayback.model.IDeviceDescReq
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class DeviceDescQuery(
    private val mgr: CloudPlaybackMgr,
    private val req: IDeviceDescReq,
    private val type: Int,
    private val listener: OnResultListenerWrapper<DeviceDescRsp>,
) {
    suspend fun CoroutineScope.run() {
        // Regions the device was in during the last 24 hours
        val endTime = System.currentTimeMillis()
        // The window is 1000 * 3600 * 24 = 86,400,000 ms, computed as an Int and widened to Long
        // when subtracted from endTime.
        val region = mgr.gatewayManager.getRegionListByTime(
            req.iotId,
            endTime - 1000 * 3600 * 24,
            endTime
        )
        // A null list and an empty list are treated alike, and no request is sent.
        if (region.isNullOrEmpty()) {
            IoTLogger.e(mgr.tag, "type=$type getDeviceDesc Selected time not in regions")
            listener.onError(IoTSDKError(ErrorCode.TIME_OUT_OF_REGION))
            return
        }
        val deferData = region.map { r ->
            async {
                // If gatewayHost is null, protocol and domain are passed on as null.
                val host = r.gatewayHost
                // req is cast by type, so a type of 0 needs a DeviceEventDescReq and any other
                // value needs a DeviceMsgDescReq.
                when (type) {
                    0 -> mgr.httpCloudPlayback.deviceEventDesc(
                        host?.protocol,
                        host?.domain, req as DeviceEventDescReq
                    )

                    else -> mgr.httpCloudPlayback.deviceMsgDesc(
                        host?.protocol,
                        host?.domain, req as DeviceMsgDescReq
                    )
                }
            }
        }
        val data = DeviceDescRsp(0L)
        // First non-null response from any region, else the empty default
        val result =
            awaitAll(*deferData.toTypedArray()).firstOrNull { it != null } ?: data
        listener.onResult(result)
    }
}
