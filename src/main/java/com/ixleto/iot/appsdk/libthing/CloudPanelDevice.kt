package com.ixleto.iot.appsdk.libthing

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import com.ixleto.iot.appsdk.libthing.callback.PanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingEventGetRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

/**
 * 用于操作IoT设备.
 */
class CloudPanelDevice {
    private class PropertiesCallback(private val callback: IPanelCallback?): IPanelCallback {
        override fun onComplete(bSuc: Boolean, any: Any?) {
            // On success the payload must be an IoTResponse and only its rawData is forwarded; on
            // failure the payload is passed through unchanged.
            callback?.onComplete(bSuc, if (bSuc) (any as IoTResponse).rawData else any)
        }
    }

    private class GetDeviceStatusCallback(private val wrapper: PanelCallbackWrapper) : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            wrapper.onComplete(false, exception)
        }

        override fun onResponse(request: IoTRequest, response: IoTResponse) {
            wrapper.onComplete(true, response.rawData)
        }
    }

    private class ThingExtraCallback(private val listener: OnResultListener<Map<String, Any?>>?): IPanelCallback {
        override fun onComplete(bSuc: Boolean, any: Any?) {
            if (bSuc) {
                val map = mutableMapOf<String, Any?>()
                val dataTmp = (any as IoTResponse).data as JSONObject
                val propertyMap = dataTmp.getJSONObject("propertyMap")
                ThingAbilityEnum.entries.forEach {
                    // One entry per ThingAbilityEnum value, keyed by the ability name.
                    map[it.ability.name] = supportAbility(it, propertyMap)
                }
                val lensCount = getPropertyValue(ThingPropertyEnum.LensCount.identifier, propertyMap)

                // 未上报镜头数时默认为1
                map[ThingPropertyEnum.LensCount.identifier] = if (lensCount?.value != null) (lensCount.value as String).toInt() else 1
                // Each listed property always gets a key, holding null when the device has not
                // reported it.
                arrayListOf(ThingPropertyEnum.VideoCodec, ThingPropertyEnum.AudioCodec, ThingPropertyEnum.SubVideoCodec, ThingPropertyEnum.SubAudioCodec, ThingPropertyEnum.TalkAudioCodec
                ,ThingPropertyEnum.TalkVideoCodec, ThingPropertyEnum.powerstate, ThingPropertyEnum.BatteryPercentage, ThingPropertyEnum.DeviceWorkMode, ThingPropertyEnum.CodecList, ThingPropertyEnum.PtzAngle).forEach {
                    val property = getPropertyValue(it.identifier, propertyMap)
                    map[it.identifier] = property?.value
                }
                listener?.onResult(map)
            } else {
                // The original failure payload is dropped; listeners always see API_REQUEST_ERROR.
                listener?.onError(IoTSDKError(ErrorCode.API_REQUEST_ERROR))
            }
        }
    }

    private class InvokeServiceCallback(private val wrapper: PanelCallbackWrapper) : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            wrapper.onComplete(false, exception)
        }

        override fun onResponse(request: IoTRequest, response: IoTResponse) {
            wrapper.onComplete(true, response.rawData)
        }
    }

    private class LastEventCallback(private val wrapper: PanelCallbackWrapper): IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            wrapper.onComplete(false, exception)
        }

        override fun onResponse(request: IoTRequest, response: IoTResponse) {
            // Only the event list is forwarded, not the rest of the response.
            val rsp = response.data as ThingEventGetRsp
            wrapper.onComplete(true, rsp.dataList)
        }
    }

    private suspend fun fetchTsl() : Any? {
        return getTsl(thingInfo.productKey, thingInfo.sn)
    }

    private suspend fun notifyEvent(callback: PanelEventCallback, message: NotificationMessage) {
        try {
            // valueOf throws when the message type has no SubscribeEventTypeEnum entry of the same
            // name; that, and any exception from the listener, is caught and logged so one bad
            // notification never propagates to the caller.
            callback.onNotify(iotId, SubscribeEventTypeEnum.valueOf(message.type.name), message.data)
        } catch (e: Throwable) {
            IoTLogger.e(TAG, "onMessage trigger onNotify error $this", e)
        }
    }

    companion object {

        suspend fun fetchProperties(iotId: String, refresh: Boolean, wrapper: PanelCallbackWrapper) {
            val request = getMPropertiesCache().request(mapOf("iotId" to iotId), refresh)
            // A null result from the cache is reported as API_REQUEST_ERROR.
            if (request == null) {
                wrapper.onComplete(false, IoTSDKError(ErrorCode.API_REQUEST_ERROR))
            } else {
                wrapper.onComplete(true, request)
            }
        }

        suspend fun requestProperties(map: Map<String, Any>) : Any? {
            // Always bypasses any cached value.
            return getMPropertiesCache().request(map, true)
        }

        suspend fun requestThingInfo(map: Map<String, Any>) : Any? {
            return getMThingInfoCache().request(map)
        }

        // 先清物模型信息缓存, 再清属性缓存
        suspend fun clearCaches(map: Map<String, String>) {
            getMThingInfoCache().invalidate(map)
            getMPropertiesCache().invalidate(map)
        }
    }
}
