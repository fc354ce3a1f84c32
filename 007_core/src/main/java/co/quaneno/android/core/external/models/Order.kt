/*
 * Two-value sort direction; as data objects they print readable names.
 */
package co.quaneno.android.core.external.models

sealed class Order {
    data object ASCENDING : Order()
    data object DESCENDING : Order()
}
