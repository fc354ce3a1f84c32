/*
 * Draws pulsing placeholder shapes for a summary screen while its content loads. Every placeholder
 * is a Box whose background comes from the shimmer modifier. That modifier measures the element
 * and sweeps a diagonal three-colour gradient across it in an endless 1.5 second loop. ShimmerBox
 * and ShimmerCircle wrap the modifier with full width or circular clipping, and SummaryShimmer and
 * the preview composables stack them into layouts.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * Stacks two 60dp bars and two 180dp bars, separated by gapL, inside a Box that fills the
 * available space; the same function also serves as a preview.
 */
@Preview(showBackground = true)
@Composable
fun SummaryShimmer() {
  Box(
    modifier = Modifier.fillMaxSize()
  ) {
    Column {
      ShimmerBox(modifier = Modifier
        .fillMaxWidth()
        .height(60.dp)
      )
      Spacer(Modifier.size(Margins.gapL))
      ShimmerBox(modifier = Modifier
        .fillMaxWidth()
        .height(60.dp)
      )
      Spacer(Modifier.size(Margins.gapL))
      ShimmerBox(modifier = Modifier
        .fillMaxWidth()
        .height(180.dp)
      )
      Spacer(Modifier.size(Margins.gapL))
      ShimmerBox(modifier = Modifier
        .fillMaxWidth()
        .height(180.dp)
      )
    }
  }
}

@Preview(showBackground = true)
@Composable
private fun ShimmerIdRow() {
  Row(modifier = Modifier.fillMaxWidth()) {
    ShimmerCircle(modifier = Modifier
      .align(Alignment.CenterVertically)
      .size(30.dp)
    )
    Spacer(Modifier.size(8.dp))
    // ShimmerBox appends fillMaxWidth and shimmer after this chain. The clip therefore comes
    // before the gradient, rounding it, and the bar takes only the width the Row has left after
    // the circle and spacer.
    ShimmerBox(modifier = Modifier
      .height(80.dp)
      .fillMaxWidth()
      .clip(RoundedCornerShape(25.dp))
    )
  }
}

/**
 * The clip precedes shimmer, so the gradient is drawn only inside the circle; the caller supplies
 * the size.
 */
@Composable
fun ShimmerCircle(modifier: Modifier) {
  Box(
    modifier = modifier
      .clip(CircleShape)
      .shimmer()
  )
}

@Preview(showBackground = true)
@Composable
private fun ShimmerCirclePreview() {
  ShimmerCircle(modifier = Modifier.size(30.dp))
}

@Preview(showBackground = true)
@Composable
private fun ShimmerInsight(circleOffsetX: Int = 150) {
  Box(
    modifier = Modifier
      .height(150.dp)
      .fillMaxWidth()
      .clip(RoundedCornerShape(25.dp))
  ) {
    Column(
      modifier = Modifier
        .fillMaxSize()
        .background(LocalPalette.current.neutral.m1)
    ) {
      // Height 35dp is set before the top padding, so the visible bar is 35dp minus gapL tall, and
      // its 240dp width sits inside the horizontal padding.
      Box(
        modifier = Modifier
          .height(35.dp)
          .padding(horizontal = Margins.gapL)
          .padding(top = Margins.gapL)
          .width(240.dp)
          .clip(RoundedCornerShape(15.dp))
          .shimmer()
      )
      Spacer(Modifier.height(Margins.gapL))
      // Offset moves only where the circle is drawn, not its layout slot; with the default 150 it
      // shifts 150dp right, and the stub below shifts 145dp.
      ShimmerCircle(modifier = Modifier
        .size(30.dp)
        .offset(x = circleOffsetX.dp)
      )
      Box(
        modifier = Modifier
          .height(15.dp)
          .padding(horizontal = Margins.gapL)
          .offset(x = (circleOffsetX - 5).dp)
          .width(5.dp)
          .clip(RoundedCornerShape(15.dp))
          .shimmer()
      )
      Box(
        modifier = Modifier
          .height(15.dp)
          .padding(horizontal = Margins.gapL)
          .fillMaxWidth()
          .clip(RoundedCornerShape(15.dp))
          .shimmer()
      )
    }
  }
}

@Preview(showBackground = true)
@Composable
private fun UnEvenShimmerRow(
  modifier: Modifier = Modifier
) {
  Row(modifier = modifier) {
    Box(
      modifier = Modifier
        .clip(CircleShape)
        .size(50.dp)
        .shimmer()
    )
    Spacer(Modifier.size(Margins.gapL))
    Column(
      modifier = Modifier.height(50.dp)
    ) {
      ShimmerBox(
        modifier = Modifier
          .height(25.dp)
          .fillMaxWidth()
      )
      Spacer(Modifier.size(8.dp))
      // The end padding sits before ShimmerBox's background, so this bar stops 100dp short of the
      // upper one, giving the uneven look.
      ShimmerBox(
        modifier = Modifier
          .fillMaxWidth()
          .height(15.dp)
          .padding(end = 100.dp)
      )
    }
  }
}

/**
 * Any width the caller sets earlier in the chain still bounds the box, because the appended
 * fillMaxWidth fills within that constraint.
 */
@Composable
fun ShimmerBox(
  modifier: Modifier = Modifier
) {
  Box(
    modifier = modifier
      .fillMaxWidth()
      .shimmer()
  )
}

/**
 * composed gives each element its own remembered size and transition, so separate placeholders
 * animate independently.
 */
fun Modifier.shimmer(): Modifier = composed {
  // Stays IntSize.Zero until the first layout callback; until then the animation runs from 0 to 0.
  var size by remember { mutableStateOf(IntSize.Zero) }
  val transition = rememberInfiniteTransition(label = "")
  // For a 300px-wide element, x runs from -600 to 600 every 1500ms and then restarts. The band
  // therefore begins and ends well outside the element.
  val startOffsetX by transition.animateFloat(
    initialValue = -2 * size.width.toFloat(),
    targetValue = 2 * size.width.toFloat(),
    animationSpec = infiniteRepeatable(animation = tween(1_500)),
    label = ""
  )

  // The gradient spans one element width horizontally and the full height vertically, so the
  // middle colour appears as a diagonal stripe.
  background(
    brush = Brush.linearGradient(
      colors = listOf(
        LocalPalette.current.neutral.m3,
        LocalPalette.current.neutral.m2,
        LocalPalette.current.neutral.m3
      ),
      start = Offset(startOffsetX, 0f),
      end = Offset(startOffsetX + size.width.toFloat(), size.height.toFloat())
    )
  ).onGloballyPositioned {
    // Pixel size; writing it recomposes with new animation bounds, and an unchanged size is equal
    // so it does not trigger again.
    size = it.size
  }
}
