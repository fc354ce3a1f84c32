/*
 * Draws a horizontal volume control: a speaker icon at each end, a Material 3 slider between them,
 * and a small marker above showing a recommended level. The level is held by the caller, who
 * passes it in and receives every change through onLevelChange, so the thumb moves only when the
 * caller feeds the new value back. VolumeBar gives the slider a circular thumb that grows while
 * pressed or dragged, and a track drawn by VolumeSliderTrack that fills up to the current value.
 * RecommendedLevelMarker works out the thumb position from the same size constants, so those
 * constants must stay in step with the slider row's layout.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.OneStepUiKitTheme
import unnamed.Palette

/**
 * Applied to the whole column, so the marker row and the slider row share the same width and the
 * marker lines up with the bar.
 */
private val SLIDER_INSET = 22.5.dp

private val SPEAKER_ICON_SIZE = 33.9.dp

private val ICON_GAP = 5.4.dp

internal val TRACK_HEIGHT = 22.6.dp

/**
 * Used both for the drawn thumb and for the marker's position calculation; changing it moves both
 * together.
 */
internal val THUMB_SIZE = 47.dp

private val THUMB_BORDER = 2.8.dp

private val MARKER_WIDTH = 13.dp

private val MARKER_HEIGHT = 12.dp

private val MARKER_ROW_HEIGHT = 15.dp

/**
 * Fraction of the thumb's travel where the marker sits, on the slider's default 0 to 1 range.
 */
private const val RECOMMENDED_LEVEL = 0.71f

/**
 * Applied through graphicsLayer, so the enlarged thumb is drawn bigger without changing the
 * slider's layout size.
 */
private const val THUMB_PRESSED_SCALE = 1.2f

/** The level the slider shows before the device volume is read. */
const val VOLUME_INITIAL_LEVEL = 0.4f

/**
 * No valueRange is passed to the Slider, so level is read on its default 0 to 1 scale.
 */
@Composable
fun VolumeSlider(
    level: Float,
    onLevelChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = LocalPalette.current
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = SLIDER_INSET)) {
        RecommendedLevelMarker()
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(ICON_GAP),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_volume_low),
                contentDescription = null,
                modifier = Modifier.size(SPEAKER_ICON_SIZE),
                colorFilter = ColorFilter.tint(palette.neutral.p1),
            )
            // Weight gives the bar whatever width is left after both icons and both gaps, the same
            // width RecommendedLevelMarker derives as maxWidth minus twice barStart.
            VolumeBar(level, onLevelChange, Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.ic_volume_high),
                contentDescription = null,
                modifier = Modifier.size(SPEAKER_ICON_SIZE),
                colorFilter = ColorFilter.tint(palette.neutral.p1),
            )
        }
    }
}

@Composable
private fun RecommendedLevelMarker() {
    val palette = LocalPalette.current
    val barStart = SPEAKER_ICON_SIZE + ICON_GAP
    BoxWithConstraints(Modifier.fillMaxWidth().height(MARKER_ROW_HEIGHT)) {
        // Centers the marker over where the thumb sits at the recommended level.
        val sliderWidth = maxWidth - barStart * 2
        // The thumb center can only travel the slider width minus one thumb; clamping keeps the
        // travel at zero rather than negative when the row is narrower than the thumb.
        val thumbTravel = (sliderWidth - THUMB_SIZE).coerceAtLeast(0.dp)
        // For a 300dp row: barStart is 39.3dp, sliderWidth 221.4dp, travel 174.4dp, so the center
        // is 39.3 + 23.5 + 123.8 = 186.6dp and the marker's left edge is 180.1dp.
        val thumbCenter = barStart + THUMB_SIZE / 2 + thumbTravel * RECOMMENDED_LEVEL
        Image(
            painter = painterResource(R.drawable.ic_volume_slider_marker),
            contentDescription = null,
            modifier =
                Modifier.size(MARKER_WIDTH, MARKER_HEIGHT)
                    .offset(x = thumbCenter - MARKER_WIDTH / 2, y = 0.dp),
            colorFilter = ColorFilter.tint(palette.neutral.p1),
        )
    }
}

@Composable
private fun VolumeBar(level: Float, onLevelChange: (Float) -> Unit, modifier: Modifier = Modifier) {
    val palette = LocalPalette.current
    // Remembered so the same source survives recomposition; passing it to the Slider lets the
    // press and drag states below reflect touches on the slider.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val isDragged by interactionSource.collectIsDraggedAsState()
    // The spring springs toward the larger scale while the thumb is held and back to 1 on release.
    val thumbScale by
        animateFloatAsState(
            targetValue = if (isPressed || isDragged) THUMB_PRESSED_SCALE else 1f,
            animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = 400f),
            label = "volumeThumbScale",
        )
    Slider(
        value = level,
        onValueChange = onLevelChange,
        modifier = modifier,
        interactionSource = interactionSource,
        thumb = {
            Box(
                modifier =
                    Modifier.size(THUMB_SIZE)
                        .graphicsLayer {
                            scaleX = thumbScale
                            scaleY = thumbScale
                        }
                        .background(palette.primary.p3, CircleShape)
                        .border(THUMB_BORDER, palette.neutral.m4, CircleShape)
            )
        },
        track = { state ->
            BoxWithConstraints(
                Modifier.fillMaxWidth().height(TRACK_HEIGHT),
                contentAlignment = Alignment.Center,
            ) {
                VolumeSliderTrack(palette, state)
            }
        },
    )
}

/** The bar under the thumb: the part up to the current level in the brand colour, the rest neutral. */
@Composable
internal fun VolumeSliderTrack(palette: Palette, state: SliderState) {
    val range = state.valueRange
    // Normalizes the value against the slider's range, so value 0.4 on the default 0 to 1 range
    // gives 0.4; clamping keeps the fill within the bar.
    val fraction = ((state.value - range.start) / (range.endInclusive - range.start)).coerceIn(0f, 1f)
    Box(Modifier.fillMaxWidth().height(TRACK_HEIGHT).background(palette.neutral.m2, CircleShape)) {
        // The filled part is drawn over the neutral background; at fraction 0 it has zero width
        // and only the neutral bar shows.
        Box(Modifier.fillMaxWidth(fraction).height(TRACK_HEIGHT).background(palette.primary.p3, CircleShape))
    }
}

@Preview(showBackground = true)
@Composable
private fun VolumeSliderPreview() {
    // The three previews show the initial level, silence and full volume.
    OneStepUiKitTheme { VolumeSlider(level = VOLUME_INITIAL_LEVEL, onLevelChange = {}) }
}

@Preview(showBackground = true)
@Composable
private fun VolumeSliderSilentPreview() {
    OneStepUiKitTheme { VolumeSlider(level = 0f, onLevelChange = {}) }
}

@Preview(showBackground = true)
@Composable
private fun VolumeSliderFullPreview() {
    OneStepUiKitTheme { VolumeSlider(level = 1f, onLevelChange = {}) }
}
