/*
 * A serializable singleton route key that startRecordScreen registers through
 * composable<StartRecordDestination>.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object StartRecordDestination : UIktDestination
