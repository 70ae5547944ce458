/*
 * Tests DeviceOTAMgr. A device whose product has newer firmware is offered it. After confirmation
 * the device reports UPGRADING on the first progress check and SUCCEEDED with the new version on
 * the second. Separately, an app version check against a registered newer version reports that
 * version and its download URL.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTAReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.AppOTARsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTADeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTAProgressRsp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceOTAMgrTest : DeviceCloudTest() {

    @Test
    fun confirmedUpgradeRunsTheDeviceToTheNewFirmware() {
        val (alice, _) = newUser("alice")
        val cam = device(alice)
        // Giving the product firmware 1.1.0 is what makes the check below report TO_BE_UPGRADED.
        store.products["pk"]!!.firmware = "1.1.0"

        val check = call { DeviceOTAMgr.checkVersion(OTACheckReq(cam.iotId, null, "en_US"), it) }.first as OTACheckRsp
        assertEquals("TO_BE_UPGRADED", check.status)
        assertEquals("1.1.0", check.firmwareVersion)

        assertNull(call { DeviceOTAMgr.confirmUpgrade(listOf(cam.iotId), it) }.second)
        // Kept as a lambda so that each progress() call makes a fresh request, since the server's
        // answer moves on between the two calls.
        val progress = { call { DeviceOTAMgr.checkProgress(OTADeviceReq(cam.iotId, null), it) }.first as OTAProgressRsp }
        assertEquals("UPGRADING", progress().status)
        val done = progress()
        assertEquals("SUCCEEDED", done.status)
        assertEquals("1.1.0", done.currentVersion)
    }

    @Test
    fun appVersionCheckReportsTheNewerVersion() {
        newUser("alice")
        store.appVersions["com.example.app"] = "2.10.0" to "http://127.0.0.1/app.apk"
        // The installed "2.9.1" against the stored "2.10.0" is reported as older, so the parts are
        // compared as numbers (10 > 9); a plain string comparison would put "2.9.1" after
        // "2.10.0".
        val older = call { DeviceOTAMgr.checkAppVersion(AppOTAReq("com.example.app", "15", "2.9.1", null), it) }.first as AppOTARsp
        assertTrue(older.hasNewVersion)
        assertEquals("http://127.0.0.1/app.apk", older.url)
    }
}
