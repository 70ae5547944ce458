/*
 * Finds devices on the local network by sending a JSON discover request over UDP to port 9000, and
 * turns each acknowledgement into a LanDeviceInfo that holds the signaling address and TSL-derived
 * capabilities. It then connects to a chosen device and asks a gateway for its sub-devices through
 * LanLinkSignalingDeviceMgr. Every search registers its UDPSender objects in udpSenderList, and
 * each new search, stopSearch or exitLanLink first swaps that list out and stops its senders.
 * Connection outcomes go to connectStateListener, so setOnDeviceConnectStateListener must be
 * called before connectDevice, and disConnectDevice clears the listener.
 */
package com.ixleto.iot.appsdk.liblanlink

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.liblanlink.model.GetSubDevResponse
import com.ixleto.iot.appsdk.liblanlink.model.IoTSuspendResp
import com.ixleto.iot.appsdk.liblanlink.model.LanSubDeviceInfo
import com.ixleto.iot.appsdk.liblanlink.model.SearchDeviceResult
import com.ixleto.iot.appsdk.liblanlink.model.SearchRequest
import com.ixleto.iot.appsdk.liblanlink.model.SearchResponse
import com.ixleto.iot.appsdk.liblanlink.sender.udp.UDPSender
import com.ixleto.iot.appsdk.liblanlink.utils.NetworkUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.BaseSignaling
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo

import java.net.SocketException
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** LAN device link management facade */
object LanDeviceLinkMgr {
  private val logTag = "LanDeviceLinkMgr"
  @Volatile private var udpSenderList: CopyOnWriteArrayList<UDPSender> = CopyOnWriteArrayList()
  /**
   * Read when each sender is created and copied into its readTimeout, so a change only affects
   * senders created afterwards.
   */
  @JvmStatic var searchTimeout = 5000
  /**
   * Read at callback time, so whatever listener is set when onOpen, onClose or an error fires is
   * the one notified; null means the outcome is dropped.
   */
  private var connectStateListener: OnResultListenerWrapper<Boolean>? = null

  @JvmStatic
  fun getSubDeviceList(
    gatewayDeviceInfo: DeviceInfo,
    onResultListener: OnResultListener<List<LanDeviceInfo>?>
  ) {
    // Uses only the gateway's productKey and deviceName; the rest of the DeviceInfo is ignored.
    getSubDeviceList(gatewayDeviceInfo.productKey, gatewayDeviceInfo.deviceName, onResultListener)
  }

  @JvmStatic
  @Throws(SocketException::class)
  fun searchLanDevice(onResultListener: OnResultListener<LanDeviceInfo?>) {
    // The adapter forwards results and errors only, so callers of this overload never get a
    // completion signal.
    searchLanDevice(object : OnSearchResultListener {
      override fun onResult(result: LanDeviceInfo) {
        onResultListener.onResult(result)
      }

      override fun onError(error: IoTSDKError) {
        onResultListener.onError(error)
      }
      override fun onCompleted() {
        // 暂不处理
      }
    })
  }


  /**
   * 查询本局域网中设备的对应信息
   *
   */
  @JvmStatic
  @Throws(SocketException::class)
  fun searchLanDevice(onResultListener: OnSearchResultListener) {
    val onSearchResultListenerWrapper = OnSearchResultListenerWrapper(onResultListener)
    // Stops the previous search's senders before new ones register, so replies from an earlier
    // search cannot reach this listener.
    runStopSearchAsync()
    IoTLogger.i(logTag, "start search lan device")
    val broadcastList = NetworkUtils.getAllBroadcastAddress()
    // With no broadcast-capable interface, no coroutine is launched; the caller gets the error and
    // then completion right away.
    if (broadcastList.isEmpty()) {
      onSearchResultListenerWrapper.onError(IoTSDKError(ErrorCode.FAILED_BROADCAST_IP))
      onSearchResultListenerWrapper.onCompleted()
      return
    }
    // count starts at the number of interfaces and drops by one per failed sender. The error is
    // reported only on the last failure, and only if no device was found. Example: with 3
    // interfaces all timing out, only the third error is passed on; if one of them returned a
    // device, none is.
    val resultLock = Any()
    var isHasResult = false
    var count = broadcastList.size
    IoTLogger.i(logTag, "broadcastList size=$count")
    for (interfaceAddress in broadcastList) {
      // 创建协程并进行调用
      GlobalScope.launch(Dispatchers.IO) {
          val destIp: String = NetworkUtils.parseIPV4(interfaceAddress.broadcast)
          // The source IP is null when the interface has no address; sendDiscoverRequest passes it
          // on to UDPSender unchanged.
          val srcIp: String? = interfaceAddress.address?.let {
              NetworkUtils.parseIPV4(interfaceAddress.address)
          }
          sendDiscoverRequest(true, destIp, srcIp) { resp ->
              val (error, result) = resp
              // A (null, null) response is the end marker. It comes from an empty reply or follows
              // a SocketException, and each sender can produce one, so onCompleted may be called
              // once per interface.
              if (error == null && result == null) {
                  onSearchResultListenerWrapper.onCompleted()
                  return@sendDiscoverRequest
              }
              result?.let { info ->
                  IoTLogger.d(logTag, "search lan device. result=$info")
                  // Set under the same lock the error branch reads, because each interface's
                  // callback runs on its own IO coroutine.
                  synchronized(resultLock) { isHasResult = true }
                  onSearchResultListenerWrapper.onResult(info)
              }
              error?.let { err ->
                  val shouldReport = synchronized(resultLock) {
                      count--
                      count <= 0 && !isHasResult
                  }
                  if (shouldReport) {
                      IoTLogger.d(logTag, "search lan device. error=$err")
                      onSearchResultListenerWrapper.onError(err)
                  }
              }
          }
      }
    }
  }

  /**
   * 执行发现请求并发送数据
   * @param isBroadcastAddress 是否为广播地址的标志
   * @param destIp 目标IP地址
   * @param srcIp 源IP地址（可为null）
   * @param callback 挂起函数结果回调
   */
  private fun sendDiscoverRequest(isBroadcastAddress: Boolean, destIp: String, srcIp: String?, callback: (IoTSuspendResp<LanDeviceInfo?>) -> Unit) {
    try {
      IoTLogger.i(logTag, "isBroadcastAddress=$isBroadcastAddress destIp ip : " + destIp +  " srcIp=$srcIp")
      // A fresh sequence number becomes the request's pack id, so each discover request carries a
      // distinct id.
      val packId: String = SignalingHelper.getUniqueSeq().toString()
      val searchRequest = SearchRequest(packId, "rtcx.discover")
      val requestData: ByteArray = JsonUtils.toJsonString(searchRequest).toByteArray()
      val udpSender = UDPSender(
        requestData,
        isBroadcastAddress,
        destIp,
        9000,
        srcIp
      )
      udpSender.readTimeout = searchTimeout
      // Registered before sending so a stop call can reach a sender still waiting for replies. The
      // field is read at this moment, so a sender added after a swap joins the new list.
      udpSenderList.add(udpSender)
      udpSender.sendReceive(object : OnResultListener<String> {
        override fun onError(error: IoTSDKError) {
          callback(IoTSuspendResp(error, null))
        }

        override fun onResult(result: String?) {
          if (result.isNullOrEmpty()) {
            callback(IoTSuspendResp(null, null))
            return
          }
          IoTLogger.i(
            logTag,destIp +   " search lan device," +
                    "result=" + result + " lanDeviceIp=" + udpSender.lanDeviceIp
          )
          // Only replies containing the acknowledgement method name are parsed.
          if (result.contains("rtcx.discover.ack")) {
            val searchResponse =
              JsonUtils.parseJson(result, SearchResponse::class.java)
            // The generic data object is serialized back to JSON and parsed again to get the typed
            // SearchDeviceResult.
            val searchDeviceResult =
              JsonUtils.parseJson(
                JsonUtils.toJsonString(searchResponse?.data),
                SearchDeviceResult::class.java
              )
            if (searchDeviceResult != null) {
              // The address combines the IP the reply actually came from with the protocol and
              // signaling port the device advertises. If the sender recorded no IP, the address is
              // null and connectDevice later rejects the device.
              val signalAddressInfo: SignalAddressInfo? = udpSender.lanDeviceIp?.let {
                SignalAddressInfo(
                  searchDeviceResult.netInfo.protocol,
                  it,
                  searchDeviceResult.netInfo.sigPort
                )
              }
              val deviceInfo = searchDeviceResult.deviceInfo
              val lanDeviceInfo = LanDeviceInfo(
                deviceInfo.productKey, deviceInfo.deviceName, signalAddressInfo
              )
              // Only isGateway == 1 means a gateway; any other value, including 0, gives a plain
              // device.
              val nodeType: DeviceNodeTypeEnum =
                if (deviceInfo.isGateway == 1) DeviceNodeTypeEnum.GATEWAY else DeviceNodeTypeEnum.DEVICE
              lanDeviceInfo.nodeType = nodeType.name
              if (deviceInfo.tslProperty != null) {
                processTslProperties(lanDeviceInfo, deviceInfo.tslProperty as JSONObject)
              }
              callback(IoTSuspendResp(null, lanDeviceInfo))  // 返回结果
              return
            }
          }
        }
      })
    } catch (e: SocketException) {
      e.printStackTrace()
      // Both an error and the end marker are sent, so the search callers count this sender as
      // failed and also signal completion.
      callback(IoTSuspendResp(IoTSDKError(e), null))
      callback(IoTSuspendResp(null, null))
    }
  }

  /**
   * 处理TSL properties（Thing Specification Language）
   *
   * @param lanDeviceInfo 设备信息
   * @param tslProperty TSL属性，JSON格式
   */
  private fun processTslProperties(lanDeviceInfo: LanDeviceInfo, tslProperty: JSONObject?) {
    // deviceSdkAbility is wrapped as a one-element array of ThingPropertyValue, the shape
    // PanelDevice.supportAbility is given here to judge each ability. With a null tslProperty the
    // wrapped value is null, and all four copied properties below are stored as null.
    val properties = JSONObject()
    properties.put(
      ThingPropertyEnum.deviceSdkAbility.identifier, JSONArray(
        listOf(
          ThingPropertyValue(
            tslProperty?.getString(ThingPropertyEnum.deviceSdkAbility.identifier), null, null
          )
        )
      )
    )
    // Every ThingAbilityEnum entry gets a key, so the map always lists all abilities, even when no
    // TSL data arrived.
    for (et in ThingAbilityEnum.entries) {
      lanDeviceInfo.thingProperties[et.ability.name] = PanelDevice.supportAbility(et, properties)
    }
    // The raw TSL object is kept under a fixed key for later lookups of properties not copied out
    // here.
    lanDeviceInfo.thingProperties["__tslProperty__"] = tslProperty

    val tpEnums = arrayOf(
      ThingPropertyEnum.VideoCodec,
      ThingPropertyEnum.AudioCodec,
      ThingPropertyEnum.LensCount,
      ThingPropertyEnum.CodecList
    )
    for (et in tpEnums) {
      lanDeviceInfo.thingProperties[et.identifier] =
        tslProperty?.let { if ( et == ThingPropertyEnum.LensCount) it.getInteger(et.identifier) else it[et.identifier] }
    }
  }

  /**
   * Stops senders on the calling thread and clears the current list in place, unlike
   * runStopSearchAsync, which swaps the list and stops on another thread.
   */
  fun stopUdpSenders() {
    IoTLogger.d(logTag, "doStopSearch udpSenderList.size=" + udpSenderList.size)
    for (udpSender in udpSenderList) {
      udpSender.stop()
    }
    udpSenderList.clear()
  }

  /**
   * Stopping runs on a new thread so the caller never blocks on UDPSender.stop(). It stops the
   * senders registered so far; a search started right after registers into a fresh list.
   */
  fun runStopSearchAsync() {
    // The old list is captured before the field is reassigned, so the background thread stops
    // exactly the senders registered up to this point.
    val earlierSenders = udpSenderList
    udpSenderList = CopyOnWriteArrayList()
    val stopUdpSendersTask =
      Runnable { earlierSenders.forEach { it.stop() } }
    val stopUdpSendersThread = Thread(stopUdpSendersTask)
    stopUdpSendersThread.start()
  }

  @JvmStatic
  fun connectDevice(deviceInfo: DeviceInfo) {
    // Without a LAN signaling address there is nothing to connect to; the listener gets error -1
    // and no coroutine starts.
    deviceInfo.lanSignalAddressInfo ?: run {
      IoTLogger.e(logTag, "connectDevice " + deviceInfo.deviceName + " lanSignalAddressInfo is null")
      connectStateListener?.onError(IoTSDKError(-1, "connect failed, lanSignalAddressInfo is null"))
      return
    }
    GlobalScope.launch {
      try {
        // Any earlier LAN signaling session is released first, and the address must be set before
        // init and connect use it.
        LanLinkSignalingDeviceMgr.release()
        // 当前为局域网模式，请求连接局域网Signaling
        LanLinkSignalingDeviceMgr.signalAddressInfo = deviceInfo.lanSignalAddressInfo
        // A fixed app key is used for LAN mode, and the same key is passed to connect.
        LanLinkSignalingDeviceMgr.init(
          appkey = "lan_device_app_key",
          mobileUniqueId = IoTCfgCenter.mobileUniqueId
        )
        LanLinkSignalingDeviceMgr.connect("lan_device_app_key")
        LanLinkSignalingDeviceMgr.addConnectionMessageListener(object :
          SignalingConnectionListener {
          // Reports false and removes this listener, so each connectDevice call's listener handles
          // at most one close.
          override fun onClose(code: Int, reason: String?, remote: Boolean) {
            connectStateListener?.onResult(false)
            LanLinkSignalingDeviceMgr.removeConnectionMessageListener(this)
          }

          override fun onOpen(status: Int, message: String?) {
            connectStateListener?.onResult(true)
          }

        })
      } catch (e: Throwable) {
        // Any failure during release, init, connect or listener registration is reported as a
        // connection error.
        connectStateListener?.onError(IoTSDKError(e))
      }
    }
  }

  /**
   * 断开与局域网设备的连接
   */
  @JvmStatic
  fun disConnectDevice() {
    // Clearing the listener first means any onClose that follows finds no listener, so a
    // deliberate disconnect reports nothing.
    connectStateListener = null
    LanLinkSignalingDeviceMgr.release()
  }

  /**
   * 退出局域网联络，清空必要的数据
   */
  @JvmStatic
  fun exitLanLink() {
    IoTLogger.i(logTag, "exitLanLink")
    // Stopping happens on a background thread, so exitLanLink does not wait for senders to finish.
    runStopSearchAsync()
    disConnectDevice()
  }

  /**
   * 设置连接状态监听器
   *
   * @param connectStateListener 连接状态监听器
   */
  @JvmStatic
  fun setOnDeviceConnectStateListener(connectStateListener: OnResultListener<Boolean>) {
    // Replaces any earlier listener; it stays in place until disConnectDevice clears it.
    LanDeviceLinkMgr.connectStateListener = OnResultListenerWrapper(
      connectStateListener
    )
  }

  @JvmStatic
  fun stopSearch() {
    IoTLogger.i(logTag, "stop search lan device")
    runStopSearchAsync()
  }

  /**
   * Sends a unicast discover request to one IP. There is a single sender, so any error is reported
   * unless a result already arrived; no lock or counter is needed.
   */
  @JvmStatic
  fun searchLanDevice(targetIp: String, onResultListener: OnSearchResultListener) {
    val onSearchResultListenerWrapper = OnSearchResultListenerWrapper(onResultListener)
    runStopSearchAsync()
    IoTLogger.i(logTag, "start search lan device ip=$targetIp")
    var isHasResult = false
    // 创建协程并进行调用
    GlobalScope.launch(Dispatchers.IO) {
        sendDiscoverRequest(false, targetIp, null) { resp ->
            val (error, result) = resp
            if (error == null && result == null) {
                onSearchResultListenerWrapper.onCompleted()
                return@sendDiscoverRequest
            }
            result?.let {
                IoTLogger.d(logTag, "search lan device. result=$result")
                isHasResult = true
                onSearchResultListenerWrapper.onResult(it)
            }
            error?.let { err ->
                if (!isHasResult) {
                    IoTLogger.d(logTag, "search lan device. error=$err")
                    onSearchResultListenerWrapper.onError(err)
                }
            }
        }
    }
  }

  /**
   * 获取SubDeviceList列表
   */
  @JvmStatic
  fun getSubDeviceList(
    productKey: String,
    deviceName: String,
    onResultListener: OnResultListener<List<LanDeviceInfo>?>
  ) {
    // Runs on GlobalScope, so the result arrives on whatever thread the signaling layer calls back
    // on.
    val onResultListenerWrapper = OnResultListenerWrapper(onResultListener)
    GlobalScope.launch {
        IoTLogger.d(logTag, "get sub device deviceName=$deviceName")
        // requestId goes into the payload's message id and the correlation string below; the frame
        // gets a separate sequence number.
        val requestId = SignalingHelper.getUniqueSeq()
        val tempMsgId = requestId.toString()
        val signalingCmdDef = SignalingCmdDef.THING_GET_SUB_DEVICE_LIST
        val signallingReqP = BaseSignaling.buildSignallingReqParams(
          productKey,
          deviceName,
          0,
          tempMsgId,
          signalingCmdDef.method,
          null,
          SignallingReqSys(0, 0)
        )
        val sendMessageText = JsonUtils.toJsonString(signallingReqP).toByteArray()
        LanLinkSignalingDeviceMgr.sendMessageCallback(
            0,
            3,
            signalingCmdDef.reqCmdId,
            SignalingHelper.getUniqueSeq(),
            productKey + deviceName,
            sendMessageText,
            20000,
            signalingCmdDef.method + requestId,
          object : OnResultListener<SignallingRsp> {
            override fun onError(throwable: IoTSDKError) {
              onResultListenerWrapper.onError(throwable)
            }

            override fun onResult(data: SignallingRsp) {
              val code = data.code
              // A missing code and any code other than 200 both count as failure; a missing code
              // is reported as 0.
              if (code == null ||
                  code != 200
              ) {
                // Calls this listener's own onError, so protocol failures take the same path to
                // the caller as transport errors.
                onError(
                  IoTSDKError(
                    code ?: 0,
                    "get sub dev failed.deviceName=$deviceName"
                  )
                )
                return
              }
                    // Re-serializing the untyped data and parsing it as GetSubDevResponse gives
                    // typed sub-device entries; a null parse result is reported as
                    // RESPONSE_PARSE_ERROR.
                    val response = JsonUtils.parseJson(
                        JsonUtils.toJsonString(data.data),
                        GetSubDevResponse::class.java
                      )
                      if (response == null) {
                        this.onError(
                          IoTSDKError(
                            ErrorCode.RESPONSE_PARSE_ERROR
                          )
                        )
                        return
                      }
                      val sdi = SampleDeviceInfo(productKey, deviceName)
                      // Records the gateway-to-sub-device relation in the signaling manager before
                      // the caller receives the list.
                      LanLinkSignalingDeviceMgr.setGatewayDeviceRelevance(
                        sdi,
                        response.subDevList.map { di: LanSubDeviceInfo ->
                          SampleDeviceInfo(di.productKey, di.deviceName)
                        }
                      )
                      val result = response.subDevList.map {
                        // The safe cast turns a non-object tslProperty into null, so
                        // processTslProperties then stores null capabilities instead of failing.
                        val tslProperties = it.tslProperty as? JSONObject
                        val propertiesExist = (it.tslProperty is JSONObject)
                        // iotId is productKey and deviceName joined directly: productKey "pk" with
                        // deviceName "cam1" gives "pkcam1". online == 1 is ONLINE, and any other
                        // value is OFFLINE.
                        LanDeviceInfo(
                          iotId = it.productKey + it.deviceName,
                          it.productKey, deviceName = it.deviceName,
                          status = if (it.online == 1) DeviceStatus.ONLINE else DeviceStatus.OFFLINE,
                        ).apply {
                          processTslProperties(this, tslProperties)
                          this.parentNodeType = DeviceNodeTypeEnum.GATEWAY
                        }
                      }
                      // An empty subDevList produces an empty list, not an error.
                      onResultListenerWrapper.onResult(result)
                    }
            }
            )
            }
    }

}
