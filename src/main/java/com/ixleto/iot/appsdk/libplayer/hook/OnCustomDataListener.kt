/*
 * Callback delivering a byte array, with its length passed separately as size.
 */
package com.ixleto.iot.appsdk.libplayer.hook

interface OnCustomDataListener {

    fun onCustomData(data: ByteArray, size: Int)
}
