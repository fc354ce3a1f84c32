/*
 * Turns raw strings into OSTIntent and OSTInsightType constants by comparing each string with the
 * value property of each constant, and returns null when no constant matches.
 */
@file:JvmName("OSTInsightsDataKt")

package co.quaneno.android.core.insights

/**
 * The match uses plain string equality, so it is exact and case-sensitive. A string that differs
 * only in letter case or whitespace gives null.
 */
internal fun String.toIntent(): OSTIntent? =
        when (this) {
            OSTIntent.GOOD.value -> OSTIntent.GOOD
            OSTIntent.NEUTRAL.value -> OSTIntent.NEUTRAL
            OSTIntent.BAD.value -> OSTIntent.BAD
            else -> null
        }

internal fun String.toInsightType(): OSTInsightType? =
        when (this) {
            OSTInsightType.TREND.value -> OSTInsightType.TREND
            OSTInsightType.COMPARISON.value -> OSTInsightType.COMPARISON
            OSTInsightType.PARAMETER.value -> OSTInsightType.PARAMETER
            OSTInsightType.FALL_RISK.value -> OSTInsightType.FALL_RISK
            OSTInsightType.EDUCATION.value -> OSTInsightType.EDUCATION
            OSTInsightType.INFO.value -> OSTInsightType.INFO
            else -> null
        }
