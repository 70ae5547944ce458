/*
 * Wraps fastjson so that each parse or conversion failure is logged through IoTLogger and turned
 * into a null result instead of an exception. It also merges two JSONObjects, serialises objects
 * to strings and flattens a JSONObject into a map of strings. toJsonString is the one conversion
 * without a try block, so its errors propagate to the caller.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializeConfig
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

/**
 * 对fastJson的封装
 */
object JsonUtils {

    @JvmStatic
    fun parseArray(jsonData: String?): JSONArray? {
        return try {
            JSON.parseArray(jsonData)
        } catch (e: Exception) {
            // The whole input text is written to the log.
            IoTLogger.e("JsonUtils", "parseArray error: $jsonData", e)
            null
        }
    }

    @JvmStatic
    fun parseJson(jsonData: String?): JSONObject? {
        return try {
            JSON.parseObject(jsonData)
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "parseJson error:$jsonData", e)
            null
        }
    }

    @JvmStatic
    fun <T> parseArray(jsonData: String?, classType: Class<T>?): List<T>? {
        return try {
            JSON.parseArray(jsonData, classType)
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "parseArray error:$jsonData", e)
            null
        }
    }

    @JvmStatic
    fun <T> parseJson(jsonData: String?, classType: Type?): T? {
        return try {
            JSON.parseObject(jsonData, classType)
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "parseJson error $jsonData", e)
            null
        }
    }

    /**
     * The class form of parseJson, so that T follows from the class given.
     */
    @JvmStatic
    fun <T> parseJson(jsonData: String?, classType: Class<T>?): T? {
        // Casting to Type makes the call resolve to the Type overload above instead of recursing
        // into this one.
        return parseJson(jsonData, classType as Type?)
    }

    @JvmStatic
    fun mergeJSONObject(obj1: JSONObject?, obj2: JSONObject?): JSONObject? {
        // With one argument null, the result is a copy of the other; entries from obj2 are written
        // last and win on duplicate keys, so {"a":1} merged with {"a":2,"b":3} gives
        // {"a":2,"b":3}.
        if (obj1 == null && obj2 == null) {
            return null
        }
        val jsonObject = JSONObject()
        obj1?.forEach {
            // Only top-level entries are copied; nested objects are shared with the inputs.
            jsonObject[it.key] = it.value
        }
        obj2?.forEach {
            jsonObject[it.key] = it.value
        }
        return jsonObject
    }

    @JvmStatic
    fun toJSON(javaObject: Any?): Any? {
        return try {
            JSON.toJSON(javaObject)
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "toJSON error", e)
            null
        }
    }

    @JvmStatic
    fun <T> toJavaObject(json: com.alibaba.fastjson.JSON?, classType: Class<T>?): T? {
        return try {
            JSON.toJavaObject(json, classType)
        } catch (e: Exception) {
            IoTLogger.e("JsonUtils", "toJSON error", e)
            null
        }
    }

    @JvmStatic
    fun toJsonString(param: Any?): String {
        if (param == null) {
            // A null argument gives an empty string rather than the text "null".
            return ""
        }
        // The true argument builds a field-based config, so fields are serialised directly instead
        // of through getters; a new config is built on every call.
        return JSON.toJSONString(param, SerializeConfig(true))
    }

    @JvmStatic
    fun toMap(json: JSONObject): Map<String, String?> {
        val map = mutableMapOf<String, String?>()
        val set = json.keys
        for (s in set) {
            // A missing or JSON-null value maps to null, and any other value to its toString, so
            // {"n":1,"m":null} gives {"n":"1","m":null}.
            map[s] = if (json.getString(s) == null) {
                null
            } else {
                json.get(s).toString()
            }
        }
        return map
    }
}
