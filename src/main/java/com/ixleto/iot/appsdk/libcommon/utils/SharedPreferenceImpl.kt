/*
 * Wraps one named SharedPreferences file behind typed get and put calls that can be used before
 * setup. The handle stays null until init opens the file. Until then every read falls back to its
 * default (getStringSet returns null), and every write, remove or clear does nothing. Each write
 * opens its own editor and applies it, so later reads see the change at once while the disk write
 * happens in the background.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

open class SharedPreferenceImpl(spFile: String) {
    /**
     * Null until init runs; every other method reaches it through safe calls rather than requiring
     * init first.
     */
    var sharedPreferences: SharedPreferences? = null
    val fileName: String = spFile

    /**
     * 清空数据
     */
    fun clear() {
        // Clears every key in the file, not only keys written through this instance.
        val editor = sharedPreferences?.edit()
        editor?.clear()
        editor?.apply()
    }

    /**
     * 获取所有key
     */
    fun getAllKey(): MutableList<String> {
        // Copies the keys into a new list, so callers can change it without touching the
        // preferences; before init the list is empty.
        val keys = mutableListOf<String>()
        sharedPreferences?.all?.keys?.forEach {
            keys.add(it)
        }
        return keys
    }

    /**
     * 获取Boolean数据
     * key 键
     * defaultValue 默认值
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences?.getBoolean(key, defaultValue) ?: defaultValue
    }

    /**
     * 获取Float数据
     * key 键
     * defaultValue 默认值
     */
    fun getFloat(key: String, defaultValue: Float): Float {
        return sharedPreferences?.getFloat(key, defaultValue) ?: defaultValue
    }

    /**
     * 获取Int数据
     * key 键
     * defaultValue 默认值
     */
    fun getInt(key: String, defaultValue: Int): Int {
        return sharedPreferences?.getInt(key, defaultValue) ?: defaultValue
    }

    /**
     * 获取Long数据
     * key 键
     * defaultValue 默认值
     */
    fun getLong(key: String, defaultValue: Long): Long {
        return sharedPreferences?.getLong(key, defaultValue) ?: defaultValue
    }


    /**
     * 初始化
     */
    fun init(context: Application) {
        // Only the first call opens the file; later calls, even with another Application, keep the
        // existing handle.
        if (this.sharedPreferences == null) {
            this.sharedPreferences =
                context.getSharedPreferences(this.fileName, Context.MODE_PRIVATE)
        }
    }

    /**
     * 存储Boolean数据
     * key 键
     * value 值
     */
    fun putBoolean(key: String, value: Boolean) {
        // One editor per call means several puts in a row become separate apply operations rather
        // than one batch.
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(key, value)
        editor?.apply()
    }

    /**
     * 存储Float数据
     * key 键
     * value 值
     */
    fun putFloat(key: String, value: Float) {
        val editor = sharedPreferences?.edit()
        editor?.putFloat(key, value)
        editor?.apply()
    }

    /**
     * 存储Int数据
     * key 键
     * value 值
     */
    fun putInt(key: String, value: Int) {
        val editor = sharedPreferences?.edit()
        editor?.putInt(key, value)
        editor?.apply()
    }

    /**
     * 存储Long数据
     * key 键
     * value 值
     */
    fun putLong(key: String, value: Long) {
        val editor = sharedPreferences?.edit()
        editor?.putLong(key, value)
        editor?.apply()
    }

    /**
     * 获取String数据
     * key 键
     * defaultValue 默认值
     */
    fun getString(key: String, defaultValue: String = ""): String {
        // The Elvis fallback also covers a stored null, so callers always get a non-null value, by
        // default the empty string.
        return sharedPreferences?.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * 存储String数据
     * key 键
     * value 值
     */
    fun putString(key: String, value: String) {
        val editor = sharedPreferences?.edit()
        editor?.putString(key, value)
        editor?.apply()
    }

    /**
     * 存储StringSet数据
     * key 键
     * value 值
     */
    fun putStringSet(key: String, value: Set<String>) {
        val editor = sharedPreferences?.edit()
        editor?.putStringSet(key, value)
        editor?.apply()
    }

    /**
     * 删除数据
     * key 键
     */
    fun remove(key: String) {
        val editor = sharedPreferences?.edit()
        editor?.remove(key)
        editor?.apply()
    }

    /**
     *获取StringSet数据
     */
    fun getStringSet(key: String, defaultValue: Set<String>): Set<String>? {
        // Unlike the other getters this one has no fallback, so it yields null when init has not
        // run.
        return sharedPreferences?.getStringSet(key, defaultValue)
    }
}
