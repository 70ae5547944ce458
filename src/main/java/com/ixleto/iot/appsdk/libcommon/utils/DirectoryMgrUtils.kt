/*
 * Works out and creates the app's storage folders once per process from a Context. It stores the
 * internal data, files and cache paths with a trailing slash, then builds five named subfolders
 * (audio, video, log, cache, screenshot). Each subfolder goes in app-specific external storage
 * when that storage is mounted and not removable, and in the internal files folder otherwise. The
 * getters only return the stored strings, so init must run first. Otherwise the lateinit fields
 * throw UninitializedPropertyAccessException.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.os.Environment
import java.io.File

object DirectoryMgrUtils {

    private val videoDirName = "Video_RTCX"
    private val audioDirName = "Audio_RTCX"
    private val screenshotDirName = "Screenshot_RTCX"
    private val logDirName = "Log_RTCX"
    private val cacheDirName = "Cache_RTCX"

    /**
     * All path fields stay unassigned until init runs, and nothing else writes them.
     */
    private lateinit var AppDataDir: String
    private lateinit var AppFilesDir: String
    private lateinit var AppCacheDir: String
    private lateinit var audioRecorderDir: String
    private lateinit var videoRecorderDir: String
    private lateinit var logDir: String
    private lateinit var cacheDir: String
    private lateinit var screenshotDir: String

    /**
     * Becomes true only at the end of init, after every path is assigned and its folder creation
     * has been attempted.
     */
    private var _init = false

    /**
     * True only for primary external storage that is mounted read-write and not removable, such as
     * built-in emulated storage; an SD-card-style removable primary store sends every subfolder to
     * internal storage.
     */
    private fun isExternalStorageAvailable(): Boolean
    {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                && Environment.MEDIA_MOUNTED_READ_ONLY != Environment.getExternalStorageState()
                && !Environment.isExternalStorageRemovable()
    }

    /**
     * This is the internal cache folder with a trailing slash, not the Cache_RTCX subfolder
     * returned by getCacheDir.
     */
    @JvmStatic
    fun getAppCacheDir(): String
    {
        return AppCacheDir
    }

    @JvmStatic
    fun getAppLogDir(): String
    {
        return logDir
    }

    @JvmStatic
    fun getAudioRecorderDir(): String
    {
        return audioRecorderDir
    }

    /**
     * The Cache_RTCX subfolder path, without a trailing slash, unlike getAppCacheDir.
     */
    @JvmStatic
    fun getCacheDir(): String
    {
        return cacheDir
    }

    @JvmStatic
    fun getScreenshotDir(): String
    {
        return screenshotDir
    }

    @JvmStatic
    fun getVideoRecorderDir(): String
    {
        return videoRecorderDir
    }

    /**
     * Returns this so calls can chain; a later call returns at once and keeps the first context's
     * paths.
     */
    fun init(context: Context): DirectoryMgrUtils
    {
        if (_init)
        {
            return this
        }

        // The trailing slash lets callers append a file name directly, e.g. "/data/user/0/pkg"
        // becomes "/data/user/0/pkg/".
        AppDataDir = context.applicationInfo.dataDir
        if (!AppDataDir.endsWith("/"))
        {
            AppDataDir += "/"
        }

        AppFilesDir = context.filesDir.absolutePath
        if (!AppFilesDir.endsWith("/"))
        {
            AppFilesDir += "/"
        }

        AppCacheDir = context.cacheDir.absolutePath
        if (!AppCacheDir.endsWith("/"))
        {
            AppCacheDir += "/"
        }

        // getExternalFilesDir can return null, and !! turns that into a NullPointerException,
        // which the catch handles by falling back to filesDir + "/Audio_RTCX".
        audioRecorderDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(audioDirName)!!.absolutePath
            } else {
                context.filesDir.absolutePath + File.separator + audioDirName
            }
        } catch (e: Exception) {
            context.filesDir.absolutePath + File.separator + audioDirName
        }

        // Needed mainly for the internal fallback path; the result of mkdirs is not checked, so
        // the path is stored even if creation fails.
        val videoDirFile = File(audioRecorderDir)
        if (!videoDirFile.exists()) {
            videoDirFile.mkdirs()
        }

        // Same external-then-internal choice as the audio folder.
        videoRecorderDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(videoDirName)!!.absolutePath
            } else {
                context.filesDir.absolutePath + File.separator + videoDirName
            }
        } catch (e: Exception) {
            context.filesDir.absolutePath + File.separator + videoDirName
        }

        val audioDirFile = File(videoRecorderDir)
        if (!audioDirFile.exists()) {
            audioDirFile.mkdirs()
        }

        // Same pattern for the log folder.
        logDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(logDirName)!!.absolutePath
            } else {
                context.filesDir.absolutePath + File.separator + logDirName
            }
        } catch (e: Exception) {
            context.filesDir.absolutePath + File.separator + logDirName
        }

        val logDirFile = File(logDir)
        if (!logDirFile.exists()) {
            logDirFile.mkdirs()
        }

        // Same pattern for the Cache_RTCX folder that getCacheDir returns.
        cacheDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(cacheDirName)!!.absolutePath
            } else {
                context.filesDir.absolutePath + File.separator + cacheDirName
            }
        } catch (e: java.lang.Exception) {
            context.filesDir.absolutePath + File.separator + cacheDirName
        }

        val cacheDirFile = File(cacheDir)
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs()
        }

        // Same pattern for the screenshot folder.
        screenshotDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(screenshotDirName)!!.absolutePath
            } else {
                context.filesDir.absolutePath + File.separator + screenshotDirName
            }
        } catch (e: Exception) {
            context.filesDir.absolutePath + File.separator + screenshotDirName
        }

        val screenshotDirFile = File(screenshotDir)
        if (!screenshotDirFile.exists()) {
            screenshotDirFile.mkdirs()
        }
        // Set last, so an exception thrown earlier in init leaves the flag false and a later call
        // tries again.
        _init = true
        return this
    }
}
