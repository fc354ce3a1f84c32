/*
 * Renders a Material3 button that eases between an active look (blue fill, white text, full
 * opacity, full size) and a dimmed look (gray fill, dark gray text, half opacity, 95% size) over
 * 300 ms whenever enabled changes. Four animated values feed the button's colors and a graphics
 * layer.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer

@Composable
fun TransitionButton(
    text: String,
    enabled: Boolean,
    onclick: () -> Unit
) {

    // Each animated value re-targets when enabled changes on recomposition and tweens from
    // wherever it currently is, so a quick toggle reverses smoothly instead of jumping.
    val backgroundColor by animateColorAsState(
        targetValue = if (!enabled) Color.Gray else Color.Blue,
        animationSpec = tween(300),
        label = ""
    )
    val contentColor by animateColorAsState(
        targetValue = if (!enabled) Color.DarkGray else Color.White,
        animationSpec = tween(300),
        label = ""
    )
    val alpha by animateFloatAsState(
        targetValue = if (!enabled) 0.5f else 1.0f,
        animationSpec = tween(300),
        label = ""
    )
    val scale by animateFloatAsState(
        targetValue = if (!enabled) 0.95f else 1.0f,
        animationSpec = tween(300),
        label = ""
    )

    // The enabled and disabled slots get the same animated colors, so Button's own disabled
    // palette never snaps in over the transition.
    val colors = ButtonDefaults.buttonColors(
        containerColor = backgroundColor,
        contentColor = contentColor,
        disabledContainerColor = backgroundColor,
        disabledContentColor = contentColor
    )

    Button(
        onClick = onclick,
        modifier = Modifier.graphicsLayer(
            scaleX = scale,
            scaleY = scale,
            alpha = alpha
        ),
        enabled = enabled,
        colors = colors
    ) {
        Text(text = text)
    }
}
