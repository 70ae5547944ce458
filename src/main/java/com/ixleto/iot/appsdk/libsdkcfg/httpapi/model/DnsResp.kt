/*
 * Response body of a DNS lookup, listing domains with region and timestamp.
 */
package com.ixleto.iot.appsdk.libsdkcfg.httpapi.model

data class DnsResp(
    // 归属地
    var regionId : Int?,
    // 时间戳
    var timestamp : Long,
    // 域名列表
    var addresses : List<DnsInfo>
)
