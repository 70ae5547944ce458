package com.ixleto.iot.appsdk.libsignaling.enums

/**
 * 信令参数压缩方式, type 写入 compress 字段
 */
enum class SigCompressType(val type: Int) {
    ZIP_BASE64(1)
}
