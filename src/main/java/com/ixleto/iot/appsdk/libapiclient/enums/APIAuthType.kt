package com.ixleto.iot.appsdk.libapiclient.enums

/**
 * NONE sends no token; IOT_AUTH puts the user's IoT token in the payload.
 */
enum class APIAuthType {
    NONE,
    IOT_AUTH
}
