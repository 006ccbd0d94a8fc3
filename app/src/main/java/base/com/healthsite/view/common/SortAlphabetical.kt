/*
 * Orders clinics by their visible_name with String.compareTo, which is lexicographic and
 * case-sensitive.
 */
package base.com.healthsite.view.common

import base.com.healthsite.data.json.Clinic

class SortAlphabetical : Comparator<Clinic> {
    override fun compare(first: Clinic, second: Clinic): Int {
        return first.visible_name.compareTo(second.visible_name)
    }

}
