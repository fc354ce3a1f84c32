/*
 * Holds two composable lambdas that each render UiKitScreen with duration-selection data built by
 * DataFactory. They differ only in activity type, WALK versus STATIC_BALANCE; both fix the
 * duration at "30" and ignore the selection callback.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

object SelectWalkDurationComposableSingletons {
        internal val walkDurationScreen: @Composable () -> Unit = @Composable {
            // The context comes from the composition locals, so it can only be read while the
            // lambda runs inside a composition.
            val context = LocalContext.current
            UiKitScreen(
                data = DataFactory.walkDurationSelectionScreenData(
                    context = context,
                    activityType = OSTActivityType.WALK,
                    walkDuration = "30",
                    onDurationSelected = {}
                )
            )
        }

        /**
         * Static balance reuses the same walk-duration data builder, so only the activity type
         * changes.
         */
        internal val staticBalanceDurationScreen: @Composable () -> Unit = @Composable {
            val context = LocalContext.current
            UiKitScreen(
                data = DataFactory.walkDurationSelectionScreenData(
                    context = context,
                    activityType = OSTActivityType.STATIC_BALANCE,
                    walkDuration = "30",
                    onDurationSelected = {}
                )
            )
        }
    }
