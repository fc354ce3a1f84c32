/*
 * Holds an OSTError as a data class, compared by its type and message.
 */
package co.quaneno.android.core

import kotlinx.serialization.Serializable

@Serializable
data class OSTErrorImpl(
    override val type: OSTError.Type,
    override val message: String
) : OSTError
