/*
 * Draws a centred "nothing to show" screen from an EmptyStateData holding an optional icon, title
 * and footer. Each part goes into a LazyColumn, with fixed spacers between them, so the content
 * can scroll. The caller passes in the LazyListState, so it owns and can read the scroll position.
 * Two previews show the layout with all parts present and with only a footer.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.summary.models.EmptyStateData

/**
 * Icon and title each add an item only when present, but the footer slot and both spacers are
 * always added. When icon and title are both present the items are icon 0, spacer 1, title 2,
 * spacer 3, footer 4.
 */
@Composable
fun EmptyState(
    data: EmptyStateData,
    listState: LazyListState,
    lazyColumnHeight: Dp? = null
) {
    // The Box takes all the space it is given and pins the column to the top-left.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Arrangement.Center puts the items in the middle of the column's height when they are
        // shorter than the viewport; once they overflow, they scroll from the top using listState.
        LazyColumn (
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center ,
            state = listState
        ) {

            data.icon?.let { icon ->
                item {
                    // When IconData gives no iconSize, the image row is 50.dp tall; the painter
                    // scales the drawable to fit that height.
                    val height = icon.iconSize ?: 50.dp

                    // collectAsState subscribes to the theme flow, so a change of colour scheme
                    // recomposes this image.
                    Image(
                        modifier = Modifier
                            .fillParentMaxWidth()
                            .height(height)
                            .align(Alignment.Center),
                        painter = painterResource(id = icon.icon),
                        contentDescription = stringResource(R.string.cd_empty_state_icon),
                        colorFilter = ColorFilter.tint(
                            color = OSTTheme.colorScheme.collectAsState().value.primary,
                            blendMode = BlendMode.Dst
                        )
                    )
                }
            }

            // This 24.dp spacer is added even without an icon, so the title or footer still starts
            // below a gap.
            item { Spacer(modifier = Modifier.height(24.dp)) }

            data.title?.let { title ->
                item {
                    Text(
                        modifier = Modifier
                            .fillParentMaxWidth()
                            .align(Alignment.Center),
                        text = title.text,
                        textAlign = TextAlign.Center,
                        fontSize = title.fontSize,
                        fontWeight = title.fontWeight
                    )
                }
            }

            // The 8.dp gap between title and footer is also added whether or not a title is
            // present.
            item { Spacer(modifier = Modifier.height(8.dp)) }

            item {
                // The null check sits inside the item. A missing footer still adds an empty item
                // with no height, so the item count never drops below three.
                data.footer?.let { footer ->
                    Text(
                        modifier = Modifier
                            .fillParentMaxWidth()
                            .align(Alignment.Center),
                        text = footer.text,
                        textAlign = TextAlign.Center,
                        fontSize = footer.fontSize,
                        fontWeight = footer.fontWeight
                    )
                }
            }
        }
    }
}

/**
 * Shows all three parts with a 28.sp bold title over an 18.sp regular footer.
 */
@Preview(showSystemUi = true, showBackground = true)
@Composable
fun EmptyStatePreview1() {
    EmptyState(
        data =
            EmptyStateData(
                icon = IconData(icon = R.drawable.ic_message_alert),
                title = TextData(
                    text = "No additional insights",
                    fontSize = 28.sp,
                    fontWeight = FontWeight.W700
                ),
                footer = TextData(
                    text = "You did great! We encountered a problem in loading additional insights.",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W400
                )
            ),
        listState = rememberLazyListState()
    )
}

/**
 * With no icon or title, the items are spacer 0, spacer 1 and footer 2, so the footer sits below
 * 24 + 8 = 32.dp of space.
 */
@Preview(showSystemUi = true, showBackground = true)
@Composable
fun EmptyStatePreview2() {
    EmptyState(
        data =
            EmptyStateData(
                icon = null,
                title = null,
                footer = TextData(
                    text = "A connection error occurred, so only partial data is shown now. " +
                            "The complete data will be available via your history tab soon.",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W400
                )
            ),
        listState = rememberLazyListState()
    )
}
