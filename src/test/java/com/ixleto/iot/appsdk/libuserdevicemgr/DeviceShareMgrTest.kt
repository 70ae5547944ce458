/*
 * Tests DeviceShareMgr between accounts on the same cloud. An owner shares devices by account
 * name, the receiver sees the pending share and confirms it, and both sides then list it. A share
 * QR code binds whoever scans it, and an unknown code fails with DeviceStore.SHARE_CODE_INVALID.
 * newUser and loginAs both log in, so each call runs as the account logged in last.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libuserdevicemgr.model.GenerateShareQrCodeRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedReceiveUnconfirmRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanBindByShareQrcodeRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesRsp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.DeviceStore

@RunWith(RobolectricTestRunner::class)
class DeviceShareMgrTest : DeviceCloudTest() {

    @Test
    fun sharedDeviceIsAcceptedByTheReceiverAndListedWithItsOwner() {
        // The receiver is created first, so the owner, created next, is the one logged in when
        // sharing.
        val (bob, bobName) = newUser("bob")
        val (alice, _) = newUser("alice")
        val cam = device(alice)
        val other = device(bob)

        // Shares two devices with the receiver, giving "live" as the only permission.
        val shared = call { DeviceShareMgr.shareDevices(ShareDevicesReq(listOf(cam.iotId, other.iotId), bobName, "EMAIL", listOf("live"), null), it) }
        // a device that alice does not own is reported back, the other one is shared
        assertEquals(listOf(other.iotId), (shared.first as ShareDevicesRsp).failList!!.map { it.iotId })

        loginAs(bob)
        val waiting = call { DeviceShareMgr.getSharedReceiveUnConfirm(null, null, it) }.first as GetSharedReceiveUnconfirmRsp
        assertEquals(1, waiting.total)
        // Confirming the one waiting record with 1 binds the device: the receiver's binding below
        // carries the shared permissions.
        assertNull(call { DeviceShareMgr.confirmShare(listOf(waiting.data[0].recordId), 1, it) }.second)
        assertEquals(0, (call { DeviceShareMgr.getSharedReceiveUnConfirm(null, null, it) }.first as GetSharedReceiveUnconfirmRsp).total)
        val notices = call { DeviceShareMgr.getShareNoticeList(GetShareNoticeListReq(1, 10), it) }.first as GetShareNoticeListRsp
        assertEquals(1, notices.data.single().isReceiver)
        // The binding the store keeps for the receiver carries exactly the permissions given in
        // the share.
        assertEquals(listOf("live"), store.bindingsOf(bob)[cam.iotId]!!.permissions)

        loginAs(alice)
        val users = call { DeviceShareMgr.getSharedUserList(GetSharedUserListReq(cam.iotId, 1, 10), it) }.first as GetSharedUserListRsp
        // From the owner's side, the device lists the receiver under the account name used to
        // share, with status 1 after the confirmation.
        assertEquals(bobName, users.items.single().receiverAlias)
        assertEquals(1, users.items.single().status)
    }

    @Test
    fun shareCodeBindsTheScannerAndAnUnknownCodeIsRefused() {
        val (carol, _) = newUser("carol")
        val (alice, _) = newUser("alice")
        val cam = device(alice)
        // The code covers the listed devices and permissions, and its qrKey is what a scanner
        // submits.
        val code = call { DeviceShareMgr.generateShareQrCode(listOf(cam.iotId), listOf("live"), it) }.first as GenerateShareQrCodeRsp

        // The scan runs as the other account, which owned no device before.
        loginAs(carol)
        val scanned = call { DeviceShareMgr.scanBindByShareQrcode(code.qrKey, it) }.first as ScanBindByShareQrcodeRsp
        assertEquals(listOf(cam.iotId), scanned.iotIdList)
        assertNotNull(store.bindingsOf(carol)[cam.iotId])

        // A code the store never issued ends in an error, and no binding is made.
        val unknown = call { DeviceShareMgr.scanBindByShareQrcode("no-such-code", it) }
        assertEquals(DeviceStore.SHARE_CODE_INVALID, unknown.second!!.code)
    }
}
