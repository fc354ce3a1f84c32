/*
 * Holds a composable lambda that renders CarLogScreen in its content state, with six sample walk
 * items and a toolbar that holds a back icon and one close action.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.components.walkItemData
import co.quaneno.android.uikit.features.carlog.models.InAppScreenState
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData

@Suppress("ktlint:standard:property-naming")
internal val CarLogScreenLambda: @Composable () -> Unit =
    @Composable {
        // The screen state and the null after it are passed by position. Kotlin accepts this
        // because the named modifier sits in its own first slot. The six items fall on three
        // dates: two on 12 aug, three on 13 aug and one on 14 aug. Both toolbar icons get empty
        // click lambdas, so tapping them does nothing.
        CarLogScreen(
            modifier = Modifier,
                InAppScreenState.Content(
                    contentCarLogs =
                        listOf(
                            walkItemData(date = "12 aug 2024"),
                            walkItemData(date = "12 aug 2024"),
                            walkItemData(date = "13 aug 2024"),
                            walkItemData(date = "13 aug 2024"),
                            walkItemData(date = "13 aug 2024"),
                            walkItemData(date = "14 aug 2024"),
                        ),
                    mutableListOf(),
                ),
            null,
            toolBarData =
                ToolBarData(
                    backIcon = IconData(icon = R.drawable.ic_back_arrow) {},
                    actionIcon = listOf(IconData(icon = R.drawable.ic_close) {}),
                ),
        )
    }
