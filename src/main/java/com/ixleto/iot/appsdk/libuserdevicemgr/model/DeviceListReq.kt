/*
 * Holds paging parameters for the device list, defaulting to page 1 with 100 items and no owned or
 * group filter.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * Description：云端相关参数
 */
data class DeviceListReq(
   val pageNo: Int = 1,
   val pageSize: Int = 100,
   val owned:Int? = null,
   val groupId:Long? = null
) {

   constructor(pageNo: Int, pageSize: Int) : this(pageNo, pageSize, null)

   constructor(pageNo: Int, pageSize: Int, owned: Int?) : this(pageNo, pageSize, owned, null)
}
