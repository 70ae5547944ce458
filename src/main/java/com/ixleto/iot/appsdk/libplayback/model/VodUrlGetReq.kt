/*
 * Identifies a device and time span for requesting a playback URL, with the lens optional.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class VodUrlGetReq @JvmOverloads constructor(
    val iotId:String,
    val beginTime:Long,
    val endTime:Long,
    val lensId:Int?=null,
    )
