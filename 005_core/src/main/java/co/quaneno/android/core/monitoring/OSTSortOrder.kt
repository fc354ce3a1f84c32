package co.quaneno.android.core.monitoring

/**
 * Sort order for results.
 */
enum class OSTSortOrder {
    /** Sort in ascending order. */
    ASC,
    /** Sort in descending order. */
    DESC
}
