/*
 * Defines the closed set of item kinds a summary screen list can hold, so a when over them can
 * cover every case without an else branch. Simple insights share a text and an icon; gait-lab
 * items carry a measured value with its norm; category items carry only a heading text.
 */
package co.quaneno.android.uikit.features.summery.models

import co.quaneno.android.core.external.models.OSTNorm
import co.quaneno.android.core.external.models.OSTParameterMetadata
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

sealed interface SummeryScreenItem {

    /**
     * Callers can read text and icon from any insight kind through this interface without checking
     * which kind it is.
     */
    sealed interface SimpleInsightItem : SummeryScreenItem {
        val text: TextData
        val icon: IconData
    }

    data class TrendItem(
        override val text: TextData,
        override val icon: IconData
    ) : SimpleInsightItem


    /**
     * The default icon and empty action let callers pass only the text.
     */
    data class EducationalItem(
        override val text: TextData,
        override val icon: IconData = IconData(R.drawable.education),
        val action: () -> Unit = {},
    ) : SimpleInsightItem


    data class FallRiskItem(
        override val text: TextData,
        override val icon: IconData = IconData(R.drawable.attention),
        val action: () -> Unit = {}
    ) : SimpleInsightItem

    data class InfoItem(
        override val text: TextData,
        override val icon: IconData = IconData(R.drawable.default_insight),
        val action: () -> Unit = {},
    ) : SimpleInsightItem

    /**
     * Here norm is required, and there is no icon or action.
     */
    data class GaitLabItem(
        val value: Float,
        val circleText: String,
        val norm: OSTNorm,
        val metaData: OSTParameterMetadata?,
    ) : SummeryScreenItem

    data class GaitLabCategoryItem(
        val text: TextData
    ) : SummeryScreenItem
    /**
     * Equality includes the action lambda, so two otherwise equal items with different lambda
     * instances compare unequal.
     */
    data class ParameterItem(
        override val text: TextData,
        override val icon: IconData,
        val value: Float,
        val norm: OSTNorm?,
        val metaData: OSTParameterMetadata?,
        val circleText: String,
        val displayName: String,
        val action: () -> Unit = {},
    ) : SimpleInsightItem
}
