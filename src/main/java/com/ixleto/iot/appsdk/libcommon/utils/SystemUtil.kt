/*
 * Groups device and window helpers used from activities: leaving the app, toggling immersive
 * system bars and the keyboard, reading screen and status bar sizes, and reporting device details.
 * The window and display methods pick an API 30+ path through WindowInsets and window metrics, or
 * an older path through system UI flags and Display. The object also keeps a cached MAC address
 * string and an optional privacy callback. getMacAddress is synchronized, so concurrent callers
 * share one computed value.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

import java.util.LinkedHashMap
import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.system.exitProcess

object SystemUtil {

    /**
     * When unset, MAC address lookup is allowed; when set, its isCanUseMacAddress decides.
     */
    private var privacyConfigCallback: PrivacyConfigCallback? = null

    /**
     * Cached colon-free, lowercase result of getMacAddress; a value equal to DEFAULT_MAC_ADDRESS
     * is not treated as cached.
     */
    private var macAddress: String? = null

    @JvmStatic
    fun exitApp(code: Int, activity: Activity? = null) {
        // finishAffinity closes this activity and those below it in its task before the process is
        // killed.
        activity?.finishAffinity()
        Process.killProcess(Process.myPid())
        exitProcess(code)
    }

    @JvmStatic
    fun hideStatusBar(context: Activity) {
        val sdkVersion = Build.VERSION.SDK_INT
        val window: Window = context.window
        if (sdkVersion >= Build.VERSION_CODES.R) {  // 30
            val controller = window.insetsController
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars())
                controller.hide(WindowInsets.Type.navigationBars())
                // Hidden bars can be swiped back in for a while and then hide again on their own.
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Below API 30, immersive sticky mode plus the layout flags let content extend under
            // the hidden bars.
            window.decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
            )
        }
    }

    @JvmStatic
    fun showStatusBar(context: Activity) {
        val sdkVersion = Build.VERSION.SDK_INT
        val window: Window = context.window
        if (sdkVersion >= Build.VERSION_CODES.R) {  // 30
            val controller = window.insetsController
            controller?.show(WindowInsets.Type.statusBars())
            controller?.show(WindowInsets.Type.navigationBars())
        } else {
            // setSystemUiVisibility replaces the whole flag set, so this drops the hide flags set
            // by hideStatusBar and asks for dark status bar icons.
            window.decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            )
        }
    }

    @JvmStatic
    fun changeKeyboard(context: Activity, view: View, isShow: Boolean) {
        // The compat controller serves both new and old API levels, using the given view on older
        // ones.
        val controller = WindowCompat.getInsetsController(context.window, view)
        val types = WindowInsetsCompat.Type.ime()
        if (isShow) controller.show(types) else controller.hide(types)
    }

    @JvmStatic
    fun getDisplayMetrics(context: Context):DisplayMetrics{
        val displayMetrics= DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // On API 30+ only width, height and densityDpi are filled, from the current window bounds;
        // the other fields keep the zero values of a new DisplayMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = wm.getCurrentWindowMetrics()
            displayMetrics.heightPixels =windowMetrics.getBounds().height()
            displayMetrics.widthPixels = windowMetrics.getBounds().width()
            displayMetrics.densityDpi = context.getResources().getConfiguration().densityDpi
        } else {
            // Older versions copy the full real display size; with no default display the metrics
            // stay empty.
            val d=wm.defaultDisplay
            d?.getRealMetrics(displayMetrics)
        }
        return displayMetrics
    }

    /**
    * 获取状态栏的高度（像素值）
     */
    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        // Tries four sources in turn: window insets, the platform status_bar_height dimen, the
        // same dimen through reflection, and the gap between the real and usable display height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // rootWindowInsets is null until the decor view is attached, and then the resource
            // lookups below are used; non-null insets are returned even when their top is 0.
            val windowInsets = activity.window.decorView.rootWindowInsets
            if (windowInsets !=null){
                val insets = windowInsets.getInsets(WindowInsets.Type.statusBars())
                return insets.top
            }
        }
        var result = 0
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = activity.resources.getDimensionPixelSize(resourceId)
        }
        if (result == 0) {
            try {
                val clazz = Class.forName("com.android.internal.R\$dimen")
                val obj = clazz.newInstance()
                val height = clazz.getField("status_bar_height").get(obj).toString().toInt()
                result = activity.resources.getDimensionPixelSize(height)
            } catch (e1: java.lang.Exception) {
                e1.printStackTrace()
            }
        }
        // Last resort: a real height of 2400 and a usable height of 2320 give 80 pixels; equal
        // heights leave the result at 0.
        if (result == 0) {
            val metrics = DisplayMetrics()
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getRealMetrics(metrics)
            val realHeight = metrics.heightPixels
            wm.defaultDisplay.getMetrics(metrics)
            val usableHeight = metrics.heightPixels
            if (realHeight > usableHeight) {
                result = realHeight - usableHeight
            }
        }
        return result
    }


    /**
     * 隐藏键盘
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        try {
            // Exceptions, including a null service reaching !!, are logged instead of thrown.
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            //隐藏软键盘
            imm!!.hideSoftInputFromWindow(
                activity.window.decorView.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        } catch (e: Exception) {
            IoTLogger.e("SystemUtil", "hideKeyboard", e)
        }
    }

    /**
     * 获取设备一些基本信息数据
     */
    fun collectClientInfo(): String {
        // LinkedHashMap keeps insertion order, so the keys reach the JSON string in the order
        // written here.
        val jsonObject = LinkedHashMap<String, Any>()
        jsonObject["Board"] = Build.BOARD
        jsonObject["Brand"] = Build.BRAND
        // Falls back to MODEL when PRODUCT is null.
        jsonObject["Product"] = if (Build.PRODUCT != null) Build.PRODUCT else Build.MODEL
        jsonObject["Hardware"] = Build.HARDWARE
        jsonObject["Manufacturer"] = Build.MANUFACTURER
        jsonObject["Release"] = Build.VERSION.RELEASE
        jsonObject["SdkInt"] = Build.VERSION.SDK_INT
        jsonObject["ABIS32"] = Build.SUPPORTED_32_BIT_ABIS
        jsonObject["ABIS64"] = Build.SUPPORTED_64_BIT_ABIS
        return JsonUtils.toJsonString(jsonObject)
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The prefix check is case-sensitive. For example, manufacturer "acme" with model "X100"
        // gives "Acme X100", while the model "acme X100" alone gives "Acme X100".
        return if (model.startsWith(manufacturer)) {
            StringUtil.capitalize(model)
        } else {
            StringUtil.capitalize(manufacturer) + " " + model
        }
    }

    @Synchronized
    fun getMacAddress(context: Context): String? {
        try {
            // Returns the cache only when it holds a real address; an empty value or
            // DEFAULT_MAC_ADDRESS triggers a new lookup on every call.
            if (!TextUtils.isEmpty(macAddress)) {
                if (DEFAULT_MAC_ADDRESS != macAddress) {
                    return macAddress
                }
            }
            // A callback that forbids MAC use yields DEFAULT_MAC_ADDRESS without asking
            // FakeMacUtil.
            val useFakeMac: String? =
                if (privacyConfigCallback != null && !privacyConfigCallback!!.isCanUseMacAddress) {
                    DEFAULT_MAC_ADDRESS
                } else {
                    FakeMacUtil.getMacAddress(context)
                }
            if (!TextUtils.isEmpty(useFakeMac)) {
                // Turns "AA:BB:CC:DD:EE:FF" into "aabbccddeeff"; an empty lookup leaves the
                // previous cached value in place.
                macAddress = useFakeMac?.replace(":", "")
                if (macAddress != null) {
                    macAddress = macAddress?.lowercase(Locale.getDefault())
                }
            }
        } catch (e: Exception) {
            // On failure the previous cached value, possibly null, is returned.
            IoTLogger.e("SystemUtil", "getMacAddress error")
            e.printStackTrace()
        }
        return macAddress
    }

    fun setPrivacyConfigCallback(callback: PrivacyConfigCallback) {
        privacyConfigCallback = callback
    }

    interface PrivacyConfigCallback {
        val isCanUseMacAddress: Boolean
    }

    const val DEFAULT_MAC_ADDRESS: String = "000000000000"
}
