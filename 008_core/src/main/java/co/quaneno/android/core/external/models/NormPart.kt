/*
 * A colored span whose start and end can change, with flags marking whether each endpoint is
 * included.
 */
package co.quaneno.android.core.external.models

data class NormPart(
    var start: Float,
    var end: Float,
    val color: String,
    val includeStart: Boolean,
    val includeEnd: Boolean
)
