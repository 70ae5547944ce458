package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType

/**
 * url is not overridden here, so these fields never appear in the URL.
 */
interface IoTRequest : IRequest {

    val mockType: String

    val clientUniqueKey: String

    val apiVersion: String

    val apiAuthType: APIAuthType
}
