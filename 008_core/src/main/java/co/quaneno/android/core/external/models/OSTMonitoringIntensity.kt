package co.quaneno.android.core.external.models

/**
 * Monitoring intensity levels.
 */
sealed interface OSTMonitoringIntensity {
    /** Balanced intensity */
    data object Balanced : OSTMonitoringIntensity

    /** Enhanced intensity */
    data object Enhanced : OSTMonitoringIntensity
}
