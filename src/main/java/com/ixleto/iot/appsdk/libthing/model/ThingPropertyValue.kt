/*
 * Holds one reported property value with its report time and unit, any of which may be null.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingPropertyValue(
    var value: String?,         // 属性值
    var time: Long?,            // 上报值对应的时间
    var unit: String?           // 值对应的单位
)
