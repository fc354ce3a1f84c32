/*
 * Turns a list of insights into summary screen items, keeping their input order and skipping
 * COMPARISON and untyped insights. Every item carries the insight's markdown text at 20 sp normal
 * weight. Trend and parameter items also carry an icon, with default_insight used when none is
 * found. Parameter items are the complex case: they read the current value from motionMeasurement,
 * the earlier one from previousMeasurementParams and previousMeasurement, and the norm and
 * metadata from motionService. Both values pass through adjustToImperialIfNeeded and then
 * roundValue, so they share units and precision.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import co.quaneno.android.core.insights.OSTInsight
import co.quaneno.android.core.insights.OSTInsightType
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.summary.models.SummaryScreenItem
import co.quaneno.android.uikit.utils.roundValue
import co.quaneno.android.uikit.utils.toLocalizedTimeString
import co.quaneno.android.uikit.utils.useImperialSystem

/**
 * Builds one item per insight in a new list. It only reads view model state, so calling it again
 * on the same input gives a fresh list.
 */
private suspend fun SummaryViewModel.createInsights(
    insights: List<OSTInsight>,
): List<SummaryScreenItem> {
    val listItems: MutableList<SummaryScreenItem> = mutableListOf()
    insights.forEach { insight: OSTInsight ->
        when (insight.insightType) {
            OSTInsightType.TREND -> {
                val textData = TextData(
                    text = insight.textMarkdown,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                )
                // The icon depends on both the type and the insight's intent. Any null result
                // falls back to the default drawable.
                val icon = insight.insightType?.toIcon(insight.intent) ?: R.drawable.default_insight
                val iconData = IconData(icon)
                listItems.add(
                    SummaryScreenItem.TrendItem(
                        text = textData,
                        icon = iconData,
                    )
                )
            }

            OSTInsightType.PARAMETER -> {
                val paramName = insight.paramName

                // A missing measurement, params map or key gives 0f, so the card shows zero
                // instead of hiding the value.
                val rawParamValue = motionMeasurement.value?.params?.get(paramName) ?: 0f

                // With a null paramName, both norm and metadata stay null, and the value passes
                // through unconverted and unrounded.
                val norm = paramName?.let { motionService.getNormByName(it) }

                val metadata = paramName?.let { motionService.getParameterMetadata(it) }

                // The converted norm is taken only from this current-value call. The
                // previous-value call below discards its own norm.
                val (adjustedValue, adjustedNorm) = adjustToImperialIfNeeded(
                    rawValue = rawParamValue,
                    norm = norm,
                    metadata = metadata,
                )

                // Rounding needs metadata; without it the converted value is shown as is.
                val mainParamValue = metadata
                    ?.let { adjustedValue.roundValue(it, preferenceManager) }
                    ?: adjustedValue

                // This is null when paramName is null or the previous params lack the key.
                // previousMainParamValue is then null too.
                val previousRawValue = paramName
                    ?.let { previousMeasurementParams[it] }

                // The previous value goes through the same unit conversion and rounding as the current one
                val previousMainParamValue = previousRawValue
                    ?.let { value ->
                        val (adjustedPrevValue, _) = adjustToImperialIfNeeded(
                            rawValue = value,
                            norm = norm,
                            metadata = metadata,
                        )

                        metadata
                            ?.let { adjustedPrevValue.roundValue(it, preferenceManager) }
                            ?: adjustedPrevValue
                    }

                // This is null when there is no previous measurement or it has no timestamp.
                // Otherwise it is formatted for the context's locale.
                val previousMainParamTime = previousMeasurement
                    ?.timestamp
                    ?.let { timestamp ->
                        timestamp.toLocalizedTimeString(resourceProvider.getContext())
                    }

                val textData = TextData(
                    text = insight.textMarkdown,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                )

                val icon = insight.insightType?.toIcon(insight.intent)
                    ?: R.drawable.default_insight

                val iconData = IconData(icon)

                val mainParamMetadata = paramName?.let(motionService::getParameterMetadata)

                // When there is no metadata or no displayName, defaultName builds the title from
                // the insight.
                val mainParamTitle = metadata
                    ?.displayName
                    ?: defaultName(insight)
                // Imperial users get imperialUnits, falling back to metric units. For example,
                // metadata with units "cm" and no imperialUnits still shows "cm". Missing metadata
                // gives an empty unit.
                val mainParamUnit = if (preferenceManager.useImperialSystem()) {
                    metadata?.imperialUnits ?: metadata?.units ?: ""
                } else {
                    metadata?.units ?: ""
                }

                listItems.add(
                    SummaryScreenItem.ParameterItem(
                        text = textData,
                        icon = iconData,
                        mainParamValue = mainParamValue,
                        norm = adjustedNorm,
                        mainParamMetadata = mainParamMetadata,
                        previousMainParamValue = previousMainParamValue,
                        previousMainParamTime = previousMainParamTime,
                        mainParamTitle = mainParamTitle,
                        mainParamUnit = mainParamUnit
                    )
                )
            }

            // Comparison insights add nothing to the list.
            OSTInsightType.COMPARISON -> {}

            OSTInsightType.EDUCATION ->
                listItems.add(
                    SummaryScreenItem.EducationalItem(
                        text = TextData(
                            text = insight.textMarkdown,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Normal,
                        ),
                    )
                )

            OSTInsightType.INFO -> {
                listItems.add(
                    SummaryScreenItem.InfoItem(
                        text = TextData(
                            text = insight.textMarkdown,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Normal,
                        ),
                    )
                )
            }

            OSTInsightType.FALL_RISK -> {
                listItems.add(
                    SummaryScreenItem.FallRiskItem(
                        text = TextData(
                            text = insight.textMarkdown,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Normal,
                        ),
                    )
                )
            }

            // Insights without a type are dropped.
            null -> {}
        }
    }
    return listItems
}
