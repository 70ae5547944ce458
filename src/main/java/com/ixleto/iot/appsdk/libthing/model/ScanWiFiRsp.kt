/*
 * Wraps a nullable, mutable list of scanned Wi-Fi network items.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ScanWiFiRsp (
    val WiFiList: MutableList<ScanWiFiItem>?
);
