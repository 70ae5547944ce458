/*
 * Response to a device-sharing request, listing failed devices or null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ShareDevicesRsp(val failList: List<ShareFailedDevice>?)
