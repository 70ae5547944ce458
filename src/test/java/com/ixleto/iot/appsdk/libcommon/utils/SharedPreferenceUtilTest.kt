package com.ixleto.iot.appsdk.libcommon.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferenceUtilTest {
    @Test
    fun valuesRoundTripUntilRemoved() {
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
        SharedPreferenceUtil.putString("name", "cam")
        SharedPreferenceUtil.putInt("port", 1883)
        SharedPreferenceUtil.putLong("expires", 1L shl 40)

        assertEquals("cam", SharedPreferenceUtil.getString("name"))
        assertEquals(1883, SharedPreferenceUtil.getInt("port", 0))
        assertEquals(1L shl 40, SharedPreferenceUtil.getLong("expires", 0L))

        SharedPreferenceUtil.remove("name")
        assertEquals("", SharedPreferenceUtil.getString("name"))
        assertEquals("dflt", SharedPreferenceUtil.getString("name", "dflt"))
    }
}
