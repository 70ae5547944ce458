/*
 * Models one share notice entry, forwarding its shared record fields to the
 * QueryShareRecordByBatchRspItem constructor so it can stand wherever that type is expected, and
 * adding avatar links, identity ids and batch counts. Properties declared in the body hold view
 * state and are left out of data class equals, hashCode and copy.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetShareNoticeListRspItem(
    override val initiatorAlias: String?,
    /**
     * 邀请方头像链接
     */
    val initiatorAvatarUrl: String?,
    override val receiverAlias: String?,
    /**
     * 被邀请方头像链接
     */
    val receiverAvatarUrl: String?,
    val iotId: String?,
    override val productKey: String,
    override val deviceName: String,
    val nickName: String?,
    override val isReceiver: Int,
    // 通知发起时间
    override val gmtCreate: Long,
    // 通知修改时间
    override val gmtModified: Long,
    // 共享记录id
    override val recordId: Long,
    // 批量id
    override val batchId: Long,
    // 通知状态
    override var status: Int,
    override val description: String? = null,
    val batchInfo: GetShareNoticeListBatchCount?,
    val initiatorIdentityId: Long,
    val receiverIdentityId: Long,
    override var permissionList: List<String>
) : QueryShareRecordByBatchRspItem(
    initiatorAlias = initiatorAlias,
    receiverAlias = receiverAlias,
    productKey = productKey,
    deviceName = deviceName,
    isReceiver = isReceiver,
    gmtCreate = gmtCreate,
    gmtModified = gmtModified,
    recordId = recordId,
    batchId = batchId,
    status = status,
    permissionList = permissionList,
    description = description
) {
    // view显示相关数据
    var shareDevices: List<QueryShareRecordByBatchRspItem>? = null
    /**
     * False until a view toggles it; copy resets it.
     */
    var isViewExpand = false
    /**
     * Empty until set; initiatorAvatarUrl itself is read-only.
     */
    var ossInitiatorAvatarUrl: String = ""// 邀请方头像URL
    var ossReceiverAvatarUrl: String = ""// 被邀请方头像URL
}
