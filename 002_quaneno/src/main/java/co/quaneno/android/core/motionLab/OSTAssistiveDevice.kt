package co.quaneno.android.core.motionLab

import androidx.annotation.StringRes
import co.quaneno.android.core.R

/**
 * value is what the server and the stored metadata carry for the device.
 */
enum class OSTAssistiveDevice(val value: Int, @StringRes val displayName: Int) {
    CANE(1, R.string.ost_assistive_device_cane),
    CRUTCH_DOUBLE(2, R.string.ost_assistive_device_crutch_double),
    CRUTCH_SINGLE(3, R.string.ost_assistive_device_crutch_single),
    WALKER(4, R.string.ost_assistive_device_walker),
    ROLLATOR(5, R.string.ost_assistive_device_rollator),
    NONE(0, R.string.ost_assistive_device_none);

    companion object {
        /** The device at [index] of the list the user chose from. */
        fun fromIndex(index: Int, list: List<OSTAssistiveDevice>): OSTAssistiveDevice = list[index]

        fun toAssistiveDevice(value: Int): OSTAssistiveDevice? = entries.firstOrNull { it.value == value }
    }
}
