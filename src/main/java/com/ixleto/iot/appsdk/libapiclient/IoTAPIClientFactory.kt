package com.ixleto.iot.appsdk.libapiclient

import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClient
import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

/**
 * One client per cloud platform for the whole process, so each keeps its HTTP connections.
 */
class IoTAPIClientFactory {

    fun getClient(platform: CloudPlatformTypeEnum): IoTAPIClient =
        clients.getOrPut(platform) { IoTAPIClientImpl(platform) }

    private companion object {
        val clients = java.util.concurrent.ConcurrentHashMap<CloudPlatformTypeEnum, IoTAPIClient>()
    }
}
