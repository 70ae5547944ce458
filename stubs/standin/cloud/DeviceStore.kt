// Stand-in for the IoT cloud's device data (see CloudStandIn and DeviceRoutes): products, devices
// and the users they are bound to, provisioning tokens, shares and share codes, groups, firmware
// and app versions, device entities and localised texts, in memory. Devices are registered by the
// run (as a factory does); users bind, share and change them through the SDK's calls.
package standin.cloud

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class DeviceStore {
    class Product(val productKey: String, val name: String, val thumb: String, var firmware: String? = null)

    class Device(val iotId: String, val productKey: String, val deviceName: String, @Volatile var status: Int) {
        var version = "1.0.0"
        var otaProgress = -1
        var parentIotId: String? = null
        val battery = CopyOnWriteArrayList<Pair<Long, Int>>()
        /** entity id -> (value, update time) */
        val entities = ConcurrentHashMap<String, Pair<String, Long>>()
    }

    class Binding(val iotId: String, val owned: Boolean, var nickName: String?, var permissions: List<String>, var groupId: Long? = null)

    class Share(
        val recordId: Long, val batchId: Long, val iotId: String, val fromUser: Long, val toName: String,
        var permissions: List<String>, val time: Long
    ) {
        /** 0 waiting, 1 accepted, 2 refused, 3 cancelled */
        @Volatile var status = 0
    }

    class Group(val groupId: Long, val userId: Long, var name: String)

    val products = ConcurrentHashMap<String, Product>()
    val devices = ConcurrentHashMap<String, Device>()
    /** userId -> its bindings by iotId */
    val bindings = ConcurrentHashMap<Long, ConcurrentHashMap<String, Binding>>()
    /** provisioning token -> (userId, random) */
    val tokens = ConcurrentHashMap<String, Pair<Long, String>>()
    val shares = CopyOnWriteArrayList<Share>()
    /** share code -> (userId, iotIds, permissions, expire time) */
    val shareCodes = ConcurrentHashMap<String, ShareCode>()
    val groups = ConcurrentHashMap<Long, Group>()
    /** bundle id -> (version, url) */
    val appVersions = ConcurrentHashMap<String, Pair<String, String>>()
    /** language -> key -> (value, update time) */
    val texts = ConcurrentHashMap<String, ConcurrentHashMap<String, Pair<String, Long>>>()
    /** iotId -> push schedule */
    val schedules = ConcurrentHashMap<String, String>()

    class ShareCode(val userId: Long, val iotIds: List<String>, val permissions: List<String>, val expireTime: Long)

    private val ids = AtomicLong(100)

    fun nextId() = ids.incrementAndGet()

    fun addProduct(productKey: String, name: String): Product =
        Product(productKey, name, "http://127.0.0.1/thumbs/$productKey.png").also { products[productKey] = it }

    /** Registers a device as its maker does; iotId is productKey and deviceName joined. */
    fun addDevice(productKey: String, deviceName: String, status: Int = 1): Device =
        Device(productKey + deviceName, productKey, deviceName, status).also { devices[it.iotId] = it }

    fun setText(language: String, key: String, value: String) {
        texts.getOrPut(language) { ConcurrentHashMap() }[key] = value to System.currentTimeMillis()
    }

    fun bindingsOf(userId: Long) = bindings.getOrPut(userId) { ConcurrentHashMap() }

    /** The device bound to this user, else the cloud's error. */
    fun bound(userId: Long, iotId: String?): Pair<Device, Binding> {
        val binding = iotId?.let { bindingsOf(userId)[it] } ?: throw CloudError(DEVICE_NOT_BOUND, "device is not bound to this user")
        return devices[binding.iotId]!! to binding
    }

    fun owner(iotId: String): Long? = bindings.entries.firstOrNull { it.value[iotId]?.owned == true }?.key

    /** Binds a registered device to its first owner; a device that has an owner is refused. */
    @Synchronized
    fun bindOwner(userId: Long, productKey: String?, deviceName: String?): Device {
        val device = devices["$productKey$deviceName"] ?: throw CloudError(DEVICE_NOT_FOUND, "no such device")
        if (owner(device.iotId) != null) throw CloudError(DEVICE_ALREADY_BOUND, "device is already bound")
        bindingsOf(userId)[device.iotId] = Binding(device.iotId, true, null, emptyList())
        return device
    }

    fun bindShared(userId: Long, iotId: String, permissions: List<String>) {
        if (bindingsOf(userId)[iotId] == null) bindingsOf(userId)[iotId] = Binding(iotId, false, null, permissions)
    }

    /** The owner's unbinding also ends every share of the device. */
    fun unbind(userId: Long, iotId: String) {
        val (_, binding) = bound(userId, iotId)
        bindingsOf(userId).remove(iotId)
        if (binding.owned) {
            bindings.values.forEach { it.remove(iotId) }
            shares.filter { it.iotId == iotId && it.status < 2 }.forEach { it.status = 3 }
        }
    }

    companion object {
        const val DEVICE_NOT_FOUND = 2401
        const val DEVICE_ALREADY_BOUND = 2402
        const val DEVICE_NOT_BOUND = 2403
        const val SHARE_CODE_INVALID = 2404
        const val TOKEN_UNKNOWN = 2405

        fun newToken() = UUID.randomUUID().toString().replace("-", "")
    }
}
