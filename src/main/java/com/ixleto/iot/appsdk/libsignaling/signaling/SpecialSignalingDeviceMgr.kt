/*
 * Adapts the shared device signaling manager base to the special session. It uses a separate
 * preference key for the cached region and the special token instead of the user token. It
 * requests addresses from the special endpoint, passing the caller's group through unchanged.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

object SpecialSignalingDeviceMgr : BaseSignalingDeviceMgr() {

    val TAG: String = SpecialSignalingDeviceMgr::class.java.simpleName

    override fun getCacheKey(): String {
        return "SP_KEY_SPECIAL_SIGNALING_REGION"
    }

    override fun getTag(): String {
        return TAG
    }

    override fun getToken(): String {
        return IoTUserInfoCenter.specialToken
    }

    override suspend fun assignThingSignalingAddress(
        group: String,
        iotId: String,
        region: String,
    ): SignalingAddressResp? {
        return SignalingAPIImpl.assignSpecialThingSignalingAddress(group, iotId, region)
    }
}
