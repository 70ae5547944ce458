/*
 * Builds the request and response objects for signaling, and keeps a map from each gateway to its
 * child devices. Every device key is productKey followed by deviceName. buildSignallingReqParams
 * checks the caller's params first. It then compresses them only when sys asks for a compressed
 * ack and the serialized params are long. createReqParams always passes a null sys, so requests
 * built through it are never compressed.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ZipBase64Util
import com.ixleto.iot.appsdk.libsignaling.enums.SigCompressType
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

/**
 * 信令基类
 */
open class BaseSignaling : EventEmitter() {
    // <productKey+deviceName, ArrayList<productKey+deviceName>>
    val relevanceMap: LinkedHashMap<String, ArrayList<String>> = LinkedHashMap()

    /**
     * 设置网关子设备关联关系
     */
    fun setGatewayDeviceRelevance(gatewayDevice: SampleDeviceInfo, childDeviceList: List<SampleDeviceInfo>) {
        // An empty child list returns before touching the map, so any list already stored for this
        // gateway stays in place and is not cleared.
        if (childDeviceList.isEmpty()) return
        // Storing under the same gateway key replaces the earlier child list rather than merging
        // with it.
        relevanceMap[gatewayDevice.productKey + gatewayDevice.deviceName] =
            ArrayList<String>(childDeviceList.size).apply {
                for (device in childDeviceList) {
                    add(device.productKey + device.deviceName)
                }
            }
    }

    /**
     * These helpers are static, so request and response objects can be built without a signaling
     * instance.
     */
    companion object {
        /**
         * 创建请求参数
         *
         * @param productKey 设备pk
         * @param deviceName 设备dn
         * @param ch         镜头channel
         * @param msgId      信令会话id
         * @param method     信令method
         * @param params     信令参数
         * @return 信令协议请求参数
         */
        @JvmStatic
        fun createReqParams(
            productKey: String,
            deviceName: String,
            ch: Int,
            msgId: String,
            method: String,
            params: Map<String, Any?>?
        ): SignallingReqParams {
            // With a null sys the compression branch cannot run, so params pass through unchanged
            // once they clear the reserved-key check.
            return buildSignallingReqParams(productKey, deviceName, ch, msgId, method, params, null)
        }

        /**
         * 创建响应
         *
         * @param id      会话id
         * @param method  method
         * @param code    code
         * @param message message
         * @param data    data
         * @return 请求返回参数
         */
        @JvmStatic
        fun createRsp(id: String, method: String, code: Int, message: String?, data: Map<String, Any>?): SignallingRsp {
            return SignallingRsp(id, code, method, message, data)
        }

        /**
         * 创建请求参数
         *
         * @param productKey 设备pk
         * @param deviceName 设备dn
         * @param lensId     镜头id
         * @param msgId      信令会话id
         * @param method     信令method
         * @param params     信令参数
         * @param sys        sys
         * @return 信令协议请求参数
         */
        fun buildSignallingReqParams(
            productKey: String,
            deviceName: String,
            lensId: Int,
            msgId: String,
            method: String,
            params: Map<String, Any?>?,
            sys: SignallingReqSys?
        ): SignallingReqParams {
            // Null params count as containing neither reserved key, so a request with no params is
            // allowed.
            val isCompressParams = params?.containsKey("compress") ?: false
            val isCompressDataParams = params?.containsKey("compressData") ?: false
            // Both keys belong to the compressed wrapper built below, so caller params must not
            // already use either name.
            if (isCompressParams || isCompressDataParams) {
                // 请求参数不能包含 compress 或者 compressData 参数
                throw IoTSDKError(ErrorCode.THING_SERVICE_FORBIDDEN)
            }
            // Params are replaced only when compressAck is 1 and the params JSON is longer than
            // 512 characters. For example, 600 characters of JSON becomes a two-entry map holding
            // the compression type and the compressed text, while exactly 512 characters is sent
            // as is.
            return SignallingReqParams(
                productKey,
                deviceName,
                lensId,
                msgId,
                method,
                if (sys?.compressAck != null && sys.compressAck == 1 && JsonUtils.toJsonString(params).length > 512) mapOf(
                    "compress" to SigCompressType.ZIP_BASE64.type,
                    "compressData" to ZipBase64Util.compress(JsonUtils.toJsonString(params))
                ) else params,
                sys
            )
        }

    }
}
