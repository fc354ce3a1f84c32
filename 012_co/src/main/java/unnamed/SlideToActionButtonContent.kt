/*
 * Lays out two slide buttons in a column; each has its own background, label and completion
 * callback that prints a message to standard output.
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

@Composable
fun SlideToActionButtonContent() {
    // The column fills its parent and centers each button horizontally with 24 dp between them;
    // the outer padding comes from Margins.gapL.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Margins.gapL),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Both calls pass white for the text and thumb colors; only the background, label and
        // printed message differ.
        SlideToStopButton(
            backgroundColor = Color.Red, // Main button background.
            text = "Slide to stop",
            textColor = Color.White,
            thumbColor = Color.White, // Thumb background color.
            onDone = { println("onDone called!") }
        )

        // 0xFF009688 is an ARGB value whose top byte gives full alpha, so this background is
        // opaque.
        SlideToStopButton(
            backgroundColor = Color(0xFF009688), // Main button background.
            text = "Swipe to coxcvxcvxcvxcvcxvnfirm",
            textColor = Color.White,
            thumbColor = Color.White, // Thumb background color.
            onDone = { println("Confirmed!") }
        )
    }
}
