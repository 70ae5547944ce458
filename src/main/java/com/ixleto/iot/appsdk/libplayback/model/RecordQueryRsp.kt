/*
 * Holds timeline records with paging fields, and nextEndTime defaults to 0 rather than null.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class RecordQueryRsp(
        val recordFileList: MutableList<TimelineRecordInfo>,
        var nextValid: Boolean = false,
        var nextEndTime: Long? = 0
)
