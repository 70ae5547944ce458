package com.ixleto.iot.appsdk.libapiclient.enums

/**
 * URL scheme; the lower-case name starts the request URL.
 */
enum class Scheme {
    HTTP,
    HTTPS
}
