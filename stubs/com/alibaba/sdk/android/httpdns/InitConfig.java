// Stand-in for Aliyun HttpDNS's per-account settings; the system resolver needs none of them.
package com.alibaba.sdk.android.httpdns;

public class InitConfig {
    private final boolean enableHttps;
    private final boolean enableCacheIp;

    private InitConfig(Builder builder) {
        this.enableHttps = builder.enableHttps;
        this.enableCacheIp = builder.enableCacheIp;
    }

    public static class Builder {
        private boolean enableHttps;
        private boolean enableCacheIp;

        public Builder setEnableHttps(boolean enableHttps) {
            this.enableHttps = enableHttps;
            return this;
        }

        public Builder setEnableCacheIp(boolean enableCacheIp) {
            this.enableCacheIp = enableCacheIp;
            return this;
        }

        /**
         * accountId is ignored here, unlike Aliyun HttpDNS, which keeps this config for that
         * account.
         */
        public InitConfig buildFor(String accountId) {
            return new InitConfig(this);
        }
    }
}
