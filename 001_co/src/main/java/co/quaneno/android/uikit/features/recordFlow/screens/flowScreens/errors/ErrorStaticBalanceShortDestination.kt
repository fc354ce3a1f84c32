package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

/**
 * Navigation destination for the static balance short error.
 */
@Serializable
data object ErrorStaticBalanceShortDestination: UIktDestination
