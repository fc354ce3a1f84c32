/*
 * Mutable holder for an optional free-text note and tag list, both null by default.
 */
package co.quaneno.android.core.internal.recorder

data class UserInputMetaData(
    var note: String? = null,
    var tags: List<String>? = null,
)
