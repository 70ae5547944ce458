package com.ixleto.iot.appsdk.libuserdevicemgr

/**
 * One process-wide instance whose cached entries are keyed per user id.
 */
val productConfigCache = ConfigProductKeysCache()
