/*
 * Orders strings by their first run of digits, so "3F" sorts before "12F"; strings without digits
 * count as 0, and null throws.
 */
package com.soltavex.nlpi.view.search

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class DigitValueComparator<T> : Comparator<String?> {
    override fun compare(p0: String?, p1: String?): Int {
        return compareValues(
            Regex("\\d+").find(p0!!)?.value?.toInt() ?: 0,
            Regex("\\d+").find(p1!!)?.value?.toInt() ?: 0
        )
    }
}
