/*
 * Small string helpers: padding wrappers, null-tolerant emptiness and blankness checks, and a
 * word-capitalizing formatter. Only padStart and padEnd are exposed as Java statics; from Java the
 * other members are reached through StringUtil.INSTANCE.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.text.TextUtils

object StringUtil {

    @JvmStatic
    fun padStart(str: String, length: Int, padChar: Char): String {
        return str.padStart(length, padChar)
    }

    @JvmStatic
    fun padEnd(str: String, length: Int, padChar: Char): String {
        return str.padEnd(length, padChar)
    }

    fun isEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }

    /**
     * Scans inward from the start until a character above code 32 appears, then inward from the
     * end the same way. For example "  a " leaves first=2 and end=2, so it is not blank, while "
     * " pushes first past end and counts as blank; null also counts as blank.
     */
    fun isBlank(str: String?): Boolean {
        if (str != null) {
            var first = 0
            var end = str.length - 1
            var notStart = false

            // trim characters <= ' ' from both ends
            while (first <= end) {
                val index: Int = if (!notStart) {
                    first
                } else {
                    end
                }
                val isWhiteSpace = str[index].code <= 32
                if (!notStart) {
                    if (!isWhiteSpace) {
                        notStart = true
                    } else {
                        first++
                    }
                } else {
                    if (!isWhiteSpace) {
                        break
                    }
                    end--
                }
            }

            return str.subSequence(first, end + 1).toString().isEmpty()
        } else {
            return true
        }
    }

    /**
     * Uppercases the first letter at the start or after any whitespace and leaves every other
     * character unchanged. Non-letters do not use up the flag, so "1abc def" becomes "1Abc Def".
     */
    fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true
        var phrase = ""
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c)
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase += c
        }
        return phrase
    }
}
