/*
 * Live play time limits, defaulting to 1200 for paid live and 300 for free live.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class LivePlayDurationLimit(
    /**
     * 付费直播 时间限制
     */
    val payLiveDuration: Int? = 1200,

    /**
     * 免费直播 时间限制
     */
    val liveDuration: Int = 300
)
