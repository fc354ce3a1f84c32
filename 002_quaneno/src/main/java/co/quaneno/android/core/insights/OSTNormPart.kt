package co.quaneno.android.core.insights

/** One range of a norm's scale and its colour (an [OSTDiscreteColor] value). */
data class OSTNormPart(
    var start: Float,
    var end: Float,
    val color: String,
    val includeStart: Boolean,
    val includeEnd: Boolean,
)
