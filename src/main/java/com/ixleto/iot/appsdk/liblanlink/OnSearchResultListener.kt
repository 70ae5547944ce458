/*
 * Extends a per-device result listener with a callback marking the end of a search.
 */
package com.ixleto.iot.appsdk.liblanlink

import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo

interface OnSearchResultListener : OnResultListener<LanDeviceInfo> {
    fun onCompleted()
}
