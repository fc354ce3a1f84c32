/*
 * Keeps one composable lambda, wrapping the spinner content under key 1829026442, which is built
 * once when the object is first used so every caller shares the same instance.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$RecordingScreenContentKt` {
  @Suppress("UNCHECKED_CAST")
  private val lambda1829026442: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
      composableLambdaInstance(1829026442, false, RecordingScreenContentLambda)
          as Function3<AnimatedVisibilityScope, Composer, Int, Unit>

  /**
   * The getter only returns the cached field and never builds a new lambda.
   */
  internal val `lambda$1829026442`: Function3<AnimatedVisibilityScope, Composer, Int, Unit>
    get() = lambda1829026442
}
