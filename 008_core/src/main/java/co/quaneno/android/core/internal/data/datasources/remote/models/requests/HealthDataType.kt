/*
 * Maps each health metric to the string kept in value.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

enum class HealthDataType(val value: String) {
    /**
     * This is the only entry whose string differs from its constant name.
     */
    STEPS("OS_STEPS"),
    VELOCITY("VELOCITY"),
    STRIDE_LENGTH("STRIDE_LENGTH"),
    DOUBLE_SUPPORT("DOUBLE_SUPPORT")
}
