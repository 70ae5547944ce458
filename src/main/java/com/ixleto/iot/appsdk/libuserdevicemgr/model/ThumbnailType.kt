/*
 * Kinds of thumbnail a ThumbnailInfo can carry; LIVE is its default.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

enum class ThumbnailType {
    LIVE,EVENT,SCREENSHOT
}
