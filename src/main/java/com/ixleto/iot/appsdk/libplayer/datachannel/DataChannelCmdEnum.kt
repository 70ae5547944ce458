package com.ixleto.iot.appsdk.libplayer.datachannel

/**
 * 经数据通道发送的信令命令
 *
 * @property method 信令方法名（响应按 method + id 匹配）
 * @property reqId 数据通道命令号
 */
enum class DataChannelCmdEnum(val method: String, val reqId: Int) {
    /** 获取 SD 卡图片 */
    GET_SDCARD_PIC("thing.service.GetSDCardPicture", 1001),

    /** 开始全景拍摄；设备随后逐张发来 PANORAMIC_IMAGE */
    START_PANORAMIC("thing.service.StartPanoramic", 1002),

    /** 设备发来的一张全景分图，参数为 PanoramicImgInfo，body 为图片 */
    PANORAMIC_IMAGE("thing.service.PanoramicImage", 1003)
}
