/*
 * Optional unit label, mutable after creation, plus an optional list of NormPart entries.
 */
package co.quaneno.android.core.external.models

data class OSTNorm(
    var units: String? = null,
    val parts: List<NormPart>? = null)
