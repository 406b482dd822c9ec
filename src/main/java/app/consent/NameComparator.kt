/*
 * Orders vendors by lowercased name, so "beta" and "Beta" compare as equal.
 */
package app.consent

import java.util.Comparator

/**
 * Ascending by name, case-insensitive.
 */
class NameComparator : Comparator<VendorModel> {
    override fun compare(o1: VendorModel, o2: VendorModel): Int =
        ((o1.name.lowercase()).compareTo(o2.name.lowercase()))
}
