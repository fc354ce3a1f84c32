package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.rtlMirror
import co.quaneno.android.uikit.utils.test

const val ToolBarHeight = 60

const val TOOLBAR = "toolbar"
const val TOOLBAR_START_ICON = "Toolbar start icon"
const val TOOLBAR_END_ICON = "Toolbar end icon"

/**
 * Stacks three layers in one Box: an optional start icon, a title centred across the full width,
 * and an optional row of end icons. The title's side padding reserves room for the icons so the
 * text does not run under them.
 */
@Composable
fun Toolbar(
    modifier: Modifier = Modifier,
    toolbarData: ToolBarData,
    toolBarColor: ToolBarColors? = null
) {

    val startPadding: Dp
    val endPadding: Dp
    val isStartIcon = toolbarData.startIcon != null
    val iconSize = 36.dp

    // Counts the end icons. A null list counts as 0, so the code below treats it the same as an
    // empty list.
    val endIconSize = toolbarData.endIcons?.size ?: 0
    val startIconWidth = 60.dp
    // Each end icon takes 36dp plus 10dp of padding on both sides, so 56dp. For example, two icons
    // give 56 * 2 + 16 = 128dp of reserved width.
    val endIconWidth = if (endIconSize > 0) {
        (iconSize + 20.dp) * endIconSize + 16.dp
    } else 0.dp

    val defaultPadding = 16.dp
    // Picks the title's side padding. When only one side has icons, both sides get the same
    // padding so the title stays centred on the bar. For example, a start icon alone gives 60dp on
    // each side. With icons on both sides, each side reserves its own width, so the title is
    // centred in the space between them. With no icons, each side gets 16dp.
    when {
        isStartIcon && endIconSize > 0 -> {
            startPadding = startIconWidth
            endPadding = endIconWidth
        }

        isStartIcon -> {
            startPadding = startIconWidth
            endPadding = startIconWidth
        }

        endIconSize > 0 -> {
            startPadding = endIconWidth
            endPadding = endIconWidth
        }

        else -> {
            startPadding = defaultPadding
            endPadding = defaultPadding
        }
    }

    // An explicit container colour wins; otherwise the palette's neutral m3 colour is used.
    val containerColor: Color = toolBarColor?.containerColor ?: LocalPalette.current.neutral.m3

    // The caller's modifier is chained after the fixed width, height, background and test tag.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(ToolBarHeight.dp)
            .background(
                color = containerColor
            )
            .test(TOOLBAR)
            .then(modifier),
        contentAlignment = Alignment.TopStart,
    ) {

        // Nothing is drawn here when startIcon is null, but the title padding still follows the
        // rules above.
        toolbarData.startIcon?.let { startIconData ->
            val contentColor =
                toolBarColor?.contentColor ?: LocalPalette.current.neutral.p3
            val interactionSource = remember { MutableInteractionSource() }
            // Keyed on startIconData, so the click lambda is rebuilt when new icon data arrives. A
            // null onClick makes the tap do nothing.
            val onActionClick = remember<() -> Unit>(startIconData) {
                {
                    startIconData.onClick?.invoke()
                }
            }

            // Clipping to a circle before clickable gives the icon a round touch shape. The
            // unbounded ripple can still draw outside it.
            Icon(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 8.dp)
                    .clip(CircleShape)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = ripple(
                            bounded = false,
                        ),
                        onClick = onActionClick
                    )
                    .size(iconSize)
                    .rtlMirror()
                    .test(TOOLBAR_START_ICON),
                painter = painterResource(id = startIconData.icon),
                contentDescription = null,
                tint = contentColor
            )
        }

        // Fades the title in or out when it switches between null and non-null. The padding keeps
        // the title clear of the icon areas worked out above.
        AnimatedVisibility(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxWidth()
                .padding(start = startPadding, end = endPadding),
            visible = toolbarData.title != null,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {

            // Shows a single line of text and cuts overflow with an ellipsis once it fills the
            // width between the paddings.
            toolbarData.title?.let { toolbarData ->
                val contentColor = toolBarColor?.contentColor
                    ?: LocalPalette.current.neutral.p3
                OSText(
                    modifier = Modifier.fillMaxWidth(),
                    text = toolbarData.text,
                    fontSize = toolbarData.textSize,
                    color = contentColor,
                    fontWeight = toolbarData.fontWeight,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }


        // The end icons are laid out left to right and pinned to the end edge of the bar.
        toolbarData.endIcons?.let { endIcons ->
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 0.dp),
            ) {
                endIcons.forEachIndexed { index, iconData ->
                    val contentColor =
                        toolBarColor?.contentColor ?: LocalPalette.current.neutral.p3
                    val interactionSource = remember { MutableInteractionSource() }
                    // Each click lambda is remembered per icon and keyed on that icon's data. A
                    // null onClick makes the tap do nothing.
                    val onActionClick = remember<() -> Unit>(iconData) {
                        {
                            iconData.onClick?.invoke()
                        }
                    }
                    // Falls back to an index-based tag when the icon has none. For example, the
                    // second icon becomes "Toolbar end icon: 1".
                    val testTag = iconData.testTag ?: "$TOOLBAR_END_ICON: $index"

                    // The 10dp padding sits inside the clickable area. This gives a 56dp target,
                    // which matches the per-icon width used in endIconWidth.
                    Icon(
                        modifier = Modifier
                            .clip(CircleShape)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = ripple(
                                    bounded = false,
                                ),
                                onClick = onActionClick
                            )
                            .padding(10.dp)
                            .size(iconSize)
                            .test(testTag),
                        painter = painterResource(id = iconData.icon),
                        contentDescription = null,
                        tint = contentColor
                    )
                }
            }
        }
    }
}

/**
 * uiMode 32 and 16 are the Android night and day modes, so the preview renders in both themes.
 */
@Preview(showBackground = true, uiMode = 32)
@Preview(showBackground = true, uiMode = 16)
@Composable
fun ToolbarPreview(
    toolbarData: ToolBarData
) {
    // Passes no colours, so the preview shows the palette defaults.
    Toolbar(toolbarData = toolbarData)
}
