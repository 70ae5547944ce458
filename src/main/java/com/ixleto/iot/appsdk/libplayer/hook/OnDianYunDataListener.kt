/*
 * Callback delivering a byte array with a separate size value.
 */
package com.ixleto.iot.appsdk.libplayer.hook

interface OnDianYunDataListener {

    fun onDianYunData(data: ByteArray, size: Int)
}
