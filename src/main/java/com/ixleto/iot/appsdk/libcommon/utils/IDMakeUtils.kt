/*
 * Builds identifiers: terminal ids prefixed "ANDRC_" from the device MAC address, falling back to
 * the ANDROID_ID setting, plus random UUID strings. init must run before getTid or getTidDownload,
 * since both read the lateinit context and throw UninitializedPropertyAccessException otherwise.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.provider.Settings
import java.util.UUID
import kotlin.jvm.JvmStatic

object IDMakeUtils {

    private lateinit var mContext: Context

    @JvmStatic
    fun init(context: Context) {
        mContext = context
    }

    @JvmStatic
    fun getTid(): String {
        var tid = SystemUtil.getMacAddress(mContext)
        if (tid == null) {
            //如果获取不到mac，则用android id作为tid的一部分
            tid = Settings.System.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)!!
        }
        // The raw MAC or ANDROID_ID value is appended unchanged after the prefix.
        return "ANDRC_$tid"
    }

    fun getTidDownload(): String {
        var tid = SystemUtil.getMacAddress(mContext)
        if (tid == null) {
            //如果获取不到mac，则用android id作为tid的一部分
            tid = Settings.System.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)!!
        }
        // Same id as getTid with a "_download" suffix, so the two ids of one device differ only by
        // that suffix.
        return "ANDRC_${tid}_download"
    }

    @JvmStatic
    fun getUUID(): String {
        // A fresh random 36-character UUID string on every call.
        return UUID.randomUUID().toString()
    }
}
