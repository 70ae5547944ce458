package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

/**
 * Gateway helper bound to CloudPlatformTypeEnum.SPECIAL.
 */
object SpecialGatewayAPIUtil : BaseGatewayAPIUtil(CloudPlatformTypeEnum.SPECIAL) {

    override val TAG = SpecialGatewayAPIUtil::class.java.simpleName

}
