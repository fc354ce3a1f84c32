/*
 * Models the rows of the summary's lists. SimpleInsightItem rows share a text and an icon, which
 * InsightCard draws; the educational, fall-risk and info rows default to their own drawables.
 * Parameter and gait lab rows carry a value with its norm, metadata, and the previous
 * measurement's value and time. Category rows hold a heading, and the TUG row holds its phase
 * timings.
 */
package co.quaneno.android.uikit.features.summary.models

import co.quaneno.android.core.insights.OSTNorm
import co.quaneno.android.core.insights.OSTParameterMetadata
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

/** One row of the summary's insights or gait lab list. */
sealed interface SummaryScreenItem {

    /** Items that render as a text plus an icon. */
    sealed interface SimpleInsightItem : SummaryScreenItem {
        val text: TextData
        val icon: IconData
    }

    data class TrendItem(override val text: TextData, override val icon: IconData) : SimpleInsightItem

    data class EducationalItem(
        override val text: TextData,
        override val icon: IconData = IconData(R.drawable.education),
    ) : SimpleInsightItem

    data class FallRiskItem(
        override val text: TextData,
        override val icon: IconData = IconData(R.drawable.attention),
    ) : SimpleInsightItem

    data class InfoItem(
        override val text: TextData,
        override val icon: IconData = IconData(R.drawable.default_insight),
    ) : SimpleInsightItem

    data class ParameterItem(
        override val text: TextData,
        override val icon: IconData,
        val value: Float,
        val norm: OSTNorm?,
        val metaData: OSTParameterMetadata?,
        val previousValue: Float?,
        val previousLocalizedTime: String?,
        val displayName: String,
        val units: String,
    ) : SimpleInsightItem

    /**
     * Unlike ParameterItem, a gait lab row requires a norm and carries no text or icon;
     * SummaryViewModel builds these rows only for parameters whose norm it found.
     */
    data class GaitLabItem(
        val value: Float,
        val previousValue: Float? = null,
        val previousLocalizedTime: String? = null,
        val norm: OSTNorm,
        val metaData: OSTParameterMetadata?,
        val units: String,
    ) : SummaryScreenItem

    data class GaitLabCategoryItem(val text: TextData) : SummaryScreenItem

    data class TugSummaryComponentItem(val tugComponentData: TugComponentData) : SummaryScreenItem
}
