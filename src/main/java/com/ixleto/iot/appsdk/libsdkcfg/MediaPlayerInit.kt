/*
 * Sets up the optional media player and RTC libraries through reflection, so a build missing
 * either one only logs warnings. init runs once per process: it loads the player libraries, then
 * writes the two log switches into PlayerConfigConstants. initStunServer passes a STUN address to
 * the RTC module on its own, apart from init.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.IoTMediaPlayer
import com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants

import java.lang.reflect.Method

import org.webrtc.rtcx.polarisrtcsdk.POLARISRtStreamChanModule

object MediaPlayerInit {

    private const val LOG_TAG = "MediaPlayerInit"

    /**
     * Set only by init and never cleared, so every later init call returns at once.
     */
    var initialized: Boolean = false
        private set

    fun init(context: Application, enableMediaPlayerLog: Boolean, enableRtcPlayerLog: Boolean) {
        if (initialized) return
        val ts = System.currentTimeMillis()
        // Set before the loading steps, so a failed load is not retried by a later call.
        initialized = true
        IoTLogger.i(
            LOG_TAG,
            "init enableMediaPlayerLog=" + enableMediaPlayerLog + " enableRtcPlayerLog=" + enableRtcPlayerLog
        )
        //load library
        try {
            val method: Method =
                IoTMediaPlayer::class.java.getMethod("loadPlayerLibraries")
            method.invoke(IoTMediaPlayer::class.java)
        } catch (e: Exception) {
            IoTLogger.w(LOG_TAG, "not found libplayer.IoTMediaPlayer Exception", e)
        } catch (e: Error) {
            IoTLogger.w(LOG_TAG, "not found libplayer.IoTMediaPlayer Error", e)
        }

        //player log setting
        try {
            val cls = PlayerConfigConstants::class.java
            val enableRtcPlayerField = cls.getDeclaredField("ENABLE_RTC_PLAYER_LOG")
            enableRtcPlayerField.setAccessible(true)
            // A null receiver targets static fields, and setAccessible lets the write go through
            // even when the fields are not public.
            enableRtcPlayerField.set(null, enableRtcPlayerLog)
            val enableMediaPlayerField = cls.getDeclaredField("ENABLE_MEDIA_PLAYER_LOG")
            enableMediaPlayerField.setAccessible(true)
            enableMediaPlayerField.set(null, enableMediaPlayerLog)
        } catch (e: Exception) {
            IoTLogger.w(LOG_TAG, "not found PlayerConfigConstants Exception", e)
        } catch (e: Error) {
            IoTLogger.w(LOG_TAG, "not found PlayerConfigConstants Error", e)
        }
        IoTLogger.i(LOG_TAG, "init take " + (System.currentTimeMillis() - ts) + "ms")
    }

    fun uninit() {

    }

    @JvmStatic
    fun initStunServer(stun: String) {
        try {
            // reading a static field fails here when the RTC SDK is not packaged
            val codecId = POLARISRtStreamChanModule.POLARIS_CODEC_ID_AAC
            val method: Method =
                POLARISRtStreamChanModule::class.java.getMethod("initialize", String::class.java)
            // The STUN string is handed to the module's initialize(String); any failure is logged
            // and swallowed, so callers get no signal.
            method.invoke(POLARISRtStreamChanModule::class.java, stun)
        } catch (e: Exception) {
            IoTLogger.w(LOG_TAG, "not found polarisrtcsdk.POLARISRtStreamChanModule Exception", e)
        } catch (e: Error) {
            IoTLogger.w(LOG_TAG, "not found polarisrtcsdk.POLARISRtStreamChanModule Error", e)
        }
    }

}
