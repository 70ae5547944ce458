package com.ixleto.iot.appsdk.libapiclient.httpclient.http

import java.net.Inet4Address
import java.net.InetAddress
import okhttp3.Dns

/**
 * Resolves through HttpDNS when it is present and answers, else through the system resolver.
 * IPV4_FIRST puts the IPv4 addresses before the IPv6 ones; SYSTEM keeps the resolver's order.
 */
class DnsSelector(private val mode: Mode) : Dns {

    enum class Mode {
        SYSTEM,
        IPV4_FIRST
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val httpDnsIps =
            if (HttpDnsDelegateHelper.isSupportHttpDns()) HttpDnsDelegateHelper.getIpsByHostAsync(hostname) else null
        val addresses = if (httpDnsIps.isNullOrEmpty()) {
            Dns.SYSTEM.lookup(hostname)
        } else {
            httpDnsIps.map { InetAddress.getByName(it) }
        }
        return when (mode) {
            Mode.IPV4_FIRST -> addresses.sortedBy { it !is Inet4Address }
            Mode.SYSTEM -> addresses
        }
    }
}
