/*
 * DSL receiver whose enrollment policy defaults to auto-enroll after authentication, so it always
 * produces a config.
 */
package co.quaneno.android.core.monitoring

class OSTMonitoringConfigScope {
    var enrollmentPolicy: OSTMonitoringConfig.EnrollmentPolicy = OSTMonitoringConfig.EnrollmentPolicy.AUTO_ENROLL_AFTER_AUTH

    internal fun toOSTMonitoringConfig(): OSTMonitoringConfig {
        return OSTMonitoringConfig(enrollmentPolicy)
    }
}
