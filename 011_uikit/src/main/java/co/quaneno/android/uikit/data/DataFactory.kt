/*
 * Maps each assistive device value to the drawable resource used as its icon.
 */
package co.quaneno.android.uikit.data

import co.quaneno.android.core.external.models.measurement.OSTAssistiveDevice
import co.quaneno.android.uikit.R

/**
 * Returns the drawable resource of the assistive device
 */
fun OSTAssistiveDevice.icon(): Int =
    when (this) {
        // This when has no else branch, so it compiles only while it covers every
        // OSTAssistiveDevice value; a new value needs an icon here.
        OSTAssistiveDevice.CANE -> R.drawable.ic_cane
        OSTAssistiveDevice.CRUTCH_DOUBLE -> R.drawable.ic_two_crutches
        OSTAssistiveDevice.CRUTCH_SINGLE -> R.drawable.ic_one_crutch
        OSTAssistiveDevice.WALKER -> R.drawable.ic_walker
        OSTAssistiveDevice.ROLLATOR -> R.drawable.ic_rollator
        OSTAssistiveDevice.NONE -> R.drawable.ic_none
    }
