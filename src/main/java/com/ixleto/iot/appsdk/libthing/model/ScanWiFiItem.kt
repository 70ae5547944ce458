/*
 * Holds one scanned Wi-Fi network: Enc, SSID and Signal values.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ScanWiFiItem(
    val Enc: Int,
    val SSID: String,
    val Signal: Int)
