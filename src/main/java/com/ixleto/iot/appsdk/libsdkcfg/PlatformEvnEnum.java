package com.ixleto.iot.appsdk.libsdkcfg;

/**
 * 平台环境：数据中心的默认协议与域名（中国 / 海外）。
 * The domains are placeholders under example.com; an app names its data centre through
 * IoTSmart.AppKeyConfig.dataCenterDomain, which takes precedence.
 */
public enum PlatformEvnEnum {
    PROD("https", "datacenter-cn.example.com", "datacenter-global.example.com"),
    TEST("https", "test-datacenter-cn.example.com", "test-datacenter-global.example.com");

    private final String protocol;
    private final String domainChina;
    private final String domainAbroad;

    PlatformEvnEnum(String protocol, String domainChina, String domainAbroad) {
        this.protocol = protocol;
        this.domainChina = domainChina;
        this.domainAbroad = domainAbroad;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getDomainChina() {
        return domainChina;
    }

    public String getDomainAbroad() {
        return domainAbroad;
    }
}
