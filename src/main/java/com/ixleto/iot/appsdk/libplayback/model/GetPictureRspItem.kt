/*
 * Pairs a picture's ID with its URL.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class GetPictureRspItem(
    val pictureUrl: String,
    val pictureId: String,
)
