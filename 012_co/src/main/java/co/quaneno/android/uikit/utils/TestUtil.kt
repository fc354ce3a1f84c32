package co.quaneno.android.uikit.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId

/**
 * Test tag which adds the same value to the *accessibility* node as its content description.
 *
 * Example:
 * ```
 * Button(
 *    modifier = Modifier.test("submit_btn"),   ⬅️ adds both tag & contentDescription
 *    onClick = { submit() }
 * ) { Text("Submit") }
 * ```
 */
@Composable
fun Modifier.test(tag: String): Modifier =
    this
        .testTag(tag)  // keeps Compose tree information
        .semantics { contentDescription = tag }

/**
 * Test tags as resource ids
 *
 * Applied to a root Composable, this exposes the `testTag` values of its descendants
 * as resource ids.
 *
 * @return A new `Modifier` with `testTagsAsResourceId` set to `true`.
 */
@Composable
fun Modifier.testTagsAsResourceIds(): Modifier = semantics {
    // Without this, testTag values live only in the Compose semantics tree. Setting it on a root
    // exposes descendant tags as resource ids to view-based tools such as UI Automator.
    testTagsAsResourceId = true
}
