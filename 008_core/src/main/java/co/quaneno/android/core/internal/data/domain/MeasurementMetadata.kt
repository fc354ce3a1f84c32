/*
 * Declares read-only, nullable measurement fields that implementing types must supply.
 */
package co.quaneno.android.core.internal.data.domain

internal interface MeasurementMetadata {
    val locale: String?
    val seconds: Int?
    val steps: Int?
    val lastModified: String?
}
