/*
 * Shows the note hint string through OSText at 16sp with a 22sp line height.
 */
package co.quaneno.android.uikit.features.tagging

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.components.OSText

@Composable
internal fun AnimatedVisibilityScope.NoteHintText() {
    OSText(
        text = stringResource(id = R.string.note_hint_text),
        fontSize = 16.sp,
        lineHeight = 22.sp
    )
}
