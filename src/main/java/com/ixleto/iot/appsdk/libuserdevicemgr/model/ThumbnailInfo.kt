/*
 * Thumbnail download link with expiry; iotId starts null and type starts as LIVE.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ThumbnailInfo(val deviceName:String,val expiredTime: Long, val downloadUrl:String){
    var iotId:String? = null
    var type: ThumbnailType? = ThumbnailType.LIVE
}
