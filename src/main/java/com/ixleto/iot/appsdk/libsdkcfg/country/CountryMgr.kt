/*
 * Holds the current country and builds the country list, preferring a downloaded list and falling
 * back to a bundled asset chosen by the app language. setCountry resolves the data center address,
 * then asks for DNS info on a background coroutine. It stores the country in IoTCfgCenter only
 * once that request returns a response.
 */
package com.ixleto.iot.appsdk.libsdkcfg.country

import android.content.Context
import android.text.TextUtils

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsdkcfg.PlatformEvnEnum
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.HttpAPIDNS
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsInfo
import com.ixleto.iot.appsdk.libsdkcfg.language.LanguageManager
import com.ixleto.iot.appsdk.libsdkcfg.utils.AssetFileReader

import java.util.Locale

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope

object CountryMgr {
    private val LOG_TAG: String = "CountryMgr"

    val COUNTRY_CHINA: Country = Country("86", "ZhongGuoDaLu", "CHN", "中国大陆", "CN")

    fun getCountry(): Country? {
        return IoTCfgCenter.IOT_COUNTRY
    }

    /**
     * 获取国家列表下载地址
     */
    private suspend fun fetchCountryUrl(): String? {
        val apiPath = ""
        if (TextUtils.isEmpty(apiPath)) {
            return null
        }
        val response = GatewayAPIUtil.noAuthRequest(apiPath, null, null)
        val data = response.response?.data
        // Yields the url only when the response data is a JSONObject; any other shape gives null.
        return (data as? JSONObject)?.getString("url")
    }


    private fun loadLocalCountryList(context: Context?): MutableList<Country>? {
        val currentAppLanguage: Locale = LanguageManager.appLocale
        val languageLowerCase = currentAppLanguage.language.lowercase(Locale.ROOT)
        val countryLocaleLowerCase = currentAppLanguage.country.lowercase(Locale.ROOT)
        // The asset name comes from the app locale, e.g. a zh_CN locale gives
        // rtcxsdk_countries/zh-cn.json.
        val filePath =
            "rtcxsdk_countries/" + languageLowerCase + "-" + countryLocaleLowerCase + ".json"
        IoTLogger.d(LOG_TAG, "getCountryListFromLocal filePath=" + filePath)
        val jsonString = AssetFileReader.readStringFromAssets(context, filePath)
        // A null parse result passes through as null instead of an empty list.
        return JsonUtils.parseArray(jsonString, Country::class.java)?.toMutableList()
    }

    private fun downloadCountryList(downloadUrl: String): MutableList<Country>? {
        val client: OkHttpClient = OkHttpClient()
        val request: Request = Request.Builder().url(downloadUrl).build()
        //同步request
        val response: Response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            IoTLogger.e(LOG_TAG, "Unexpected code " + response)
            // Closed here because the body is never read on this path.
            response.close()
            return null
        }
        //获得请求结果
        val body: ResponseBody? = response.body
        // string() consumes the body, so it can be read only once.
        val resStr: String? = body?.string()
        if (TextUtils.isEmpty(resStr)) {
            IoTLogger.e(LOG_TAG, "downloadCountryList Empty response body")
            return null
        }
        return JsonUtils.parseArray(resStr, Country::class.java)?.toMutableList()
    }


    suspend fun getCountryList(context: Context?): MutableList<Country>? {
        var result: MutableList<Country>? = null
        val remoteUrl = fetchCountryUrl()
        if (!TextUtils.isEmpty(remoteUrl)) {
            // The non-null assertion holds because isEmpty is true for null.
            result = downloadCountryList(remoteUrl!!)
        }
        // Null from either a failed download or a failed parse falls back to the asset list, which
        // may itself be null.
        if (null == result) {
            result = loadLocalCountryList(context)
        }
        return result
    }

    fun setCountry(country: Country, listener: OnResultListener<Boolean>?) {
        val platformEnv: PlatformEvnEnum =
            PlatformEvnEnum.valueOf(IoTCfgCenter.platformEnv.uppercase())
        val isRequestDnsInfo = IoTCfgCenter.IOT_REGION_TYPE == "REGION_CHINA_ONLY"
        if (IoTCfgCenter.dataCenterSchema.isEmpty()) {
            IoTCfgCenter.dataCenterSchema = platformEnv.getProtocol()
        }
        if (IoTCfgCenter.dataCenterDomain.isEmpty()) {
            // Defaults are filled only when empty, so values set earlier win; China-only regions
            // get the China domain, others the abroad one.
            IoTCfgCenter.dataCenterDomain = if (isRequestDnsInfo) platformEnv.getDomainChina() else platformEnv.getDomainAbroad()
        }
        val dataCenterDomain =
            DnsInfo("dataCenter", IoTCfgCenter.dataCenterDomain, IoTCfgCenter.dataCenterSchema)
        IoTLogger.i(LOG_TAG, "setCountry country=$country dataCenterDomain=$dataCenterDomain")
        //requestDNS
        GlobalScope.launch(Dispatchers.IO) {
            val response = HttpAPIDNS.getDNSRetry(
                dataCenterDomain, country, 5
            )
            if (response.response != null) {
                // The country is saved only on a non-null DNS response, so a failure keeps the
                // previous country.
                IoTCfgCenter.IOT_COUNTRY = country
                listener?.onResult(true)
            } else {
                listener?.onError(IoTSDKError(ErrorCode.GET_DNS_FAILED))
            }
        }
    }
}
