/*
 * Shows a card title as centered 16sp text, and when an edit callback is given, places that text
 * in a full-width centered row followed by a button that calls the callback. Two previews render
 * each variant inside the preview theme.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.PreviewTheme

@Composable
fun MainParamCardTitle(
    modifier: Modifier = Modifier,
    title: String,
    onEdit: (() -> Unit)? = null
) {
    // With no callback the caller's modifier goes straight to the text, so its width is left to
    // the caller; only the editable branch forces full width.
    if (onEdit == null) {
        OSText(
            modifier,
            text = title,
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Center
        )
    } else {
        // Centered arrangement keeps the title and button grouped in the middle instead of pushing
        // the button to the row's edge.
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The caller's modifier was applied to the row, so this text gets none.
            OSText(
                text = title,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
            // The null check above smart-casts onEdit to non-null, so it can be passed straight to
            // onClick.
            IconButton(
                onClick = onEdit,
                modifier = Modifier.padding(start = 2.dp)
            ) {

            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun MainParamCardTitlePlainPreview() {
    PreviewTheme {
        // Leaving out onEdit shows the plain-text branch.
        MainParamCardTitle(title = "Default text")
    }
}

@Preview(showBackground = true)
@Composable
private fun MainParamCardTitleEditablePreview() {
    PreviewTheme {
        // An empty lambda is enough to choose the row branch.
        MainParamCardTitle(title = "Editable title", onEdit = {})
    }
}
