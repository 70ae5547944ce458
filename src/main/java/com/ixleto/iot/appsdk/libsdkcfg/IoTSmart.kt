/*
 * A Kotlin object that is the SDK's public entry point: every @JvmStatic function delegates to
 * IoTSmartImpl, and the nested classes hold the configuration an app fills in before calling init.
 * InitConfig gathers the environment name, region type, the two key configurations and the push
 * settings. AppKeyConfig and SpecialAppKeyConfig use @JvmOverloads, so Java callers can leave out
 * the trailing parameters that have defaults.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.model.Country

/**
 * SDK 对外入口，转交给 [IoTSmartImpl]
 */
object IoTSmart {

    /**
     * 区域类型：仅中国，或全部国家
     */
    enum class RegionType {
        REGION_CHINA_ONLY,
        REGION_ALL,
    }

    /**
     * 云平台 key 配置；dataCenterDomain 为空时使用 [PlatformEvnEnum] 的默认域名
     */
    class AppKeyConfig @JvmOverloads constructor(
        val appKey: String,
        val appSecret: String,
        val dataCenterScheme: Scheme = Scheme.HTTPS,
        val dataCenterDomain: String? = null,
        val autoWithAK: Boolean = true,
    )

    /**
     * 特定平台 key 配置
     */
    class SpecialAppKeyConfig @JvmOverloads constructor(
        val appKey: String,
        val appSecret: String,
        val dataCenterScheme: Scheme = Scheme.HTTPS,
        val dataCenterDomain: String? = null,
    )

    /**
     * 三方推送配置
     */
    class PushConfig {
        /**
         * Vendor push credentials; each one stays null unless the app sets it.
         */
        var xiaomiAppId: String? = null
        var xiaomiAppKey: String? = null
        var oppoAppKey: String? = null
        var oppoAppSecret: String? = null
        var fcmSendId: String? = null
        var fcmApplicationId: String? = null
        var fcmProjectId: String? = null
        var fcmApiKey: String? = null
    }

    /**
     * 初始化配置，至少需要 appKeyConfig 或 specialAppKeyConfig 之一
     */
    class InitConfig {
        var debug: Boolean = false
        /**
         * Stored as the PlatformEvnEnum constant's name, "PROD" by default, not as the constant
         * itself; nothing in this class checks the string against the enum.
         */
        var productEnv: String = PlatformEvnEnum.PROD.name
        /**
         * Defaults to China only; REGION_ALL covers every country.
         */
        var regionType: RegionType = RegionType.REGION_CHINA_ONLY
        /**
         * Both key configurations start as null; the class comment asks for at least one of them
         * to be set.
         */
        var appKeyConfig: AppKeyConfig? = null
        var specialAppKeyConfig: SpecialAppKeyConfig? = null
        var pushConfig: PushConfig? = null
        var enableMediaPlayerLog: Boolean = false
        var enableRtcPlayerLog: Boolean = false
    }

    @JvmStatic
    fun init(application: Application, config: InitConfig, callback: IoTSDKInitResultCallback) =
        IoTSmartImpl.init(application, config, callback)

    @JvmStatic
    fun uninit(application: Application) = IoTSmartImpl.uninit(application)

    /**
     * Always passes null as the middle argument to IoTSmartImpl; with the listener defaulted to
     * null, Java also gets a one-argument overload.
     */
    @JvmStatic
    @JvmOverloads
    fun setCountry(country: Country, listener: OnResultListener<Boolean>? = null) =
        IoTSmartImpl.setCountry(country, null, listener)

    @JvmStatic
    fun getCountry(): Country? = IoTSmartImpl.getCountry()

    @JvmStatic
    fun getCountryList(listener: OnResultListener<MutableList<Country>?>) =
        IoTSmartImpl.getCountryList(listener)

    @JvmStatic
    fun setLanguage(language: String) = IoTSmartImpl.setLanguage(language)

    @JvmStatic
    fun getLanguage(): String = IoTSmartImpl.getLanguage()

    @JvmStatic
    fun getRegionId(): Int = IoTSmartImpl.getRegionId()
}
