/*
 * Gathers user-entered measurement metadata in mutable properties and a private custom-metadata
 * map, then turns them into an OSTUserInputMetaData. Calling from() first seeds the scope from
 * existing metadata, and later assignments and customMetadata calls override those values.
 */
package co.quaneno.android.core.motionLab

class OSTUserInputMetaDataScope {
    var note: String? = null
    var tags: List<String>? = null
    var assistiveDevice: OSTAssistiveDevice? = null
    var levelOfAssistance: OSTLevelOfAssistance? = null
    var walkCourseLength: OSTWalkCourseLength? = null

    /**
     * Only grows: both customMetadata overloads and from() merge into it, so a repeated key keeps
     * the latest value, e.g. "a" to 1 then "a" to 2 leaves 2.
     */
    private val customMetadata: MutableMap<String, Any> = mutableMapOf()

    fun customMetadata(vararg pairs: Pair<String, Any>) {
        customMetadata.putAll(pairs)
    }

    fun customMetadata(map: Map<String, Any>) {
        customMetadata.putAll(map)
    }

    /**
     * The five plain fields are overwritten, even with null, while custom entries are merged, and
     * a null map leaves them unchanged.
     */
    fun from(metadata: OSTUserInputMetaData) {
        this.note = metadata.note
        this.tags = metadata.tags
        this.assistiveDevice = metadata.assistiveDevice
        this.levelOfAssistance = metadata.levelOfAssistance
        this.walkCourseLength = metadata.walkCourseLength
        metadata.customMetadata?.let {
            this.customMetadata.putAll(it)
        }
    }

    internal fun toOSTUserInputMetaData(): OSTUserInputMetaData {
        return OSTUserInputMetaData(
            note = this.note,
            tags = this.tags,
            assistiveDevice = this.assistiveDevice,
            levelOfAssistance = this.levelOfAssistance,
            walkCourseLength = this.walkCourseLength,
            customMetadata = this.customMetadata
        )
    }
}
