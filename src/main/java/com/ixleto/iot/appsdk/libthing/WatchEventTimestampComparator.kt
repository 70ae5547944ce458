/*
 * Orders watch events by timestamp in ascending order, earliest first.
 */
package com.ixleto.iot.appsdk.libthing

import kotlin.comparisons.compareValues

internal class WatchEventTimestampComparator : Comparator<CloudPanelDevice.WatchEventInfo> {
    override fun compare(o0: CloudPanelDevice.WatchEventInfo, o1: CloudPanelDevice.WatchEventInfo) =
        compareValues(o0.timestamp, o1.timestamp)
}
