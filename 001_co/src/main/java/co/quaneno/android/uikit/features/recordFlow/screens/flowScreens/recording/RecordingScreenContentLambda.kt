/*
 * Draws a 100 dp circular progress spinner in the palette's neutral m4 colour with a 10 dp stroke,
 * as the content of an AnimatedVisibility block. It is a plain Function3 object, so one instance
 * can be reused; the composer and changed bits come from the caller, and the scope argument is
 * never read.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.quaneno.android.uikit.ui.theme.LocalPalette

// Loading spinner shown inside the recording screen's AnimatedVisibility.
internal object RecordingScreenContentLambda : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  public override fun invoke(
    scope: AnimatedVisibilityScope,
    composer: Composer,
    changed: Int,
  ) {
    // Records source-mapping information on the composer for tooling before any UI is emitted.
    sourceInformation(composer, "C396@17672L7,393@17509L200:RecordingScreenContent.kt#8rhlm6")
    // Start and end are both gated on isTraceInProgress so they stay paired, and the key matches
    // the singleton's lambda key.
    if (isTraceInProgress()) {
      traceEventStart(1829026442, changed, -1, "co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.ComposableSingletons\$RecordingScreenContentKt.lambda\$1829026442.<anonymous> (RecordingScreenContent.kt:393)")
    }
    // LocalPalette.current reads the composition local, so the colour follows whichever palette
    // the enclosing theme provides.
    CircularProgressIndicator(modifier = Modifier.size(100.dp), color =
        LocalPalette.current.neutral.m4, strokeWidth = 10.dp)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
