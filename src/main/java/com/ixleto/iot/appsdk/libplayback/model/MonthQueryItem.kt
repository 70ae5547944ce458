/*
 * Pairs a date string with an integer count for a month query.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class MonthQueryItem(
    var dateStr: String,
    var count: Int,
)
