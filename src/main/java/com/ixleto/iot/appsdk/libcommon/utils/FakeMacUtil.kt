/*
 * Produces a pseudo MAC address that stays the same across runs. getFakeMac reads an identifier
 * from a FakeMacAddress file in the Cache_RTCX folder, or takes it from DeviceUuidFactory and
 * saves it there, then keeps it in memory. getMacAddress takes the MD5 of that identifier and
 * formats its first 12 hex digits as six colon-separated pairs.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.File
import java.io.IOException

/**
 * 模拟Mac地址
 */
object FakeMacUtil {
    private var cachedFakeMac: String? = null

    /**
     * A null context returns the cached value, which is null if no earlier call had a context.
     * init is called first so getCacheDir has a value.
     */
    fun getFakeMac(context: Context?): String? {
        if (context == null) return cachedFakeMac

        if (cachedFakeMac == null) {
            DirectoryMgrUtils.init(context)
            val fakeCacheDir: String = DirectoryMgrUtils.getCacheDir()
            val fakeMacReader = File(
                fakeCacheDir,
                "FakeMacAddress"
            )
            if (fakeMacReader.exists()) {
                try {
                    cachedFakeMac =
                        FileUtil.readFile(fakeMacReader)
                    IoTLogger.i(
                        "FakeMacUtil",
                        "read from file: $cachedFakeMac"
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Covers both a missing file and a failed or empty read.
            if (TextUtils.isEmpty(cachedFakeMac)) cachedFakeMac =
                DeviceUuidFactory.getDeviceUuid(context).toString()

            // The file is written only when absent, so an existing empty file is never rewritten.
            if (!fakeMacReader.exists()) {
                try {
                    FileUtil.writeFile(fakeMacReader, cachedFakeMac ?: "")
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        return cachedFakeMac
    }

    fun getMacAddress(context: Context): String {
        val md5 = EncryptUtils.getMD5String(getFakeMac(context))
        val md5_12 = md5.substring(0, 12)
        //带格式输出mac地址，每两位中间添加:
        val result = CharArray(6 * 3 - 1)
        for (i in 0..5) {
            md5_12.toCharArray(result, i * 3, i * 2, i * 2 + 2)
            if (i < 5) result[i * 3 + 2] = ':'
        }
        val mac = String(result)
        IoTLogger.d("FakeMacUtil", "mac=$mac")
        return mac
    }
}
