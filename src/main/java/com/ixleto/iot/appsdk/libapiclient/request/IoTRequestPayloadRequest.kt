package com.ixleto.iot.appsdk.libapiclient.request

/**
 * RequestPayload request
 * @property apiVer String
 * @property iotToken String?
 * @property language String?
 * @property clientUniqueKey String
 * @property authToken String?
 * @constructor
 */
data class IoTRequestPayloadRequest(
        val apiVer: String,
        var iotToken: String?,
        var language: String?,
        val clientUniqueKey: String,
        val authToken: String?

)
