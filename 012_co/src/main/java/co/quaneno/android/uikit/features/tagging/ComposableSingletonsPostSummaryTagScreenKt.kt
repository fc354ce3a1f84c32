/*
 * Holds a composable lambda, run with an AnimatedVisibilityScope receiver, that draws the note
 * hint string at 16 sp in the palette's neutral p1 colour.
 */
package co.quaneno.android.uikit.features.tagging

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * As an object-level val, the lambda is one shared instance rather than being rebuilt on each use.
 */
object ComposableSingletonsPostSummaryTagScreenKt {
    // Hint text shown while the note is empty
    internal val lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
        OSText(
            text = stringResource(R.string.note_hint_text),
            fontSize = 16.sp,
            lineHeight = 22.sp,
            color = LocalPalette.current.neutral.p1,
        )
    }
}
