/*
 * Points the SDK at a locally started CloudStandIn server with a freshly issued user session, and
 * turns listener-based SDK calls into blocking ones for tests. login registers an app key and
 * secret with the store, copies them into IoTCfgCenter, sets the gateway to http at the host
 * CloudStandIn.start returns, then creates an account and stores its tokens in IoTUserInfoCenter.
 * await starts a call and pumps the Robolectric main looper, so callbacks posted to the main
 * thread can run while the test thread waits.
 */
package com.ixleto.iot.appsdk.libplayback

import android.os.Looper
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudStandIn

/** The SDK pointed at the cloud stand-in, with a logged-in user; and a wait for a listener's answer. */
object PlaybackTestCloud {
    fun login() {
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
        CloudStandIn.store.addApp("playback-key", "playback-secret")
        IoTCfgCenter.appKey = "playback-key"
        IoTCfgCenter.appSecret = "playback-secret"
        IoTCfgCenter.IOT_LANGUAGE = "en_US"
        IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = "http"
        // The gateway domain is whatever host string CloudStandIn.start returns, so each login
        // points requests at the running server.
        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = CloudStandIn.start()
        val account = CloudStandIn.store.addAccount("playback-user")
        // Tokens are issued for the same app key set above; the map's values are cast to String
        // and Long when stored.
        val tokens = CloudStandIn.store.issueTokens(account.userId, "playback-key")
        IoTUserInfoCenter.setUserInfo(
            tokens["accessToken"] as String, account.userId,
            tokens["accessTokenExpireTime"] as Long, tokens["refreshToken"] as String
        )
    }

    /** Starts the call on the main thread and runs its looper until the listener answers: (result, error). */
    fun <T> await(call: (OnResultListener<T>) -> Unit): Pair<T?, IoTSDKError?> {
        val latch = CountDownLatch(1)
        // Holds the answer, written by whichever listener method runs and read only after the
        // latch opens.
        var answer: Pair<T?, IoTSDKError?> = null to null
        call(object : OnResultListener<T> {
            override fun onResult(result: T?) {
                answer = result to null
                latch.countDown()
            }

            override fun onError(error: IoTSDKError) {
                answer = null to error
                latch.countDown()
            }
        })
        val deadline = System.currentTimeMillis() + 20_000
        // Waits in 10 ms slices and idles the main looper between them, giving up once 20 seconds
        // have passed.
        while (!latch.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Fails with "no answer" when the deadline passed before either listener method ran.
        assertTrue("no answer", latch.count == 0L)
        return answer
    }
}
