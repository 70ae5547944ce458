/*
 * Serializable holder of three nullable data channel settings, all null until assigned.
 */
package com.ixleto.iot.appsdk.libplayer.model

import java.io.Serializable

class DataChannelParams : Serializable {
    //最大重传次数
    var maxRetransmits: Int? = null

    //是否按序传递
    var order: Boolean? = null

    //发信道的传输优先级
    var priority: Int? = null
}
