/*
 * Holds optional feature flags, where null leaves a flag unset, and a recording limit that can
 * never be null.
 */
package co.quaneno.android.core.internal.data.domain

data class Features(val terminateNetworkTraffic: Boolean? = null,
                    val terminateBackgroundMonitoring: Boolean? = null,
                    val recordingLimitMs: Long = 6*1000*60, // 6 minutes = 360 000 ms
                    val disableAndroidSdkMixpanel: Boolean? = null,
                    val remoteTroubleshootingMode: Boolean? = null,
                    val bgActivityRecognitionTriggerBaseIntervalInSeconds: Long? = null) {
    companion object {
        /**
         * Builds an instance from the constructor defaults, so every flag is null.
         */
        fun default() = Features()
    }
}
