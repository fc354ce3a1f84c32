/*
 * Renders a notice card: a rounded, bordered Card in palette colors that shows a text block from
 * NoticeCardData above a button aligned to the right. The caller's optional onCardAction and the
 * button's own onClick both run when the button is tapped, in that order. Every text size, weight
 * and label comes from the data object, and colors come from LocalPalette.
 */
package co.quaneno.android.uikit.features.carlog.components

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import co.quaneno.android.uikit.features.carlog.models.NoticeCardData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * The caller's modifier is chained after the card's own wrapContentHeight, so size modifiers from
 * the caller are applied inside that wrap.
 */
@Composable
fun NoticeCard(
    modifier: Modifier = Modifier,
    noticeCardData: NoticeCardData,
    onCardAction: (() -> Unit)? = null,
) {
    // Runs on every recomposition, not only the first, so the label is logged again each time the
    // card recomposes.
    Log.d("NoticeCard", "NoticeCard: ${noticeCardData.button.text.text}")

    // The content color primary.p3 matches the button background below, so the button shares the
    // card's accent color.
    Card(
        modifier = Modifier
            .wrapContentHeight()
            .then(modifier),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = LocalPalette.current.primary.m3,
            contentColor = LocalPalette.current.primary.p3,
        ),
        border = BorderStroke(1.dp, LocalPalette.current.neutral.p1)
    ) {
        Column(
            Modifier.padding(Margins.gapL)
        ) {


            OSText(text = noticeCardData.textData.text,
                fontSize = noticeCardData.textData.textSize,
                fontWeight = noticeCardData.textData.fontWeight)

            Spacer(Modifier.height(Margins.gapL))

            // A full-width row with a fixed height of 40dp gives the inner box room to align to
            // CenterEnd.
            Box(Modifier.fillMaxWidth().height(40.dp)) {


                // Remembered so the same interaction source, and its press state, survives
                // recomposition.
                val interactionSource = remember { MutableInteractionSource() }
                // A bounded ripple stays inside the button box instead of spreading past its
                // edges.
                val ripple = ripple(
                    bounded = true,
                )

                Box(
                    modifier = Modifier
                        .wrapContentWidth()
                        .wrapContentHeight()
                        .background(
                            color = LocalPalette.current.primary.p3,
                            shape = RoundedCornerShape(4.dp)
                        ).align(Alignment.CenterEnd)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = ripple,
                            onClick = {
                                onCardAction?.invoke()
                                noticeCardData.button.onClick()
                            }
                        )
                ) {
                    // The padding (gapL horizontal, 8dp vertical) sets the button's size, since
                    // the box only wraps this text.
                    OSText(
                        modifier = Modifier
                            .padding(
                                horizontal = Margins.gapL,
                                vertical = 8.dp,
                            )
                            .wrapContentWidth(),
                        text = noticeCardData.button.text.text,
                        fontSize = noticeCardData.button.text.textSize,
                        color = LocalPalette.current.neutral.m3,
                        textAlign = TextAlign.Center,
                        fontWeight = noticeCardData.button.text.fontWeight
                    )
                }
            }
        }
    }
}

/**
 * PreviewLightDark renders this preview twice, once in the light theme and once in the dark theme.
 */
@PreviewLightDark
@Composable
fun NoticeCardPreview() {
    PreviewTheme {
    }
}
