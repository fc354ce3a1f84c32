package co.quaneno.android.core.monitoring

/**
 * Configuration for monitoring behavior.
 *
 * Controls how the SDK handles user enrollment in monitoring.
 *
 * @property enrollmentPolicy How user enrollment is handled. See [EnrollmentPolicy] for details.
 *
 * @see EnrollmentPolicy
 */
data class OSTMonitoringConfig(
    val enrollmentPolicy: EnrollmentPolicy = EnrollmentPolicy.AUTO_ENROLL_AFTER_AUTH
) {
    /**
     * Adding a constant breaks every exhaustive when over this enum, so each branch on
     * enrollmentPolicy needs a case for it.
     */
    enum class EnrollmentPolicy {
        /**
         * User must explicitly opt-in to monitoring.
         */
        EXPLICIT_OPT_IN_REQUIRED,

        /**
         * User is automatically enrolled after authentication.
         *
         * This is the default policy.
         */
        AUTO_ENROLL_AFTER_AUTH
    }

    /**
     * Each call builds a new instance, but as a data class it still compares equal to
     * OSTMonitoringConfig().
     */
    companion object {
        /**
         * Default monitoring configuration with auto-enroll after authentication enabled.
         *
         * @return An [OSTMonitoringConfig] with [EnrollmentPolicy.AUTO_ENROLL_AFTER_AUTH].
         */
        fun defaults() = OSTMonitoringConfig()
    }
}
