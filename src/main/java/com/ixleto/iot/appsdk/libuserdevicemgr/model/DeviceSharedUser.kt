/*
 * Describes one share record for a receiver, including the receiver's permission list.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class DeviceSharedUser(
    val recordId: Long,
    val batchId: Long,
    val status: Int,
    val receiverIdentityId:Int,
    val receiverAlias: String,
    val receiverAvatarUrl: String?,
    var permissionList: List<String>
)  {

    /**
     * Starts empty and is declared outside the constructor, so equals, hashCode and copy ignore
     * it.
     */
    var ossReceiverAvatarUrl: String = ""
}
