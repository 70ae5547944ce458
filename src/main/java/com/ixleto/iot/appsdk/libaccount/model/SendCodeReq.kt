package com.ixleto.iot.appsdk.libaccount.model

/**
 * 发送验证码请求
 * @param account 邮箱/手机号
 * @param verifyCodeType 验证码类型
 * @param countryCode 区号，国家简写，如：CN
 */
data class SendCodeReq(val account: String, val verifyCodeType: Int, val countryCode: String?) {

    /**
     * Without a country code, countryCode is sent as null.
     */
    constructor(account: String, verifyCodeType: Int) : this(account, verifyCodeType, null)
}
