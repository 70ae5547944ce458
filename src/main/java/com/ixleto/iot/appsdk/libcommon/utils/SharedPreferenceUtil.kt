package com.ixleto.iot.appsdk.libcommon.utils

/**
 * The SDK's one preferences file, bound by IoTSmartImpl's init.
 */
object SharedPreferenceUtil : SharedPreferenceImpl("iot_sdk_sp")
