/*
 * Provides the user-level signaling channel, mainly by building a SigConnection for the signed-in
 * user from a server address. The address comes from a preference cache when one is stored.
 * Otherwise it is fetched on an IO coroutine. Either way it is fed into one ICallback, whose
 * onResponse creates the client and releases a latch. createSignalingClient blocks its caller on
 * that latch, so the calling thread can wait up to the timeout. After a cache hit, a background
 * fetch refreshes the stored address, and the new address is used on the next call.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import android.annotation.SuppressLint
import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libapiclient.request.IRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rtcx.im.sdk.SigConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@SuppressLint("StaticFieldLeak")
internal object SignalingUserChannel : AbstractSignalingProtocol() {

    private val TAG = "SignalingUserChannel"

    /**
     * 清空缓存的信令服务器地址
     */
    override fun clearSignalingCache() {
        SharedPreferenceUtil.remove("SP_KEY_SIGNALING")
    }

    /**
     * 创建信令连接
     */
    override fun createSignalingClient(): SigConnection? {
        var sigConnection: SigConnection? = null
        // The count is one, so the first onResponse or onFailure releases the waiting thread.
        // Nothing here calls onFailure, so a failed fetch arrives as an empty response.
        val latch = CountDownLatch(1)
        val callback = object : ICallback {
            override fun onResponse(request: IRequest?, response: String) {
                // An empty response leaves sigConnection null, and the method then returns null.
                if (!TextUtils.isEmpty(response)) {
                    sigConnection = SigConnection.createClient(
                        formatSignalingAddress(response),
                        IoTUserInfoCenter.userId.toString(),
                        DirectoryMgrUtils.getAppCacheDir(),
                        ""
                    )
                }
                latch.countDown()
            }

            override fun onFailure(request: IRequest?, exception: IoTSDKError) {
                latch.countDown()
            }
        }

        // This flag is set only on a cache hit. It schedules the refresh that runs after the wait.
        var canRequest = false
        var initSigServer = SharedPreferenceUtil.getString("SP_KEY_SIGNALING", "")
        if (TextUtils.isEmpty(initSigServer)) {
            IoTLogger.i(TAG, "init user Signaling server")
            // On a cache miss the first fetched address is passed on at once. It is stored only if
            // it is non-empty.
            GlobalScope.launch(Dispatchers.IO) {
                val signalingHost = SignalingAPIImpl.assignUserSignalingAddress("sig")
                // 第一次拿到数据第一时间返回回去，便于及时初始化
                callback.onResponse(null, signalingHost ?: "")
                if (!TextUtils.isEmpty(signalingHost)) {
                    SharedPreferenceUtil.putString("SP_KEY_SIGNALING", signalingHost!!)
                } else {
                    IoTLogger.e(TAG, "getSignalingServer failed")
                }
            }
        } else {
            canRequest = true
            // 缓存的数据优先返回回去
            callback.onResponse(null, initSigServer)
        }
        try {
            // The wait lasts at most 15 seconds. On timeout the method returns whatever
            // sigConnection holds at that moment, usually null.
            latch.await(15, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // The refresh result only updates the cache. It does not change the connection already
        // returned.
        if (canRequest) {
            IoTLogger.i(TAG, "update user Signaling server")
            GlobalScope.launch(Dispatchers.IO) {
                val signalingHost = SignalingAPIImpl.assignUserSignalingAddress("sig")
                if (!TextUtils.isEmpty(signalingHost)) {
                    SharedPreferenceUtil.putString("SP_KEY_SIGNALING", signalingHost!!)
                } else {
                    IoTLogger.e(TAG, "getSignalingServer failed")
                }
            }
        }

        return sigConnection
    }

    override fun getTag(): String {
        return TAG
    }

    /**
     * 获取当前信令通道的类型
     */
    override fun getCurrentChannel(): SignalingChannelModeItemEnum {
        return SignalingChannelModeItemEnum.USER_CHANNEL
    }

    override fun getToken(): String {
        return IoTUserInfoCenter.token
    }

}
