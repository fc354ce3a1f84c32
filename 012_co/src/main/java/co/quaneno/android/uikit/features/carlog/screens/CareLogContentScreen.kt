/*
 * Renders the care log screen as a column: notice cards first, then a title row only for
 * background content, then a body chosen by the state's subtype, then an optional info bottom
 * sheet. The sheet's open flag is created here and shared with the title row: the row's icon
 * toggles it, and the sheet's dismiss callback clears it. Each notice card is shown or hidden by
 * its own isVisible field, and dismissing a card writes that field.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.components.Info
import co.quaneno.android.uikit.features.carlog.components.NoticeCard
import co.quaneno.android.uikit.features.carlog.models.BackgroundScreenState
import co.quaneno.android.uikit.features.carlog.models.CarLogScreenState
import co.quaneno.android.uikit.features.carlog.models.InAppScreenState
import co.quaneno.android.uikit.features.carlog.models.NoticeCardType
import co.quaneno.android.uikit.ui.components.BottomSheet
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.gray300
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * The caller's modifier is passed to the chosen body screen and not applied to the outer Column.
 * onClickItem is used only by the in-app content body.
 */
@Composable
fun CareLogContentScreen(
    modifier: Modifier = Modifier,
    carLogScreenState: CarLogScreenState,
    onClickItem: (String) -> Unit = {},
) {
    // Plain remember keeps the flag across recompositions but not across configuration changes, so
    // the sheet starts closed after a recreation.
    val showInfoSheet = remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        NoticeCards(carLogScreenState)

        // This check sits outside AnimatedContent, so the title appears or disappears at once
        // while the body below cross-fades.
        if (carLogScreenState is BackgroundScreenState.Content) {
            CareLogContentTitle(showInfoSheet)
        }

        // The lambda parameter shadows the outer state on purpose. During a fade the outgoing body
        // keeps drawing the state it was created for, not the new one.
        AnimatedContent(
            targetState = carLogScreenState,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "CarLogScreen",
        ) { carLogScreenState ->
            when (carLogScreenState) {
                is CarLogScreenState.Loading -> {
                    CarLogShimmer()
                }

                is CarLogScreenState.Empty -> {
                    EmptyCareLogScreen(modifier, carLogScreenState)
                }

                is InAppScreenState.Content -> {
                    InAppCarLogScreen(
                        modifier,
                        carLogScreenState.carLogItems, onClickItem
                    )
                }

                is BackgroundScreenState.Content -> {
                    BackgroundScreen(modifier, carLogScreenState.backgroundRecords)
                }
            }
        }

        // Both conditions must hold. If the flag is true but infoData is null, nothing is drawn.
        if (showInfoSheet.value) {
            carLogScreenState.infoData?.let { infoData ->
                BottomSheet(onDismiss = {
                    showInfoSheet.value = false
                }) {
                    Info(modifier = Modifier, data = infoData)
                }
            }
        }

    }
}

@Composable
private fun ColumnScope.NoticeCards(carLogScreenState: CarLogScreenState) {
    // The ColumnScope receiver makes AnimatedVisibility use the column variant, whose default
    // enter and exit animations expand and shrink vertically.
    carLogScreenState.noticeCards.forEach { card ->
        AnimatedVisibility(visible = card.isVisible) {
            // Keying remember on card keeps one lambda per card instance. For any other card type
            // the callback does nothing, so the card stays visible.
            val onDismiss: () -> Unit = remember(card) {
                {
                    // Only background monitoring cards can be dismissed.
                    if (card.type == NoticeCardType.BackgroundMonitoring) {
                        card.isVisible = false
                    }
                }
            }
            NoticeCard(
                modifier = Modifier.padding(Margins.gapL),
                data = card,
                onDismiss = onDismiss
            )
        }
    }
}

@Composable
private fun CareLogContentTitle(showInfoSheet: MutableState<Boolean>) {
    // SpaceBetween pushes the title to the start edge and the info icon to the end edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Margins.gapL),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        OSText(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = stringResource(R.string.walk_score_daily_average),
            fontSize = 20.sp,
            lineHeight = 24.sp,
            color = gray300,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
        )
        // This fixed gap keeps the text and icon at least 10dp apart when the title is long enough
        // to fill the row.
        Spacer(modifier = Modifier.width(10.dp))
        // Each click flips the shared flag rather than only setting it. The ripple is unbounded,
        // and the interaction source is remembered so it survives recomposition.
        Icon(
            painter = painterResource(id = R.drawable.ic_info_circle),
            contentDescription = null,
            modifier = Modifier.clickable(indication = ripple(bounded = false),
                interactionSource = remember { MutableInteractionSource() },
                onClick = {
                    showInfoSheet.value = showInfoSheet.value.not()
                })
        )
    }
}
