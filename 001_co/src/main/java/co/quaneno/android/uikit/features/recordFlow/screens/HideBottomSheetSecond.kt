/*
 * Suspending callback that hides the given bottom sheet when run in a coroutine scope and ignores
 * that scope.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

private class HideBottomSheetSecond(private val bottomSheetState: SheetState) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        bottomSheetState.hide()
    }
}
