package co.quaneno.android.core.insights.data.domain

/** The limits of a green system; inside and outside hold [low, high]. */
data class GreenSystemNorms(
    val unit: String? = null,
    val greenSystem: GreenSystem?,
    val above: Float? = null,
    val below: Float? = null,
    val inside: List<Float?>? = null,
    val outside: List<Float?>? = null,
)
