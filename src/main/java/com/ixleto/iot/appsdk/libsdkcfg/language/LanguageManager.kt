/*
 * Maps any requested or system language onto a fixed set of supported locales and stores the
 * chosen one as a "language_COUNTRY" string in IoTCfgCenter.IOT_LANGUAGE. That stored string is
 * then applied to the app's Resources configuration. initAppLanguage must run first: it stores the
 * Application and enables canSwitch, and every later refresh reads both. setLanguage normalizes
 * and checks the request, applies it and refreshes push registration. appLanguage falls back to
 * the system locale the first time nothing is stored.
 */
package com.ixleto.iot.appsdk.libsdkcfg.language

import android.app.Application
import android.content.res.Resources
import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsdkcfg.ThirdPushInit
import java.util.Locale

/**
 * 语言管理器
 */
object LanguageManager {

    /**
     * This is assigned only in initAppLanguage. If setLanguage runs earlier, reading this property
     * throws, and the outer catch in setLanguage logs the error.
     */
    private lateinit var application: Application

    /**
     * This flag becomes true only in initAppLanguage. It gates handleLanguageChanged and
     * updateApplicationLanguage.
     */
    private var canSwitch: Boolean = false

    /**
     * 获取支持的本地语言
     * 找不到时返回英文
     */
    fun getSupportedLocale(language: String): Locale {
        val languageInfo = LanguageHelper.loadLanguageInfo(language)
        // The tag must have at least two parts, or the index 1 lookup throws. With three parts,
        // such as "zh-Hant-TW", only "zh" and "Hant" are used, which gives Traditional Chinese.
        return getSupportedLocale(Locale(languageInfo[0], languageInfo[1]))
    }

    /**
     * 设置语言
     */
    fun setLanguage(locale: Locale) {
        // Turning the locale into a string lets it pass the same format check and same-language
        // check as string input.
        setLanguage(LanguageHelper.makeLanguageString(getSupportedLocale(locale)))
    }

    /**
     * 获取支持的本地语言
     * 找不到时返回English
     *
     * @param locale 本地语言
     * @return 支持的语言
     */
    fun getSupportedLocale(locale: Locale): Locale {
        val language = locale.language.lowercase(Locale.getDefault())
        val country = locale.country.lowercase(Locale.getDefault())
        var currentLocale: Locale

        // 中文简体/中文繁体、de、en、es、fr、hi、hu、it、ja、ko、nl、pl、pt、ru、tr
        currentLocale = when (language) {
            "de" -> Locale.GERMANY
            "en" -> Locale.US
            "es" -> Locale("es", "ES")
            "fr" -> Locale.FRANCE
            "hi" -> Locale("hi", "IN")
            "hu" -> Locale("hu", "HU")
            "it" -> Locale("it", "IT")
            "ja" -> Locale.JAPAN
            "ko" -> Locale.KOREA
            "nl" -> Locale("nl", "NL")
            "pl" -> Locale("pl", "PL")
            "pt" -> Locale("pt", "PT")
            "ru" -> Locale("ru", "RU")
            "tr" -> Locale("tr", "TR")
            "zh" -> if (TextUtils.isEmpty(country) || "cn".equals(
                    country,
                    ignoreCase = true
                )
            ) Locale.SIMPLIFIED_CHINESE else Locale.TRADITIONAL_CHINESE
            else -> Locale.US
        }
        IoTLogger.d(TAG, "current local language：$currentLocale")
        return currentLocale
    }

    /**
     * 进行语言的同步
     */
    fun setLanguage(lang: String) {
        IoTLogger.i(TAG, "set language=$lang")
        try {
            // Only a tag with exactly two parts passes. For example, "en" and "zh-Hant-TW" are
            // both rejected and logged.
            var isLangPass = false
            if (!TextUtils.isEmpty(lang)) {
                try {
                    val countryStrArr = LanguageHelper.loadLanguageInfo(lang)
                    isLangPass = countryStrArr.size == 2
                } catch (e: Exception) {
                    IoTLogger.e(TAG, "isLocalWithCountry", e)
                }
            }
            if (isLangPass) {
                val supportLocale = getSupportedLocale(lang)
                val supportLang = LanguageHelper.makeLanguageString(supportLocale)
                // The comparison uses the normalized string. For example, a request for "en_GB"
                // becomes "en_US", so it is ignored if "en_US" is already stored.
                if (supportLang == IoTCfgCenter.IOT_LANGUAGE) {
                    IoTLogger.w(TAG, "same language, ignore")
                    return
                }
                // If updating the resources throws, the outer catch skips the steps below, so the
                // stored language and push registration stay unchanged.
                val resources = application.resources
                updateResourcesLocale(resources, supportLocale)

                // 本地保留语言
                IoTCfgCenter.IOT_LANGUAGE = supportLang

                //刷新推送
                ThirdPushInit.registerRefresh(application)
            } else {
                IoTLogger.e(TAG, "set wrong language, the format is like 'zh_CN' or 'en_US'")
            }
        } catch (e: Exception) {
            IoTLogger.e(TAG, "set language error", e)
        }
    }

    /**
     * 更新locale
     */
    fun updateResourcesLocale(resources: Resources, locale: Locale) {

        // 获取系统配置语言和当前应用的语言
        val config = resources.configuration
        // If the configuration is null, the method stops without changing anything.
        if (config == null) {
            IoTLogger.e(TAG, "configuration is null")
            return
        }
        // Resources are updated only when the locale differs, so repeated refresh calls with the
        // same locale do nothing.
        if (config.locale != locale) {
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
            IoTLogger.d(
                TAG,
                "current language = " + LanguageHelper.makeLanguageString(locale)
            )
        }
    }

    fun canSwitchLanguage(): Boolean {
        return canSwitch
    }

    /**
     * 获得APP语言类型
     * @return 语言字符串：zh_CN，en_US等
     */
    val appLanguage: String
        get() {
            // The first read with nothing stored saves the system-derived default. Every value
            // saved by this class has the form "language_COUNTRY", which
            // getSupportedLocale(String) can parse.
            var lang = IoTCfgCenter.IOT_LANGUAGE
            if (TextUtils.isEmpty(lang)) {
                lang = defaultLanguage
                IoTCfgCenter.IOT_LANGUAGE = lang
            }
            IoTLogger.d(TAG, "load language success, language:$lang")
            return lang
        }

    /**
     * 获得APP语言String转换后的Locale
     *
     * @return 支持的语言
     */
    val appLocale: Locale
        get() = getSupportedLocale(appLanguage)

    /**
     * 传入系统语言
     * 1. 系统语言在APP支持语言列表中,则设置此语言为默认语言
     * 2. 不在列表中，则使用英文（美国）
     * example:
     * Locale.US
     * Locale("zh","CN")
     * @return String 语言字符串
     */
    val defaultLanguage: String
        get() {
            // For example, a system locale of fr_CA maps to Locale.FRANCE, which becomes "fr_FR".
            val locale = getSupportedLocale(sysLocale)
            //返回语言字符串 如：zh_CN、en_US
            return LanguageHelper.makeLanguageString(locale)
        }

    /**
     * 获得系统语言 （注：只是获取不是当前APP内设置的语言环境）
     * example:
     * Locale.US
     * Locale("zh","CN")
     *
     * @return 系统的语言
     */
    val sysLocale: Locale
        get() {
            // The system Resources show the device settings, not any locale this class has applied
            // to the app. Index 0 is the user's first preferred locale.
            val systemConfig = Resources.getSystem().configuration
            // 默认系统语言环境
            val locales = systemConfig.getLocales()
            return locales[0]!!
        }

    /**
     * This reapplies the stored language to the application's resources, for example after
     * something has reset them.
     */
    fun handleLanguageChanged() {
        if (canSwitch) {
            val resources = application.resources
            if (canSwitch) {
                val locale = appLocale
                updateResourcesLocale(resources, locale)
            }
        }
    }

    /**
     * 初始化语言
     *
     * @param application
     */
    fun initAppLanguage(application: Application) {
        // canSwitch is set before the resources are read, so the check below always passes inside
        // this method.
        canSwitch = true
        this.application = application
        val resources = this.application.resources
        if (canSwitch) {
            val locale = appLocale
            updateResourcesLocale(resources, locale)
        }
    }

    /**
     * This applies the stored language to a Resources object passed in by the caller, such as one
     * that is not the application's own.
     */
    fun updateApplicationLanguage(resources: Resources) {
        if (canSwitch) {
            if (canSwitch) {
                updateResourcesLocale(resources, appLocale)
            }
        }
    }

    private const val TAG = "LanguageManager"
}
