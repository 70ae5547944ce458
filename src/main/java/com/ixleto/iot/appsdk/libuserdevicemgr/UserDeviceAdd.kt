/*
 * Drives adding a device to the user's account in one of two modes and reports progress to a
 * single OnDeviceAddListener. In BIND_TOKEN mode a token is requested, the signaling channel is
 * reset, and a handler waits for a bindToken notify equal to the token's random. The bind-by-token
 * request is sent once both start() has run and the token has matched. In SCAN_QUICK_ACTIVE mode
 * start() sends a quick-bind request for a productKey and deviceName, then listens for a
 * bind-result notify and polls a bind check every 10 seconds. All state lives in the object's
 * fields and stop() clears it, so one flow runs at a time.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.TimeZoneUtils
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceBindModeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.BindProductConfigRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceBindCheckRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetByProductKeyReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetByProductKeyResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LivingCreateTokenResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanQuickBindResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserQuickBindTestDeviceReq
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

/**
 * Module-wide instance; getConfigProductKeys reads through it, so the config is cached per user.
 */
val productConfigCache = ConfigProductKeysCache()

object UserDeviceAdd {

    private const val TAG = "UserDeviceAdd"
    private val bindTokenNotifyCmd = SignalingCmdDef.CLIENT_BIND_TOKEN_NOTIFY.method
    private val bindResultNotifyCmd = SignalingCmdDef.DEVICE_BIND_RESULT_NOTIFY.method
    // Both signaling callbacks are kept so stop() can drop them; a non-null
    // bindTokenNotifyCallback also means the token handler is already registered.
    private var bindTokenNotifyCallback: EventEmitter.EventCallback? = null
    private var quickBindCallback: EventEmitter.EventCallback? = null
    // Reply from LivingCreateTokenRequest; its random is matched against notifies and its token
    // goes into the bind request.
    private var createTokenResp: LivingCreateTokenResp? = null
    // Set only by setOnDeviceAddListener and nulled by stop(), so the listener must be set again
    // before each new run.
    private var listenerWrapper: OnDeviceAddListener? = null
    private var origin: String? = null
    private var deviceListTimer: Timer? = null

    // 是否通过prepare()方法开启了热点模式或扫码激活模式
    private var prepared = false
    // bindToken是否匹配上了
    @Volatile
    private var bindTokenMatched = false
    // 是否通过start()方法开始了热点模式或扫码激活模式
    @Volatile
    private var started = false
    // Set by whichever of start() and the token notify sends the bind request.
    private val bindRequestSent = AtomicBoolean(false)
    // 扫码激活启动时的productKey设置到这个变量里
    private var productKey: String? = null
    // 扫码激活启动时的deviceName设置到这个变量里
    private var deviceName: String? = null
    // Defaults to BIND_TOKEN; only prepare() changes it and stop() leaves it alone, so a chosen
    // mode persists across runs.
    private var bindMode: DeviceBindModeEnum = DeviceBindModeEnum.BIND_TOKEN

    // Without a listener argument the one set earlier is used; after stop() there is none, so no
    // status is reported.
    @JvmStatic
    fun start() {
        start(null, null)
    }

    @JvmStatic
    fun start(listener: OnDeviceAddListener) {
        setOnDeviceAddListener(listener)
        start()
    }

    /**
     * 开始添加设备
     * @param productKey 指定要添加的productKey
     * @param deviceName 指定要添加的deviceName
     */
    @JvmStatic
    fun start(productKey: String?, deviceName: String?, listener: OnDeviceAddListener) {
        IoTLogger.i(TAG, "call start productKey=$productKey deviceName=$deviceName  listener=$listener")
        setOnDeviceAddListener(listener)
        start(productKey, deviceName)
    }

    /**
     * 开始添加设备
     * @param productKey 指定要添加的productKey
     * @param deviceName 指定要添加的deviceName
     */
    @JvmStatic
    fun start(productKey: String?, deviceName: String?) {
        IoTLogger.i(TAG, "call start productKey=$productKey deviceName=$deviceName")
        // Stored for the later bind request and for matching quick-bind results; started is raised
        // before branching so that a token notify arriving from now on may send the bind.
        this.productKey = productKey
        this.deviceName = deviceName
        started = true
        when (bindMode) {
            DeviceBindModeEnum.BIND_TOKEN -> {
                // Without prepare() the token is requested now; because started is already true,
                // the notify handler sends the bind as soon as the token matches.
                if(!prepared){
                    val callback = object : IoTCallback {
                        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                            listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.FAILED, exception)
                            stop()
                        }

                        override fun onResponse(request: IoTRequest, response: IoTResponse) {
                            // A reply that is not a LivingCreateTokenResp is reported as
                            // RESPONSE_PARSE_ERROR and ends the run through stop().
                            createTokenResp = response.data as? LivingCreateTokenResp
                            if (createTokenResp == null) {
                                onFailure(request, IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR, null))
                                return
                            }
                            // 重置信令连接，再接收notify命令, 收到匹配的bindToken后去接口绑定
                            SignalingUserChannel.reset(ResetSignalCodeEnum.DEVICE_BIND)
                            // 注册配网token eventCallback
                            registerBindTokenNotifyCallback()
                            // 开始添加设备
                            listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.STARTED, null)
                        }
                    }
                    GlobalScope.launch(Dispatchers.IO) {
                        LivingCreateTokenRequest(callback).execute(this)
                    }
                }else{
                    // After prepare() the token may have matched before start(); compareAndSet
                    // lets only one of this branch and the notify handler send the bind request.
                    // If the token has not matched yet, nothing is sent here and the handler sends
                    // it later.
                    if(bindTokenMatched && bindRequestSent.compareAndSet(false, true)){
                        val req = UserBindDeviceByTokenReq(productKey, deviceName, createTokenResp!!.token, IoTCfgCenter.mobileUniqueId)
                        val callback = object : IoTCallback {
                            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                                listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.FAILED, exception)
                                stop()
                            }

                            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                                // The bind reply goes straight to the success path, which reports
                                // SUCCESS, calls stop() and pushes the time zone.
                                val resp = response.data as UserBindDeviceByTokenResp
                                onDeviceBindSuccessNotify(response.code, resp)
                            }
                        }
                        GlobalScope.launch(Dispatchers.IO) {
                            UserBindByTokenRequest(req, callback).execute(this)
                        }
                    }
                }
            }
            DeviceBindModeEnum.SCAN_QUICK_ACTIVE -> {
                // Scan mode needs both values; if either is missing it reports REQUEST_PARAM_ERROR
                // and returns, with started still true.
                if (productKey.isNullOrEmpty() || deviceName.isNullOrEmpty()) {
                    listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.FAILED, IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
                    return
                }

                // STARTED is reported before the quick-bind request is sent, so FAILED can follow
                // it.
                listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.STARTED, null)

                val req = QuickBindDeviceReq(productKey!!, deviceName!!, origin)
                val wrapper = IoTCallbackWrapper(object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        // A failed quick-bind request reports FAILED but, unlike the token path,
                        // does not call stop().
                        listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.FAILED, exception)
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        // Ignores replies that arrive after stop() has cleared started.
                        if (!started) return
                        val resp = response.data as? ScanQuickBindResp

                        quickBindCallback = object : EventEmitter.EventCallback {
                            override fun onEvent(vararg args: Any?) {
                                // The first matching notify sets bindTokenMatched, so later
                                // notifies in this run are ignored.
                                if (bindTokenMatched) return

                                val notifyObj = args[0] as? SignallingDeviceReqParams
                                val paramsJson = JsonUtils.parseJson(JsonUtils.toJsonString(notifyObj?.params))
                                // The notify params are re-serialized and parsed as JSON; code
                                // defaults to -1 when absent, and data must parse as
                                // UserBindDeviceByTokenResp or the notify is dropped.
                                val notifyCode = paramsJson?.getInteger("code") ?: -1
                                val notifyMessage = paramsJson?.getString("message")
                                val response = JsonUtils.parseJson(paramsJson?.getString("data"), UserBindDeviceByTokenResp::class.java) ?: return

                                val rpk = response.productKey
                                val rdn = response.deviceName

                                // Matches by productKey and deviceName when the result has both;
                                // otherwise by an iotId equal to their concatenation, so
                                // productKey P1 and deviceName D1 expect iotId P1D1.
                                if (!rpk.isNullOrEmpty() && !rdn.isNullOrEmpty()) {
                                    if (response.productKey != productKey || response.deviceName != deviceName) {
                                        return
                                    }
                                } else {
                                    val iotId = "$productKey$deviceName"
                                    if (iotId != response.iotId) {
                                        return
                                    }
                                }

                                // The result is marked as matched before the code check, so a
                                // failing result also ends matching; any code other than 200
                                // reports FAILED with the notify's code and message, then stops.
                                bindTokenMatched = true

                                if (notifyCode != 200) {
                                    listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.FAILED,
                                        IoTSDKError(notifyCode, notifyMessage))
                                    stop()
                                    return
                                }

                                // 配网成功回调
                                onDeviceBindSuccessNotify(notifyCode, response)
                            }
                        }

                        // Resets the signaling channel, then registers the result handler on both
                        // SignalingUserChannel and SignalingDeviceMgr. Any handler already bound
                        // to the command is removed first, so only this run's handler stays.
                        SignalingUserChannel.reset(ResetSignalCodeEnum.DEVICE_BIND)
                        if (SignalingUserChannel.has(bindResultNotifyCmd)) {
                            SignalingUserChannel.off(bindResultNotifyCmd)
                        }
                        SignalingUserChannel.on(bindResultNotifyCmd, quickBindCallback!!)

                        if (SignalingDeviceMgr.has(bindResultNotifyCmd)) {
                            SignalingDeviceMgr.off(bindResultNotifyCmd)
                        }
                        SignalingDeviceMgr.on(bindResultNotifyCmd, quickBindCallback!!)

                        // 轮询获取设备绑定状态
                        if (resp != null) {
                            // Polling needs the bindTraceId from the reply, so it starts only when
                            // the reply parsed as ScanQuickBindResp.
                            startGetDeviceListTask(productKey, deviceName, resp)
                        }
                    }
                })
                GlobalScope.launch(Dispatchers.IO) {
                    QuickBindRequest(req, wrapper).execute(this)
                }
            }
        }
    }

    // Success details travel in the IoTSDKError, whose code is the response code and whose message
    // is the response as JSON. The listener is called before stop() nulls it, and the time zone is
    // sent last with the bound iotId.
    private fun onDeviceBindSuccessNotify(code: Int, response: UserBindDeviceByTokenResp) {
        listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.SUCCESS,
            IoTSDKError(code, JsonUtils.toJsonString(response)))
        stop()
        sendTimezoneToPanel(response.iotId)
    }

    private fun registerBindTokenNotifyCallback() {
        // Registers only once per run; stop() nulls the field so the next run registers the
        // handler anew.
        if (bindTokenNotifyCallback == null) {
            bindTokenNotifyCallback = object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    if (bindTokenMatched) {
                        return
                    }
                    val data = args[0] as SignallingDeviceReqParams
                    val paramsJson = JsonUtils.parseJson(JsonUtils.toJsonString(data.params))
                    // A notify matches only when its bindToken equals the random of the stored
                    // token reply; all others are logged and ignored.
                    val bindToken = paramsJson?.getString("bindToken") ?: ""
                    if (bindToken != createTokenResp?.random) {
                        IoTLogger.e(TAG, "bindToken mismatch")
                        return
                    }
                    bindTokenMatched = true
                    // Sends the bind only if start() has already run; otherwise start() sends it
                    // later, because bindTokenMatched is now true.
                    if (started && bindRequestSent.compareAndSet(false, true)) {
                        val req = UserBindDeviceByTokenReq(productKey, deviceName, createTokenResp!!.token, IoTCfgCenter.mobileUniqueId)
                        val callback = object : IoTCallback {
                            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                                listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.FAILED, exception)
                                stop()
                            }

                            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                                val resp = response.data as UserBindDeviceByTokenResp
                                onDeviceBindSuccessNotify(response.code, resp)
                            }
                        }
                        GlobalScope.launch(Dispatchers.IO) {
                            UserBindByTokenRequest(req, callback).execute(this)
                        }
                    }
                }
            }
            // Registered on both signaling sources, replacing any earlier handler for the command.
            if (SignalingUserChannel.has(bindTokenNotifyCmd)) {
                SignalingUserChannel.off(bindTokenNotifyCmd)
            }
            SignalingUserChannel.on(bindTokenNotifyCmd, bindTokenNotifyCallback!!)

            if (SignalingDeviceMgr.has(bindTokenNotifyCmd)) {
                SignalingDeviceMgr.off(bindTokenNotifyCmd)
            }
            SignalingDeviceMgr.on(bindTokenNotifyCmd, bindTokenNotifyCallback!!)
        }
    }


    private fun startGetDeviceListTask(productKey: String?, deviceName: String?, resp: ScanQuickBindResp) {
        // Cancels any earlier poll so that only one timer runs.
        deviceListTimer?.cancel()
        deviceListTimer = null

        deviceListTimer = Timer().apply {
            // The first check runs after 10 seconds, then every 10 seconds until stop() cancels
            // the timer; failed checks are ignored and polling goes on.
            this.schedule(object : TimerTask() {
                override fun run() {
                    GatewayAPIUtil.authRequest("/client/bind/device/check",
                        mapOf("productKey" to productKey,
                            "deviceName" to deviceName,
                            "bindTraceId" to resp.bindTraceId),
                        object : IoTCallback {
                            override fun onFailure(
                                request: IoTRequest?,
                                exception: IoTSDKError
                            ) {

                            }

                            override fun onResponse(
                                request: IoTRequest,
                                response: IoTResponse
                            ) {
                                val data = response.data as? DeviceBindCheckRsp ?: return
                                // A bindStatus of 1 counts as bound; the quick-bind reply itself
                                // goes to the success path, which accepts it as a
                                // UserBindDeviceByTokenResp.
                                if (data.bindStatus == 1){
                                    // 配网成功回调
                                    onDeviceBindSuccessNotify(response.code, resp)
                                }
                            }
                        }, DeviceBindCheckRsp::class.java)
                }
            }, 10 * 1000L, 10 * 1000L)
        }
    }

    /**
     * 获取配网bindToken（即random）
     */
    @JvmStatic
    val bindToken: String
        get() = createTokenResp?.random ?: ""

    /**
     * 取random
     */
    @JvmStatic
    @Deprecated(replaceWith = ReplaceWith("UserDeviceAdd.bindToken",
        "com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceAdd.bindToken"),
        message = "")
    // Same value as bindToken, empty until a token reply has been stored.
    val random: String
        get() = createTokenResp?.random ?: ""

    /**
     * 根据productKey查询产品信息
     */
    @JvmStatic
    fun getByProductKey(
        getByProductKeyReq: GetByProductKeyReq,
        ioTCallback: IoTCallback
    ) {
        // Plain pass-through; the caller's callback is not wrapped.
        GatewayAPIUtil.authRequest(
            "/client/thing/allProductInfo/getByProductKey",
            getByProductKeyReq,
            ioTCallback,
            GetByProductKeyResp::class.java
        )
    }

    /**
     * 获取配网产品配置
     */
    @JvmStatic
    fun getConfigProductKeys(listener: OnResultListener<BindProductConfigRsp>? = null) {
        // A null listener is accepted; if the cache returns no config, a default IoTSDKError is
        // reported.
        val wrapper = OnResultListenerWrapper<BindProductConfigRsp>(listener)
        GlobalScope.launch(Dispatchers.IO) {
            val data = productConfigCache.request(emptyMap<String, Any>())
            if (data == null) {
                wrapper.onError(IoTSDKError())
            } else {
                wrapper.onResult(data)
            }
        }
    }

    /**
     * 预先开启热点模式或扫码激活模式
     */
    @JvmStatic
    fun prepare(bindMode: DeviceBindModeEnum) {
        // Marks the run as prepared and fixes the mode. In BIND_TOKEN mode the token is requested
        // now, so a matching notify can arrive before start(). SCAN_QUICK_ACTIVE needs nothing
        // here, but it still makes start() take the scan branch.
        prepared = true
        this.bindMode = bindMode
        when (bindMode) {
            DeviceBindModeEnum.BIND_TOKEN -> {
                val callback = object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.FAILED, exception)
                        stop()
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        // Same handling as the token request that start() makes when not prepared.
                        createTokenResp = response.data as? LivingCreateTokenResp
                        if (createTokenResp == null) {
                            onFailure(request, IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR, null))
                            return
                        }
                        // 重置信令连接，再接收notify命令, 收到匹配的bindToken后去接口绑定
                        SignalingUserChannel.reset(ResetSignalCodeEnum.DEVICE_BIND)
                        // 注册配网token eventCallback
                        registerBindTokenNotifyCallback()
                        // 开始添加设备
                        listenerWrapper?.onDeviceAddStatus(DeviceAddStatus.STARTED, null)
                    }
                }
                GlobalScope.launch(Dispatchers.IO) {
                    LivingCreateTokenRequest(callback).execute(this)
                }
            }

            DeviceBindModeEnum.SCAN_QUICK_ACTIVE -> {
                /**
                 * Do nothing
                 */
            }
        }
    }

    /**
     * 设置要使用哪一种添加设备模式
     */
    @Deprecated(replaceWith = ReplaceWith("UserDeviceAdd.prepare(bindMode)",
        "com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceAdd.prepare"),
        message = "use prepare(bindMode: DeviceBindModeEnum) instead")
    @JvmStatic
    fun setBindMode(bindMode: DeviceBindModeEnum) {
        // Forwards to prepare(), so in BIND_TOKEN mode it also requests a token.
        prepare(bindMode)
    }

    /**
     * 快速绑定测试设备
     */
    @JvmStatic
    fun quickBindTestDevice(
        params: UserQuickBindTestDeviceReq,
        ioTCallback: IoTCallback
    ) {
        val wrapper = IoTCallbackWrapper(ioTCallback)
        GlobalScope.launch(Dispatchers.IO) {
            GatewayAPIUtil.authRequest(
                "/client/test/device/quick/bind",
                params,
                UserBindDeviceByTokenResp::class.java,
                3
            ).let {
                // The suspend form returns a result holder; when it has no error, request and
                // response are assumed present and are forwarded.
                if (it.error != null) {
                    wrapper.onFailure(it.request, it.error!!)
                } else {
                    wrapper.onResponse(it.request!!, it.response!!)
                }
            }
        }
    }

    /**
     * 设置待激活设备的回调监听
     */
    @JvmStatic
    fun setOnDeviceAddListener(listener: OnDeviceAddListener) {
        IoTLogger.i(TAG, "call setOnDeviceAddListener  $listener")
        // Replaces any earlier listener with one wrapped in MainThreadDeviceAddListener; every
        // status report goes through this field.
        listenerWrapper = MainThreadDeviceAddListener(listener)
    }

    /**
     * 设置添加设备的来源（可选）
     */
    @JvmStatic
    fun setOrigin(origin: String?) {
        // Sent with the next quick-bind request; stop() does not clear it.
        this.origin = origin
    }

    /**
     * 停止添加设备
     */
    @JvmStatic
    fun stop() {
        IoTLogger.i(TAG, "call stop")
        // Cancels polling, drops the token, unregisters both notify commands from both signaling
        // sources, and resets every flag, the listener, productKey and deviceName; bindMode and
        // origin are kept.
        deviceListTimer?.cancel()
        deviceListTimer = null
        createTokenResp = null
        val tokenNotifyCmd = bindTokenNotifyCmd
        SignalingUserChannel.off(tokenNotifyCmd)
        SignalingDeviceMgr.off(tokenNotifyCmd)
        bindTokenNotifyCallback = null
        val resultNotifyCmd = bindResultNotifyCmd
        SignalingUserChannel.off(resultNotifyCmd)
        SignalingDeviceMgr.off(resultNotifyCmd)
        quickBindCallback = null
        listenerWrapper = null
        prepared = false
        bindTokenMatched = false
        started = false
        bindRequestSent.set(false)
        productKey = null
        deviceName = null
    }

    /**
     * 发送时区偏好
     * "TimezoneOffset" : {"tz": 时区ID, "offset": "GMT" + 时区偏移}
     */
    private fun sendTimezoneToPanel(iotId: String?) {
        try {
            val cls = PanelDevice::class.java
            // Looked up by reflection as setProperties(String, Integer, Map, IoTCallback) and
            // invoked with the Class as receiver and with null for the Integer and the callback.
            val method = cls.getDeclaredMethod(
                "setProperties",
                String::class.java,
                Integer::class.java,
                Map::class.java,
                IoTCallback::class.java
            )
            val timeZoneSetting = TimeZoneUtils.timeZoneSetting
            val tzData = mapOf(
                "TimezoneOffset" to mapOf(
                    "tz" to timeZoneSetting.strTimeZoneID,
                    "offset" to "GMT${timeZoneSetting.getStrTimeZone()}"
                )
            )
            method.invoke(cls, iotId, null, tzData, null)
        } catch (e: Throwable) {
            // Any failure, from lookup to invocation, is only logged as a warning; SUCCESS has
            // already been reported by then.
            IoTLogger.w(TAG, "not found libthing.PanelDevice", e)
        }
    }
}
