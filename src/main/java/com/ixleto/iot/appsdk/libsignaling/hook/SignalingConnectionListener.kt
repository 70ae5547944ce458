/*
 * Receives the open and close events forwarded from each signaling connection.
 */
package com.ixleto.iot.appsdk.libsignaling.hook

/**
 * 信令连接状态监听
 */
interface SignalingConnectionListener {
    fun onOpen(status: Int, message: String?)

    fun onClose(code: Int, reason: String?, remote: Boolean)
}
