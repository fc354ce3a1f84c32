/*
 * Adds the sound instructions destination to a navigation graph and keeps an on-screen volume
 * level in step with the device volume as read and set through VolumeUtil. The level lives in
 * remembered Compose state. It is seeded from the device on first composition and read again once
 * the launch effect runs. After that it changes only through the screen's level callback.
 * DataFactory builds the screen content from that level, and UiKitScreen renders it. The selection
 * callback goes straight to primaryAction.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.utils.VolumeUtil
import co.quaneno.android.uikit.utils.test

internal fun NavGraphBuilder.soundInstructionsScreen(
    activity: () -> OSTActivityType,
    primaryAction: () -> Unit,
) {

    composable<SoundInstructionsDestination> {
        val ctx = LocalContext.current

        // The tracker is remembered so the service locator is read once, not on every
        // recomposition.
        val tracker: RecordFlowAnalyticsTracker = remember {
            UiKitServiceLocator.recordFlowAnalyticsTracker
        }

        // Seeding from the device means the first frame already shows a real level instead of a
        // placeholder.
        var volumeLevel by remember { mutableFloatStateOf(VolumeUtil.currentVolume(ctx)) }

        // Keyed on Unit, so this runs once each time the destination enters composition. It sends
        // the screen view with the activity type at that moment and then syncs the level with the
        // device.
        LaunchedEffect(Unit) {
            tracker.trackSoundInstructionsScreen(activity())
            volumeLevel = VolumeUtil.currentVolume(ctx)
        }

        UiKitScreen(
            screenData = DataFactory.soundInstructionData(
                context = ctx,
                level = volumeLevel,
                onLevelChange = { requested ->
                    // Fall back to the actual device volume if the requested level could not be applied
                    volumeLevel = if (VolumeUtil.setVolume(ctx, requested)) requested else VolumeUtil.currentVolume(ctx)
                },
                onSelection = primaryAction,
            ),
            modifier = Modifier.test("Sound instructions screen"),
        )
    }
}
