/*
 * Helpers for signaling payloads: one builds a JSON extraInfo string, and one generates numeric
 * sequence ids that combine the clock with a rolling counter.
 */
package com.ixleto.iot.appsdk.libsignaling.util

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import java.util.concurrent.atomic.AtomicInteger

object SignalingHelper {
    private val sequenceCounter = AtomicInteger(0)

    /**
     * 生成信令通道所需的extraInfo字段数据
     */
    fun generateExtraInfo(appKey: String, clientUniqueKey: String): String {
        val extraInfo = HashMap<String, String>()
        extraInfo["appKey"] = appKey
        // When clientUniqueKey is empty it is left out of the JSON, so only appKey remains.
        if (!TextUtils.isEmpty(clientUniqueKey)) {
            extraInfo["clientUniqueKey"] = clientUniqueKey
        }
        return JsonUtils.toJsonString(extraInfo)
    }

    fun getUniqueSeq(): Long{
        val timestamp = System.currentTimeMillis()
        val counter = sequenceCounter.incrementAndGet() % 100000

        // The counter fills the last five decimal digits. For example, time 1700000000000 with
        // counter 7 gives 170000000000000007. More than 100000 calls in one millisecond can repeat
        // a value.
        return timestamp * 100000 + counter
    }
}
