/*
 * Wraps the gateway endpoints for a user's bound devices: listing, child devices of a gateway,
 * details, nickname, unbind, wake-up, electricity timeline and product thumbnails. The list and
 * detail calls warm caches before answering. Each device has its region recorded with
 * SignalingDeviceMgr and is subscribed through CacheDataPreload, and active devices also get their
 * entities and current service loaded. Thing properties are then preloaded in parallel on an IO
 * coroutine, and the caller's callback fires only after every preload finishes. The other calls
 * pass straight through GatewayAPIUtil.authRequest.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceChildListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceUnbindReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityRsp
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * Shared thumbnail cache used by getProductThumbs.
 */
val productThumbCache = ProductThumbCache()

object UserDeviceMgr {

    @JvmStatic
    fun getDeviceList(deviceListReq: DeviceListReq, iotCallback: IoTCallback) {
        IoTLogger.i("UserDeviceMgr", "getDeviceList $deviceListReq")
        val wrappedCallback = IoTCallbackWrapper(iotCallback)
        GatewayAPIUtil.authRequest("/client/uc/listBindingByAccount", deviceListReq, object : IoTCallback {

            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                wrappedCallback.onFailure(request, exception)
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                val deviceListResp = response.data as DeviceListResp
                // An empty list is answered at once, with no preloading.
                if (deviceListResp.data.isEmpty()) {
                    wrappedCallback.onResponse(request, response)
                    return
                }
                deviceListResp.data.forEach {
                    updateDeviceRegion(it)
                    CacheDataPreload.subscribeDevice(it)
                    // Devices still NOT_ACTIVE get subscribed and region-checked but skip entity
                    // and current-service loading; entities are fetched with a null listener only
                    // to fill caches.
                    if (it.status != DeviceStatus.NOT_ACTIVE.status) {
                        DeviceEntityMgr.getDeviceEntities(it.iotId, null)
                        CacheDataPreload.preloadCurrentService(it)
                    }
                }
                // Properties are preloaded in parallel for every device, active or not; the
                // original response is delivered on this IO coroutine only after all of them
                // finish.
                GlobalScope.launch(Dispatchers.IO) {
                    val tasks = mutableListOf<Deferred<*>>()
                    deviceListResp.data.forEach {
                        tasks.add(
                            async {
                                CacheDataPreload.preloadThingProperties(it)
                            }
                        )
                    }
                    if (tasks.isNotEmpty()) {
                        awaitAll(*tasks.toTypedArray())
                    }
                    wrappedCallback.onResponse(request, response)
                }
            }

        }, DeviceListResp::class.java)
    }

    @JvmStatic
    fun getPureDeviceList(deviceListReq: DeviceListReq, iotCallback: IoTCallback) {
        val wrappedCallback = IoTCallbackWrapper(iotCallback)
        // Same endpoint as getDeviceList, but with none of its cache warming.
        GatewayAPIUtil.authRequest("/client/uc/listBindingByAccount", deviceListReq, wrappedCallback, DeviceListResp::class.java)
    }

    @JvmStatic
    fun deviceWakeUp(iotId: String, iotCallback: IoTCallback?) {
        val params = mapOf(
            "iotId" to iotId
        )
        // The callback, possibly null, is passed on unwrapped, and the reply is not mapped to a
        // class.
        GatewayAPIUtil.authRequest("/client/device/wakeup", params, iotCallback, null)
    }

    @JvmStatic
    fun getDeviceDetail(deviceList: List<DeviceInfo>, listener: OnResultListener<List<DeviceInfo>>) {
        // An empty list goes back to the listener at once on the caller's thread, bypassing the
        // wrapper.
        if (deviceList.isEmpty()) {
            listener.onResult(deviceList)
            return
        }
        IoTLogger.d("UserDeviceMgr", "getDeviceDetail ${deviceList.map { it.deviceName }}")
        val wrappedCallback = OnResultListenerWrapper(listener)
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val tasks = mutableListOf<Deferred<*>>()
                // Regions are updated one by one here; everything else runs in one async task per
                // device.
                deviceList.forEach { device ->
                    updateDeviceRegion(device)
                    tasks.add(
                        async {
                            // A device whose status is UNKNOWN first gets it from the status
                            // endpoint, written onto the same DeviceInfo, so the later steps in
                            // this task and the caller see the new value.
                            if (device.status == DeviceStatus.UNKNOWN.status) {
                                device.status = getDeviceStatus(device.iotId)
                            }
                            CacheDataPreload.subscribeDevice(device)
                            DeviceEntityMgr.getDeviceEntities(device.iotId, null)
                            CacheDataPreload.preloadCurrentService(device)
                            CacheDataPreload.preloadThingProperties(device)
                        }
                    )
                }
                if (tasks.isNotEmpty()) {
                    awaitAll(*tasks.toTypedArray())
                }
                // Delivers the same list objects, now updated; exceptions thrown inside the try
                // are reported through onError.
                wrappedCallback.onResult(deviceList)
            } catch (e: Throwable) {
                wrappedCallback.onError(
                    IoTSDKError(
                        e
                    )
                )
            }
        }
    }

    @JvmStatic
    fun setDeviceNickname(iotId: String, nickName: String, iotCallback: IoTCallback) {
        IoTLogger.i("UserDeviceMgr", "setDeviceNickname $iotId $nickName")
        val params = mapOf(
            "iotId" to iotId,
            "nickName" to nickName
        )
        GatewayAPIUtil.authRequest(
            "/client/uc/setDeviceNickName",
            params,
            IoTCallbackWrapper(iotCallback),
            null
        )
    }

    @JvmStatic
    fun deviceUnbind(iotId: String, iotCallback: IoTCallback) {
        // Builds the request from the iotId and forwards it to the overload below.
        deviceUnbind(DeviceUnbindReq(iotId), IoTCallbackWrapper(iotCallback))
    }

    @JvmStatic
    fun deviceUnbind(deviceUnbindReq: DeviceUnbindReq, iotCallback: IoTCallback) {
        IoTLogger.i("UserDeviceMgr", "deviceUnbind $deviceUnbindReq")
        GatewayAPIUtil.authRequest(
            "/client/uc/unbindAccountAndDev",
            deviceUnbindReq,
            IoTCallbackWrapper(iotCallback),
            null
        )
    }

    @JvmStatic
    fun getChildDeviceList(childListReq: DeviceChildListReq, iotCallback: IoTCallback) {
        IoTLogger.i("UserDeviceMgr", "getChildDeviceList $childListReq")
        val wrappedCallback = IoTCallbackWrapper(iotCallback)
        GatewayAPIUtil.authRequest("/client/subdevices/list", childListReq, object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                wrappedCallback.onFailure(request, exception)
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                val deviceListResp = response.data as DeviceListResp
                if (deviceListResp.data.isEmpty()) {
                    wrappedCallback.onResponse(request, response)
                    return
                }
                // Records which gateway the children belong to before they are processed.
                SignalingDeviceMgr.setGatewayDeviceRelevance(
                    childListReq.deviceInfo,
                    deviceListResp.data
                )
                deviceListResp.data.forEach {
                    // Each child is marked as sitting under a gateway; the region, subscription
                    // and preload steps that follow match getDeviceList.
                    it.parentNodeType = DeviceNodeTypeEnum.GATEWAY
                    updateDeviceRegion(it)
                    CacheDataPreload.subscribeDevice(it)
                    if (it.status != DeviceStatus.NOT_ACTIVE.status) {
                        DeviceEntityMgr.getDeviceEntities(it.iotId, null)
                        CacheDataPreload.preloadCurrentService(it)
                    }
                }
                GlobalScope.launch(Dispatchers.IO) {
                    val tasks = mutableListOf<Deferred<*>>()
                    deviceListResp.data.forEach {
                        tasks.add(
                            async {
                            CacheDataPreload.preloadThingProperties(it)
                        })
                    }
                    if (tasks.isNotEmpty()) {
                        awaitAll(*tasks.toTypedArray())
                    }
                    wrappedCallback.onResponse(request, response)
                }
            }
        }, DeviceListResp::class.java)
    }

    @JvmStatic
    fun getElectricQuantity(reqParams: ElectricQuantityReq, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/electric/quantity/timeline/get",
            reqParams,
            IoTCallbackWrapper(iotCallback),
            ElectricQuantityRsp::class.java
        )
    }

    // Saves the known region, or looks it up for activated devices that have none yet
    private fun updateDeviceRegion(device: DeviceInfo) {
        // dstUserId is productKey followed by deviceName; for example, P1 and D1 give P1D1.
        val dstUserId = device.productKey + device.deviceName
        val region = device.region
        if (!TextUtils.isEmpty(region)) {
            SignalingDeviceMgr.saveDstUserIdRegion(dstUserId, region!!, device.iotId)
        } else if (device.status != DeviceStatus.NOT_ACTIVE.status) {
            // The lookup runs in the background, so the region saved with SignalingDeviceMgr and
            // written back to the device appears later; a null lookup leaves both unchanged.
            // NOT_ACTIVE devices without a region are skipped.
            GlobalScope.launch(Dispatchers.IO) {
                val region = RegionManager.getDeviceCurrentRegion(device.iotId) ?: return@launch
                SignalingDeviceMgr.saveDstUserIdRegion(dstUserId, region.region, device.iotId)
                device.region = region.region
            }
        }
    }

    internal suspend fun getDeviceStatus(iotId: String?): Int {
        val requestMap = mapOf<String, Any?>(
            "iotId" to iotId
        )
        val result = GatewayAPIUtil.authRequest("/client/thing/status/get", requestMap, classType = null)
        // The suspend form of authRequest is cast to IoTSuspendResponse; a missing data object or
        // status field yields DeviceStatus.UNKNOWN.
        val suspendResponse = result as IoTSuspendResponse
        val status = (suspendResponse.response?.data as? JSONObject)?.getInteger("status")
        return status ?: DeviceStatus.UNKNOWN.status
    }

    // Not marked @JvmStatic, so Java callers reach it through UserDeviceMgr.INSTANCE.
    fun getProductThumbs(
        productKeys: List<String>,
        onResultListener: OnResultListener<Map<String, String>>
    ) {
        // Empty input is rejected with REQUEST_PARAM_ERROR on the caller's thread, without the
        // wrapper. Otherwise the whole list is one request to the thumb cache, and a null result
        // is reported as a generic error.
        if (productKeys.isEmpty()) {
            return onResultListener.onError(
                IoTSDKError(
                    ErrorCode.REQUEST_PARAM_ERROR
                )
            )
        }
        val wrappedListener = OnResultListenerWrapper(onResultListener)
        GlobalScope.launch(Dispatchers.IO) {
            val thumbs = productThumbCache.request(mapOf("productKeys" to productKeys))
            if (thumbs != null) {
                wrappedListener.onResult(thumbs)
            } else {
                wrappedListener.onError(
                    IoTSDKError()
                )
            }
        }
    }

}
