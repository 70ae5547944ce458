/*
 * Serializable share record with aliases, device identity, timestamps, ids, status and
 * permissions; every property is open, so subclasses may override it.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

open class QueryShareRecordByBatchRspItem(
    open val initiatorAlias: String?,
    open val receiverAlias: String?,
    open val productKey: String,
    open val deviceName: String,
    open val isReceiver: Int,
    open val gmtCreate: Long,
    open val gmtModified: Long,
    open val recordId: Long,
    open val batchId: Long,
    open var status: Int,
    /**
     * 成员权限
     */
    open var permissionList: List<String>,
    open val description: String? = null
) : Serializable
