/*
 * Settings passed to register; enhancedMode stays off unless set.
 */
package co.quaneno.android.core.internal.background

internal data class BackgroundOrchestratorConfig(val enhancedMode: Boolean = false)
