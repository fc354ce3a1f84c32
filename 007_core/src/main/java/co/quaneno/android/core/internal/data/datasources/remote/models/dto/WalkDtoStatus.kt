/*
 * Names the walk status codes, each paired with its integer value.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

enum class WalkDtoStatus(val value: Int) {
    CREATED(0),
    IN_PIPELINE(1),
    DONE(2)
}
