package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.runtime.Composable
import co.quaneno.android.uikit.features.carlog.models.CarLogScreenState

/** One care log list without tabs or toolbar. */
@Composable
fun CareLogScreen(screenState: CarLogScreenState, onClickItem: (String) -> Unit) {
    CareLogContentScreen(carLogScreenState = screenState, onClickItem = onClickItem)
}
