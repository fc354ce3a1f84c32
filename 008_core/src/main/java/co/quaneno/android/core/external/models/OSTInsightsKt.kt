/*
 * Parses strings into OSTIntent and OSTInsightType by exact comparison with each constant's value,
 * yielding null when nothing matches.
 */
@file:JvmName("OSTInsightsKt")

package co.quaneno.android.core.external.models

import co.quaneno.android.core.insights.OSTInsightType

// Extension functions for converting strings to enums
fun String.toIntent(): OSTIntent? = when (this) {
    // Matching is case-sensitive, so "Good" or "good " gives null.
    OSTIntent.GOOD.value -> OSTIntent.GOOD
    OSTIntent.NEUTRAL.value -> OSTIntent.NEUTRAL
    OSTIntent.BAD.value -> OSTIntent.BAD
    else -> null
}

/**
 * Any OSTInsightType constant not listed below also maps to null.
 */
fun String.toInsightType(): OSTInsightType? = when (this) {
    OSTInsightType.TREND.value -> OSTInsightType.TREND
    OSTInsightType.COMPARISON.value -> OSTInsightType.COMPARISON
    OSTInsightType.PARAMETER.value -> OSTInsightType.PARAMETER
    OSTInsightType.FALL_RISK.value -> OSTInsightType.FALL_RISK
    OSTInsightType.EDUCATION.value -> OSTInsightType.EDUCATION
    OSTInsightType.INFO.value -> OSTInsightType.INFO
    else -> null
}
