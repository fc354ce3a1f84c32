package co.quaneno.android.core.insights

/** The norm of a parameter: its units and the coloured ranges of its scale. */
data class OSTNorm(
    var units: String? = null,
    val parts: List<OSTNormPart>? = null,
)
