/*
 * Returns a lazy-list item lambda that draws the empty-state title from the oops string resource
 * as bold, centred 28sp text.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.components.OSText

/**
 * The string is read inside the returned lambda, so it resolves when the item is composed, using
 * the configuration current at that point.
 */
@Composable
internal fun BoxScope.EmptyStateTitleContent(): @Composable LazyItemScope.() -> Unit = {
    OSText(
        modifier = Modifier.fillParentMaxWidth().align(alignment = Alignment.Center),
        text = stringResource(R.string.oops),
        size = 28.sp,
        lineHeight = 37.sp,
        weight = FontWeight.W700,
        textAlign = TextAlign.Center,
    )
}
