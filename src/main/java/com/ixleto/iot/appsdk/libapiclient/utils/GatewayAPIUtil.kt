/*
 * Singleton gateway caller whose requests all use the COMMON platform's client and default host.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

object GatewayAPIUtil : BaseGatewayAPIUtil(CloudPlatformTypeEnum.COMMON) {
    override fun getTAG(): String {
        // Log tag used when sending a request throws.
        return "GatewayAPIUtil"
    }

}
