/*
 * Registers the custom question screen in a navigation graph. The stored route is rebuilt into
 * CustomQuestionDestination, and its question goes with the selection callback to DataFactory.
 * That builds the data that UiKitScreen shows below a 40 dp top padding.
 */
@file:JvmName("CustomQuestionDestinationKt")

package co.quaneno.android.uikit.features.summary.screens.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import kotlin.reflect.typeOf

fun NavGraphBuilder.customQuestionDestination(
    onItemSelected: (List<String>) -> Unit,
    onBackPress: () -> Unit
) {
    // Without this typeMap entry, Navigation has no NavType for the question field's class and
    // cannot write or read the route argument.
    composable<CustomQuestionDestination>(
        typeMap = mapOf(
            typeOf<OSTRecordingQuestionData>() to CustomNavType.recordingQuestion,
        )
    ) {
        val args = it.toRoute<CustomQuestionDestination>()
        UiKitScreen(
            screenData = DataFactory.customQuestionScreenData(
                onItemSelected = onItemSelected,
                question = args.question
            ),
            onBackPress = onBackPress,
            modifier = Modifier.padding(top = 40.dp),
        )
    }
}
