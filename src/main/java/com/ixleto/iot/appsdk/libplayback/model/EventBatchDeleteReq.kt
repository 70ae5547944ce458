/*
 * Lists event ids for one device; lensId defaults to null.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class EventBatchDeleteReq(
    var iotId: String,
    var eventIds:List<Long>,
    var lensId: Int? = null
)
