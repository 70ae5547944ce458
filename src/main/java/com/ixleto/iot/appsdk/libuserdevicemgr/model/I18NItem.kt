/*
 * One language entry, pairing a language short code with its text.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class I18NItem(
    /**
     * 语言简写
     */
    val key: String,
    /**
     * 语言对应的内容
     */
    val value: String,
)
