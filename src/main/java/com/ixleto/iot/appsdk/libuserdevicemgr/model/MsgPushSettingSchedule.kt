/*
 * Serializable time window for push messages, with weekday, repeat and status fields.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class MsgPushSettingSchedule(
    var start: Int,
    var end: Int,
    var wk: Int,
    var rpt: Int = 2, //	是否循环 0 设置循环时无效	0 是否循环设置没有效果 2 循环  3 非循环
    var sta: Int = 1,// 0 无效 1 有效
) : Serializable {
    /**
     * Three-argument form that fills in the defaults rpt 2 and sta 1.
     */
    constructor(start: Int, end: Int, wk: Int) : this(start, end, wk, 2, 1)

    /**
     * Example: start 1, end 2, wk 3, rpt 2, sta 1 hashes to 986049.
     */
    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + end
        result = 31 * result + wk
        result = 31 * result + rpt
        result = 31 * result + sta
        return result
    }
}
