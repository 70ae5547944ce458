/*
 * Holds one nullable count from a batch delete reply, defaulting to zero.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class BatchDeleteRsp(
    val count: Int? = 0
)
