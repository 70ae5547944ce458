/*
 * Asks for signaling addresses for users and things by building a parameter map and passing it to
 * one of three request objects. Each result is cast with as?, so a null response or data of
 * another type yields null rather than throwing. The user variant returns only the addresses
 * field.
 */
package com.ixleto.iot.appsdk.libsignaling.http

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

object SignalingAPIImpl {

    /**
     * Each request object is created once with this object, so any state it keeps is shared by
     * every call.
     */
    private val userAddressRequest = UserSignalingAddressCache()
    private val thingAddressRequest = RegionSignalingAddressCache()
    private val specialAddressRequest = SpecialSignalingAddressRequest()

    suspend fun assignSpecialThingSignalingAddress(
        group: String?,
        iotId: String?, region: String?): SignalingAddressResp? {
        val paramsMap = mapOf(
            "iotId" to iotId,
            "group" to group,
            "region" to region
        )
        val response: IoTResponse? = specialAddressRequest.request(paramsMap)

        return response?.data as? SignalingAddressResp
    }

    suspend fun assignThingSignalingAddress(
        group: String?,
        iotId: String?,
        region: String?
    ): SignalingAddressResp? {
        val paramsMap = mapOf(
            "iotId" to iotId,
            "group" to group,
            "region" to region
        )

        val response: IoTResponse? = thingAddressRequest.request(paramsMap)

        return response?.data as? SignalingAddressResp
    }

    /**
     * 分配信道地址
     *
     * @param group 信道分组
     */
    suspend fun assignUserSignalingAddress(
        group: String?
    ): String? {

        val paramsMap = mapOf(
            "group" to group
        )

        val response: IoTResponse? = userAddressRequest.request(paramsMap)

        return (response?.data as? SignalingAddressResp)?.addresses
    }
}
