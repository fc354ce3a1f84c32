/*
 * Gives each status a fixed integer code in value, ascending from 0 to 2.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

enum class DtoStatus(val value: Int) {
    CREATED(0),
    IN_PIPELINE(1),
    DONE(2)
}
