/*
 * Holds process-wide SDK state and drives its start-up and tear-down. init refuses repeat calls
 * through a volatile flag and fills IoTCfgCenter from the keys, push settings and region type. It
 * then starts the push, signaling, account and media player parts, and reports through a wrapped
 * callback once the optional country step finishes. setCountry, getCountryList and the getters
 * read the same IoTCfgCenter and IoTServiceHostMgr values that init writes, so they expect init to
 * have run first. uninit clears those stores and resets the flag so init can run again.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application

import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.UserEntityMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libcommon.utils.SDKUtil
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsdkcfg.country.CountryMgr
import com.ixleto.iot.appsdk.libsdkcfg.language.LanguageManager
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object IoTSmartImpl {

    private val tag: String = IoTSmartImpl::class.java.simpleName

    /**
     * Set by init only after the key check passes, and cleared by uninit; getCountryList treats
     * null as not initialised.
     */
    var application: Application? = null

    /**
     * Marked volatile so other threads see the latest value; init sets it back to false on each
     * failure path, so a later init is not taken as a repeat.
     */
    @Volatile
    private var initialized = false

    /**
     * SDK的初始化
     * <p>
     * 如果多次调用，只有第一次会有效，后续调用会被忽略,会触发 [IoTSDKInitResultCallback.onSuccess]回调
     *
     * @param application     应用的 Application
     * @param config          初始化配置
     * @param initCallback    初始化结果回调[IoTSDKInitResultCallback]
     */
    fun init(
        application: Application,
        config: IoTSmart.InitConfig,
        initCallback: IoTSDKInitResultCallback
    ) {
        // A repeated call reports success straight to the caller's callback, not through the
        // wrapper, and changes no configuration.
        if (initialized) {
            IoTLogger.e(tag, "SDK has been initialized multiple times, please check the code")
            initCallback.onSuccess()
            return
        } else {
            // Set before any work, so a second init arriving while the first is still running is
            // treated as a repeat.
            initialized = true
        }

        // All later results go through this proxy rather than through initCallback directly.
        val initCallbackProxy = MainThreadInitCallback(initCallback)

        setDebug(config.debug)



        // At least one of the two key configs is required; with both null the flag is cleared and
        // init fails with SDK_KEY_SECRET_ERROR before any configuration is written.
        if (config.appKeyConfig == null && config.specialAppKeyConfig == null) {
            initialized = false
            initCallbackProxy.onFailure(IoTSDKError(ErrorCode.SDK_KEY_SECRET_ERROR, null))
            return
        }

        this.application = application

        // Inside apply, this is IoTCfgCenter, so the unqualified assignments below write its
        // fields.
        IoTCfgCenter.apply {

            platformEnv = config.productEnv


            val context = application.applicationContext

            // These helpers are started here, before IDMakeUtils.getTid is read further down.
            SharedPreferenceUtil.init(application)

            IDMakeUtils.init(context)

            SDKUtil.init(context, "1.5.2.139")

            DirectoryMgrUtils.init(context)

            config.appKeyConfig?.let { appKey ->
                this.appKey = appKey.appKey
                this.appSecret = appKey.appSecret
                this.dataCenterSchema = appKey.dataCenterScheme.name
                // The domain, and with it the autoWithAK flag, is only written when a non-empty
                // domain is given; otherwise IoTCfgCenter keeps its current values.
                if (!appKey.dataCenterDomain.isNullOrEmpty()) {
                    this.dataCenterDomainWithAK = appKey.autoWithAK
                    this.dataCenterDomain = appKey.dataCenterDomain!!

                }

            }

            config.specialAppKeyConfig?.let { appKeyConfig ->
                this.specialAppKey = appKeyConfig.appKey
                this.specialAppSecret = appKeyConfig.appSecret
                this.specialDataCenterSchema = appKeyConfig.dataCenterScheme.name

                // Unlike the normal key config, no AK flag is copied for the special config.
                if (!appKeyConfig.dataCenterDomain.isNullOrEmpty()) {
                    this.specialDataCenterDomain = appKeyConfig.dataCenterDomain!!
                }
            }

            this.mobileUniqueId = IDMakeUtils.getTid()

            // Stored as the enum name; setCountry and getCountryList compare it with
            // REGION_CHINA_ONLY.name.
            this.IOT_REGION_TYPE = config.regionType.name

            IoTLogger.d(tag, "mobileUniqueId=${this.mobileUniqueId}")

            LanguageManager.initAppLanguage(application)

            config.pushConfig?.also { pushCfg ->
                this.xiaomiAppId = pushCfg.xiaomiAppId
                this.xiaomiAppKey = pushCfg.xiaomiAppKey
                this.oppoAppKey = pushCfg.oppoAppKey
                this.oppoAppSecret = pushCfg.oppoAppSecret
                this.fcmSendId = pushCfg.fcmSendId
                this.fcmApplicationId = pushCfg.fcmApplicationId
                this.fcmProjectId = pushCfg.fcmProjectId
                this.fcmApiKey = pushCfg.fcmApiKey
            }

        }

        // This one check decides both whether third-party push starts and whether a country is set
        // below; when it is false, init succeeds without touching the country.
        val initPushSuccess = IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON)

        if (initPushSuccess) {

            ThirdPushInit.init(application)

        }


        IoTSignalingSessionMgr.init(application.applicationContext)

        OpenAccount.initTokenInvalidCallback()
        UserEntityMgr.init()


        // Media player setup runs on its own thread and init does not wait for it, so success can
        // be reported before it finishes.
        Thread {
            MediaPlayerInit.init(
                application,
                enableMediaPlayerLog = config.enableMediaPlayerLog,
                enableRtcPlayerLog = config.enableRtcPlayerLog,
            )
        }.start()

        // Initialize region

        val initCountryCallback = object : OnResultListener<Boolean> {
            // The Boolean is ignored, so even a false from setCountry, such as a refused non-China
            // country, still reports success.
            override fun onResult(data: Boolean) {
                initCallbackProxy.onSuccess()
            }

            // A failure clears the flag so the caller can retry init.
            override fun onError(error: IoTSDKError) {
                initialized = false
                IoTLogger.e(tag, "init sdk setCountry error", error)
                // 回调给业务方
                initCallbackProxy.onFailure(error)
            }
        }

        // Under REGION_CHINA_ONLY the country is forced to China; otherwise a country already held
        // in IOT_COUNTRY is applied again, and with none held init succeeds at once. The current
        // REGION_ID is passed in, so setCountry keeps it unless it is -1.
        if (initPushSuccess) {
            val regionId = IoTServiceHostMgr.REGION_ID
            if (config.regionType == IoTSmart.RegionType.REGION_CHINA_ONLY) {
                setCountry(CountryMgr.COUNTRY_CHINA, regionId, initCountryCallback)
            } else if (IoTCfgCenter.IOT_COUNTRY != null) {
                setCountry(IoTCfgCenter.IOT_COUNTRY!!, regionId, initCountryCallback)
            } else {
                initCountryCallback.onResult(true)
            }
        } else {
            initCountryCallback.onResult(true)
        }

    }

    /**
     * 设置语言
     */
    fun setLanguage(language: String) {
        LanguageManager.setLanguage(language)

    }

    /**
     * 设置语言
     */
    fun setLanguage(locale: Locale) {
        LanguageManager.setLanguage(locale)
    }


    /**
     * 设置国家环境
     */
    fun setCountry(
        country: Country,
        regionId: Int? = null,
        listener: OnResultListener<Boolean>? = null
    ) {

        // Under REGION_CHINA_ONLY, any country whose ISO code is not China's (compared
        // case-insensitively) gets onResult(false), and nothing changes.
        val regionType = IoTCfgCenter.IOT_REGION_TYPE

        if (regionType == IoTSmart.RegionType.REGION_CHINA_ONLY.name) {
            if (!CountryMgr.COUNTRY_CHINA.isoCode.equals(country.isoCode, true)) {
                listener?.onResult(false)
                return
            }
        }

        // Switching to a different country resets the region ID to -1, while the same country
        // keeps it. Example: current CN with region 3, setCountry(US) with no regionId gives -1,
        // and setCountry(US, 5) gives 5.
        if (IoTCfgCenter.IOT_COUNTRY?.isoCode != country.isoCode) {
            IoTServiceHostMgr.REGION_ID = -1
        }

        // Only a non-negative regionId overrides; null or a negative value leaves the result of
        // the step above.
        if (regionId != null && regionId > -1) {
            IoTServiceHostMgr.REGION_ID = regionId
        }
        // CountryMgr stores the country, and the listener hears its result through
        // OnResultListenerWrapper.
        CountryMgr.setCountry(country, OnResultListenerWrapper(listener))
    }


    fun getCountry(): Country? = CountryMgr.getCountry()

    /**
     * Fails with NEED_INIT_SDK before init. Under REGION_CHINA_ONLY it answers null at once
     * without loading; otherwise the list is loaded asynchronously.
     */
    fun getCountryList(listener: OnResultListener<MutableList<Country>?>) {

        if (application == null) {
            listener.onError(IoTSDKError(ErrorCode.NEED_INIT_SDK))
            return
        }

        val regionType = IoTCfgCenter.IOT_REGION_TYPE

        if (regionType == IoTSmart.RegionType.REGION_CHINA_ONLY.name) {
            listener.onResult(null)
            return
        }

        val proxy = OnResultListenerWrapper(listener)
        // The load runs on the IO dispatcher, and any Throwable is wrapped in IoTSDKError and
        // passed to onError through the proxy.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val result = CountryMgr.getCountryList(application!!.applicationContext)
                proxy.onResult(result)
            } catch (error: Throwable) {
                proxy.onError(IoTSDKError(error))
            }
        }
    }


    fun getLanguage(): String {
        return LanguageManager.appLanguage
    }

    fun getRegionType(): String? {

        return IoTCfgCenter.IOT_REGION_TYPE
    }
    /**
     * Returns -1 after a country change that supplied no region ID.
     */
    fun getRegionId(): Int {
        return IoTServiceHostMgr.REGION_ID
    }

    /**
     * Maps the flag to one of two IoTLogger levels; init calls it first so the rest of start-up
     * logs at the chosen level.
     */
    fun setDebug(enableDebug: Boolean) {
        IoTLogger.setLevel(if (enableDebug) 1.toByte() else 2.toByte())
    }

    /**
     * Clears both user info sets, signaling, config, host state and the media player, then drops
     * the application and resets the flag so the next init runs in full.
     */
    fun uninit(application: Application) {

        IoTUserInfoCenter.clearUserInfo(true)

        IoTUserInfoCenter.clearSpecialUserInfo(true)


        IoTSignalingSessionMgr.uninit()

        IoTCfgCenter.clear()

        IoTServiceHostMgr.clear()

        MediaPlayerInit.uninit()

        this.application = null

        initialized = false

    }

}
