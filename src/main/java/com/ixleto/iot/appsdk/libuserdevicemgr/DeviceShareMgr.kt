/*
 * Calls the gateway API's device-sharing endpoints: cancelling, confirming and re-permissioning
 * share records, generating and scanning share QR codes, sharing devices, and querying share
 * notices, counts, recipients and records. Each method either forwards a caller-built request
 * model or builds a small map from its arguments. It then calls GatewayAPIUtil.authRequest with a
 * fixed path and an IoTCallbackWrapper around the caller's callback. Where a response class is
 * given the reply is typed with it; cancelShare, confirmShare and setSharePermission pass null.
 * The object keeps no state, so calls are independent and results arrive only through the
 * callback.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GenerateShareQrCodeRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedCountReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedCountRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedReceiveUnconfirmRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanBindByShareQrcodeRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesRsp

object DeviceShareMgr {
    /**
     * cancel device share records
     * @param recordIdList share record id list that you want to cancel
     */
    @JvmStatic
    fun cancelShare(recordIdList: List<Long>, ioTCallback: IoTCallback) {
        // One request can cancel several records, and the list is sent as given with no empty or
        // duplicate check.
        val map = mapOf(
            Pair("recordIdList", recordIdList)
        )
        GatewayAPIUtil.authRequest("/client/uc/cancelShare", map, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * 设备分享接受确认
     * @param recordIdList 需要审核的设备分享记录
     * @param agree 是否同意
     */
    @JvmStatic
    fun confirmShare(recordIdList: List<Long>, agree: Int, ioTCallback: IoTCallback) {
        // agree is forwarded as the raw Int together with every record id, so one answer goes with
        // the whole list; no value check is made here.
        val map = mapOf(
            Pair("recordIdList", recordIdList),
            Pair("agree", agree)
        )
        GatewayAPIUtil.authRequest("/client/uc/confirmShare", map, IoTCallbackWrapper(ioTCallback), null)
    }

    /**
     * generate qr code for share device
     * @param iotIdList share iot list
     * @param permissionList permission list of share
     *
     */
    @JvmStatic
    fun generateShareQrCode(
        iotIdList: List<String>,
        permissionList: List<String>,
        ioTCallback: IoTCallback
    ) {
        // Both lists are sent unchanged in one body, and GenerateShareQrCodeRsp is passed so the
        // reply can be typed.
        val map = mapOf(
            Pair("iotIdList", iotIdList),
            Pair("permissionList", permissionList)
        )
        GatewayAPIUtil.authRequest(
            "/client/uc/generateShareQrCode",
            map,
            IoTCallbackWrapper(ioTCallback),
            GenerateShareQrCodeRsp::class.java
        )
    }

    /**
     * 获取分享消息通知
     */
    @JvmStatic
    fun getShareNoticeList(
        getShareNoticeListReq: GetShareNoticeListReq,
        ioTCallback: IoTCallback
    ) {
        // The request model is sent as the body itself, with no fields added or checked here.
        GatewayAPIUtil.authRequest(
            "/client/uc/getShareNoticeList",
            getShareNoticeListReq,
            IoTCallbackWrapper(ioTCallback),
            GetShareNoticeListRsp::class.java
        )
    }

    /**
     * get device share counts
     */
    @JvmStatic
    fun getSharedCountList(getSharedCountReq: GetSharedCountReq, ioTCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/living/user/device/share/count",
            getSharedCountReq,
            IoTCallbackWrapper(ioTCallback),
            GetSharedCountRsp::class.java
        )
    }

    /**
     * get share as receiver unconfirmed recording list
     *
     * @param startTime nullable
     * @param endTime nullable
     */
    @JvmStatic
    fun getSharedReceiveUnConfirm(startTime: Long?, endTime: Long?, ioTCallback: IoTCallback) {
        // Only non-null bounds are added, so startTime 100 with endTime null gives {startTime:
        // 100}; with both null an empty map is still sent.
        val getSharedUserListReq = mutableMapOf<String, Long>()
        startTime?.let {
            getSharedUserListReq["startTime"] = it
        }
        endTime?.let {
            getSharedUserListReq["endTime"] = it
        }
        GatewayAPIUtil.authRequest(
            "/client/share/receiver/unconfirmed",
            getSharedUserListReq,
            IoTCallbackWrapper(ioTCallback),
            GetSharedReceiveUnconfirmRsp::class.java
        )
    }

    /**
     * 获取被分享给设备列表
     */
    @JvmStatic
    fun getSharedUserList(getSharedListReq: GetSharedUserListReq, ioTCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/living/user/device/shared/list",
            getSharedListReq,
            IoTCallbackWrapper(ioTCallback),
            GetSharedUserListRsp::class.java
        )
    }

    /**
     * 批量查询设备分享记录
     */
    @JvmStatic
    fun queryShareRecordByBatch(
        queryShareRecordByBatchReq: QueryShareRecordByBatchReq,
        ioTCallback: IoTCallback
    ) {
        // Like getSharedUserList, the request model is forwarded as is; this one types the reply
        // as QueryShareRecordByBatchRsp.
        GatewayAPIUtil.authRequest(
            "/client/living/user/device/shared/record/query",
            queryShareRecordByBatchReq,
            IoTCallbackWrapper(ioTCallback),
            QueryShareRecordByBatchRsp::class.java
        )
    }

    /**
     * 扫码绑定设备
     */
    @JvmStatic
    fun scanBindByShareQrcode(qrKey: String, ioTCallback: IoTCallback) {
        // qrKey is the only field sent, and it is not checked for blank text here.
        val map = mapOf(
            Pair("qrKey", qrKey)
        )

        GatewayAPIUtil.authRequest(
            "/client/uc/scanBindByShareQrCode",
            map,
            IoTCallbackWrapper(ioTCallback),
            ScanBindByShareQrcodeRsp::class.java
        )
    }

    /**
     * 修改设备分享权限
     * @param recordId 需要修改的设备分享记录id
     * @param permissionList 设备分享权限列表
     */
    @JvmStatic
    fun setSharePermission(
        recordId: Long,
        permissionList: List<String>,
        ioTCallback: IoTCallback
    ) {
        // Takes one record id and the full permission list for it, and sends both together in one
        // body.
        val map = mapOf(
            Pair("recordId", recordId),
            Pair("permissionList", permissionList)
        )
        GatewayAPIUtil.authRequest(
            "/client/user/share/setPermissionList",
            map,
            IoTCallbackWrapper(ioTCallback),
            null
        )
    }

    /**
     * share devices
     */
    @JvmStatic
    fun shareDevices(shareDevicesReq: ShareDevicesReq, ioTCallback: IoTCallback) {
        // The caller-built ShareDevicesReq is passed straight through, and the reply is typed as
        // ShareDevicesRsp.
        GatewayAPIUtil.authRequest(
            "/client/uc/shareDevices",
            shareDevicesReq,
            IoTCallbackWrapper(ioTCallback),
            ShareDevicesRsp::class.java
        )
    }
}
