package com.ixleto.iot.appsdk.libsdkcfg.httpapi.model

/**
 * 域名信息
 */
data class DnsInfo(
    val name: String,
    val domain: String,
    val protocol: String,
    val desc: Any? = null
)
