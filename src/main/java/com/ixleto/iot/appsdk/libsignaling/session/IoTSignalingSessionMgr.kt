/*
 * Runs signaling sessions for two cloud platforms, common and special. It opens a platform's
 * channels when a login event arrives, releases them on logout, and resets live ones when the
 * network changes. init registers a callback for internet-capable networks and subscribes login
 * and logout listeners on IoTDispatcher, but only for platforms IoTCfgCenter reports as supported.
 * Each platform has its own lock and active flag, so its login, logout, reset and uninit steps are
 * serialized without blocking the other platform. uninit reverses init and releases both sessions,
 * after which init can run again.
 */
package com.ixleto.iot.appsdk.libsignaling.session

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.SpecialDeviceNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.SpecialRegionManager
import com.ixleto.iot.appsdk.libsignaling.UserMsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object IoTSignalingSessionMgr {

    private const val logTag = "IoTSignalingSessionMgr"
    private var connectivityManager: ConnectivityManager? = null
    private var mobileUniqueId: String? = null
    /**
     * commonLock serializes every start, stop and reset of the common channels, and specialLock
     * does the same for the special device manager.
     */
    private val commonLock = Any()
    private val specialLock = Any()

    /**
     * Makes repeated init calls return at once until uninit clears it.
     */
    @Volatile
    private var initialized = false

    /**
     * resetSignaling checks this flag so it only resets channels that a login opened and no logout
     * or uninit has released since.
     */
    @Volatile
    private var commonSessionActive = false

    @Volatile
    private var specialSessionActive = false

    /**
     * Time of the last accepted common login event. Any login arriving within 500 ms of it is
     * ignored, and logout sets it to zero so the next login always passes.
     */
    @Volatile
    private var lastLoginTime = 0L

    @Volatile
    private var lastSpecialLoginTime = 0L

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private val onLoginSuccessListener = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            synchronized(commonLock) {
                val now = System.currentTimeMillis()
                // Example: events at 1000 and 1300 ms give a gap of 300, so the second returns. A
                // third event at 1600 is 600 ms after the accepted one and proceeds. Returning
                // here still releases the lock.
                if (now - lastLoginTime < 500L) return
                lastLoginTime = now
                // Region fetching runs asynchronously on the IO dispatcher and is not awaited, so
                // the channels connect while regions are still loading.
                GlobalScope.launch(Dispatchers.IO) { RegionManager.getAllRegion() }
                // Both channels are released before init, so a repeated login rebuilds them with
                // the current app key and mobile id instead of stacking a second set.
                SignalingUserChannel.release()
                SignalingDeviceMgr.release()
                // A missing app key is passed on as an empty string rather than stopping the
                // login.
                val appKey = IoTCfgCenter.appKey ?: ""
                SignalingUserChannel.init(appKey, mobileUniqueId)
                SignalingUserChannel.connect(appKey)
                SignalingDeviceMgr.init(appKey, mobileUniqueId)
                SignalingDeviceMgr.connect(appKey)
                MsgNotificationMgr.startObserve()
                UserMsgNotificationMgr.startObserve()
                // Set only after both connects and both observers have been started, so a reset
                // never sees a half-built session as active.
                commonSessionActive = true
            }
        }
    }

    private val onSpecialLoginSuccessListener = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            synchronized(specialLock) {
                val now = System.currentTimeMillis()
                // Same 500 ms debounce as the common login, using its own timestamp and lock.
                if (now - lastSpecialLoginTime < 500L) return
                lastSpecialLoginTime = now
                GlobalScope.launch(Dispatchers.IO) { SpecialRegionManager.getAllRegion() }
                SpecialSignalingDeviceMgr.release()
                val specialAppKey = IoTCfgCenter.specialAppKey ?: ""
                SpecialSignalingDeviceMgr.init(specialAppKey, mobileUniqueId)
                SpecialSignalingDeviceMgr.connect(specialAppKey)
                SpecialDeviceNotificationMgr.startObserve()
                specialSessionActive = true
            }
        }
    }

    private val onLogoutListener = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            // Cleared before taking the lock, so a login queued behind this logout is not
            // debounced away.
            lastLoginTime = 0L
            synchronized(commonLock) {
                // Notification subscriptions are dropped before the channels are released.
                MsgNotificationMgr.unsubscribeAll()
                UserMsgNotificationMgr.unsubscribeAll()
                SignalingUserChannel.release()
                SignalingDeviceMgr.release()
                commonSessionActive = false
            }
        }
    }

    private val onSpecialLogoutListener = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            lastSpecialLoginTime = 0L
            synchronized(specialLock) {
                SpecialSignalingDeviceMgr.release()
                specialSessionActive = false
            }
        }
    }

    /**
     * Called from the network callback on both onAvailable and onLost. Each platform is reset with
     * NETWORK_CHANGE only if its session is active and IoTCfgCenter still supports it. The two
     * locks are taken one after the other and never nested.
     */
    @JvmStatic
    fun resetSignaling() {
        synchronized(commonLock) {
            if (commonSessionActive && IoTCfgCenter.supportCloudPlatformType(
                    CloudPlatformTypeEnum.COMMON
                )
            ) {
                SignalingUserChannel.reset(ResetSignalCodeEnum.NETWORK_CHANGE)
                SignalingDeviceMgr.reset(ResetSignalCodeEnum.NETWORK_CHANGE)
            }
        }
        synchronized(specialLock) {
            if (specialSessionActive && IoTCfgCenter.supportCloudPlatformType(
                    CloudPlatformTypeEnum.SPECIAL
                )
            ) {
                SpecialSignalingDeviceMgr.reset(ResetSignalCodeEnum.NETWORK_CHANGE)
            }
        }
    }

    /**
     * Needs IoTCfgCenter's mobileUniqueId and platform support to be set up before it runs,
     * because both are read here once.
     */
    fun init(context: Context) {
        if (initialized) return
        val start = System.currentTimeMillis()
        initialized = true
        IoTLogger.d(logTag, "init method enter")
        mobileUniqueId = IoTCfgCenter.mobileUniqueId
        // Unregisters any callback left from an earlier init before a new one is made.
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        networkCallback = null
        connectivityManager = null
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                IoTLogger.i(logTag, "Network onAvailable: $network")
                resetSignaling()
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                IoTLogger.w(logTag, "Network onLost: $network")
                resetSignaling()
            }
        }
        networkCallback = cb
        // connectivityManager was just set to null, so this branch always runs. If the system
        // service is not a ConnectivityManager, the safe cast yields null and no callback is
        // registered.
        if (connectivityManager == null) {
            connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val builder = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            connectivityManager?.registerNetworkCallback(builder.build(), cb)
        }

        // Every listener is removed first, so a platform that is no longer supported keeps no
        // stale subscription after re-init.
        IoTDispatcher.off("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)
        IoTDispatcher.off("EVENT_USER_LOGOUT", onLogoutListener)
        IoTDispatcher.off("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)
        IoTDispatcher.off("EVENT_SPECIAL_USER_LOGOUT", onSpecialLogoutListener)

        // common platform
        if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON)) {
            IoTLogger.d(logTag, "registerListener COMMON ")
            if (!IoTDispatcher.has("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)) {
                IoTDispatcher.on("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)
            }
            if (!IoTDispatcher.has("EVENT_USER_LOGOUT", onLogoutListener)) {
                IoTDispatcher.on("EVENT_USER_LOGOUT", onLogoutListener)
            }
        }

        // special platform
        if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.SPECIAL)) {
            IoTLogger.d(logTag, "registerListener SPECIAL ")
            if (!IoTDispatcher.has("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)) {
                IoTDispatcher.on("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)
            }
            if (!IoTDispatcher.has("EVENT_SPECIAL_USER_LOGOUT", onSpecialLogoutListener)) {
                IoTDispatcher.on("EVENT_SPECIAL_USER_LOGOUT", onSpecialLogoutListener)
            }
        }
        IoTLogger.i(logTag, "init take ${System.currentTimeMillis() - start}ms")
    }

    /**
     * Does not check initialized, so it also runs if init never ran. Listeners go first, so no
     * login event can reopen channels while they are being released.
     */
    fun uninit() {
        IoTLogger.d(logTag, "uninit")
        IoTDispatcher.off("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)
        IoTDispatcher.off("EVENT_USER_LOGOUT", onLogoutListener)
        IoTDispatcher.off("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)
        IoTDispatcher.off("EVENT_SPECIAL_USER_LOGOUT", onSpecialLogoutListener)
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        networkCallback = null
        connectivityManager = null
        synchronized(commonLock) {
            SignalingUserChannel.release()
            SignalingDeviceMgr.release()
            commonSessionActive = false
        }
        synchronized(specialLock) {
            SpecialSignalingDeviceMgr.release()
            specialSessionActive = false
        }
        // Cleared last, after both sessions are released, so a later init starts from fully
        // torn-down state.
        initialized = false
    }
}
