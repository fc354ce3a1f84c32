/*
 * Lists the kinds an insight can be, each tied to its lowercase string.
 */
package co.quaneno.android.core.insights

/** value is the server's insight_type. */
enum class OSTInsightType(val value: String) {
    TREND("trend"),
    COMPARISON("comparison"),
    PARAMETER("parameter"),
    FALL_RISK("fall_risk"),
    EDUCATION("education"),
    INFO("info"),
}
