package co.quaneno.android.core.internal.motion

import co.quaneno.android.core.external.models.OSTNorm
import co.quaneno.android.core.internal.data.domain.InternalNorm

import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Matching is exact and case-sensitive. Any other string, such as "Red", gives null.
 */
internal fun String.toDiscreteColor(): DiscreteColor? {
    return when (this) {
        "green" -> DiscreteColor.Green
        "yellow" -> DiscreteColor.Yellow
        "red" -> DiscreteColor.Red
        "dark_red" -> DiscreteColor.DarkRed
        else -> null
    }
}
internal fun InternalNorm.toPublicNorm(): OSTNorm = OSTNorm(rangeColors?.units, rangeColors?.parts)

/**
 * Expects an ISO yyyy-MM-dd date. Null, blank or unparsable input gives null.
 */
internal fun String?.toAgeOrNull(): Int? {
    if (this.isNullOrBlank()) return null
    return try {
        val localDate = LocalDate.parse(this, DateTimeFormatter.ISO_LOCAL_DATE)
        // Counts only whole years up to today in the system zone, so a future date gives a
        // negative age.
        val age = Period.between(localDate, LocalDate.now()).years
        age
    } catch (ex: DateTimeParseException) {
        ex.printStackTrace()
        null
    }
}
