package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libplayback.api.BaseHttpCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Description queries by device id, sent on the default gateway through a querier that picks the
 * event or the message description.
 */
internal object DeviceDescQueryParams {

    /**
     * All devices at once; the newest of their descriptions, null when none answered.
     */
    suspend fun queryByIotIds(
        querier: DeviceDescQuerier,
        listener: OnResultListenerWrapper<DeviceDescRsp>,
        iotIdList: List<String>,
        httpCloudPlayback: BaseHttpCloudPlayback
    ): DeviceDescRsp? = coroutineScope {
        iotIdList.map { async { querier.query(httpCloudPlayback, it) } }
            .awaitAll().filterNotNull().maxByOrNull { it.latestTime }
    }
}
