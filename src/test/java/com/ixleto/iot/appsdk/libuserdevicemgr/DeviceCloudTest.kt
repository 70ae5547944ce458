/*
 * Base class for the cloud-backed tests. Before each test it registers an app with CloudStandIn
 * and points the SDK's config and gateway host at the locally started server. It also offers
 * helpers that create logged-in users and bound devices. Every wait goes through waitFor, which
 * idles the Robolectric main looper while polling. call and result turn IoTCallback and
 * OnResultListener APIs into synchronous pairs of value and error. JUnit runs this @Before before
 * a subclass's own, so the cloud is up before any subclass setup.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import android.os.Looper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudStandIn
import standin.cloud.DeviceRoutes
import java.util.concurrent.CountDownLatch

/** Test helper: the SDK pointed at the cloud stand-in, users that log in, and calls awaited. */
abstract class DeviceCloudTest {
    /**
     * Shared with DeviceRoutes, so the devices and products added here are what the server answers
     * about, and nextId keeps names unique.
     */
    val store = DeviceRoutes.store

    @Before
    fun startCloud() {
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
        // The same key and secret are registered with the server and set in IoTCfgCenter just
        // below, so that requests the SDK signs are accepted.
        CloudStandIn.store.addApp("app-key", "app-secret")
        IoTCfgCenter.appKey = "app-key"
        IoTCfgCenter.appSecret = "app-secret"
        IoTCfgCenter.IOT_LANGUAGE = "en_US"
        IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = "http"
        // start() returns the host the gateway domain is set to, so every SDK request in the test
        // goes to this local server over plain http.
        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = CloudStandIn.start()
    }

    /** A new account with a unique name, logged in. */
    fun newUser(name: String): Pair<Long, String> {
        // Appending store.nextId() keeps the login name unique when several tests create a user
        // with the same name against one store.
        val loginName = "$name${store.nextId()}"
        val userId = CloudStandIn.store.addAccount(loginName).userId
        loginAs(userId)
        return userId to loginName
    }

    fun loginAs(userId: Long) {
        // The store issues the tokens directly for this user and app key, without any login
        // request. setUserInfo then makes later SDK calls act as that user, which is how tests
        // switch between accounts.
        val tokens = CloudStandIn.store.issueTokens(userId, "app-key")
        IoTUserInfoCenter.setUserInfo(tokens["accessToken"] as String, userId,
            tokens["accessTokenExpireTime"] as Long, tokens["refreshToken"] as String)
    }

    /** A registered device of a known product, bound to its owner when one is given. */
    fun device(owner: Long? = null, status: Int = 1) = store.addDevice("pk", "cam${store.nextId()}", status).also {
        // The product "pk" is created only once, after the device is added, and later devices
        // reuse it.
        if (store.products["pk"] == null) store.addProduct("pk", "Camera")
        // Without an owner the device is registered but bound to nobody.
        if (owner != null) store.bindOwner(owner, it.productKey, it.deviceName)
    }

    /** Waits until [done], running the main looper where wrappers post their results. */
    fun waitFor(done: () -> Boolean) {
        // A 20 s deadline makes a callback that never comes fail the test with "no answer" instead
        // of hanging it.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // Idling before each sleep delivers anything posted since the last check; without it
            // such results would never arrive and the loop would only time out.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // done() is checked once more after the loop, so a condition met right at the deadline
        // still passes.
        assertTrue("no answer", done())
    }

    fun await(latch: CountDownLatch) = waitFor { latch.count == 0L }

    /** An IoTCallback call: the response data, or the error. */
    fun call(block: (IoTCallback) -> Unit): Pair<Any?, IoTSDKError?> {
        val latch = CountDownLatch(1)
        var result: Pair<Any?, IoTSDKError?> = null to null
        block(object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                result = null to exception
                latch.countDown()
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                // A success yields the response data with a null error, so callers check .second
                // for null to see whether a call succeeded.
                result = response.data to null
                latch.countDown()
            }
        })
        await(latch)
        return result
    }

    /** An OnResultListener call: the result, or the error. */
    fun <T> result(block: (OnResultListener<T>) -> Unit): Pair<T?, IoTSDKError?> {
        val latch = CountDownLatch(1)
        var result: Pair<T?, IoTSDKError?> = null to null
        block(object : OnResultListener<T> {
            override fun onResult(value: T?) {
                // A null value from onResult gives null to null, the same pair as before any
                // answer, so the latch and not the pair shows that an answer came.
                result = value to null
                latch.countDown()
            }

            override fun onError(error: IoTSDKError) {
                result = null to error
                latch.countDown()
            }
        })
        await(latch)
        return result
    }
}
