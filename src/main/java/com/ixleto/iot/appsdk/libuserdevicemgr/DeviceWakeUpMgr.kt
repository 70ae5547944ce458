/*
 * Wakes one device and reports when it comes online: wakeup sends a wake request, and once that
 * request is answered it starts a polling timer and a one-shot timeout timer. Each poll reads the
 * device status on an IO coroutine. ONLINE stops both timers and goes to the status listener, or
 * is emitted as a DEVICE_STATUS notification when no listener is set. Any other status resends the
 * wake request with a doubling back-off. Timer and sequence state is guarded by the instance lock,
 * and stop or a new wakeup makes earlier work a no-op.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope
import java.util.Timer
import java.util.TimerTask

/**
 * 设备呼醒 管理类
 * mIotId 设备id
 * mWaitTimeout 等待超时时间 默认30000毫秒
 * mRefreshInterval 刷新状态间隔 默认1000毫秒
 */

class DeviceWakeUpMgr(
    private val mIotId: String, private val mWaitTimeout: Long, private val mRefreshInterval: Long
) {
    /**
     * Defaults are a 30000 ms wait timeout and, through the next constructor, a 1000 ms poll
     * interval.
     */
    constructor(iotId: String) : this(iotId, 30 * 1000)
    constructor(iotId: String, waitTimeout: Long) : this(iotId, waitTimeout, 1000)

    companion object {
        const val logTag = "DeviceWakeUpMgr"
    }

    private var refreshTimer: Timer? = null
    private var timeoutTimer: Timer? = null
    private var statusListener: OnResultListenerWrapper<DeviceStatus>? = null
    /**
     * Minimum gap between resent wake requests while polling; it starts at the poll interval, but
     * every wakeup, stop, success and timeout resets it to 500 ms.
     */
    private var retryInterval = mRefreshInterval
    /**
     * Generation counter that wakeup and stop bump, so a wake response carrying an older value is
     * ignored.
     */
    private var wakeupSeq = 0

    /**
     * 开启轮询刷新设备状态
     */
    private fun startRefreshStatus() {
        stopRefreshStatus()
        IoTLogger.i(logTag, "wake refresh status start. interval=$mRefreshInterval $this")

        // Back-off is measured from the start of polling, so the first resend waits for a tick
        // more than retryInterval later.
        var lastWakeupTime = System.currentTimeMillis()

        refreshTimer = Timer()
        // Captured so that ticks from a cancelled or replaced timer can tell they are stale and do
        // nothing.
        val currentTimer = refreshTimer
        val timerTask = object : TimerTask() {
            override fun run() {
                GlobalScope.launch(Dispatchers.IO) {
                    val intStatus = UserDeviceMgr.getDeviceStatus(mIotId)
                    synchronized(this@DeviceWakeUpMgr) {
                        if (refreshTimer !== currentTimer) return@launch
                        if (intStatus == (DeviceStatus.ONLINE.status)) {
                            //设备状态为ONLINE
                            stopRefreshStatus()
                            timeoutTimer?.cancel()
                            timeoutTimer = null
                            retryInterval = 500
                            val payload = JSONObject().apply {
                                put("status", intStatus)
                            }
                            val message = NotificationMessage(
                                "",
                                NotificationType.DEVICE_STATUS,
                                mIotId,
                                payload,
                                null
                            )
                            if (null == statusListener) {
                                MsgNotificationMgr.emitEvent(NotificationType.DEVICE_STATUS, message)
                            } else {
                                statusListener?.onResult(DeviceStatus.ONLINE)
                            }
                        } else {
                            val now = System.currentTimeMillis()
                            // For example, with retryInterval at 500, a tick more than 500 ms
                            // after the last send resends and raises the gap to 1000, then 2000,
                            // then caps it at 4000.
                            if (now - lastWakeupTime > retryInterval) {
                                retryInterval = minOf(retryInterval * 2, 4000)
                                lastWakeupTime = now
                                // Resends carry no callback, so their failures never reach the
                                // listener.
                                UserDeviceMgr.deviceWakeUp(mIotId, null)
                            }

                        }
                    }
                }
            }
        }
        // The first tick comes after 500 ms, then one every mRefreshInterval; the timer thread
        // only launches the coroutine, so a slow status read does not hold up later ticks.
        refreshTimer?.schedule(timerTask, 500, mRefreshInterval)
    }

    /**
     * 停止轮询刷新设备状态
     */
    private fun stopRefreshStatus() {
        IoTLogger.i(logTag, "wake refresh status stop. timer=$refreshTimer $this")
        refreshTimer?.cancel()
        refreshTimer = null
    }

    /**
     * 设备设置状态监听
     * OnResultListener<DeviceStatus> 呼醒状态
     */
    fun setOnStatusListener(listener: OnResultListener<DeviceStatus>) {
        IoTLogger.d(logTag, "setOnStatusListener listener=$listener $this")
        statusListener = OnResultListenerWrapper<DeviceStatus>(listener)
    }

    @Synchronized
    fun stop() {
        IoTLogger.i(logTag, "wakeup stop $this")
        // Turns any wake response still in flight into a no-op, since its captured sequence no
        // longer matches.
        wakeupSeq++
        stopRefreshStatus()
        timeoutTimer?.cancel()
        timeoutTimer = null
        retryInterval = 500
    }

    /**
     * 设备呼醒
     */
    @Synchronized
    public fun wakeup() {
        IoTLogger.i(
            logTag, "wakeup start timeout=$mWaitTimeout interval=$mRefreshInterval $this"
        )
        stopRefreshStatus()
        timeoutTimer?.cancel()
        timeoutTimer = null
        retryInterval = 500
        val seq = ++wakeupSeq
        UserDeviceMgr.deviceWakeUp(mIotId, object : IoTCallback {
            // Reached when the request fails, and from the timeout task with
            // DEVICE_WAKEUP_TIMEOUT; with no listener set, the error is only logged.
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                IoTLogger.e(logTag, "wake up error. timeout=${mWaitTimeout}  $this", exception)
                statusListener?.onError(exception)
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                synchronized(this@DeviceWakeUpMgr) {
                    // Drops a response to a wakeup that a later wakeup or stop has superseded.
                    if (seq != wakeupSeq) return
                    startRefreshStatus()
                    timeoutTimer = Timer()
                    val currentTimeout = timeoutTimer
                    val timerTask = object : TimerTask() {
                        override fun run() {
                            synchronized(this@DeviceWakeUpMgr) {
                                // Skips a timeout whose timer was already cancelled or replaced by
                                // a later wakeup, a success or a stop.
                                if (timeoutTimer !== currentTimeout) return
                                stopRefreshStatus()
                                timeoutTimer?.cancel()
                                timeoutTimer = null
                                retryInterval = 500
                                onFailure(null,IoTSDKError(ErrorCode.DEVICE_WAKEUP_TIMEOUT))
                            }
                        }
                    }
                    // Fires once, mWaitTimeout ms after the response arrives rather than after
                    // wakeup was called.
                    timeoutTimer?.schedule(timerTask, mWaitTimeout)
                }
            }
        })
    }

}
