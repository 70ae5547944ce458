/*
 * Passes its non-null product key and device name, plus origin, unchanged to QuickBindDeviceReq.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class UserQuickBindTestDeviceReq(productKey: String, deviceName: String, origin: String?) :
    QuickBindDeviceReq(productKey, deviceName, origin) {
}
