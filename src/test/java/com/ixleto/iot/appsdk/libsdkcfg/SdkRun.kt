package com.ixleto.iot.appsdk.libsdkcfg

import android.os.Looper
import com.ixleto.iot.appsdk.libaccount.SpecialUserEntityMgr
import com.ixleto.iot.appsdk.libaccount.UserEntityMgr
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudStandIn

/** Test helper: starts the SDK against the cloud stand-in and waits for listener results. */
object SdkRun {
    const val KEY = "sdk-key"
    const val SECRET = "sdk-secret"

    /** Runs the main looper until done() or 20 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    /** What the listener got: (result, error). */
    fun <T> call(block: (OnResultListener<T>) -> Unit): Pair<T?, IoTSDKError?> {
        var result: Pair<T?, IoTSDKError?>? = null
        block(object : OnResultListener<T> {
            override fun onResult(data: T) { result = data to null }
            override fun onError(error: IoTSDKError) { result = null to error }
        })
        waitFor { result != null }
        return result!!
    }

    /** Points the SDK's special platform (app "special-key") at the cloud stand-in. */
    fun specialPlatform() {
        CloudStandIn.store.addApp("special-key", "special-secret")
        IoTCfgCenter.specialAppKey = "special-key"
        IoTCfgCenter.specialAppSecret = "special-secret"
        IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_PROTOCOL = "http"
        IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_DOMAIN = CloudStandIn.start()
    }

    fun config(regionType: IoTSmart.RegionType = IoTSmart.RegionType.REGION_ALL, key: String = KEY) =
        IoTSmart.InitConfig().apply {
            this.regionType = regionType
            appKeyConfig = IoTSmart.AppKeyConfig(key, SECRET, Scheme.HTTP, CloudStandIn.start(), false)
        }

    /** IoTSmart.init with this config; the error, or null on success. */
    fun init(config: IoTSmart.InitConfig = config()): IoTSDKError? {
        CloudStandIn.store.addApp(config.appKeyConfig?.appKey ?: KEY, SECRET)
        return call<Unit> { listener ->
            IoTSmart.init(RuntimeEnvironment.getApplication(), config, object : IoTSDKInitResultCallback {
                override fun onSuccess() = listener.onResult(Unit)
                override fun onFailure(exception: IoTSDKError) = listener.onError(exception)
            })
        }.second
    }

    /**
     * Ends the SDK and undoes what uninit leaves (the refresh hook, the entity managers' login
     * listeners), then waits out IoTUserInfoCenter's delayed token clear, so later tests start clean.
     */
    fun uninit() {
        IoTSmart.uninit(RuntimeEnvironment.getApplication())
        IoTAPIClientImpl.tokenInvalidCallback = null
        for ((mgr, event, listener) in listOf(
            Triple(UserEntityMgr::class.java, "EVENT_USER_LOGIN_SUCCESS", "onUserLoginSuccess"),
            Triple(SpecialUserEntityMgr::class.java, "EVENT_SPECIAL_USER_LOGIN_SUCCESS", "loginSuccessCallback"),
        )) {
            val field = { name: String -> mgr.getDeclaredField(name).apply { isAccessible = true } }
            IoTDispatcher.off(event, field(listener).get(null) as EventEmitter.EventCallback)
            field("initialized").set(null, false)
        }
        Thread.sleep(300)
    }
}
