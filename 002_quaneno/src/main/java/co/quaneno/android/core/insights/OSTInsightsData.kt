/*
 * Holds one measurement's identifier together with the list of insights retrieved for it.
 */
package co.quaneno.android.core.insights

public data class OSTInsightsData(public val uuid: String, public val insights: List<OSTInsight>)
