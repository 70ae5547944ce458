package com.ixleto.iot.appsdk.libcommon.model

/**
 * A country or region the user can pick, e.g. Country("86", "ZhongGuoDaLu", "CHN", "中国大陆", "CN").
 * The defaults let fastjson build it from the cached and shipped JSON.
 */
data class Country(
    var areaCode: String = "",
    var pinyin: String = "",
    var isoCode: String = "",
    var areaName: String = "",
    var domainAbbreviation: String = "",
)
