/*
 * Carries an optional units string and an optional list of NormPart values.
 */
package co.quaneno.android.core.internal.data.domain

import co.quaneno.android.core.external.models.NormPart

data class RangeColors(
    val units: String? = null,
    val parts: List<NormPart>? = null,
)
