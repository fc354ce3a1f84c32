/*
 * Four required identifier strings with no defaults, compared by value.
 */
package co.quaneno.android.core.internal.data.domain

data class ConfigIdentity(
    val agentUuid: String,
    val patientUuid: String,
    val workspaceUuid: String,
    val orgUuid: String,
)
