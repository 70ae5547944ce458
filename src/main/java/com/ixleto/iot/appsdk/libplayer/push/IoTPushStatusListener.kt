/*
 * Callback that receives each push state change along with an integer code.
 */
package com.ixleto.iot.appsdk.libplayer.push

interface IoTPushStatusListener {
    fun onStatusChange(status: PushStateEnum, code: Int)
}
