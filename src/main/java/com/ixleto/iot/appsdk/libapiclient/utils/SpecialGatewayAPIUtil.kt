/*
 * Singleton that supplies BaseGatewayAPIUtil with the SPECIAL platform type and uses its own
 * simple class name as the tag.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum

object SpecialGatewayAPIUtil : BaseGatewayAPIUtil(CloudPlatformTypeEnum.SPECIAL) {

    override fun getTAG(): String = SpecialGatewayAPIUtil::class.java.simpleName

}
