package com.ixleto.iot.appsdk.libplayback.api

import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI

/**
 * Cloud playback calls on the common platform: its gateway client and its record paths.
 */
object HttpCloudPlayback : BaseHttpCloudPlayback(GatewayAPIUtil, IoTServerAPI.VideoRecord)
