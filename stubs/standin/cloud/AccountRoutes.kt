// Stand-in for the IoT cloud's start and account paths (see CloudStandIn): data-centre discovery
// (answering with this stand-in's own address as the gateway), register, login, third-party login,
// verify codes, password reset and change, profile and head image, logout, user entities, upload and
// download URLs, and push-client registration. Each route reads and changes the data below for the
// calling user. Upload and download URLs point at OssStandIn.
package standin.cloud

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object AccountRoutes {
    class User(val userId: Long, val account: String, val accountType: String?, @Volatile var password: String?) {
        @Volatile
        var avatar: String? = null
    }

    class Entity(val value: String, val updateTime: Long)

    /** Users by account name. */
    val users = ConcurrentHashMap<String, User>()

    /** The last verify code sent to each account. */
    val codes = ConcurrentHashMap<String, String>()

    /** Each user's entities by attribute id; a new user starts with [defaultEntities]. */
    val entities = ConcurrentHashMap<Long, MutableMap<Int, Entity>>()
    val defaultEntities = mapOf(1 to "600")

    /** Each user's registered push client (the register params). */
    val pushClients = ConcurrentHashMap<Long, Map<String, Any?>>()

    /** Region ids by domain abbreviation; any other country is region 2. */
    private val regionIds = mapOf("CN" to 1)
    private val clock = AtomicLong(System.currentTimeMillis())

    private fun open(handler: (CloudCall) -> Any?) = Route(false, handler)
    private fun auth(handler: (CloudCall) -> Any?) = Route(true, handler)
    private fun CloudCall.str(key: String): String? = params.getString(key)
    private fun userOf(call: CloudCall) = users.values.first { it.userId == call.userId }

    private fun dataCentre(regionId: Int, services: List<String>): Map<String, Any?> {
        val host = CloudStandIn.host
        val addresses = mapOf(
            "gateway" to mapOf("name" to "gateway", "domain" to host, "protocol" to "http"),
            "stun" to mapOf("name" to "stun", "domain" to host.substringBefore(':') + ":3478", "protocol" to "stun"),
            "webH5" to mapOf("name" to "webH5", "domain" to "$host/h5", "protocol" to "http"),
        )
        return mapOf("regionId" to regionId, "timestamp" to System.currentTimeMillis(), "addresses" to services.mapNotNull { addresses[it] })
    }

    private fun services(call: CloudCall) = call.params.getJSONArray("services")?.map { it.toString() } ?: emptyList()

    private fun addUser(account: String, accountType: String?, password: String?, loginName: String?): User {
        if (users.containsKey(account)) throw CloudError(30101, "account already exists")
        val user = User(CloudStandIn.store.addAccount(loginName ?: account).userId, account, accountType, password)
        users[account] = user
        val now = clock.incrementAndGet()
        entities[user.userId] = ConcurrentHashMap(defaultEntities.mapValues { Entity(it.value, now) })
        return user
    }

    private fun login(call: CloudCall): Map<String, Any?> {
        val user = users[call.str("account") ?: ""] ?: throw CloudError(30103, "account not found")
        if (user.password != call.str("password")) throw CloudError(30104, "wrong password")
        return CloudStandIn.store.issueTokens(user.userId, call.appKey)
    }

    private fun thirdLogin(call: CloudCall): Map<String, Any?> {
        val account = "third-" + call.str("password")
        val user = users[account] ?: addUser(account, call.str("accountType"), null, null)
        return CloudStandIn.store.issueTokens(user.userId, call.appKey)
    }

    private fun checkCode(account: String, code: String?) {
        if (code == null || codes[account] != code) throw CloudError(30105, "wrong verify code")
        codes.remove(account)
    }

    private fun userEntities(call: CloudCall): Map<String, Any?> {
        val since = call.params.getLong("lastUpdateTime") ?: 0L
        val own = entities[call.userId] ?: emptyMap<Int, Entity>()
        val ids = call.params.getJSONArray("attributeIdList")?.map { (it as Number).toInt() } ?: own.keys.toList()
        val changed = ids.mapNotNull { id -> own[id]?.takeIf { it.updateTime > since }?.let { id to it } }
        return mapOf(
            "attributeMap" to changed.associate { (id, e) -> id.toString() to mapOf("value" to e.value, "updateTime" to e.updateTime) },
            "maxUpdateTimeValue" to (own.values.maxOfOrNull { it.updateTime } ?: since),
        )
    }

    val routes: Map<String, Route> = mapOf(
        "/client/datacenter/get" to open { dataCentre(regionIds[it.str("domainAbbreviation")] ?: 2, services(it)) },
        "/client/datacenter/getByRegionId" to open { dataCentre(it.params.getIntValue("regionId"), services(it)) },
        "/client/account/register" to open {
            if (it.str("password").isNullOrEmpty()) checkCode(it.str("account") ?: "", it.str("verifyCode"))
            mapOf("userId" to addUser(it.str("account") ?: "", it.str("accountType"), it.str("password"), it.str("loginName")).userId)
        },
        "/client/account/login" to open { login(it) },
        "/client/account/third/login" to open { thirdLogin(it) },
        "/client/account/code/send" to open {
            codes[it.str("account") ?: ""] = (100000 + clock.incrementAndGet() % 900000).toString()
            null
        },
        "/client/account/pwd/reset" to open {
            val user = users[it.str("account") ?: ""] ?: throw CloudError(30103, "account not found")
            checkCode(user.account, it.str("verifyCode"))
            user.password = it.str("password")
            null
        },
        "/client/account/pwd/change" to auth {
            val user = userOf(it)
            if (user.password != it.str("oldPassword")) throw CloudError(30104, "wrong password")
            user.password = it.str("newPassword")
            null
        },
        "/client/account/user/profile" to auth {
            val profile = CloudStandIn.store.profile(it.userId!!, it.request.getString("language"))
            val user = users.values.firstOrNull { user -> user.userId == it.userId } ?: return@auth profile
            profile + mapOf(
                "avatarUrl" to user.avatar,
                "userAccountList" to listOf(mapOf("account" to user.account, "accountType" to user.accountType)),
            )
        },
        "/client/account/user/update" to auth {
            it.str("avatarUrl")?.let { avatar -> userOf(it).avatar = avatar }
            null
        },
        "/client/account/logout" to auth {
            CloudStandIn.store.expire(it.request.getString("iotToken"))
            null
        },
        "/client/user/entity/get" to auth { userEntities(it) },
        "/client/upload/url/get" to auth {
            val name = "${it.userId}/${it.params.getIntValue("useType")}/${clock.incrementAndGet()}.${it.str("picType") ?: "jpg"}"
            mapOf("url" to OssStandIn.urlOf(name), "fileName" to name)
        },
        "/client/download/url/get" to auth {
            mapOf("url" to OssStandIn.urlOf(it.str("fileName") ?: ""))
        },
        "/client/pns/registerClient" to auth {
            pushClients[it.userId!!] = it.params.toMap()
            null
        },
        "/client/pns/unregisterClient" to auth {
            pushClients.remove(it.userId!!)
            null
        },
    )
}
