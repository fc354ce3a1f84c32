package co.quaneno.android.core.internal.monitoring.backgroundHealth

import androidx.annotation.Keep

/**
 * Represents an action taken to fix an issue.
 */
@Keep
data class FixAction(
    val componentType: String,
    val componentName: String,
    val action: String,
    val success: Boolean,
    val error: String? = null
)
