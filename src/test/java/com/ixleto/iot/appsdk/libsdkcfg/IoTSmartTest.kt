/*
 * Checks IoTSmart's start-up and locale handling through SdkRun. SdkRun initializes the SDK
 * against CloudStandIn and turns listener callbacks into (result, error) pairs. setCountry
 * resolves the gateway, STUN address and region only after a successful init. A China-only config
 * fixes the country to China, a config without keys fails without blocking a later init, and a
 * second init keeps the first config. The language tests show which locale strings setLanguage
 * accepts and how getCountryList follows the app language, and tearDown uninitializes after every
 * test so singleton state does not carry over.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libsdkcfg.country.CountryMgr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.cloud.CloudStandIn
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class IoTSmartTest {
    /**
     * Passed to setCountry in two tests and compared with getCountry() through Country's equals.
     */
    private val usa = Country("1", "MeiGuo", "USA", "United States", "US")

    @After
    fun tearDown() = SdkRun.uninit()

    @Test
    fun initThenSetCountryFindsTheGatewayOfTheCountrysRegion() {
        assertNull(SdkRun.init())

        // setCountry reports true, with no error, when the country is accepted.
        assertEquals(true to null, SdkRun.call<Boolean> { IoTSmart.setCountry(usa, it) })

        // start() is compared with the gateway domain, so the test relies on it returning the same
        // domain on every call.
        assertEquals(CloudStandIn.start(), IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN)
        assertEquals("http", IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL)
        assertEquals("stun:127.0.0.1:3478", IoTServiceHostMgr.SERVICE_STUN)
        // With REGION_ALL and the United States the region id is 2, while the China-only test
        // expects 1.
        assertEquals(2, IoTSmart.getRegionId())
        assertEquals(usa, IoTSmart.getCountry())
    }

    @Test
    fun chinaOnlyInitAppliesChinaAndRefusesOtherCountries() {
        assertNull(SdkRun.init(SdkRun.config(IoTSmart.RegionType.REGION_CHINA_ONLY)))
        assertEquals(CountryMgr.COUNTRY_CHINA, IoTSmart.getCountry())
        assertEquals(1, IoTSmart.getRegionId())

        // In China-only mode setCountry answers false without an error, and the country stays
        // China. getCountryList then answers null, also without an error.
        assertEquals(false to null, SdkRun.call<Boolean> { IoTSmart.setCountry(usa, it) })
        assertEquals(CountryMgr.COUNTRY_CHINA, IoTSmart.getCountry())
        assertEquals(null to null, SdkRun.call<MutableList<Country>?> { IoTSmart.getCountryList(it) })
    }

    @Test
    fun initWithoutKeysFailsAndLeavesInitOpen() {
        // A default InitConfig carries no key config, so init fails with SDK_KEY_SECRET_ERROR. The
        // next init with a key still succeeds and stores that key.
        assertEquals(ErrorCode.SDK_KEY_SECRET_ERROR.code, SdkRun.init(IoTSmart.InitConfig())?.code)

        assertNull(SdkRun.init(SdkRun.config(key = "second-key")))
        assertEquals("second-key", IoTCfgCenter.appKey)
    }

    @Test
    fun repeatedInitReportsSuccessAndKeepsTheFirstConfig() {
        assertNull(SdkRun.init(SdkRun.config(key = "first-key")))
        // The second init also reports success, but IoTCfgCenter.appKey keeps the first key.
        assertNull(SdkRun.init(SdkRun.config(key = "other-key")))
        assertEquals("first-key", IoTCfgCenter.appKey)
    }

    @Test
    fun countryListAfterUninitAsksForInit() {
        assertNull(SdkRun.init())
        SdkRun.uninit()
        val (list, error) = SdkRun.call<MutableList<Country>?> { IoTSmart.getCountryList(it) }
        assertNull(list)
        // After uninit the list request fails with NEED_INIT_SDK instead of returning a list.
        assertEquals(ErrorCode.NEED_INIT_SDK.code, error?.code)
    }

    @Test
    fun languageOnlyLocaleSwitchesTheAppLanguage() {
        assertNull(SdkRun.init())
        IoTSmart.setLanguage("zh_CN")
        // Setting the language through the Locale API after zh_CN: the language-only
        // Locale.ENGLISH is reported back as en_US.
        IoTSmartImpl.setLanguage(Locale.ENGLISH)
        assertEquals("en_US", IoTSmart.getLanguage())
    }

    @Test
    fun countryListFollowsTheAppLanguage() {
        assertNull(SdkRun.init())
        assertEquals("en_US", IoTSmart.getLanguage())
        val english = SdkRun.call<MutableList<Country>?> { IoTSmart.getCountryList(it) }.first!!
        assertEquals(listOf("CHN", "USA", "GBR", "DEU", "JPN", "SGP"), english.map { it.isoCode })
        assertEquals("Chinese Mainland", english[0].areaName)

        // An unaccepted tag such as "zh-TW-x" leaves the language at en_US. "zh_CN" is accepted,
        // and it also switches the app's resource locale to zh.
        IoTSmart.setLanguage("zh-TW-x")
        assertEquals("en_US", IoTSmart.getLanguage())
        IoTSmart.setLanguage("zh_CN")
        assertEquals("zh_CN", IoTSmart.getLanguage())
        assertEquals("zh", RuntimeEnvironment.getApplication().resources.configuration.locales[0].language)
        val chinese = SdkRun.call<MutableList<Country>?> { IoTSmart.getCountryList(it) }.first!!
        // In Chinese the first entry equals CountryMgr.COUNTRY_CHINA.
        assertEquals(CountryMgr.COUNTRY_CHINA, chinese[0])

        // Every accepted language has its own list, such as de_AT (taken as de_DE) and Japanese.
        for ((language, germany) in listOf("de_AT" to "Deutschland", "ja_JP" to "ドイツ")) {
            IoTSmart.setLanguage(language)
            val list = SdkRun.call<MutableList<Country>?> { IoTSmart.getCountryList(it) }.first!!
            assertEquals(english.map { it.isoCode }, list.map { it.isoCode })
            // Index 3 is Germany because every language keeps the English order CHN, USA, GBR,
            // DEU, JPN, SGP.
            assertEquals(germany, list[3].areaName)
        }
    }
}
