/*
 * Immutable data class pairing a PicId string with a PicSize integer.
 */
package com.ixleto.iot.appsdk.libplayer.model

data class ThumbnailRsp (
  val PicId: String,
  val PicSize: Int,
    )
