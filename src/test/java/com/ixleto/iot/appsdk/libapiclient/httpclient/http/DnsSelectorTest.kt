/*
 * Checks that a host answered by AliHttpDnsDelegate is resolved through HttpDnsDelegateHelper and
 * that DnsSelector in IPV4_FIRST mode returns those same addresses with an IPv4 address first.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient.http

import com.ixleto.iot.appsdk.libapiclient.httpclient.AliHttpDnsDelegate
import java.net.Inet4Address
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DnsSelectorTest {

    @Test
    fun httpDnsAnswersAreUsedWithIpv4First() {
        // The delegate must be initialised with "localhost" in its host list before any lookup,
        // since both later calls read from it.
        AliHttpDnsDelegate.init(RuntimeEnvironment.getApplication(), "account", "secret", arrayListOf("localhost"))
        val ips = HttpDnsDelegateHelper.getIpsByHostAsync("localhost")!!
        assertTrue(ips.contains("127.0.0.1"))

        val addresses = DnsSelector(DnsSelector.Mode.IPV4_FIRST).lookup("localhost")
        // Every address from the HTTP DNS answer must appear in the selector's result.
        assertTrue(addresses.map { it.hostAddress }.containsAll(ips))
        assertTrue(addresses.first() is Inet4Address)
    }
}
