/*
 * Adds the StartRecordDestination route to the graph, and it renders UiKitScreen with data that
 * DataFactory builds from the context, both actions and the current locale's language. playAudio
 * and onBackPress are passed to UiKitScreen unchanged.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

/**
 * Start record screen of the record flow.
 */
fun NavGraphBuilder.startRecordScreen(
    playAudio: (Int) -> Unit,
    primaryAction: () -> Unit,
    secondaryAction: () -> Unit,
    onBackPress: () -> Unit
) {
    composable<StartRecordDestination> {
        // The context is read inside the composable, so DataFactory receives the context that is
        // current when this screen composes.
        val context = LocalContext.current
        // The language is read on each composition of this route, so the data matches the
        // effective locale at that time; unlike the permission screens, no test tag is added.
        UiKitScreen(
            DataFactory.startRecordData(
                context = context,
                primaryAction = primaryAction,
                secondaryAction = secondaryAction,
                language = OSTTheme.effectiveLocale.language
            ),
            Modifier,
            playAudio = playAudio,
            onBackPress = onBackPress,
        )
    }
}
