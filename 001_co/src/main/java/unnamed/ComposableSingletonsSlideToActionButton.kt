/*
 * Holds one composable lambda that lays out two SlideToStopButton calls in a padded column,
 * centered horizontally. Each button is built the same way, and its onDone callback only prints a
 * line to standard output, so this sample has no state and triggers no side effects beyond
 * logging.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.ui.typography.Margins

// Sample content showing two slide-to-action buttons stacked in a column
@Suppress("ktlint:standard:annotation")
internal object ComposableSingletonsSlideToActionButton {
    /**
     * Being a property of an object, the lambda is created once and the same instance is reused
     * wherever it is referenced.
     */
    val slideButtonsSample: @Composable () -> Unit = @Composable {
        // spacedBy puts 24.dp only between the two buttons, not before the first or after the
        // last; the outer gap comes from the Margins.gapL padding.
        Column(
            Modifier
                .fillMaxSize()
                .padding(Margins.gapL),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SlideToStopButton(
                textColor = Color.White,
                slideToActionText = "Slide to stop",
                fillColor = Color.Red,
                surfaceColor = Color.White,
                onDone = {
                    println("onDone called!")
                },
            )

            // Text and surface colors match the first button, so only the label, fill color and
            // printed message differ.
            SlideToStopButton(
                textColor = Color.White,
                slideToActionText = "Swipe to coxcvxcvxcvxcvcxvnfirm",
                fillColor = Color(0xFF009688),
                surfaceColor = Color.White,
                onDone = {
                    println("Confirmed!")
                },
            )
        }
    }
}
