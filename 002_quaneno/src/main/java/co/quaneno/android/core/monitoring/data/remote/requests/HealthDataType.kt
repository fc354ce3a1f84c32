/*
 * Lists the kinds of daily values; each value is what HealthData.name carries.
 */
package co.quaneno.android.core.monitoring.data.remote.requests

enum class HealthDataType(val value: String) {
    STEPS("OS_STEPS")
}
