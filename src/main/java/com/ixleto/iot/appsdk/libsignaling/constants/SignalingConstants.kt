/*
 * Holds the signaling group name, compression keys and two timeouts written as seconds times 1000.
 */
package com.ixleto.iot.appsdk.libsignaling.constants

object SignalingConstants {

    // 信道分组
    const val SIGNALING_GROUP = "sig"

    // 信令压缩开关
    const val SIGNALING_COMPRESS_TYPE_KEY = "compress"

    const val SIGNALING_COMPRESS_DATA_KEY = "compressData"

    const val SIGNALING_TIME_OUT = 20 * 1000

    const val SIGNALING_INVOKE_TIME_OUT = 30 * 1000

}
