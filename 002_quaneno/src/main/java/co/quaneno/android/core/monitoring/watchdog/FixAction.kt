package co.quaneno.android.core.monitoring.watchdog

import androidx.annotation.Keep

/**
 * An action taken to fix a component, e.g. a worker ([identifier] its work tag) rescheduled.
 */
@Keep
data class FixAction(
    val component: String,
    val identifier: String,
    val action: String,
    val success: Boolean,
    val error: String? = null
)
