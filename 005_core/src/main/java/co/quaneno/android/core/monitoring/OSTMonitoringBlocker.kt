package co.quaneno.android.core.monitoring

/**
 * Individual reasons that prevent the monitoring service from becoming active.
 */
enum class OSTMonitoringBlocker {
    /**
     * User identification is required but not set.
     */
    IDENTIFICATION_REQUIRED,

    /**
     * Required permissions have not been granted.
     */
    PERMISSIONS_REQUIRED,

    /**
     * User has not opted into monitoring.
     *
     * Relevant when [OSTMonitoringConfig.enrollmentPolicy] is set to
     * [OSTMonitoringConfig.EnrollmentPolicy.EXPLICIT_OPT_IN_REQUIRED].
     */
    OPT_IN_REQUIRED,

    /**
     * User has explicitly opted out of monitoring.
     */
    OPTED_OUT
}
