package co.quaneno.android.core.monitoring

/**
 * User's monitoring preference.
 *
 * Uses a three-state preference model (not just opt-in/opt-out) to distinguish between:
 * - Users who have never made a preference decision ([NOT_SET])
 * - Users who have explicitly enabled monitoring ([OPTED_IN])
 * - Users who have explicitly disabled monitoring ([OPTED_OUT])
 */
enum class OSTMonitoringPreference {
    /**
     * No explicit preference has been set.
     */
    NOT_SET,

    /**
     * User has explicitly opted into monitoring.
     */
    OPTED_IN,

    /**
     * User has explicitly opted out of monitoring.
     */
    OPTED_OUT
}
