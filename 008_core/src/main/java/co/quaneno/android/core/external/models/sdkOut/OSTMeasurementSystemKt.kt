/*
 * Parses an exact, case-sensitive enum name into OSTMeasurementSystem, returning null for null or
 * any other string.
 */
package co.quaneno.android.core.external.models.sdkOut

internal fun String?.toOSTMeasurementSystem() =
    when (this) {
        "DEFAULT" -> OSTMeasurementSystem.DEFAULT
        "METRIC" -> OSTMeasurementSystem.METRIC
        "IMPERIAL" -> OSTMeasurementSystem.IMPERIAL
        else -> null
    }
