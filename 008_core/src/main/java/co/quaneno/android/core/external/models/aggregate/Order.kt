/*
 * Sort direction with exactly two singleton values.
 */
package co.quaneno.android.core.external.models.aggregate

sealed class Order {
    data object ASCENDING : Order()
    data object DESCENDING : Order()
}
