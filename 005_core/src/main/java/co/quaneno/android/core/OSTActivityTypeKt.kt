/*
 * Maps DUAL_TASK_WALK_SUBTRACT to WALK, leaves every other type unchanged, and flags strings
 * matching no serialized activity-type name.
 */
package co.quaneno.android.core

internal fun OSTActivityType.base(): OSTActivityType = when (this) {
    OSTActivityType.DUAL_TASK_WALK_SUBTRACT -> OSTActivityType.WALK
    else -> this
}

internal fun String.isUnknownActivityType(): Boolean =
    OSTActivityType.entries.none { it.serializedName == this }
