/*
 * Bundles the healthy, caution and concern values into one immutable data class.
 */
package unnamed

data class HealthColors(
    val healthy: HealthyColors,
    val caution: CautionColors,
    val concern: ConcernColors,
)
