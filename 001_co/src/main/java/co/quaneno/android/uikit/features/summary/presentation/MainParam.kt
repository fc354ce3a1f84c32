package co.quaneno.android.uikit.features.summary.presentation

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.OSTTheme
import kotlin.math.roundToInt

/** The parameter a measurement of this type is summed up by; null where it has none. */
internal val OSTActivityType.mainParamName: OSTParamName?
    get() = when (this) {
        OSTActivityType.WALK, OSTActivityType.DUAL_TASK_WALK_SUBTRACT, OSTActivityType.STAIRS -> OSTParamName.WALKING_WALK_SCORE
        OSTActivityType.SIX_MINUTE_WALK, OSTActivityType.TWO_MINUTE_WALK -> OSTParamName.WALKING_DISTANCE
        OSTActivityType.STS -> OSTParamName.STS_REPETITION_COUNT
        OSTActivityType.TUG -> OSTParamName.TUG_DURATION_SECONDS
        OSTActivityType.ROM_KNEE_FLEX -> OSTParamName.KNEE_FLEX_RANGE_OF_MOTION_ANGLE
        OSTActivityType.ROM_KNEE_EXT -> OSTParamName.KNEE_EXT_RANGE_OF_MOTION_ANGLE
        OSTActivityType.BALANCE_TEST, OSTActivityType.STATIC_BALANCE -> OSTParamName.BALANCE_SENSORY_COMPOSITE_SCORE
        OSTActivityType.GENERIC_RECORDING -> null
    }

internal fun computeMainParamValue(measurement: OSTMotionMeasurement): Float? =
    measurement.type.mainParamName?.let { measurement.params[it] }

/** Seconds keep one decimal; counts, scores, distances and angles are whole numbers; no value is "". */
internal fun computeMainParamText(type: OSTActivityType, value: Float?): String = when {
    value == null -> ""
    type == OSTActivityType.TUG -> String.format(OSTTheme.effectiveLocale, "%.1f", value)
    else -> value.roundToInt().toString()
}
