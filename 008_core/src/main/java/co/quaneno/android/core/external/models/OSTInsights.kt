package co.quaneno.android.core.external.models

/**
 * Insight container
 */
data class OSTInsights(
    val uuid: String,
    val insights: List<OSTInsight>
)
