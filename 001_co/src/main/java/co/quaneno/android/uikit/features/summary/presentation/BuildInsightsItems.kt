/*
 * Turns a list of insights into summary screen items, choosing the item kind from each insight's
 * type. Most items wrap the insight's markdown text at 20sp normal weight. Trend and parameter
 * items also carry an icon from the model's toIcon, with a default drawable as fallback. Parameter
 * items take the current value from the model's motion measurement, the norm and metadata from its
 * motion service, and the previous value and time from its previous measurement. Those values are
 * converted to imperial and rounded where that applies.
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
 * Builds display items for each insight depending on its type and parameter metadata.
 */
internal fun buildInsightsItems(
    insights: List<OSTInsight>,
    model: SummaryViewModel
): List<SummaryScreenItem> {
    // Items are appended in input order. COMPARISON and untyped insights add nothing, so the
    // result can be shorter than the input, and it is empty for an empty input.
    val items = mutableListOf<SummaryScreenItem>()
    insights.forEach { insight ->
        when (insight.insightType) {
            OSTInsightType.TREND -> {
                items.add(
                    SummaryScreenItem.TrendItem(
                        text = TextData(insight.textMarkdown, 20.sp, FontWeight.Normal),
                        icon = IconData(icon = insight.insightType?.let { model.toIcon(it, insight.intent) } ?:R.drawable.default_insight)
                    )
                )
            }
            OSTInsightType.INFO -> {
                items.add(
                    SummaryScreenItem.InfoItem(
                        text = TextData(insight.textMarkdown, 20.sp, FontWeight.Normal)
                    )
                )
            }
            OSTInsightType.EDUCATION -> {
                items.add(
                    SummaryScreenItem.EducationalItem(
                        text = TextData(insight.textMarkdown, 20.sp, FontWeight.Normal)
                    )
                )
            }
            // Comparison insights produce no item.
            OSTInsightType.COMPARISON -> Unit
            OSTInsightType.PARAMETER -> {
                val paramName = insight.paramName
                // A missing param name, measurement, params map or entry falls back to 0f, so the
                // item is still built with a zero value.
                val rawParamValue = model.motionMeasurement.value?.params?.get(paramName) ?: 0f
                // Without a param name, both the norm and the metadata stay null.
                val normData = paramName?.let { model.motionService.getNormByName(it) }
                val meta = paramName?.let { model.motionService.getParameterMetadata(it) }
                // The value and the norm are converted together, and the pair that comes back is
                // destructured as (value, norm).
                val (typedValue, typedNorm) = model.adjustToImperialIfNeeded(rawParamValue, normData, meta)
                // Rounding happens only when metadata exists; otherwise the converted value is
                // used as is.
                val valueParam = if (meta != null) roundValue(typedValue, meta, model.preferenceManager) else typedValue
                // This is null when the name is missing or the previous parameters hold no entry
                // for it.
                val rawParamValuePrevious = paramName?.let { model.previousMeasurementParams[it] }
                // The previous value is converted and rounded the same way as the current one, and
                // the returned norm is dropped, so both values share units and precision.
                val valueParamPrevious = rawParamValuePrevious?.let {
                    val (pv, _) = model.adjustToImperialIfNeeded(it, normData, meta)
                    if (meta != null) roundValue(pv, meta, model.preferenceManager) else pv
                }
                // Formatted with the resource provider's context; null when there is no previous
                // measurement.
                val lastDateParamPrevious = model.previousMeasurement?.timestamp?.let {
                    it.toLocalizedTimeString(model.resourceProvider.context)
                }

                items.add(
                    SummaryScreenItem.ParameterItem(
                        text = TextData(insight.textMarkdown, 20.sp, FontWeight.Normal),
                        icon = IconData(
                            icon = insight.insightType?.let {
                                model.toIcon(it, insight.intent)
                            } ?:R.drawable.default_insight
                        ),
                        value = valueParam,
                        norm = typedNorm,
                        metaData = insight.paramName?.let { model.motionService.getParameterMetadata(it) },
                        previousValue = valueParamPrevious,
                        previousLocalizedTime = lastDateParamPrevious,
                        displayName = meta?.displayName ?: model.defaultName(insight),
                        units = run {
                            val isImperial = model.preferenceManager.useImperialSystem()
                            // Imperial display falls back to the metric units when the metadata
                            // has no imperial units.
                            val imperial = meta?.imperialUnits ?: meta?.units
                            when {
                                // With no metadata at all, the unit is an empty string in either
                                // system.
                                isImperial -> imperial ?: ""
                                else -> meta?.units ?: ""
                            }
                        }
                    )
                )
            }
            OSTInsightType.FALL_RISK -> {
                items.add(
                    SummaryScreenItem.FallRiskItem(
                        text = TextData(insight.textMarkdown, 20.sp, FontWeight.Normal)
                    )
                )
            }
            // Insights without a type are skipped.
            null -> Unit
        }
    }
    return items
}
