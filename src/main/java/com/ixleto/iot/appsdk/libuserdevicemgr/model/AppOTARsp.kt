package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * The answer of the app version check: whether a newer version exists, and where to get it.
 */
data class AppOTARsp(
    val hasNewVersion: Boolean,
    val version: String?,
    val url: String?,
    val desc: String?,
    val forceUpgrade: Boolean = false,
)
