/*
 * Renders a string in the palette's primary colour, underlined, with the whole text as a tap
 * target for onClick.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import co.quaneno.android.uikit.ui.theme.LocalPalette

/** Underlined text that calls [onClick] when tapped. */
@Composable
fun OSLinkText(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable is chained onto the caller's modifier, so padding the caller adds before it also
    // becomes tappable.
    OSText(
        modifier = modifier.clickable(onClick = onClick),
        text = text,
        color = LocalPalette.current.primary.zero,
        style = TextStyle(textDecoration = TextDecoration.Underline),
    )
}
