/*
 * Holds process-wide SDK settings in one singleton: app credentials for the COMMON and SPECIAL
 * platforms, data-center addresses, agent strings, device id and push-service keys. Most fields
 * are plain in-memory values. IOT_LANGUAGE and IOT_COUNTRY are different: each set writes through
 * to SharedPreferenceUtil, and each is reloaded from storage when its in-memory value is empty or
 * null. supportCloudPlatformType reports whether a platform's credential pair is filled in. clear
 * resets the address, language, country and region-type fields, and through the setters it also
 * removes the stored language and country.
 */
package com.ixleto.iot.appsdk.libcommon.config

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil

object IoTCfgCenter {

    //=================================================AppId/AppKey/AppSecret=========================================================

    var platformEnv: String = ""

    var appKey: String? = null
    var appSecret: String? = null

    //=================================================iot api client=========================================================
    // schema: http:// https://
    var dataCenterSchema = ""
    var dataCenterDomain = ""
    var dataCenterDomainWithAK = true

    // 移动应用代理
    var mobileAgent: String = ""
    var userAgent: String = ""

    //============================handsetId==============================
    // 移动设备的id
    var mobileUniqueId = ""

    // fcm
    var fcmSendId: String? = null
    var fcmApplicationId: String? = null
    var fcmProjectId: String? = null
    var fcmApiKey: String? = null

    // xiaomi
    var xiaomiAppId: String? = null
    var xiaomiAppKey: String? = null

    // oppo
    var oppoAppKey: String? = null
    var oppoAppSecret: String? = null
    //=====================================================================

    // iot服务的环境
    var IOT_STAGE: String = "release"

    var IOT_REGION_TYPE: String = "REGION_CHINA_ONLY"

    /**
     * Returns true only when both the key and the secret of the requested platform are non-empty,
     * and any other enum value yields false. For example, COMMON with appKey set but appSecret
     * null gives false.
     */
    fun supportCloudPlatformType(mode: CloudPlatformTypeEnum): Boolean {

        when (mode) {

            CloudPlatformTypeEnum.COMMON -> {
                return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)
            }

            CloudPlatformTypeEnum.SPECIAL -> {
                return !TextUtils.isEmpty(specialAppKey) && !TextUtils.isEmpty(specialAppSecret)
            }

            else -> {}
        }

        return false
    }

    /**
     * Credentials, agent strings, push keys and IOT_STAGE are left untouched. The language and
     * country go through their setters, so their stored entries are removed as well.
     */
    fun clear() {
        dataCenterDomain = ""
        dataCenterSchema = ""
        specialDataCenterSchema = ""
        specialDataCenterDomain = ""
        IOT_LANGUAGE = ""
        IOT_COUNTRY = null
        IOT_REGION_TYPE = ""
    }

    var IOT_LANGUAGE: String = ""
        get() {
            // When the cached value is empty, this reads the stored language and caches it. The
            // returned string has every '-' replaced by '_' while the field keeps the original
            // form, so a stored "zh-CN" is returned as "zh_CN".
            var tmp = field
            if (TextUtils.isEmpty(tmp)) {
                tmp = SharedPreferenceUtil
                    .getString(KEY_LANGUAGE)
                field = tmp
            }

            return tmp.replace('-', '_')
        }
        set(value) {
            // The value is kept as given, with hyphens. An empty value deletes the stored entry
            // instead of saving it.
            field = value

            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove(KEY_LANGUAGE)
            } else {
                SharedPreferenceUtil.putString(KEY_LANGUAGE, value)
            }
        }

    var IOT_COUNTRY: Country? = null
        get() {
            // A null field triggers a read of the stored JSON, which is decoded into a Country and
            // cached. If decoding yields null, the stored entry is removed, so later reads find
            // nothing to parse.
            var tmp = field
            if (null == tmp) {
                val cacheCountry = SharedPreferenceUtil.getString(KEY_COUNTRY)
                if (!TextUtils.isEmpty(cacheCountry)) {
                    tmp = JsonUtils.parseJson(cacheCountry, Country::class.java)
                    field = tmp

                    if (null == tmp) {
                        SharedPreferenceUtil.remove(KEY_COUNTRY)
                    }
                }
            }

            return tmp
        }
        set(value) {
            // A non-null value is saved as its JSON string, and null removes the stored entry.
            field = value

            if (null == value) {
                SharedPreferenceUtil.remove(KEY_COUNTRY)
            } else {
                SharedPreferenceUtil
                    .putString(KEY_COUNTRY, JsonUtils.toJsonString(value))
            }
        }

    private const val KEY_LANGUAGE: String = "SP_KEY_LANGUAGE"
    private const val KEY_COUNTRY: String = "SP_KEY_COUNTRY"

    var specialAppKey: String? = null
    var specialAppSecret: String? = null

    var specialDataCenterSchema = ""
    var specialDataCenterDomain = ""
}
