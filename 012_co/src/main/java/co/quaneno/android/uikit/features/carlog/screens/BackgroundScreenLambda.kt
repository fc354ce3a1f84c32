/*
 * Holds a composable lambda that renders BackgroundScreen with fixed sample data: a map from the
 * key "August" to two BackgroundLogItemData rows, each built from a day string, a float and a
 * color.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import co.quaneno.android.uikit.features.carlog.models.BackgroundLogItemData

/**
 * The rule is suppressed because this value has a PascalCase name, like a composable.
 */
@Suppress("ktlint:standard:property-naming")
internal val BackgroundScreenLambda =
    @Composable {
        BackgroundScreen(
            modifier = Modifier,
            backgroundLogs =
                mapOf(
                    "August" to
                        listOf(
                            BackgroundLogItemData("27", 78f, Color.Red),
                            BackgroundLogItemData("28", 89f, Color.Green),
                        ),
                ),
        )
    }
