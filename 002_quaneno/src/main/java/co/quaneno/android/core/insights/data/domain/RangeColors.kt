/*
 * The unit and the coloured parts of a norm's range; both may be null.
 */
package co.quaneno.android.core.insights.data.domain

import co.quaneno.android.core.insights.OSTNormPart

data class RangeColors(
    val units: String? = null,
    val parts: List<OSTNormPart>? = null,
)
