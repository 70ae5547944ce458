/*
 * Carries the product key, device name, year and month for a monthly recording calendar query.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class SDCardRecordMonthQueryReq(

    /**
     * 产品id
     */
    var productKey:String,

    /**
     * 设备id
     */
    var deviceName:String,

    /**
     * 录像日历的年份
     */
    var year:Int,

    /**
     * 录像日历的月份
     */
    var month:Int
)
