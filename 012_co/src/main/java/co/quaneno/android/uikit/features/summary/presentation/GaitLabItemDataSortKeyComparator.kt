/*
 * Orders gait lab items in ascending order of their metadata sort key, using Kotlin's standard
 * compareValues.
 */
package co.quaneno.android.uikit.features.summary.presentation

import kotlin.comparisons.compareValues

class GaitLabItemDataSortKeyComparator : Comparator<SummaryViewModel.GaitLabItemData> {
    override fun compare(
        left: SummaryViewModel.GaitLabItemData,
        right: SummaryViewModel.GaitLabItemData
    ): Int {
        return compareValues(left.metadata.sortKey, right.metadata.sortKey)
    }
}
