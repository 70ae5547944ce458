package com.ixleto.iot.appsdk.libuserdevicemgr

/**
 * A single top-level instance shared by every caller in this process.
 */
val userDeviceMgr = ProductThumbCache()
