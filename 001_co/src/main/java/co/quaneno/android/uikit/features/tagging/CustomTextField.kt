/*
 * A note input that the caller controls through a MutableState. A Box stacks a hint text under a
 * BasicTextField, and both use the same 16sp/22sp metrics so the hint sits where typed text will
 * appear. Edits are written back to the caller's state after being cut to maxChars.
 */
package co.quaneno.android.uikit.features.tagging

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette

/** A multi-line note field over [text], with [hintRes] shown while it is empty; input past [maxChars] is cut off. */
@Composable
fun CustomTextField(
    modifier: Modifier = Modifier,
    text: MutableState<String>,
    @StringRes hintRes: Int = R.string.note_hint_text,
    height: Dp = 120.dp,
    maxChars: Int = Int.MAX_VALUE,
) {
    // The palette comes from LocalPalette, so this field only gets its colours inside
    // OneStepUiKitTheme or another provider of that local.
    val palette = LocalPalette.current
    // The 12dp padding applies inside the rounded background. Box children overlap, so the hint
    // and the input start at the same corner.
    Box(
        modifier = modifier.fillMaxWidth().height(height).clip(RoundedCornerShape(8.dp))
            .background(palette.neutral.m4).padding(12.dp),
    ) {
        // The hint fades in only while the text is empty and fades out on the first character.
        AnimatedVisibility(visible = text.value.isEmpty()) {
            OSText(text = stringResource(hintRes), fontSize = 16.sp, lineHeight = 22.sp, color = palette.neutral.p1)
        }
        // take(maxChars) cuts over-long input. For example, with maxChars 5, pasting "abcdefg"
        // stores "abcde". The default Int.MAX_VALUE sets no limit.
        BasicTextField(
            value = text.value,
            onValueChange = { text.value = it.take(maxChars) },
            modifier = Modifier.fillMaxWidth().height(height),
            textStyle = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, color = palette.neutral.p3),
        )
    }
}
