package com.ixleto.iot.appsdk.libplayback.api

import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI

/**
 * Cloud playback calls on the special platform: the same paths, sent with the special gateway
 * client (its data centre and token).
 */
object SpecialHttpCloudPlayback : BaseHttpCloudPlayback(SpecialGatewayAPIUtil, IoTServerAPI.VideoRecord)
