/*
 * Chains a button look onto the caller's modifier in a fixed order: a 60dp height floor, then a
 * style-specific fill or outline, then a rippling click handler. Disabled state changes the
 * Primary fill colour and turns off clicking.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * Applies a brand button look to any [Modifier]: a minimum height of 60dp, the
 * [style]'s background or border, and a bounded ripple click that calls [onClick]
 * while [enabled].
 */
@Composable
fun Modifier.brandButton(
    style: BrandButtonStyle,
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier {
    // One shape is shared by the background and the border so their corners match.
    val shape = RoundedCornerShape(4.dp)
    val base = this.heightIn(min = 60.dp)
    // Only Primary reads enabled for its colour. Outlined keeps its border colour when disabled.
    val styled = when (style) {
        is BrandButtonStyle.Primary -> base.background(
            color = if (enabled) LocalPalette.current.primary.p3 else LocalPalette.current.neutral.m2,
            shape = shape,
        )
        is BrandButtonStyle.Outlined -> base
            .border(1.dp, style.borderColor, shape)
            .background(Color.Transparent, shape)
    }
    // The remembered interaction source persists across recompositions. With enabled false,
    // onClick is never called.
    return styled.clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = ripple(bounded = true),
        enabled = enabled,
        onClick = onClick,
    )
}
