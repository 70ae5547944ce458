/*
 * Converts between language tags and Locale objects. loadLanguageInfo splits a tag into its parts,
 * and makeLanguageString joins a Locale back into the underscore form that loadLanguageInfo reads.
 */
package com.ixleto.iot.appsdk.libsdkcfg.language

import java.util.Locale

object LanguageHelper {

    /**
     * 加载语言信息
     * 先按 "-" 拆分，只有一段时再按 "_" 拆分
     */
    fun loadLanguageInfo(lang: String): Array<String> {
        // The underscore split runs only when the hyphen split gives one part. For example,
        // "zh_CN" splits into "zh" and "CN", "en-US" splits into "en" and "US", and "en_" becomes
        // just "en" because trailing empty parts are dropped.
        var languageInfo = lang.split("-").dropLastWhile { it.isEmpty() }
        if (languageInfo.size == 1) {
            languageInfo = lang.split("_").dropLastWhile { it.isEmpty() }
        }
        return languageInfo.toTypedArray()
    }

    /**
     * 获取语言的字符串表示
     */
    fun makeLanguageString(locale: Locale): String {
        val languageString = StringBuilder()
        languageString.append(locale.language)
        languageString.append("_")
        // A Locale with no country still gets the underscore, so Locale("zh", "") becomes "zh_".
        languageString.append(locale.country)
        return languageString.toString()
    }
}
