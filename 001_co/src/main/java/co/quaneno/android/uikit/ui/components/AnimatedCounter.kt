/*
 * Shows a string as a row of characters that each animate on their own when they change, like a
 * rolling counter. Two shared transitions roll a character in from below and out through the top,
 * and plain fades replace them when reset is set. Text holding any right-to-left character is
 * reversed and drawn in a row forced to left-to-right. Each character position gets its own
 * AnimatedContent, keyed by its index.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.spring
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * Both slide springs share this stiffness, and their damping ratio of 0.75, below 1, lets the
 * motion overshoot slightly before settling.
 */
private const val STIFFNESS = 150f

/**
 * The offset lambda gets the full content height, so the new character starts one full height
 * below its slot while it grows from zero scale and fades in.
 */
val counterInUp: EnterTransition = slideInVertically(
    animationSpec = spring(
        dampingRatio = 0.75f,
        stiffness = STIFFNESS
    )
) { it } + scaleIn(initialScale = 0f) + fadeIn(initialAlpha = 0f)

/**
 * The negative height sends the old character one full height upward, so together with the enter
 * transition the digits roll up.
 */
val counterOutUp: ExitTransition = slideOutVertically(
    animationSpec = spring(
        dampingRatio = 0.75f,
        stiffness = STIFFNESS
    )
) { -it } + scaleOut(targetScale = 0f) + fadeOut(targetAlpha = 0f)

@Composable
fun AnimatedCounter(
    modifier: Modifier = Modifier,
    text: String,
    textData: TextData,
    reset: Boolean = false
) {
    // With reset, characters cross-fade in place with no sliding or scaling.
    val enter = if (reset) fadeIn(initialAlpha = 0f) else counterInUp
    val exit = if (reset) fadeOut(targetAlpha = 0f) else counterOutUp
    val spec: AnimatedContentTransitionScope<Char>.() -> ContentTransform = remember(enter, exit) { { enter togetherWith exit } }

    // A single right-to-left character, such as one Arabic letter, is enough to reverse the whole
    // string, digits included.
    val isRtl = text.any { Character.getDirectionality(it).let { dir ->
        dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
    } }

    // The row is laid out left-to-right, so right-to-left text is reversed to keep its reading order
    val displayText = if (isRtl) text.reversed() else text

    val outgoingText = remember { mutableStateOf(displayText) }

    LaunchedEffect(displayText) {
        outgoingText.value = displayText
    }

    // Forcing left-to-right keeps the Row from flipping again in a right-to-left locale, which
    // would undo the reversal.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            displayText.forEachIndexed { index, char ->
                val incomingChar = outgoingText.value.getOrNull(index)
                val targetChar = if (incomingChar == null || incomingChar != char) {
                    char
                } else {
                    outgoingText.value[index]
                }

                // Keying by position gives each index its own animation state, so going from 19 to
                // 18 animates only the second character.
                key(index) {
                    AnimatedContent(
                        targetState = targetChar,
                        transitionSpec = spec,
                        label = "counter"
                    ) {
                       // Only size and weight come from textData, and the colour always comes from
                       // the palette.
                       OSText(
                            text = it.toString(),
                            fontSize = textData.textSize,
                            fontWeight = textData.fontWeight,
                            color = LocalPalette.current.neutral.m4
                        )
                    }
                }
            }
        }
    }
}
