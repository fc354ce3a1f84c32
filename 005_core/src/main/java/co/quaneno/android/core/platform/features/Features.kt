package co.quaneno.android.core.platform.features

/**
 * Domain representation of server-side features.
 *
 * Defines feature flags that can be controlled remotely through the backend.
 *
 * @property monitoringKillSwitch Disables background monitoring remotely
 * @property troubleshootingMode Enables troubleshooting mode
 */
data class Features(
    val monitoringKillSwitch: Boolean = false,
    val troubleshootingMode: Boolean = false
) {
    companion object {
        /**
         * All flags are off: background monitoring stays enabled and troubleshooting is disabled.
         */
        val DEFAULT = Features()
    }
}
