package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData

/**
 * Shared composable for the error destinations: builds the screen data with
 * [screenDataFactory] and shows it in a `UiKitScreen`.
 *
 * @param onBackPress Called on back navigation.
 * @param onSelection Passed to the factory as the selection action.
 * @param onSecondaryAction Optional secondary action passed to the factory.
 * @param screenDataFactory Factory producing `UiKitScreenData` for this error.
 */
@Composable
fun ErrorScreen(
    onBackPress: () -> Unit,
    onSelection: () -> Unit,
    onSecondaryAction: (() -> Unit)? = null,
    screenDataFactory: (Context, () -> Unit, (() -> Unit)?) -> UiKitScreenData
) {
    // Context is read in composition, so the factory always gets the current Context.
    val ctx = LocalContext.current
    // The factory result is not remembered, so it runs on every recomposition and should be cheap
    // and free of side effects.
    UiKitScreen(
        screenData = screenDataFactory(ctx, onSelection, onSecondaryAction),
        modifier = Modifier,
        onBackPress = onBackPress
    )
}
