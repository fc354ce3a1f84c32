/*
 * Renders an empty-state screen from EmptyStateData as a LazyColumn inside a full-size Box, with
 * an optional icon, an optional title and a body, separated by fixed spacer items. The caller
 * supplies the LazyListState, so scroll position is kept outside this composable. Two previews
 * show a full and a description-only case.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.summary.models.EmptyStateData

@Composable
fun EmptyState(data: EmptyStateData, listState: LazyListState, lazyColumnHeight: Dp? = null) {

    // The column's children are handed this BoxScope via this@Box, so they lay themselves out
    // against the full-size box rather than the column.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            verticalArrangement = Arrangement.Center
        ) {
            // The icon item is emitted only when data.icon is non-null, and it also receives the
            // whole data object.
            data.icon?.let { item { EmptyStateIcon(it, this@Box, data) } }

            // The separator and divider are always emitted, so a screen with no icon or title
            // still shows both before the body.
            item { EmptyStateSeparator() }

            data.title?.let { item {  EmptyStateTitle(it, this@Box) } }

            item { EmptyStateDivider() }

            item { EmptyStateBody(data, this@Box) }
        }
    }
}

@Preview(showSystemUi = true, showBackground = true)
@Composable
fun EmptyStatePreview1() {
    // All three fields are set, so all five items render.
    val sampleData = EmptyStateData(
        icon = IconData(
            icon = R.drawable.ic_message_alert
        ),
        title = TextData(
            text = "No additional insights",
            fontSize = 28f.sp,
            fontWeight = FontWeight.W700,
        ),
        description = TextData(
            text = "You did great! We encountered a problem in loading additional insights.",
            fontSize = 18f.sp,
            fontWeight = FontWeight.W400,
        )
    )

    EmptyState(data = sampleData, listState = rememberLazyListState())
}

@Preview(showSystemUi = true, showBackground = true)
@Composable
fun EmptyStatePreview2() {
    // Only the description is given, so the list holds just the separator, divider and body.
    val sampleData = EmptyStateData(
        description = TextData(
            text = "A connection error occurred, so only partial data is shown now. The complete data will be available via your history tab soon.",
            fontSize = 18f.sp,
            fontWeight = FontWeight.W400,

        )
    )

    EmptyState(data = sampleData, listState = rememberLazyListState())
}
