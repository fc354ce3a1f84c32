/*
 * Orchestrator settings; the defaults give a 60,000 ms base interval and turn on both flags.
 */
package co.quaneno.android.core.monitoring.background

data class BackgroundOrchestratorConfig(
    val baseIntervalMs: Long = 60_000L,
    val immediateSync: Boolean = true,
    val activityRecognitionTransitionUpdates: Boolean = true,
)
