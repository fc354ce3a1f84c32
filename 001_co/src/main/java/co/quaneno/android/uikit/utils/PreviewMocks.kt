package co.quaneno.android.uikit.utils

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.insights.OSTNorm
import co.quaneno.android.core.insights.OSTNormPart
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.summary.models.SummaryScreenItem

/** A walking speed norm in m/s, for previews. */
val mockNorm = OSTNorm(
    units = "m/s",
    parts = listOf(
        OSTNormPart(start = 0f, end = 1f, color = "red", includeStart = true, includeEnd = false),
        OSTNormPart(start = 1f, end = 3f, color = "yellow", includeStart = true, includeEnd = false),
        OSTNormPart(start = 3f, end = 10f, color = "green", includeStart = true, includeEnd = true),
    ),
)

/** A parameter insight with a previous session, for previews. */
val parameterItem = SummaryScreenItem.ParameterItem(
    text = TextData("Your walking speed improved since your last walk.", 20.sp, FontWeight.Normal),
    icon = IconData(R.drawable.ic_parameter_icon),
    value = 3.6f,
    norm = mockNorm,
    metaData = null,
    previousValue = 2.8f,
    previousLocalizedTime = "Aug 27, 2025 | 16:45",
    displayName = "Walking speed",
    units = "m/s",
)
