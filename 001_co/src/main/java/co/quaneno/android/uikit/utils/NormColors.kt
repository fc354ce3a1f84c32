package co.quaneno.android.uikit.utils

import androidx.compose.ui.graphics.Color
import co.quaneno.android.core.insights.OSTDiscreteColor
import co.quaneno.android.core.insights.toDiscreteColor
import co.quaneno.android.uikit.ui.theme.AppColors

/** A norm part's colour name (an [OSTDiscreteColor] value) as the colour it is drawn with; unknown names are gray. */
fun String.toBubbleColor(): Color = when (toDiscreteColor()) {
    OSTDiscreteColor.Green -> AppColors.LogGreen
    OSTDiscreteColor.Yellow -> AppColors.LogYellow
    OSTDiscreteColor.Red -> AppColors.LogRed
    OSTDiscreteColor.DarkRed -> Color(0xFFA1161D)
    null -> Color.Gray
}

/** A parameter value as its circle shows it: whole numbers without decimals. */
fun toText(value: Float): String = if (value % 1f == 0f) value.toInt().toString() else value.toString()
