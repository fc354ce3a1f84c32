/*
 * Registers the no-summary notice destination, which renders UiKitScreen with 60dp top padding;
 * onPrimaryAction serves as both the primary action and back press.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

fun NavGraphBuilder.noSummaryNoticeScreen(
    onPrimaryAction: () -> Unit
) {
    composable<NoSummaryNoticeDestination> {
        // Read inside the composable because noSummaryScreenData takes a Context to build its
        // data.
        val context = LocalContext.current
        UiKitScreen(
            screenData = DataFactory.noSummaryScreenData(context, onPrimaryAction),
            modifier = Modifier.padding(top = 60.dp),
            onBackPress = onPrimaryAction
        )
    }
}
