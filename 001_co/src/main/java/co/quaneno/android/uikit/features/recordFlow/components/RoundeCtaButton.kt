/*
 * Draws a circular call-to-action button, with an optional pulsing backdrop.
 * RoundCtaButtonWithPulse stacks PulsingCircles and RoundCtaButton in one centered Box, both
 * filling it. RoundCtaButton is a circular Card whose press state, read from an interaction source
 * it shares with clickable, drives both the ripple and a shrink animation. Taps go to
 * mainButtonData.onClick, and the label comes from mainButtonData.text.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.features.recordFlow.MainButtonDataProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.MainButtonData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.PulsingCircles
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.PreviewUtils

@Composable
fun RoundCtaButtonWithPulse(modifier: Modifier = Modifier, mainButtonData: MainButtonData) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // Emitted before the button, so the circles sit beneath it in the Box's stacking order.
        PulsingCircles(modifier = Modifier.fillMaxSize(), baseSize = 200.dp)
        RoundCtaButton(Modifier.fillMaxSize(), mainButtonData)
    }
}

@Composable
fun RoundCtaButton(modifier: Modifier, mainButtonData: MainButtonData) {
    // Remembered so the same source survives recomposition; clickable receives this instance,
    // which is what lets isPressed track presses on the card.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val buttonColors = CardDefaults.cardColors(
        containerColor = LocalPalette.current.primary.p3,
        contentColor = Color.White,
    )
    // A 10.dp white ring that follows the CircleShape edge of the card.
    val borderColor = BorderStroke(10.dp, Color.White)
    val elevation = CardDefaults.cardElevation(
        pressedElevation = 4.dp,
        defaultElevation = 12.dp,
    )
    // While pressed, the scale animates toward 0.95 (5% smaller); on release it animates back to
    // 1.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.95f else 1f, label = ""
    )

    Card(
        modifier = modifier
            .scale(scale)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(),
                onClick = remember(mainButtonData) { { mainButtonData.onClick() } }
            ),
        shape = CircleShape,
        colors = buttonColors,
        elevation = elevation,
        border = borderColor
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The 20.dp horizontal padding keeps centered text off the circle's left and right
            // edges.
            OSText(
                Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 20.dp),
                mainButtonData.text.text,
                mainButtonData.text.textSize,
                30.sp,
                Color.White,
                mainButtonData.text.fontWeight,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
@PreviewUtils.DarkModePreviews
fun RoundCtaButtonPreview(
    @PreviewParameter(MainButtonDataProvider::class) mainButtonData: MainButtonData
) {
    // The preview runs once for each MainButtonData that MainButtonDataProvider supplies.
    RoundCtaButton(Modifier, mainButtonData)
}
