/*
 * Checks that IDMakeUtils derives the terminal ID from the stored fake MAC, that it stays the same
 * across calls, that the download ID adds a suffix, and that getUUID gives a new lowercase UUID
 * each call.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IDMakeUtilsTest {
    @Test
    fun terminalIdsComeFromTheStoredFakeMac() {
        val context = RuntimeEnvironment.getApplication()
        IDMakeUtils.init(context)

        val tid = IDMakeUtils.getTid()

        // Expected ID: the first 12 hex characters of the MD5 of the fake MAC, after the "ANDRC_"
        // prefix.
        val mac = EncryptUtils.getMD5String(FakeMacUtil.getFakeMac(context)).substring(0, 12)
        assertEquals("ANDRC_$mac", tid)
        assertEquals(tid, IDMakeUtils.getTid())
        assertEquals("${tid}_download", IDMakeUtils.getTidDownload())
        assertTrue(IDMakeUtils.getUUID().matches(Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")))
        // Two calls differing shows the UUID is generated per call, not stored.
        assertNotEquals(IDMakeUtils.getUUID(), IDMakeUtils.getUUID())
    }
}
