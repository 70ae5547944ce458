/*
 * Adapts the shared device signaling manager base to the regular user session. It supplies its own
 * preference key for the cached region, the user token, and an address request that always uses
 * the group "sig".
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp

object SignalingDeviceMgr : BaseSignalingDeviceMgr() {

    val TAG: String = SignalingDeviceMgr::class.java.simpleName

    override fun getCacheKey(): String {
        return "SP_KEY_SIGNALING_REGION"
    }

    override fun getTag(): String {
        return TAG
    }

    override fun getToken(): String {
        return IoTUserInfoCenter.token
    }

    override suspend fun assignThingSignalingAddress(
        group: String,
        iotId: String,
        region: String,
    ): SignalingAddressResp? {
        // The group parameter is not used here: "sig" is always sent, unlike the special manager,
        // which forwards the caller's group.
        return SignalingAPIImpl.assignThingSignalingAddress("sig", iotId, region)
    }
}
