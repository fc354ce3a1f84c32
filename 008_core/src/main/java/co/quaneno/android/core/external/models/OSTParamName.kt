/*
 * Converts column-name strings to OSTParamName entries by matching each entry's columnName.
 */
package co.quaneno.android.core.external.models

import co.quaneno.android.core.OSTParamName

fun Map<String, Float>.toParamName(): Map<OSTParamName, Float> {
    val paramNameLookup = OSTParamName.entries.associateBy { it.columnName }

    // Keys with no matching entry are dropped, not mapped to null.
    return this.mapNotNull { entry ->
        paramNameLookup[entry.key]?.let { it to entry.value }
    }.toMap()
}

/**
 * Returns the first entry whose columnName matches, or null if none does.
 */
fun String.toParamName(): OSTParamName? =
    OSTParamName.entries.firstOrNull { it.columnName == this }
