/*
 * Models one timeline event with its time span, integer event type and optional detail fields such
 * as the thumbnail URL, lens and selection state; the type is mapped to the EventType enum on
 * demand.
 */
package com.ixleto.iot.appsdk.libplayback.model

import com.ixleto.iot.appsdk.libplayback.enums.EventType

data class TimelineEventInfo(

    var beginTime: Long = 0,

    var endTime: Long? =null,

    /**
     * 事件类型。
     */
    var eventType: Int = 0
){
    /**
     * 事件唯一标识符
     */
    var identifier: String? = null

    var eventId: Long = 0
    /**
     * 事件内容的数据类型
     */
    var dataType: Int? = null

    /**
     * 事件内容
     */
    var extraData: String? = null

    /**
     * 事件关联缩略图url
     */
    var imgUrl: String? = null

    /**
     * 事件位置
     */
    var region: String? = ""

    var lensId: Int? = null

    var picId: String? = null

    var isSelected:Boolean? = false

    fun getTimelineEventInfoEventType(): EventType {
        // Unmatched codes fall back to EventType.UNKNOWN.
        return EventType.entries.find { it.type == eventType}?: EventType.UNKNOWN
    }
}
