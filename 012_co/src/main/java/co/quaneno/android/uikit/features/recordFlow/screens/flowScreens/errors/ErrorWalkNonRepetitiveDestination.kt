/*
 * Declares ErrorWalkNonRepetitiveDestination as a serializable singleton, the route type under
 * which walkNonRepetitiveErrorScreen registers its screen.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object ErrorWalkNonRepetitiveDestination: UIktDestination {
    override fun toString(): String = "ErrorWalkNonRepetitiveDestination"
}
