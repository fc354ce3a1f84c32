/*
 * Holds the feature flags and ingest settings; every field has a default, so DEFAULT equals an
 * all-default instance.
 */
package co.quaneno.android.core.platform.features

import co.quaneno.kmp.ingest.IngestConfig

data class Features(
    val monitoringKillSwitch: Boolean = false,
    val troubleshootingMode: Boolean = false,
    val ingestConfig: IngestConfig = IngestConfig.DEFAULT,
) {
    companion object {
        val DEFAULT = Features()
    }
}
