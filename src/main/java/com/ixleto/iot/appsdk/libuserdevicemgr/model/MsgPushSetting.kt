/*
 * Serializable push-message setting holding a list of schedules and two integer flags.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class MsgPushSetting(
    var sch: List<MsgPushSettingSchedule> = listOf(),
    var sta: Int = 1,
    var img: Int = 0
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode and copy leave it out.
     */
    var interval = 0

    override fun hashCode(): Int {
        var result = sch.hashCode()
        result = 31 * result + sta
        result = 31 * result + img
        return result
    }
}
