/*
 * Builds the brand button styling as a Modifier extension that appends, in order, a minimum height
 * of 60dp, a fill or a 1dp outline with 4dp rounded corners, and a click handler with a bounded
 * ripple. It must run inside composition because it animates a color, remembers the interaction
 * source and reads LocalPalette.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * 品牌按钮样式工具：圆角 4dp，仅主色与线框色样式。
 */
@Composable
fun Modifier.brandButton(
    style: BrandButtonStyle,
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    val shape: Shape = RoundedCornerShape(4.dp)
    // Fades between primary.p3 and neutral.m2 whenever enabled changes; only the Primary branch
    // draws it, so an Outlined button looks the same when disabled.
    val backColor by animateColorAsState(
        targetValue = if (enabled) LocalPalette.current.primary.p3 else LocalPalette.current.neutral.m2,
        label = "brandButtonBackground"
    )

    val base = this.heightIn(min = 60.dp)
    val styledModifier = when (style) {
        is BrandButtonStyle.Primary ->
            Modifier.background(backColor, shape)
        is BrandButtonStyle.Outlined ->
            Modifier
                .border(1.dp, style.borderColor, shape)
                .background(Color.Transparent, shape)
    }

    // Remembered so the same source, and its pressed state, survives recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val ripple = ripple(bounded = true)

    return base.then(styledModifier).clickable(
        interactionSource = interactionSource,
        indication = ripple,
        enabled = enabled,
        onClick = onClick
    )
}
