/*
 * Checks that text lookups answer only with entries of the current language. Asked with null, they
 * return every key of that language; asked with keys, they return those keys, including one stored
 * after the first lookup.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libuserdevicemgr.model.I18NItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class I18nEntityMgrTest : DeviceCloudTest() {

    @Test
    fun textsOfTheLanguageAreFilteredAndNewKeysFetched() {
        newUser("alice")
        store.setText("en_US", "motion", "Motion detected")
        store.setText("en_US", "sound", "Sound detected")
        store.setText("de_DE", "motion", "Bewegung erkannt")
        // Null asks for the whole language; the German entry shares the key "motion" but its value
        // must not replace the English one.
        val all = result<List<I18NItem>> { I18nEntityMgr.getI18N(null, it) }.first!!
        assertEquals(setOf("motion", "sound"), all.map { it.key }.toSet())
        assertEquals("Motion detected", all.first { it.key == "motion" }.value)

        // The pause separates the first lookup in time from the text stored next.
        Thread.sleep(5)
        store.setText("en_US", "person", "Person detected")
        val some = result<List<I18NItem>> { I18nEntityMgr.getI18N(listOf("person", "motion"), it) }.first!!
        assertEquals(mapOf("person" to "Person detected", "motion" to "Motion detected"), some.associate { it.key to it.value })
    }
}
