/*
 * Converts an internal norm to the public OSTNorm, copying units and parts from its range colors,
 * or nulls when rangeColors is null.
 */
package co.quaneno.android.core.insights.internal

import co.quaneno.android.core.insights.OSTNorm
import co.quaneno.android.core.insights.data.domain.InternalNorm

fun InternalNorm.toPublicNorm() = OSTNorm(
    units = rangeColors?.units,
    parts = rangeColors?.parts
)
