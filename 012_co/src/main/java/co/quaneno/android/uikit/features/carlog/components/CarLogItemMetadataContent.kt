/*
 * Builds row content that shows one metadata pair: the key in the palette's neutral p1 color, an 8
 * dp gap, then the value after capitalizeWordsAfterComma.
 */
package co.quaneno.android.uikit.features.carlog.components

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.capitalizeWordsAfterComma

/**
 * This function is not composable itself. It returns a FlowRowScope lambda that must run inside a
 * FlowRow, where LocalPalette.current is resolved during composition.
 */
@OptIn(ExperimentalLayoutApi::class)
internal fun carLogItemMetadataContent(
    key: String,
    value: String
): @Composable FlowRowScope.() -> Unit = {
    /*
     *   Draw metadata as "key value"
     * */
    OSText(
        text = key,
        color = LocalPalette.current.neutral.p1
    )
    Spacer(Modifier.width(8.dp))
    OSText(
        text = value.capitalizeWordsAfterComma()
    )
}
