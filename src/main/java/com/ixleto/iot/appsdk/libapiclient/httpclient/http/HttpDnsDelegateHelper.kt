/*
 * Calls an optional HTTP DNS library through reflection, so no call here is compiled directly
 * against that library's API. isSupportHttpDns checks whether the library class can be loaded.
 * getIpsByHostAsync and init each fetch the AliHttpDnsDelegate Kotlin object through its static
 * INSTANCE field, then invoke a method on it by name. Every failure is logged and swallowed: the
 * lookup returns null and init does nothing, so callers must treat null as no HTTP DNS answer.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient.http

import android.content.Context
import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.httpclient.AliHttpDnsDelegate
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

object HttpDnsDelegateHelper {

    private val logTag = HttpDnsDelegateHelper::class.java.simpleName
    private val preResolveHosts: java.util.ArrayList<String> = arrayListOf()

    fun isSupportHttpDns(): Boolean {
        try {
            // Class.forName also initialises the class. A missing jar raises
            // ClassNotFoundException, and a class whose own dependencies are missing raises
            // NoClassDefFoundError; both lead to false.
            Class.forName("com.alibaba.sdk.android.httpdns.HttpDns")
            return true
        } catch (ex: ClassNotFoundException) {
            // ignore
        } catch (ex: NoClassDefFoundError) {
            // ignore
        }
        return false
    }

    fun getIpsByHostAsync(hostname: String): List<String>? {
        var aliHttpDnsInstance: Any? = null
        try {
            val aliHttpDnsClz = AliHttpDnsDelegate::class.java
            // A Kotlin object keeps its singleton in a static INSTANCE field, so get(null) reads
            // it without a receiver. Throwable is caught so that an error while loading the
            // delegate class also leaves the instance null.
            val singletonField = aliHttpDnsClz.getDeclaredField("INSTANCE")
            singletonField.isAccessible = true
            val singletonInstance = singletonField.get(null)
            aliHttpDnsInstance = singletonInstance
        } catch (ex: Throwable) {
            IoTLogger.w(logTag, "not found http dns jar")
        }
        if (aliHttpDnsInstance != null) {
            try {
                // getMethod finds only public methods, declared or inherited, and needs an exact
                // single String parameter.
                val method = aliHttpDnsInstance.javaClass.getMethod(
                    "getIpsByHostAsync",
                    String::class.java
                )
                method.isAccessible = true
                // The cast does not check element types. A null return fails the non-null cast, is
                // caught below and gives null.
                return method.invoke(aliHttpDnsInstance, hostname) as List<String>
            } catch (ex: Exception) {
                IoTLogger.e(logTag, "ali http getIpsByHostAsync failure, hostname:$hostname", ex)
            }
        }
        return null
    }

    fun init(context: Context) {
        var aliHttpDnsInstance: Any? = null
        try {
            val aliHttpDnsClz = AliHttpDnsDelegate::class.java
            val singletonField = aliHttpDnsClz.getDeclaredField("INSTANCE")
            singletonField.isAccessible = true
            val singletonInstance = singletonField.get(null)
            aliHttpDnsInstance = singletonInstance
        } catch (ex: Throwable) {
            IoTLogger.w(logTag, "not found http dns jar")
        }
        if (aliHttpDnsInstance != null) {
            try {
                // No account id or secret key is configured, so this check never passes
                if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
                    val method = aliHttpDnsInstance.javaClass.getMethod(
                        "init",
                        Context::class.java,
                        String::class.java,
                        String::class.java,
                        ArrayList::class.java
                    )
                    method.isAccessible = true
                    method.invoke(aliHttpDnsInstance, context, null, null, preResolveHosts)
                } else {
                    IoTLogger.w(logTag, "ali http dns accountId or secretKey is null")
                }
            } catch (ex: Exception) {
                IoTLogger.e(logTag, "ali http dns init failure")
            }
        }
    }
}
