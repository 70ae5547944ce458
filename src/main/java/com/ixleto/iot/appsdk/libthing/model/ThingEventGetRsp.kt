/*
 * Wraps a non-null mutable list of thing events for a query.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingEventGetRsp(val dataList: MutableList<ThingEvent>);
