/*
 * Keeps two composable item lambdas that each draw a 16dp vertical spacer; each is wrapped once
 * when the object initializes, so every read returns the same instance.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared 16dp spacer items used by the collapsible summary list
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$CollapsibleSummeryScreenKt` {
    val `lambda-1`: @Composable LazyItemScope.() -> Unit = run {
        val block: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(16.dp))
        }
        // composableLambdaInstance turns the block into a composable lambda; the cast gives it the
        // LazyItemScope receiver type that list item builders take.
        composableLambdaInstance(
            -1166811940,
            false,
            block,
        ) as @Composable LazyItemScope.() -> Unit
    }

    val `lambda-2`: @Composable LazyItemScope.() -> Unit = run {
        val block: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(16.dp))
        }
        composableLambdaInstance(
            -828308770,
            false,
            block,
        ) as @Composable LazyItemScope.() -> Unit
    }
}
