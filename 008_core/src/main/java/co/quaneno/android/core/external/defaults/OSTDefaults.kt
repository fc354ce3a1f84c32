/*
 * Groups string constants; const makes them compile-time values inlined at each use.
 */
package co.quaneno.android.core.external.defaults

object OSTDefaults {
    const val ENV = "OSTEnv"
    const val STAGING = "staging"
    const val IMU = "IMU"
    const val LOGGING = "Logging"
}
