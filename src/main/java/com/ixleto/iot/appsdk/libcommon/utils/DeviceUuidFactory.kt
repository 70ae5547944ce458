/*
 * Produces a device UUID and keeps it for the life of the process. The first call reads a stored
 * id from shared preferences; if none is stored, it derives one from the Android id or the phone's
 * device id, falls back to a random UUID, and saves the result. Later calls return the cached
 * value without touching storage. Double-checked locking on the class with a volatile field means
 * a second thread entering the lock finds the value already set and skips the derivation.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.nio.charset.Charset
import java.util.UUID

object DeviceUuidFactory {
    @Volatile
    private var deviceUuid: UUID? = null

    fun getDeviceUuid(context: Context): UUID? {
        if (deviceUuid == null) {
            synchronized(DeviceUuidFactory::class.java) {
                if (deviceUuid == null) {
                    val sharedPrefs = context.getSharedPreferences("RTCX_device_id.xml", 0)
                    try {
                        // A stored id takes precedence over every derivation, so once written the
                        // value stays the same across process restarts.
                        val id = sharedPrefs.getString("RTCX_device_id", null)
                        if (id != null) {
                            IoTLogger.i("DeviceUuidFactory", String.format("read from sp: %s", id))
                            // A malformed stored string makes fromString throw, and the catch
                            // below then replaces it with a fresh random UUID.
                            deviceUuid = UUID.fromString(id)
                        } else {
                            val androidId = Settings.Secure.getString(
                                context.contentResolver,
                                "android_id"
                            )
                            // this value is shared by many devices and cannot identify one
                            if ("9774d56d682e549c" != androidId) {
                                IoTLogger.i(
                                    "DeviceUuidFactory",
                                    String.format("use androidId: %s", androidId)
                                )
                                // nameUUIDFromBytes is deterministic, so the same Android id
                                // always yields the same UUID. A null Android id fails at the !!
                                // and ends in the random fallback of the catch.
                                deviceUuid = UUID.nameUUIDFromBytes(
                                    androidId!!.toByteArray(
                                        Charset.forName("utf8")
                                    )
                                )
                            } else {
                                // Reached only when the Android id equals the excluded value; a
                                // null device id leads to a random UUID.
                                val telephonyManager = context.getSystemService("phone") as TelephonyManager
                                val deviceId = telephonyManager.deviceId
                                if (deviceId != null) {
                                    IoTLogger.i("DeviceUuidFactory", String.format("use deviceId: %s", deviceId))
                                    deviceUuid = UUID.nameUUIDFromBytes(deviceId.toByteArray(Charset.forName("utf8")))
                                } else {
                                    IoTLogger.i("DeviceUuidFactory", "use random uuid")
                                    deviceUuid = UUID.randomUUID()
                                }
                            }
                            // commit writes synchronously, so the id is stored before the method
                            // returns.
                            sharedPrefs.edit().putString("RTCX_device_id", deviceUuid.toString())
                                .commit()
                            IoTLogger.i(
                                "DeviceUuidFactory",
                                String.format("uuid: %s", deviceUuid.toString())
                            )
                        }
                    } catch (e: Exception) {
                        IoTLogger.i(
                            "DeviceUuidFactory",
                            String.format("get exception: %s, use random uuid", e.message)
                        )
                        // Any exception thrown while reading, deriving or saving lands here; the
                        // random id is cached and saved, so later calls and restarts reuse it.
                        deviceUuid = UUID.randomUUID()
                        sharedPrefs.edit().putString("RTCX_device_id", deviceUuid.toString())
                            .commit()
                    }
                }
            }
        }
        return deviceUuid
    }
}
