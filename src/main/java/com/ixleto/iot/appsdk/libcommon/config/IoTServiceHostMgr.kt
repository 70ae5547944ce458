/*
 * Keeps resolved service endpoints for the common service: region id, gateway protocol and domain,
 * STUN host and H5 web domain. It keeps a second set for the special service, which has no H5
 * domain. Every property uses the same write-through cache: the setter updates the in-memory field
 * and then saves to or removes from SharedPreferenceUtil, and the getter returns the field when it
 * holds a usable value and otherwise loads it from storage. Values therefore survive a process
 * restart, and storage is read only until a usable value is cached. clear resets every property
 * through its setter, which also deletes each stored entry.
 */
package com.ixleto.iot.appsdk.libcommon.config

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil

object IoTServiceHostMgr {

    //==============================common service===================================
    private const val KEY_REGION_ID = "SP_KEY_REGION_ID"
    private const val KEY_GATEWAY_PROTOCOL = "SP_KEY_GATEWAY_PROTOCOL"
    private const val KEY_GATEWAY_DOMAIN = "SP_KEY_GATEWAY_DOMAIN"
    private const val KEY_STUN_DOMAIN = "SP_KEY_STUN_DOMAIN"
    private const val KEY_WEB_H5_DOMAIN = "SP_KEY_WEB_H5_DOMAIN"

    //==============================special service=====================================
    private const val KEY_SPECIAL_REGION_ID = "SP_KEY_SPECIAL_REGION_ID"
    private const val KEY_SPECIAL_GATEWAY_PROTOCOL = "SP_KEY_SPECIAL_GATEWAY_PROTOCOL"
    private const val KEY_SPECIAL_GATEWAY_DOMAIN = "SP_KEY_SPECIAL_GATEWAY_DOMAIN"
    private const val KEY_SPECIAL_STUN_DOMAIN = "SP_KEY_SPECIAL_STUN_DOMAIN"

    /**
     * -1 means unset. The getter treats any value above -1 as cached. Otherwise it reads the
     * stored int with -1 as the default, so when nothing is stored every read goes back to storage
     * and returns -1.
     */
    var REGION_ID: Int = -1
        get () {
            if (field > -1) {
                return field
            }

            field = SharedPreferenceUtil.getInt(KEY_REGION_ID, -1)
            return field
        } set (value) {
            field = value
            // Any negative value removes the stored id, not just -1. For example, setting -5
            // leaves the field at -5 and deletes the key, and the next read reloads -1 from
            // storage.
            if (value < 0) {
                SharedPreferenceUtil.remove(KEY_REGION_ID)
            } else {
                SharedPreferenceUtil.putInt(KEY_REGION_ID, value)
            }
        }

    var SERVICE_GATEWAY_PROTOCOL: String = ""
        get () {
            // An empty field counts as unset, so reads fall back to storage until a non-empty
            // value is cached. What comes back for a missing key is decided by
            // SharedPreferenceUtil.
            if (!TextUtils.isEmpty(field)) {
                return field
            }

            field = SharedPreferenceUtil.getString(KEY_GATEWAY_PROTOCOL)
            return field
        } set (value) {
            field = value
            // An empty string removes the stored key rather than saving an empty entry.
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove(KEY_GATEWAY_PROTOCOL)
            } else {
                SharedPreferenceUtil.putString(KEY_GATEWAY_PROTOCOL, value)
            }
        }

    /**
     * Follows the same lazy-load and write-through rules as SERVICE_GATEWAY_PROTOCOL, under its
     * own key.
     */
    var SERVICE_GATEWAY_DOMAIN: String = ""
        get () {
            if (!TextUtils.isEmpty(field)) {
                return field
            }

            field = SharedPreferenceUtil.getString(KEY_GATEWAY_DOMAIN)
            return field
        } set (value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove(KEY_GATEWAY_DOMAIN)
            } else {
                SharedPreferenceUtil.putString(KEY_GATEWAY_DOMAIN, value)
            }
        }

    /**
     * Follows the same empty-means-unset caching as the other string properties.
     */
    var SERVICE_STUN: String = ""
        get () {
            if (!TextUtils.isEmpty(field)) {
                return field
            }

            field = SharedPreferenceUtil.getString(KEY_STUN_DOMAIN)
            return field
        } set (value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove(KEY_STUN_DOMAIN)
            } else {
                SharedPreferenceUtil.putString(KEY_STUN_DOMAIN, value)
            }
        }

    /**
     * Only the common service has an H5 web domain, and clear resets it together with the other
     * common values.
     */
    var SERVICE_WEB_H5: String = ""
        get () {
            if (!TextUtils.isEmpty(field)) {
                return field
            }

            field = SharedPreferenceUtil.getString(KEY_WEB_H5_DOMAIN)
            return field
        } set (value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove(KEY_WEB_H5_DOMAIN)
            } else {
                SharedPreferenceUtil.putString(KEY_WEB_H5_DOMAIN, value)
            }
        }

    /**
     * Mirrors REGION_ID for the special service, including the rule that any negative value
     * deletes the stored entry.
     */
    var SPECIAL_REGION_ID: Int = -1
        get () {
            if (field > -1) {
                return field
            }

            field = SharedPreferenceUtil.getInt(KEY_SPECIAL_REGION_ID, -1)
            return field
        } set (value) {
            field = value
            if (value < 0) {
                SharedPreferenceUtil.remove(KEY_SPECIAL_REGION_ID)
            } else {
                SharedPreferenceUtil.putInt(KEY_SPECIAL_REGION_ID, value)
            }
        }

    /**
     * Same empty-means-unset caching as SERVICE_GATEWAY_PROTOCOL, stored under the special-service
     * key.
     */
    var SPECIAL_SERVICE_GATEWAY_PROTOCOL: String = ""
        get () {
            if (!TextUtils.isEmpty(field)) {
                return field
            }

            field = SharedPreferenceUtil.getString(KEY_SPECIAL_GATEWAY_PROTOCOL)
            return field
        } set (value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove(KEY_SPECIAL_GATEWAY_PROTOCOL)
            } else {
                SharedPreferenceUtil.putString(KEY_SPECIAL_GATEWAY_PROTOCOL, value)
            }
        }

    var SPECIAL_SERVICE_GATEWAY_DOMAIN: String = ""
        get () {
            if (!TextUtils.isEmpty(field)) {
                return field
            }

            field = SharedPreferenceUtil.getString(KEY_SPECIAL_GATEWAY_DOMAIN)
            return field
        } set (value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove(KEY_SPECIAL_GATEWAY_DOMAIN)
            } else {
                SharedPreferenceUtil.putString(KEY_SPECIAL_GATEWAY_DOMAIN, value)
            }
        }

    /**
     * Same caching rules as SERVICE_STUN, kept apart for the special service.
     */
    var SPECIAL_SERVICE_STUN: String = ""
        get () {
            if (!TextUtils.isEmpty(field)) {
                return field
            }

            field = SharedPreferenceUtil.getString(KEY_SPECIAL_STUN_DOMAIN)
            return field
        } set (value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove(KEY_SPECIAL_STUN_DOMAIN)
            } else {
                SharedPreferenceUtil.putString(KEY_SPECIAL_STUN_DOMAIN, value)
            }
        }

    /**
     * Assigning through the setters rather than the backing fields is what deletes the stored
     * entries. Both -1 and empty strings fall into the setters' remove branches.
     */
    fun clear() {
        REGION_ID = -1
        SERVICE_GATEWAY_PROTOCOL = ""
        SERVICE_GATEWAY_DOMAIN = ""
        SERVICE_STUN = ""
        SERVICE_WEB_H5 = ""

        SPECIAL_REGION_ID = -1
        SPECIAL_SERVICE_GATEWAY_PROTOCOL = ""
        SPECIAL_SERVICE_GATEWAY_DOMAIN = ""
        SPECIAL_SERVICE_STUN = ""
    }

}
