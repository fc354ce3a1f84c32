/*
 * Drops the walk-score entry from a parameter map only when the walk flag is true.
 */
package co.quaneno.android.uikit.features.summary.presentation

import co.quaneno.android.core.OSTParamName

private fun Map<OSTParamName, Float>.filterIfNeeded(
    isSixOrTwoMinWalk: Boolean,
): Map<OSTParamName, Float> {
    return if (isSixOrTwoMinWalk) {
        filterKeys { it != OSTParamName.WALKING_WALK_SCORE }
    } else this
}
