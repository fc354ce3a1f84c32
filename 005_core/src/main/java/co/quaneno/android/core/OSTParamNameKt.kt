/*
 * Converts column-name strings to OSTParamName entries by exact match on columnName, dropping any
 * key that matches none.
 */
package co.quaneno.android.core

internal fun Map<String, Float>.toParamName(): Map<OSTParamName, Float> {
    // If two entries share a columnName, associateBy keeps the last one.
    val paramNameLookup = OSTParamName.entries.associateBy { it.columnName }
    return mapNotNull { (key, value) ->
        paramNameLookup[key]?.let { it to value }
    }.toMap()
}

internal fun String.toParamName(): OSTParamName? =
    OSTParamName.entries.firstOrNull { it.columnName == this }
