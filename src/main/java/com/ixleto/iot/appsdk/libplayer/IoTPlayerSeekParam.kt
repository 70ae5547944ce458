/*
 * Describes where playback should start: a time range, an SD-card file, or a position within a
 * file, tagged by playbackType. Each secondary constructor picks a type and delegates to the
 * primary one. init then clears the fields that type does not use and repairs the time range, so
 * every instance is normalized once construction ends.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libplayer.enums.IoTPlaybackTypeEnum
import java.io.Serializable

data class IoTPlayerSeekParam(
    var beginTime: Long = 0,
    var endTime: Long = 0L,
    val playbackType: IoTPlaybackTypeEnum = IoTPlaybackTypeEnum.TYPE_NORMAL,
    var filename: String = "",
    var seekPos: Int? = null
) : Serializable {

    constructor(seekPos: Int) : this(0, 0L, IoTPlaybackTypeEnum.TYPE_FILE, "", seekPos)
    /**
     * endTime arrives as null, so the chain sets it equal to beginTime, and isPlayEvent is false
     * for the result.
     */
    constructor(beginTime: Long) : this(beginTime, null)
    constructor(beginTime: Long, endTime: Long, filename: String, seekPos: Int = 0) : this(beginTime, endTime, IoTPlaybackTypeEnum.TYPE_SDCARD_FILE, filename, seekPos)
    constructor(beginTime: Long, endTime: Long?) : this(beginTime, endTime, false)
    constructor(beginTime: Long, endTime: Long?, isSDCard: Boolean) :
            this(beginTime, endTime ?: beginTime, if (isSDCard) IoTPlaybackTypeEnum.TYPE_SDCARD_TIME else IoTPlaybackTypeEnum.TYPE_NORMAL)

    constructor(beginTime: Long, isSDCard: Boolean) : this(beginTime, null, isSDCard)

    init {
        when (playbackType) {
            IoTPlaybackTypeEnum.TYPE_NORMAL, IoTPlaybackTypeEnum.TYPE_SDCARD_TIME -> {
                filename = ""
                seekPos = null
            }

            IoTPlaybackTypeEnum.TYPE_SDCARD_FILE -> {

            }

            IoTPlaybackTypeEnum.TYPE_FILE -> {
                beginTime = 0
                endTime = 0
                filename = ""
            }
        }

        if (beginTime < 0) {
            beginTime = 0
        }

        // Example: beginTime 1000 and endTime 500 give endTime 301000, a five-minute window. A
        // beginTime of 0, including one clamped from a negative value, is left as it is.
        if (beginTime > 0 && endTime < beginTime) {
            endTime = beginTime + 300000
        }

    }

    /**
     * True only for a non-empty range, so position-only and single-instant seeks give false.
     */
    val isPlayEvent
        get() = beginTime < endTime

    private val sdCardPlaybackTypes = arrayOf(IoTPlaybackTypeEnum.TYPE_SDCARD_TIME, IoTPlaybackTypeEnum.TYPE_SDCARD_FILE)

    val isPlaySDCard
        get() = sdCardPlaybackTypes.contains(playbackType)

}
