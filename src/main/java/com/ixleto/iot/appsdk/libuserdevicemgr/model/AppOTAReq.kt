/*
 * Open request model carrying bundle id, OS version, app version and a vendor that may be null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

open class AppOTAReq(val bundleId: String, val osVersion: String, val version: String, val vendor:Int?) {
}
