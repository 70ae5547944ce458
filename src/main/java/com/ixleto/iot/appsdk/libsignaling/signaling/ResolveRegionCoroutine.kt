/*
 * Fetches the signaling address for a user id and region into a shared reference. It records the
 * returned region for the expected destination user, then releases the latch so a waiting thread
 * can read the result.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal suspend fun BaseSignalingDeviceMgr.resolveRegionCoroutine(
    addressResp: Ref.ObjectRef<SignalingAddressResp?>,
    userId: Ref.ObjectRef<String>,
    regionInfo: BaseSignalingDeviceMgr.DeviceRegionInfo2?,
    expectedDstUserId: String?,
    countDownLatch: CountDownLatch
) {
    addressResp.element = requestSignalingAddress(userId.element, regionInfo?.region)
    addressResp.element?.region?.also {
        // This runs only when the response carries a region, and it throws if expectedDstUserId is
        // null.
        saveDstUserIdRegion(expectedDstUserId!!, it, userId.element)
    }
    // The count-down comes after addressResp is written, so a thread waiting on the latch sees the
    // response.
    countDownLatch.countDown()
}
