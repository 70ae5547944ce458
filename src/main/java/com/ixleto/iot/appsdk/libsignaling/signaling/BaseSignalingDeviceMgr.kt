/*
 * Cloud device channel that keeps, for each device key (productKey+deviceName), its region and
 * iotId, both in memory and as JSON in SharedPreferences under getCacheKey(). When a send targets
 * a known device and there is no client, connectFor starts connect. createSignalingClient then
 * asks the subclass's assignThingSignalingAddress, through resolveRegionCoroutine, for that
 * region's server, blocking on a latch. It builds a SigConnection from the returned addresses.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rtcx.im.sdk.SigConnection
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * 云端设备信令通道: 按设备所在区域向网关申请信令地址后连接.
 * 设备(productKey+deviceName)与区域的对应关系保存在 getCacheKey() 下.
 */
abstract class BaseSignalingDeviceMgr : AbstractSignalingProtocol() {

    /**
     * region may be null when read back from preferences, while entries without an iotId are
     * skipped on load.
     */
    class DeviceRegionInfo2(val region: String?, val iotId: String)

    // <productKey+deviceName, 区域>
    private val dstUserIdRegions = ConcurrentHashMap<String, DeviceRegionInfo2>()

    /**
     * Set by connectFor; createSignalingClient uses it and falls back to the first saved device.
     */
    @Volatile
    private var targetDstUserId: String? = null

    /** 保存设备区域的 SharedPreferences 键 */
    abstract fun getCacheKey(): String

    abstract override fun getTag(): String

    abstract override fun getToken(): String

    abstract suspend fun assignThingSignalingAddress(group: String, iotId: String, region: String): SignalingAddressResp?

    override fun getCurrentChannel(): SignalingChannelModeItemEnum = SignalingChannelModeItemEnum.DEVICE_CHANNEL

    suspend fun requestSignalingAddress(userIdOrIotId: String, region: String?): SignalingAddressResp? {
        // Always uses group "sig", and a null region is sent as an empty string.
        return assignThingSignalingAddress("sig", userIdOrIotId, region ?: "")
    }

    fun saveDstUserIdRegion(dstUserId: String, region: String, iotId: String) {
        // Loads the saved entries first, so saving one device doesn't overwrite the stored map
        // with that entry alone.
        loadRegions()
        dstUserIdRegions[dstUserId] = DeviceRegionInfo2(region, iotId)
        // Every save rewrites the whole map.
        SharedPreferenceUtil.putString(getCacheKey(), JsonUtils.toJsonString(dstUserIdRegions))
    }

    fun getRegion(iotId: String): String? {
        loadRegions()
        return dstUserIdRegions.values.firstOrNull { it.iotId == iotId }?.region
    }

    private fun loadRegions() {
        // Reads preferences only while the map is empty; once anything is in memory, the stored
        // copy is not read again.
        if (dstUserIdRegions.isNotEmpty()) return
        val saved = JsonUtils.parseJson(SharedPreferenceUtil.getString(getCacheKey(), "")) ?: return
        for (key in saved.keys) {
            val item = saved.getJSONObject(key) ?: continue
            // putIfAbsent keeps entries added in memory in the meantime, and the continue inside
            // the call skips items that have no iotId.
            dstUserIdRegions.putIfAbsent(key, DeviceRegionInfo2(item.getString("region"), item.getString("iotId") ?: continue))
        }
    }

    /**
     * 发给一台已知区域的设备而通道未连接时, 连接该设备区域的信令服务器.
     */
    override fun connectFor(dstUserId: String): Boolean {
        loadRegions()
        val key = appKey
        // For an unknown device or a missing appKey it returns false, so send runs the action now
        // and it fails for lack of a connection.
        if (key == null || !dstUserIdRegions.containsKey(dstUserId)) return false
        targetDstUserId = dstUserId
        // Called under the base class lock through send; connect re-enters that lock and sets
        // connecting before this returns true.
        connect(key)
        return true
    }

    /**
     * 向最近一台要通信的设备的区域申请信令地址; 阻塞调用线程最多 15 秒.
     */
    override fun createSignalingClient(): SigConnection? {
        loadRegions()
        // With no target, it takes the map's first key, whose order ConcurrentHashMap does not
        // define; an empty map gives null.
        val dstUserId = targetDstUserId ?: dstUserIdRegions.keys.firstOrNull() ?: return null
        val regionInfo = dstUserIdRegions[dstUserId] ?: return null
        val addressResp = Ref.ObjectRef<SignalingAddressResp?>()
        val userId = Ref.ObjectRef<String>().apply { element = regionInfo.iotId }
        // The latch lets this blocking method wait for the suspend call, and the finally counts it
        // down even if resolution throws.
        val latch = CountDownLatch(1)
        GlobalScope.launch(Dispatchers.IO) {
            try {
                resolveRegionCoroutine(addressResp, userId, regionInfo, dstUserId, latch)
            } finally {
                latch.countDown()
            }
        }
        // If 15 s pass first, it reads whatever the coroutine has stored by then, and with no
        // addresses it returns null.
        latch.await(15, TimeUnit.SECONDS)
        val addresses = addressResp.element?.addresses
        IoTLogger.d(getTag(), "createSignalingClient $dstUserId addresses=$addresses")
        // Null or empty addresses give null, which connect logs as no signaling client.
        if (addresses.isNullOrEmpty()) return null
        // The comma-separated addresses become the address JSON, passed with the current user id
        // and the app cache directory.
        return SigConnection.createClient(
            formatSignalingAddress(addresses),
            IoTUserInfoCenter.userId.toString(),
            DirectoryMgrUtils.getAppCacheDir(),
            ""
        )
    }
}
