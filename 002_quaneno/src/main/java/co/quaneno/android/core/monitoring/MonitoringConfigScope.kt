/*
 * Builder for an optional enrollment policy; yields a monitoring config only when one is set.
 */
package co.quaneno.android.core.monitoring

class MonitoringConfigScope {

    var enrollmentPolicy: OSTMonitoringConfig.EnrollmentPolicy? = null

    internal fun asMonitoringConfig(): OSTMonitoringConfig? =
        enrollmentPolicy?.let { OSTMonitoringConfig(it) }
}
