package co.quaneno.android.uikit.features.tagging

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts the keyboard-aware scroll in the given [coroutineScope], so the caller returns
 * without waiting for the scroll to finish.
 */
private class ScrollToKeyboardLauncher(
    private val coroutineScope: CoroutineScope,
    private val scrollState: ScrollState,
    private val keyboardHeight: Int
) {
    operator fun invoke() {
        // Each call launches a separate coroutine. Earlier scrolls are not cancelled, and the
        // scroll stops if coroutineScope is cancelled.
        coroutineScope.launch {
            scrollToKeyboard(scrollState, keyboardHeight)
        }
    }
}
