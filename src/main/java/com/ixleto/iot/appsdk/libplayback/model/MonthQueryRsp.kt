/*
 * Holds a month query result as two nullable item lists.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class MonthQueryRsp (
        val eventCntList: List<MonthQueryItem>?,
        val dayCntList: List<MonthQueryItem>?,
)
