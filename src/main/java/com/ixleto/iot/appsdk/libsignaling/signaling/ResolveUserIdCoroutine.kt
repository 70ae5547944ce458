/*
 * Requests the signaling address for the user id held in the reference and the optional region,
 * and discards the result.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import kotlin.jvm.internal.Ref

private suspend fun BaseSignalingDeviceMgr.resolveUserIdCoroutine(
    expectedDstUserId: Ref.ObjectRef<String>,
    regionInfo: BaseSignalingDeviceMgr.DeviceRegionInfo2?,
) {
    requestSignalingAddress(expectedDstUserId.element, regionInfo?.region)
}
