/*
 * A serializable singleton navigation destination for UIktDestination, with a fixed name, hash
 * code and type-based equality.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import co.quaneno.android.uikit.utils.UIktDestination

import kotlinx.serialization.Serializable

@Serializable
object PreAssistiveDeviceDestination : UIktDestination {
    override fun toString(): String {
        return "PreAssistiveDeviceDestination"
    }

    override fun hashCode(): Int {
        return 1486690063
    }

    /**
     * Equality is checked by type rather than only by reference, so any instance of this
     * destination compares equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is PreAssistiveDeviceDestination
    }
}
