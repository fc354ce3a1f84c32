/*
 * Building blocks for an empty-state list item: an icon, a title, an optional description and two
 * fixed-height spacers. Each visible part extends LazyItemScope and also takes a BoxScope, so it
 * can both fill the lazy list's parent width and be centred in an enclosing Box. The caller
 * supplies both scopes and chooses the order of the parts.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.summary.models.EmptyStateData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * Draws the icon centred, at the full width of the list's parent. Its accessibility description is
 * the empty state's title text, or a generic string when the data has no title.
 */
@Composable
internal fun LazyItemScope.EmptyStateIcon(icon: IconData, boxScope: BoxScope, data: EmptyStateData) = with(boxScope) {
    // When IconData gives no size, the icon falls back to a 50dp height.
    Image(
        modifier = Modifier.fillParentMaxWidth().height(icon.iconSize ?: 50.dp).align(Alignment.Center),
        painter = painterResource(icon.icon),
        contentDescription = data.title?.text ?: stringResource(R.string.cd_empty_state_icon),
    )
}

/**
 * This gap is 24dp, three times the 8dp of EmptyStateDivider below.
 */
@Composable
internal fun EmptyStateSeparator() = Spacer(Modifier.height(24.dp))

/**
 * The title and the body share EmptyStateText, so they differ only in the font size and weight
 * their TextData carries.
 */
@Composable
internal fun LazyItemScope.EmptyStateTitle(title: TextData, boxScope: BoxScope) = EmptyStateText(title, boxScope)

@Composable
internal fun EmptyStateDivider() = Spacer(Modifier.height(8.dp))

/**
 * Renders nothing when the data has no description, so the caller needs no null check of its own.
 */
@Composable
internal fun LazyItemScope.EmptyStateBody(data: EmptyStateData, boxScope: BoxScope) {
    data.description?.let { EmptyStateText(it, boxScope) }
}

@Composable
private fun LazyItemScope.EmptyStateText(text: TextData, boxScope: BoxScope) = with(boxScope) {
    // Text is centred with a 16dp side margin (Margins.gapL), so long lines wrap short of the
    // screen edges.
    OSText(
        modifier = Modifier.fillParentMaxWidth().padding(horizontal = Margins.gapL).align(Alignment.Center),
        text = text.text,
        fontSize = text.fontSize,
        fontWeight = text.fontWeight,
        textAlign = TextAlign.Center,
    )
}
