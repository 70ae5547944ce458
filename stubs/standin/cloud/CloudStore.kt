// Stand-in for the IoT cloud's data (see CloudStandIn): apps and their secrets, accounts, and the
// access and refresh tokens that it issues, in memory.
package standin.cloud

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class CloudStore {
    class Account(val userId: Long, val loginName: String)

    private class Session(val userId: Long, val refreshToken: String, val expireTime: Long)

    private val apps = ConcurrentHashMap<String, String>()
    private val accounts = ConcurrentHashMap<Long, Account>()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val nextUserId = AtomicLong(1000)

    /** Token lifetime in ms. */
    var tokenLifetime = 2 * 60 * 60 * 1000L

    fun addApp(appKey: String, appSecret: String) {
        apps[appKey] = appSecret
    }

    fun appSecret(appKey: String?): String? = appKey?.let { apps[it] }

    fun addAccount(loginName: String): Account =
        Account(nextUserId.incrementAndGet(), loginName).also { accounts[it.userId] = it }

    /** A new session for the user: the fields of the login answer. */
    fun issueTokens(userId: Long, appKey: String): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val session = Session(userId, UUID.randomUUID().toString(), now + tokenLifetime)
        val accessToken = UUID.randomUUID().toString()
        sessions[accessToken] = session
        refreshTokens[session.refreshToken] = accessToken
        return mapOf(
            "accessToken" to accessToken, "userId" to userId, "appKey" to appKey, "tenantId" to 1L,
            "accessTokenCreateTime" to now, "accessTokenExpireTime" to session.expireTime,
            "refreshToken" to session.refreshToken, "nickname" to accounts[userId]?.loginName,
            "account" to accounts[userId]?.loginName
        )
    }

    /** The user of a live access token, else null. */
    fun userOf(accessToken: String?): Long? =
        accessToken?.let { sessions[it] }?.takeIf { it.expireTime > System.currentTimeMillis() }?.userId

    /** Ends the life of this access token now; its refresh token stays good. */
    fun expire(accessToken: String) {
        sessions.computeIfPresent(accessToken) { _, it -> Session(it.userId, it.refreshToken, 0) }
    }

    /** Swaps a refresh token for a new session; the old one ends. */
    fun refresh(refreshToken: String?, appKey: String): Map<String, Any?> {
        val accessToken = refreshToken?.let { refreshTokens.remove(it) }
            ?: throw CloudError(CloudStandIn.REFRESH_TOKEN_INVALID, "refresh token is invalid")
        val userId = sessions.remove(accessToken)!!.userId
        return issueTokens(userId, appKey)
    }

    fun profile(userId: Long, language: String?): Map<String, Any?> {
        val account = accounts[userId] ?: throw CloudError(404, "no such user")
        return mapOf(
            "userId" to userId, "tenantId" to 1, "loginName" to account.loginName, "avatarUrl" to null,
            "language" to language, "userAccountList" to emptyList<Any>()
        )
    }
}
