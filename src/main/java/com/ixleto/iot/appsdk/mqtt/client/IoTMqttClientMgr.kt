/*
 * Hands out per-device MQTT clients through a process-wide singleton. It checks that the Paho
 * client class can be loaded, then returns the shared client and starts its init in a background
 * coroutine, without waiting for it to attach.
 */
package com.ixleto.iot.appsdk.mqtt.client

import android.app.Application
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class IoTMqttClientMgr private constructor(val application: Application) {
    /**
     * Returns null when the Paho class is missing; otherwise the client is usable at once, because
     * requests made before init finishes are queued.
     */
    fun getMqttClient(deviceInfo: SampleDeviceInfo): IoTMqttClient? {
        try {
            Class.forName("org.eclipse.paho.client.mqttv3.IMqttAsyncClient")
        } catch (err: Exception) {
            IoTLogger.e("IoTMqttClientMgr", "not found IMqttAsyncClient Error", err)
            return null
        }
        // 创建client
        val mqttClient = IoTMqttClient.getInstance(deviceInfo)
        // launch async
        GlobalScope.launch {
            mqttClient.init(application)
        }
        return mqttClient
    }


    companion object {
        private var instance: IoTMqttClientMgr? = null

        @JvmStatic
        fun getInstance(application: Application): IoTMqttClientMgr {
            // Double-checked locking; the Application from the first call is kept and later
            // arguments are ignored.
            var instance = instance
            if (instance == null) {
                synchronized(this) {
                    instance = this.instance
                    if (instance == null) {
                        instance = IoTMqttClientMgr(application)
                        this.instance = instance
                    }
                }
            }
            return instance!!
        }
    }
}
