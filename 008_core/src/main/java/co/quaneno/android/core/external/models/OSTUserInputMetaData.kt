package co.quaneno.android.core.external.models

import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTWalkCourseLength

/**
 * OSTUserInputMetaData
 *
 * @property assistiveDevice (@see [OSTAssistiveDevice])
 * @property levelOfAssistance (@see [OSTLevelOfAssistance])
 * @constructor Create empty OSTUserInputMetaData
 */

data class OSTUserInputMetaData(
    var note: String? = null,
    var tags: List<String>? = null,
    var assistiveDevice : OSTAssistiveDevice? = null,
    var levelOfAssistance : OSTLevelOfAssistance? = null,
    var walkCourseLength: OSTWalkCourseLength? = null
)
