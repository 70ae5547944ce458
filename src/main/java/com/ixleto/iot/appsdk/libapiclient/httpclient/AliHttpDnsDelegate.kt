/*
 * Wraps one shared HttpDns service that turns a hostname into raw IP strings. init must run first:
 * it configures and creates the service for the account, turns its logging off, enables
 * re-resolving after network changes and pre-resolves any given hosts. getIpsByHostAsync then
 * reads from that service.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import android.content.Context
import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.HttpDnsService
import com.alibaba.sdk.android.httpdns.InitConfig
import com.alibaba.sdk.android.httpdns.RequestIpType
import kotlin.jvm.JvmStatic

object AliHttpDnsDelegate {

    private var httpDnsService: HttpDnsService? = null

    @JvmStatic
    fun getIpsByHostAsync(hostname: String): List<String> {
        val ipsList = ArrayList<String>()

        val ableDNSResult = httpDnsService?.getIpsByHostAsync(hostname, RequestIpType.both)
        if (ableDNSResult != null) {
            val ips = ableDNSResult.ips
            val ipv6s = ableDNSResult.ipv6s
            ipsList.addAll(ips.asList())
            ipsList.addAll(ipv6s.asList())
        }

        return ipsList
    }

    fun init(context: Context?, accountId: String?, secretKey: String?, preResolveHosts: ArrayList<String?>?) {
        val builder = InitConfig.Builder()
            .setEnableHttps(true)
            .setEnableCacheIp(true)
        builder.buildFor(accountId)

        httpDnsService = HttpDns.getService(context, accountId, secretKey)
        httpDnsService!!.setLogEnabled(false)

        httpDnsService!!.setPreResolveAfterNetworkChanged(true)
        if (!preResolveHosts.isNullOrEmpty()) {
            httpDnsService!!.setPreResolveHosts(preResolveHosts)
        }
    }
}
