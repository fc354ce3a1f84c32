/*
 * Holds a composable lambda that renders EmptyCareLogScreen with a CarLogScreenState.Empty built
 * from sample data: a walks icon, a heading, a description and a call-to-action button.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.models.CarLogScreenState
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

/**
 * The rule is suppressed because this value has a PascalCase name, like a composable.
 */
@Suppress("ktlint:standard:property-naming")
internal val EmptyCareLogScreenLambda: @Composable () -> Unit =
    @Composable {
        // The title, at 28 sp and weight W700, is larger than the 20 sp description and button
        // text. The button title uses W600 so it stands apart from the Normal description. The
        // button's trailing lambda is empty, so pressing it does nothing. The final empty mutable
        // list is passed by position, which compiles because every earlier argument is named in
        // its own slot.
        EmptyCareLogScreen(
            modifier = Modifier,
            carLogScreenSate =
                CarLogScreenState.Empty(
                    walkIcon =
                        IconData(
                            icon = R.drawable.ic_walks,
                        ),
                    title =
                        TextData(
                            text = "No in app data collected",
                            fontSize = 28.sp,
                            fontWeight = FontWeight.W700,
                        ),
                    description =
                        TextData(
                            text = "Once a walk is recorded, you can view it here.",
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Normal,
                        ),
                    callToButton =
                        BrandButtonData(
                            title =
                                TextData(
                                    text = "Record a walk",
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.W600,
                                ),
                        ) {},
                    mutableListOf(),
                ),
        )
    }
