/*
 * Decodes a JSON object whose "parameters" key, the property name itself, holds a ParameterDto
 * list.
 */
package co.quaneno.android.core.insights.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ParametersDto (
    val parameters: List<ParameterDto>,
)
