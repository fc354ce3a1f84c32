/*
 * Renders a Material3 button whose colors, opacity and scale animate over 300 ms between enabled
 * and disabled looks, and which drops repeat clicks within one second. Four animated values feed
 * the button colors and a graphics layer, while the click handler checks wall-clock time against a
 * remembered last-accepted click before calling onClick.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

@Composable
fun AnimatedButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Kept across recompositions; starting at 0 lets the first click through, since the current
    // time is far past 1000 ms.
    var lastClickTime by remember { mutableLongStateOf(0L) } // Track the last click time
    val debouncePeriod = 1000L // Set the debounce period in milliseconds

    val backgroundColor by animateColorAsState(
        targetValue = if (!enabled) Color.Gray else Color.Blue,
        animationSpec = TweenSpec(durationMillis = 300),
        label = ""
    )

    val contentColor by animateColorAsState(
        targetValue = if (!enabled) Color.DarkGray else Color.White,
        animationSpec = TweenSpec(durationMillis = 300),
        label = ""
    )

    val alpha by animateFloatAsState(
        targetValue = if (!enabled) 0.5f else 1.0f,
        animationSpec = TweenSpec(durationMillis = 300),
        label = ""
    )

    // graphicsLayer scales only the drawing, so shrinking to 0.95 when disabled leaves layout size
    // and padding unchanged.
    val scale by animateFloatAsState(
        targetValue = if (!enabled) 0.95f else 1.0f,
        animationSpec = TweenSpec(durationMillis = 300),
        label = ""
    )

    val colors = ButtonDefaults.buttonColors(
        containerColor = backgroundColor,
        contentColor = contentColor,
    )

    Button(
        onClick = {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > debouncePeriod) {
                // Only accepted clicks update the time, so dropped clicks do not extend the
                // window.
                lastClickTime = currentTime
                onClick()
            }
        },
        modifier = Modifier
            .graphicsLayer(
                scaleX = scale,
                scaleY = scale,
                alpha = alpha
            )
            .padding(8.dp),
        enabled = enabled,
        colors = colors,
        content = { Text(text) }
    )
}
