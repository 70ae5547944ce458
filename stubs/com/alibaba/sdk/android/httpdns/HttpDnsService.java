// Stand-in for Aliyun HttpDNS's service: answers from the system resolver (InetAddress), split into
// IPv4 and IPv6 lists as the requested RequestIpType asks.
package com.alibaba.sdk.android.httpdns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class HttpDnsService {
    private final List<String> preResolveHosts = new ArrayList<>();

    public HTTPDNSResult getIpsByHostAsync(String host, RequestIpType type) {
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                (address instanceof Inet4Address ? v4 : v6).add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            // no answer: both lists stay empty
        }
        if (type == RequestIpType.v4) v6.clear();
        if (type == RequestIpType.v6) v4.clear();
        return new HTTPDNSResult(host, v4.toArray(new String[0]), v6.toArray(new String[0]));
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setPreResolveAfterNetworkChanged(boolean enabled) {
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        preResolveHosts.clear();
        preResolveHosts.addAll(hosts);
    }
}
