/*
 * Holds a nullable recordCount that is 1, not 0 or null, when the constructor omits it.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetShareNoticeListBatchCount(
    val recordCount: Int? = 1
)
