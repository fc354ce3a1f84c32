package co.quaneno.android.uikit.utils

import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.insights.OSTParameterMetadata
import kotlin.math.pow
import kotlin.math.roundToLong

/** [value] rounded to the parameter's digits (its imperial digits where the patient uses imperial units). */
fun roundValue(value: Float, metadata: OSTParameterMetadata, preferences: CorePreferences): Float {
    val digits = (if (preferences.useImperialSystem()) metadata.imperialRoundDigits ?: metadata.roundDigits else metadata.roundDigits)
        ?: return value
    val factor = 10.0.pow(digits.toInt())
    return ((value * factor).roundToLong() / factor).toFloat()
}
