/*
 * Looks up service endpoints for gateway, STUN and web H5 from a data center, with no
 * authentication. It looks them up by region id once a region is known, and by country otherwise.
 * Results are written into shared IoTServiceHostMgr fields, and the chosen STUN address is passed
 * to MediaPlayerInit. fetchDns saves the returned region id, so later calls switch to the region
 * lookup. getDNSRetry repeats fetchDns with growing pauses, while getSpecialDNS fills the separate
 * SPECIAL_ fields, whose STUN value takes precedence in fetchDns.
 */
package com.ixleto.iot.appsdk.libsdkcfg.httpapi

import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libsdkcfg.MediaPlayerInit
import com.ixleto.iot.appsdk.libsdkcfg.PlatformEvnEnum
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsInfo
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsResp
import kotlinx.coroutines.delay

object HttpAPIDNS {
    /**
     * Sent in every request. Only these three names are matched when reading the reply.
     */
    private val SERVICES = listOf("gateway", "stun", "webH5")

    // On production, the data center domain may be prefixed with the app key.
    private fun resolveDomain(dataCenterInfo: DnsInfo): String {
        val baseDomain = dataCenterInfo.domain
        // valueOf throws IllegalArgumentException when the uppercased platformEnv matches no
        // PlatformEvnEnum constant.
        return if (PlatformEvnEnum.valueOf(IoTCfgCenter.platformEnv.uppercase()) == PlatformEvnEnum.PROD
            && IoTCfgCenter.dataCenterDomainWithAK
        ) {
            "${IoTCfgCenter.appKey}.$baseDomain"
        } else {
            baseDomain
        }
    }

    suspend fun fetchDns(dataCenterInfo: DnsInfo, country: Country): IoTSuspendResponse {
        val regionId = IoTServiceHostMgr.REGION_ID
        // A negative REGION_ID means no region is known yet. For example, -1 leads to
        // getDnsByCountry.
        val response = if (regionId < 0) {
            getDnsByCountry(dataCenterInfo, country)
        } else {
            getDnsByRegionId(dataCenterInfo, regionId)
        }
        (response.response?.data as? DnsResp)?.let { dnsResp ->
            dnsResp.regionId?.let { IoTServiceHostMgr.REGION_ID = it.toInt() }
            // Unknown address names are ignored. A repeated name overwrites the earlier value.
            dnsResp.addresses.forEach { address ->
                when (address.name) {
                    "gateway" -> {
                        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = address.domain
                        IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = address.protocol
                    }

                    "stun" -> {
                        IoTServiceHostMgr.SERVICE_STUN = "${address.protocol}:${address.domain}"
                    }

                    "webH5" -> {
                        IoTServiceHostMgr.SERVICE_WEB_H5 = "${address.protocol}://${address.domain}"
                    }
                }
            }
            when {
                // A special STUN server set by getSpecialDNS wins over the regular one. If both
                // are empty, no STUN server is initialised.
                IoTServiceHostMgr.SPECIAL_SERVICE_STUN.isNotEmpty() ->
                    MediaPlayerInit.initStunServer(IoTServiceHostMgr.SPECIAL_SERVICE_STUN)

                IoTServiceHostMgr.SERVICE_STUN.isNotEmpty() ->
                    MediaPlayerInit.initStunServer(IoTServiceHostMgr.SERVICE_STUN)
            }
        }
        return response
    }

    private suspend fun getDnsByRegionId(dataCenterInfo: DnsInfo, regionId: Int): IoTSuspendResponse {
        val domain = resolveDomain(dataCenterInfo)
        return GatewayAPIUtil.noAuthRequest(
            dataCenterInfo.protocol,
            domain,
            "/client/datacenter/getByRegionId",
            mapOf("services" to SERVICES, "regionId" to regionId),
            DnsResp::class.java,
            5000L
        )
    }

    private suspend fun getDnsByCountry(dataCenterInfo: DnsInfo, country: Country): IoTSuspendResponse {
        val domain = resolveDomain(dataCenterInfo)
        return GatewayAPIUtil.noAuthRequest(
            dataCenterInfo.protocol,
            domain,
            "/client/datacenter/get",
            mapOf(
                "services" to SERVICES,
                "clientUniqueKey" to IoTCfgCenter.mobileUniqueId,
                "domainAbbreviation" to country.domainAbbreviation
            ),
            DnsResp::class.java,
            5000L
        )
    }

    suspend fun getDNSRetry(dataCenterInfo: DnsInfo, country: Country, maxRetry: Int): IoTSuspendResponse {
        var response: IoTSuspendResponse
        var retryNum = 0
        while (true) {
            response = fetchDns(dataCenterInfo, country)
            retryNum += 1
            // Stops at the first non-null response or after maxRetry attempts. A maxRetry of 0 or
            // 1 still makes exactly one attempt.
            if (response.response != null || retryNum >= maxRetry) {
                break
            }
            // The pause grows linearly: 1 s after the first failure, then 2 s. With maxRetry 3,
            // that gives at most 3 s of waiting across two pauses.
            delay(1000L * retryNum)
        }
        return response
    }

    suspend fun getSpecialDNS(dataCenterInfo: DnsInfo, regionId: Int, maxRetry: Int): IoTSuspendResponse {
        // Unlike the other lookups, this skips resolveDomain's app key prefix and leaves retries
        // to SpecialGatewayAPIUtil through maxRetry.
        val response = SpecialGatewayAPIUtil.noAuthRequest(
            dataCenterInfo.protocol,
            dataCenterInfo.domain,
            "/client/datacenter/getByRegionId",
            mapOf("services" to SERVICES, "regionId" to regionId),
            DnsResp::class.java,
            5000L,
            maxRetry
        )
        (response.response?.data as? DnsResp)?.let { dnsResp ->
            dnsResp.regionId?.let { IoTServiceHostMgr.SPECIAL_REGION_ID = it.toInt() }
            // webH5 entries are not stored here, so SERVICE_WEB_H5 keeps whatever fetchDns set.
            dnsResp.addresses.forEach { address ->
                when (address.name) {
                    "gateway" -> {
                        IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_DOMAIN = address.domain
                        IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_PROTOCOL = address.protocol
                    }

                    "stun" -> {
                        IoTServiceHostMgr.SPECIAL_SERVICE_STUN = "${address.protocol}:${address.domain}"
                    }
                }
            }
            // Only the special STUN value is considered here. It is passed on only when non-empty.
            if (IoTServiceHostMgr.SPECIAL_SERVICE_STUN.isNotEmpty()) {
                MediaPlayerInit.initStunServer(IoTServiceHostMgr.SPECIAL_SERVICE_STUN)
            }
        }
        return response
    }
}
