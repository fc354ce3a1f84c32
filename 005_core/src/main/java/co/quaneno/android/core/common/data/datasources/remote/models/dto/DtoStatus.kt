/*
 * Maps three status names to the integer codes 0, 1 and 2, held in value.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.dto

internal enum class DtoStatus(val value: Int) {
    CREATED(0),
    IN_PIPELINE(1),
    DONE(2)
}
