// Stand-in for the IoT cloud's device paths (see CloudStandIn): device list and details, nickname,
// unbinding, battery history, wake-up, product thumbnails and info, provisioning (token, token bind,
// QR quick bind and its check, test-device bind), sharing and share codes, OTA, app version,
// groups, device entities, push schedule and localised texts. Each route reads and changes
// DeviceStore for the calling user.
package standin.cloud

import com.alibaba.fastjson.JSONObject

object DeviceRoutes {
    val store = DeviceStore()

    private fun auth(handler: (CloudCall) -> Any?) = Route(true, handler)

    private fun CloudCall.user() = userId!!
    private fun CloudCall.str(key: String): String? = params.getString(key)
    private fun CloudCall.strings(key: String): List<String> = params.getJSONArray(key)?.map { it.toString() } ?: emptyList()
    private fun CloudCall.longs(key: String): List<Long> = params.getJSONArray(key)?.map { (it as Number).toLong() } ?: emptyList()
    private fun loginName(userId: Long) = CloudStandIn.store.profile(userId, null)["loginName"] as String?

    private fun deviceJson(device: DeviceStore.Device, binding: DeviceStore.Binding?) = mapOf(
        "iotId" to device.iotId, "productKey" to device.productKey, "deviceName" to device.deviceName,
        "status" to device.status, "owned" to if (binding?.owned != false) "1" else "0", "gmtModified" to 0L,
        "region" to null, "identityId" to null, "productName" to store.products[device.productKey]?.name,
        "productModel" to device.productKey, "nickName" to binding?.nickName, "netType" to "NET_WIFI",
        "groupId" to binding?.groupId, "sharePermissionList" to binding?.permissions,
        "nodeType" to if (store.devices.values.any { it.parentIotId == device.iotId }) "GATEWAY" else "DEVICE"
    )

    private fun page(call: CloudCall, all: List<Any?>, key: String = "data"): Map<String, Any?> {
        val pageNo = call.params.getInteger("pageNo") ?: 1
        val pageSize = call.params.getInteger("pageSize") ?: 100
        return mapOf("pageNo" to pageNo, "pageSize" to pageSize, "total" to all.size,
            key to all.drop((pageNo - 1) * pageSize).take(pageSize))
    }

    /**
     * Every bind answer gives the category camera and no page router url, whatever the product,
     * while the real cloud's answer carries the bound product's own category.
     */
    private fun bindAnswer(device: DeviceStore.Device, extra: Map<String, Any?> = emptyMap()) = mapOf(
        "iotId" to device.iotId, "productKey" to device.productKey, "deviceName" to device.deviceName,
        "categoryKey" to "camera", "pageRouterUrl" to null
    ) + extra

    private fun shareJson(share: DeviceStore.Share, userId: Long): Map<String, Any?> {
        val device = store.devices[share.iotId]
        return mapOf(
            "recordId" to share.recordId, "batchId" to share.batchId, "iotId" to share.iotId,
            "productKey" to device?.productKey, "deviceName" to device?.deviceName, "status" to share.status,
            "initiatorAlias" to loginName(share.fromUser), "receiverAlias" to share.toName,
            "isReceiver" to if (share.fromUser == userId) 0 else 1, "gmtCreate" to share.time,
            "gmtModified" to share.time, "permissionList" to share.permissions, "initiatorIdentityId" to share.fromUser,
            "receiverIdentityId" to 0, "nickName" to null
        )
    }

    private fun sharesOf(userId: Long): List<DeviceStore.Share> {
        val name = loginName(userId)
        return store.shares.filter { it.fromUser == userId || it.toName == name }
    }

    /** The devices of the list that this user owns, and a failure entry for each other one. */
    private fun owned(userId: Long, iotIds: List<String>): Pair<List<String>, List<Map<String, Any?>>> {
        val (mine, others) = iotIds.partition { store.bindingsOf(userId)[it]?.owned == true }
        return mine to others.map { mapOf("iotId" to it, "code" to DeviceStore.DEVICE_NOT_BOUND, "message" to "not the owner") }
    }

    private fun otaJson(device: DeviceStore.Device, call: CloudCall): Map<String, Any?> {
        val firmware = store.products[device.productKey]?.firmware
        val status = when {
            device.otaProgress in 0..99 -> "UPGRADING"
            device.otaProgress >= 100 -> "SUCCEEDED"
            firmware != null && firmware != device.version -> "TO_BE_UPGRADED"
            else -> "NO_UPGRADE"
        }
        // The firmware url always points at the local host, and size, sign and otaType are fixed
        // at 1024, none and full for every firmware, where the real cloud answers with the file's
        // own download address, size and signature.
        return mapOf(
            "iotId" to device.iotId, "moduleName" to (call.str("moduleName") ?: "default"), "currentVersion" to device.version,
            "firmwareVersion" to (firmware ?: device.version), "status" to status, "otaType" to "full",
            "url" to firmware?.let { "http://127.0.0.1/firmware/${device.productKey}/$it.bin" }, "size" to 1024,
            "sign" to null, "signMethod" to "MD5", "details" to "firmware $firmware",
            "desc" to "${maxOf(device.otaProgress, 0)}%"
        )
    }

    private fun confirmOta(userId: Long, iotId: String?) {
        val (device, _) = store.bound(userId, iotId)
        if (store.products[device.productKey]?.firmware.let { it != null && it != device.version }) device.otaProgress = 0
    }

    val routes: Map<String, Route> = mapOf(
        "/client/uc/listBindingByAccount" to auth { call ->
            val owned = call.params.getInteger("owned")
            val groupId = call.params.getLong("groupId")
            page(call, store.bindingsOf(call.user()).values
                .filter { owned == null || it.owned == (owned == 1) }
                .filter { groupId == null || it.groupId == groupId }
                .mapNotNull { b -> store.devices[b.iotId]?.let { deviceJson(it, b) } })
        },
        "/client/subdevices/list" to auth { call ->
            val gateway = call.params.getJSONObject("deviceInfo")?.let { it.getString("productKey") + it.getString("deviceName") }
            page(call, store.devices.values.filter { it.parentIotId == gateway }.map { deviceJson(it, null) })
        },
        "/client/thing/status/get" to auth { call ->
            val device = store.devices[call.str("iotId")] ?: throw CloudError(DeviceStore.DEVICE_NOT_FOUND, "no such device")
            mapOf("status" to device.status, "time" to System.currentTimeMillis())
        },
        "/client/uc/setDeviceNickName" to auth { call -> store.bound(call.user(), call.str("iotId")).second.nickName = call.str("nickName"); null },
        "/client/uc/unbindAccountAndDev" to auth { call -> store.unbind(call.user(), call.str("iotId")!!); null },
        "/client/electric/quantity/timeline/get" to auth { call ->
            val (device, _) = store.bound(call.user(), call.str("iotId"))
            val from = call.params.getLongValue("startTime")
            val to = call.params.getLongValue("endTime")
            val limit = call.params.getInteger("limit") ?: Int.MAX_VALUE
            val points = device.battery.filter { it.first in from..to }.sortedBy { it.first }
            mapOf("electricQuantityList" to points.take(limit).map { mapOf("time" to it.first, "electricQuantity" to it.second) },
                "nextValid" to (points.size > limit), "nextTime" to points.getOrNull(limit)?.first,
                "productKey" to device.productKey, "deviceName" to device.deviceName)
        },
        "/client/device/wakeup" to auth { call ->
            val (device, _) = store.bound(call.user(), call.str("iotId"))
            // a sleeping device (4) wakes and is online (1); an offline one stays as it is
            if (device.status == 4) device.status = 1
            null
        },
        "/client/net-bootable/product/thumbs" to auth { call ->
            mapOf("thumbs" to call.strings("productKeys").mapNotNull { pk -> store.products[pk]?.let { pk to it.thumb } }.toMap())
        },
        "/client/net-bootable/products" to auth {
            mapOf("products" to store.products.values.map {
                // productId is the hash code of the product key, so it can be negative or shared
                // by two keys, whereas the real cloud gives each product an id of its own.
                mapOf("productId" to it.productKey.hashCode().toLong(), "productKey" to it.productKey,
                    "productNames" to mapOf("en_US" to it.name), "bootConfig" to "{\"pr\":{\"image\":\"${it.thumb}\"}}")
            })
        },
        "/client/thing/allProductInfo/getByProductKey" to auth { call ->
            val product = store.products[call.str("productKey")] ?: throw CloudError(DeviceStore.DEVICE_NOT_FOUND, "no such product")
            // Apart from the key, id and name, every field here is the same for every product
            // (direct access, Wi-Fi, a plain device node, development status), unlike the real
            // cloud, which answers with that product's own settings.
            mapOf("accessMethod" to "direct", "gmtModified" to 0L, "modifier" to "", "productKey" to product.productKey,
                "creator" to "", "productId" to product.productKey.hashCode(), "dataFormat" to "ALINK_FORMAT",
                "netType" to "NET_WIFI", "nodeType" to "DEVICE", "gmtCreate" to 0L, "name" to product.name,
                "tenantId" to 1, "connectMode" to "wifi", "categoryId" to 1, "status" to "DEVELOPMENT_STATUS")
        },
        "/client/living/awss/token/create" to auth { call ->
            val token = DeviceStore.newToken()
            val random = DeviceStore.newToken().take(8)
            store.tokens[token] = call.user() to random
            mapOf("token" to token, "expiredTime" to System.currentTimeMillis() + 10 * 60 * 1000L, "random" to random)
        },
        "/client/awss/token/user/bind" to auth { call ->
            if (store.tokens[call.str("token")]?.first != call.user()) throw CloudError(DeviceStore.TOKEN_UNKNOWN, "unknown token")
            bindAnswer(store.bindOwner(call.user(), call.str("productKey"), call.str("deviceName")))
        },
        "/client/qrcode/quick/bind" to auth { call ->
            bindAnswer(store.bindOwner(call.user(), call.str("productKey"), call.str("deviceName")), mapOf("bindTraceId" to DeviceStore.newToken()))
        },
        "/client/bind/device/check" to auth { call ->
            val iotId = call.str("productKey") + call.str("deviceName")
            mapOf("iotId" to iotId, "productKey" to call.str("productKey"), "deviceName" to call.str("deviceName"),
                "bindStatus" to if (store.bindingsOf(call.user())[iotId] != null) 1 else 0)
        },
        "/client/test/device/quick/bind" to auth { call ->
            bindAnswer(store.bindOwner(call.user(), call.str("productKey"), call.str("deviceName")))
        },
        "/client/uc/shareDevices" to auth { call ->
            val (mine, failed) = owned(call.user(), call.strings("iotIdList"))
            val batchId = store.nextId()
            mine.forEach {
                store.shares += DeviceStore.Share(store.nextId(), batchId, it, call.user(), call.str("accountAttr")!!,
                    call.strings("permissionList"), System.currentTimeMillis())
            }
            mapOf("failList" to failed)
        },
        "/client/uc/getShareNoticeList" to auth { call ->
            page(call, sharesOf(call.user()).map { shareJson(it, call.user()) + mapOf("batchInfo" to mapOf("recordCount" to 1)) })
        },
        "/client/living/user/device/share/count" to auth { call ->
            val iotId = call.str("iotId")
            page(call, store.bindingsOf(call.user()).values.filter { it.owned && (iotId == null || it.iotId == iotId) }.map { b ->
                val device = store.devices[b.iotId]!!
                mapOf("nickName" to b.nickName, "iotId" to b.iotId, "productKey" to device.productKey, "deviceName" to device.deviceName,
                    "shareCount" to store.shares.count { it.iotId == b.iotId && it.status < 2 })
            }, "items") + mapOf("maxShareCount" to 10)
        },
        "/client/share/receiver/unconfirmed" to auth { call ->
            val name = loginName(call.user())
            val from = call.params.getLong("startTime") ?: 0L
            val to = call.params.getLong("endTime") ?: Long.MAX_VALUE
            val waiting = store.shares.filter { it.toName == name && it.status == 0 && it.time in from..to }
            mapOf("total" to waiting.size, "data" to waiting.map { shareJson(it, call.user()) })
        },
        "/client/uc/confirmShare" to auth { call ->
            val name = loginName(call.user())
            val agree = call.params.getIntValue("agree") == 1
            call.longs("recordIdList").forEach { id ->
                val share = store.shares.firstOrNull { it.recordId == id && it.toName == name && it.status == 0 }
                    ?: throw CloudError(DeviceStore.SHARE_CODE_INVALID, "no such share")
                share.status = if (agree) 1 else 2
                if (agree) store.bindShared(call.user(), share.iotId, share.permissions)
            }
            null
        },
        "/client/uc/cancelShare" to auth { call ->
            call.longs("recordIdList").forEach { id ->
                val share = store.shares.firstOrNull { it.recordId == id && it.fromUser == call.user() }
                    ?: throw CloudError(DeviceStore.SHARE_CODE_INVALID, "no such share")
                if (share.status == 1) store.bindings.forEach { (userId, b) -> if (loginName(userId) == share.toName) b.remove(share.iotId) }
                share.status = 3
            }
            null
        },
        "/client/living/user/device/shared/list" to auth { call ->
            store.bound(call.user(), call.str("iotId"))
            page(call, store.shares.filter { it.iotId == call.str("iotId") && it.status < 2 }.map {
                mapOf("recordId" to it.recordId, "batchId" to it.batchId, "status" to it.status, "receiverIdentityId" to 0,
                    "receiverAlias" to it.toName, "receiverAvatarUrl" to null, "permissionList" to it.permissions)
            }, "items")
        },
        "/client/living/user/device/shared/record/query" to auth { call ->
            val batchId = call.params.getLongValue("batchId")
            page(call, sharesOf(call.user()).filter { it.batchId == batchId }.map { shareJson(it, call.user()) })
        },
        "/client/uc/generateShareQrCode" to auth { call ->
            val (mine, failed) = owned(call.user(), call.strings("iotIdList"))
            val qrKey = DeviceStore.newToken()
            val expireTime = System.currentTimeMillis() + 10 * 60 * 1000L
            store.shareCodes[qrKey] = DeviceStore.ShareCode(call.user(), mine, call.strings("permissionList"), expireTime)
            mapOf("qrKey" to qrKey, "expireTime" to expireTime, "failList" to failed)
        },
        "/client/uc/scanBindByShareQrCode" to auth { call ->
            val code = store.shareCodes[call.str("qrKey")]?.takeIf { it.expireTime > System.currentTimeMillis() }
                ?: throw CloudError(DeviceStore.SHARE_CODE_INVALID, "share code is invalid")
            val (bound, failed) = code.iotIds.partition { store.owner(it) == code.userId }
            bound.forEach { store.bindShared(call.user(), it, code.permissions) }
            mapOf("iotIdList" to bound, "failList" to failed.map { mapOf("iotId" to it, "code" to DeviceStore.DEVICE_NOT_BOUND, "message" to "no longer shared") })
        },
        "/client/user/share/setPermissionList" to auth { call ->
            val share = store.shares.firstOrNull { it.recordId == call.params.getLongValue("recordId") && it.fromUser == call.user() }
                ?: throw CloudError(DeviceStore.SHARE_CODE_INVALID, "no such share")
            share.permissions = call.strings("permissionList")
            store.bindings.forEach { (userId, b) -> if (loginName(userId) == share.toName) b[share.iotId]?.permissions = share.permissions }
            null
        },
        "/client/living/ota/firmware/file/get" to auth { call -> otaJson(store.bound(call.user(), call.str("iotId")).first, call) },
        "/client/living/ota/confirm/single" to auth { call -> confirmOta(call.user(), call.str("iotId")); null },
        "/client/living/ota/confirm" to auth { call ->
            call.params.getJSONArray("devices")?.forEach { confirmOta(call.user(), (it as JSONObject).getString("iotId")) }
            null
        },
        "/client/living/ota/progress/get" to auth { call ->
            val (device, _) = store.bound(call.user(), call.str("iotId"))
            // each query finds the upgrade half a step further; at 100 the device runs the new version
            if (device.otaProgress in 0..99) {
                // In the real cloud, progress comes from the device's own reports and does not
                // move merely because the app asks.
                device.otaProgress += 50
                if (device.otaProgress >= 100) device.version = store.products[device.productKey]?.firmware ?: device.version
            }
            otaJson(device, call)
        },
        "/client/app/ota/check" to auth { call ->
            val latest = store.appVersions[call.str("bundleId")]
            val newer = latest != null && latest.first.split('.').map { it.toInt() }.zip(call.str("version")!!.split('.').map { it.toInt() })
                .firstOrNull { it.first != it.second }?.let { it.first > it.second } == true
            mapOf("hasNewVersion" to newer, "version" to latest?.first, "url" to latest?.second.takeIf { newer },
                "desc" to latest?.let { "version ${it.first}" }, "forceUpgrade" to false)
        },
        "/client/device/group/create" to auth { call ->
            val group = DeviceStore.Group(store.nextId(), call.user(), call.str("name")!!).also { store.groups[it.groupId] = it }
            call.strings("iotIdList").forEach { store.bound(call.user(), it).second.groupId = group.groupId }
            mapOf("groupId" to group.groupId)
        },
        "/client/device/group/list" to auth { call ->
            page(call, store.groups.values.filter { it.userId == call.user() }.sortedBy { it.groupId }.map { g ->
                val members = store.bindingsOf(call.user()).values.filter { it.groupId == g.groupId }
                mapOf("groupId" to g.groupId, "name" to g.name, "deviceCount" to members.size,
                    "deviceList" to members.map { deviceJson(store.devices[it.iotId]!!, it) })
            }, "items")
        },
        "/client/device/group/update" to auth { call -> group(call).name = call.str("name")!!; null },
        "/client/device/group/delete" to auth { call ->
            val group = group(call)
            store.groups.remove(group.groupId)
            store.bindingsOf(call.user()).values.filter { it.groupId == group.groupId }.forEach { it.groupId = null }
            null
        },
        "/client/device/group/device/add" to auth { call ->
            val group = group(call)
            call.strings("iotIdList").forEach { store.bound(call.user(), it).second.groupId = group.groupId }
            null
        },
        "/client/device/group/device/delete" to auth { call ->
            val group = group(call)
            call.strings("iotIdList").forEach { id -> store.bindingsOf(call.user())[id]?.takeIf { it.groupId == group.groupId }?.groupId = null }
            null
        },
        "/client/device/entity/get" to auth { call ->
            val (device, _) = store.bound(call.user(), call.str("iotId"))
            val since = call.params.getLong("lastUpdateTime") ?: 0L
            val ids = call.strings("attributeIdList")
            val changed = device.entities.filter { (id, v) -> id in ids && v.second > since }
            mapOf("attributeMap" to changed.mapValues { mapOf("value" to it.value.first, "updateTime" to it.value.second) },
                "maxUpdateTimeValue" to (device.entities.values.maxOfOrNull { it.second } ?: 0L))
        },
        "/client/device/entity/save" to auth { call ->
            val (device, _) = store.bound(call.user(), call.str("iotId"))
            call.params.getJSONArray("attributeList")?.forEach {
                val item = it as JSONObject
                device.entities[item.getString("id")] = item.getString("value") to System.currentTimeMillis()
            }
            null
        },
        "/client/pns/schedule/get" to auth { call -> mapOf("schedule" to store.schedules[store.bound(call.user(), call.str("iotId")).first.iotId]) },
        "/client/pns/schedule/set" to auth { call -> store.schedules[store.bound(call.user(), call.str("iotId")).first.iotId] = call.str("schedule")!!; null },
        "/client/i18n/entity/get" to auth { call ->
            val texts = store.texts[call.request.getString("language")] ?: emptyMap()
            val since = call.params.getLong("lastUpdateTime") ?: 0L
            val keys = call.params.getJSONArray("keys")?.map { it.toString() }
            val items = texts.filter { (k, v) -> (keys == null || k in keys) && v.second > since }
            mapOf("list" to items.map { mapOf("key" to it.key, "value" to it.value.first) },
                "updateTime" to (texts.values.maxOfOrNull { it.second } ?: 0L))
        },
    )

    private fun group(call: CloudCall) = store.groups[call.params.getLongValue("groupId")]?.takeIf { it.userId == call.user() }
        ?: throw CloudError(DeviceStore.DEVICE_NOT_FOUND, "no such group")
}
