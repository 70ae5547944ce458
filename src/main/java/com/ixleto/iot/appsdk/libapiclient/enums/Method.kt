package com.ixleto.iot.appsdk.libapiclient.enums

/**
 * HTTP method; its name goes into the signed string.
 */
enum class Method {
    POST
}
