/*
 * Renders the care log screen as a column: notice cards, a title row shown only for background
 * content, an animated body picked by the screen state, and an info bottom sheet.
 * CareLogContentScreen owns a boolean flag that CareLogContentTitle flips from its info icon and
 * that the sheet's dismiss callback clears. NoticeCards draws one animated card per notice entry.
 * When the state changes, the body cross-fades between the loading shimmer, the empty view, the
 * in-app list and the background records.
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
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

import co.quaneno.android.core.OSTActivityType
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

@Composable
fun CareLogContentScreen(
    modifier: Modifier = Modifier,
    carLogScreenState: CarLogScreenState,
    listState: LazyListState = rememberLazyListState(),
    selectedType: OSTActivityType? = null,
    onTypeSelected: (OSTActivityType?) -> Unit = { },
    onClickItem: (String) -> Unit = { },
) {
    // Remembered across recompositions and shared by the title row, which sets it, and the bottom
    // sheet block, which reads and clears it.
    val showInfoSheet = remember { mutableStateOf(false) }
    Column {
        NoticeCards(carLogScreenState)
        // The title row, and with it the info icon that opens the sheet, appears only for
        // background content.
        if(carLogScreenState is BackgroundScreenState.Content) {
            CareLogContentTitle(showInfoSheet)
        }

        // A new targetState that is not equal to the previous one starts a fade, and both the old
        // and the new content are composed while it runs.
        AnimatedContent(
            targetState = carLogScreenState,
            transitionSpec = {
                fadeIn() togetherWith fadeOut()
            },
            label = "CarLogScreen"
        ) { state ->
            when(state) {
                is CarLogScreenState.Loading -> {
                    CarLogShimmer()
                }
                is CarLogScreenState.Empty -> {
                    EmptyCareLogScreen(modifier, state)
                }
                is InAppScreenState.Content -> {
                    // The list state and the selection and click callbacks reach only the in-app
                    // list; the other branches take just the modifier and their data.
                    InAppCarLogScreen(modifier, state.carLogItems, listState, selectedType, onTypeSelected, onClickItem)
                }
                is BackgroundScreenState.Content -> {
                    BackgroundScreen(modifier, state.backgroundRecords)
                }
            }
        }

        if(showInfoSheet.value) {
            // If the state has no infoData, nothing is drawn even though the flag stays true.
            carLogScreenState.infoData?.let { infoData ->
                BottomSheet(onDismissRequest = {
                    showInfoSheet.value = false
                }, dragHandle = {}) {
                    Info(modifier = Modifier, infoData = infoData)
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.NoticeCards(carLogScreenState: CarLogScreenState) {
    carLogScreenState.noticeCards.forEach {
        AnimatedVisibility(
            visible = it.isVisible
        ) {
            // The Margins.gapL padding goes on every card.
            NoticeCard(
                modifier = Modifier.padding(Margins.gapL),
                noticeCardData = it,
                onCardAction = remember(it) { {
                    // The action dismisses only background monitoring cards; for every other type
                    // it does nothing.
                    if (it.type == NoticeCardType.BackgroundMonitoring) {
                        // This sets the flag on the card data object itself, and the same flag
                        // drives the AnimatedVisibility above.
                        it.isVisible = false
                    }
                } }
            )
        }
    }
}

@Composable
private fun CareLogContentTitle(showInfoSheet: MutableState<Boolean>) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(Margins.gapL),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        OSText(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = stringResource(R.string.walk_score_daily_average),
            fontSize = 20.sp,
            lineHeight = 24.sp,
            color = gray300,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center
        )
        // Keeps a 10dp gap between the title text and the icon.
        Spacer(modifier = Modifier.width(10.dp))
        Icon(
            painter = painterResource(R.drawable.ic_info_circle),
            contentDescription = null,
            modifier = Modifier.clickable(
                interactionSource = remember {
                    MutableInteractionSource()
                },
                indication = ripple(bounded = false),
                onClick = remember(showInfoSheet) {{ showInfoSheet.value = !showInfoSheet.value }}
            )
        )
    }
}
