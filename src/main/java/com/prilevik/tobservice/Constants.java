/*
 * Holds shared constants: bit flags naming initial-setup steps, a list of two-letter country
 * codes, and build identification strings.
 */
package com.prilevik.tobservice;

import java.util.Arrays;
import java.util.List;

public class Constants {

    /**
     * The flags are distinct powers of two, so they combine with OR: 1 | 4 = 5 marks
     * handle-connection teaching plus language selection.
     */
    public static final int INIT_SETTING_HANDLE_CONNECTION_TEACHING = 1;
    public static final int INIT_SETTING_TRIGGER_KEY_TEACHING = 2;
    public static final int INIT_SETTING_SELECT_LANGUAGE = 4;
    public static final int INIT_SETTING_SELECT_COUNTRY = 8;
    public static final int INIT_SETTING_WIFI_SETTING = 0x10;
    public static final int INIT_SETTING_QUICK_SETTING = 0x20;


    /**
     * Arrays.asList gives a fixed-size list: add and remove throw UnsupportedOperationException,
     * and the non-final field can be reassigned.
     */
    public static List<String> OVERSEA_COUNTRY_CODE = Arrays.asList(
            "GB", "FR", "DE", "IL", "IT", "JP", "KR", "NL", "SG", "ES", "TR", "MY",
            "AT", "BE", "BG", "HR", "CZ", "DK", "EE", "FI", "GR", "HU", "IE", "LV",
            "LT", "LU", "MT", "PL", "PT", "RO", "SK", "SI", "SE", "LI", "IS", "NO",
            "CH", "AD", "SM", "VA", "MC", "US", "CA", "NZ", "AU"
    );
    public static String LAST_COMMIT_ID = "3ffba17f";
    public static String RELEASE_TIME = "2025/03/18-18:04:05";
}
