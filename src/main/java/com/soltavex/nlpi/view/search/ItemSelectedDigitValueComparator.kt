/*
 * Sorts strings by the integer in their first digit run, so "B12" comes after "A3" because 12 > 3;
 * no digits counts as 0, and null throws.
 */
package com.soltavex.nlpi.view.search

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class ItemSelectedDigitValueComparator<T> : Comparator<String?> {
    override fun compare(p0: String?, p1: String?): Int {
        return compareValues(
            Regex("\\d+").find(p0!!)?.value?.toInt() ?: 0,
            Regex("\\d+").find(p1!!)?.value?.toInt() ?: 0
        )
    }
}
