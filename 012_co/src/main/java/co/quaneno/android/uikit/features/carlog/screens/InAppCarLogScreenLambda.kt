/*
 * Holds a composable lambda that renders InAppCarLogScreen with seven sample walk items spread
 * over three days: two on 12 aug, three on 13 aug and two on 14 aug.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import co.quaneno.android.uikit.features.carlog.components.walkItemData

@Suppress("ktlint:standard:property-naming")
internal val InAppCarLogScreenLambda: @Composable () -> Unit = {
    InAppCarLogScreen(
        modifier = Modifier,
        items =
        listOf(
            walkItemData(day = "12 aug 2024"),
            walkItemData(day = "12 aug 2024"),
            walkItemData(day = "13 aug 2024"),
            walkItemData(day = "13 aug 2024"),
            walkItemData(day = "13 aug 2024"),
            walkItemData(day = "14 aug 2024"),
            walkItemData(day = "14 aug 2024"),
           ),
    )
}
