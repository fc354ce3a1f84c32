package co.quaneno.android.uikit.data

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import co.quaneno.android.uikit.features.permissions.PermissionScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.ui.components.InstructionContent
import co.quaneno.android.uikit.ui.components.StyledSegment
import co.quaneno.android.uikit.ui.theme.neutralP2
import co.quaneno.android.uikit.ui.theme.neutralP3

/**
 * Every string is resolved through the given Context when a factory runs. The returned data keeps
 * the text of the locale active at that moment and has to be rebuilt to show a different one.
 */
object DataFactory {

    /**
     * Walks the user through granting physical activity access by hand in device settings. Each
     * inner list is one bullet built from styled segments, and the four bullets follow the order
     * of the steps in settings. customContent defaults to an empty composable.
     */
    internal fun permissionSettingsRequest(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryClick: () -> Unit,
        toolBarData: ToolBarData,
        customContent: @Composable () -> Unit = {}
    ): PermissionScreenData {
        // Only the final 'Allow' segment is drawn in neutralP3 bold, so the value to choose stands
        // out. Every other segment stays neutralP2 at 18sp.
        return PermissionScreenData(
            toolBarData = toolBarData,
            icon = IconData(resId = R.drawable.ic_walk_stars, onClick = { }),
            title = TextData(
                text = context.getString(R.string.in_order_to_monitor_your_measurements_access_to_your_physical_activity_is_required),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Bulleted(listOf(
                listOf(
                    StyledSegment(
                        text = context.getString(R.string.go_to_your_device_settings),
                        color = neutralP2,
                        fontSize = 18.sp
                    )
                ),
                listOf(
                    StyledSegment(text = context.getString(R.string.tap), color = neutralP2, fontSize = 18.sp),
                    StyledSegment(text = context.getString(R.string.permissions), color = neutralP2, fontSize = 18.sp)
                ),
                listOf(
                    StyledSegment(text = context.getString(R.string.tap), color = neutralP2, fontSize = 18.sp),
                    StyledSegment(text = """'${context.getString(R.string.physical_activity)}'""", color = neutralP2, fontSize = 18.sp),
                ),
                listOf(
                    StyledSegment(text = context.getString(R.string.change_to), color = neutralP2, fontSize = 18.sp),
                    StyledSegment(text = """'${context.getString(R.string.allow)}'""", color = neutralP3, fontSize = 18.sp, weight = FontWeight.Bold),
                )
            )),
            primaryButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.go_to_settings),
                    fontWeight = FontWeight.W700,
                    fontSize = 18.sp,
                ),
                onClick = onSelection
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(
                    context.getString(R.string.how_is_my_data_used),
                    fontWeight = FontWeight.W700,
                    fontSize = 18.sp,
                ),
                backgroundColor = Color.Transparent,
                textColor = neutralP3,
                onClick = { onSecondaryClick() }
            ),
            customContent = customContent
        )
    }

    /**
     * Explanation shown before asking for notification permission. The mode picks icon, title and
     * description together: IN_APP uses the walking icon and BACKGROUND the running one. When
     * onSecondaryClick is null, the secondary button is still built, but tapping it does nothing.
     */
    internal fun notificationPermissionRequest(
        context: Context,
        permissionMode: OSTPermissionMode,
        onSelection: () -> Unit,
        onSecondaryClick: (() -> Unit)? = null,
        toolBarData: ToolBarData
    ): PermissionScreenData {
        return PermissionScreenData(
            toolBarData = toolBarData,
            icon = when (permissionMode) {
                // Each when here has to list every OSTPermissionMode because it is used as a
                // value. A new mode needs a case in the icon, title and description branches of
                // this method before it builds.
                OSTPermissionMode.IN_APP -> {
                    IconData(resId = R.drawable.ic_walk_stars)
                }

                OSTPermissionMode.BACKGROUND -> {
                    IconData(resId = R.drawable.ic_run_stars)
                }
            },
            title = TextData(
                when (permissionMode) {
                    OSTPermissionMode.IN_APP -> {
                        context.getString(R.string.notifications_permission_explanation_request_title_inapp)
                    }

                    OSTPermissionMode.BACKGROUND -> {
                        context.getString(R.string.notifications_permission_explanation_request_title_background)
                    }
                },
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(
                when (permissionMode) {
                    OSTPermissionMode.IN_APP -> {
                        listOf(
                            StyledSegment(
                                context.getString(R.string.notifications_permission_explanation_request_description_inapp),
                            )
                        )
                    }

                    OSTPermissionMode.BACKGROUND -> {
                        listOf(
                            StyledSegment(
                                context.getString(R.string.notifications_permission_explanation_request_description_background),
                            )
                        )
                    }
                }
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.continue_camel_case),
                    fontWeight = FontWeight.W700,
                    fontSize = 18.sp
                ),
                onClick = { onSelection() }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), fontWeight = FontWeight.W700, fontSize = 18.sp),
                backgroundColor = Color.Transparent,
                textColor = neutralP3,
                onClick = { onSecondaryClick?.invoke() }
            )
        )
    }

    /**
     * Used when notifications have to be enabled from device settings. For each mode it shares the
     * icon and title strings with notificationPermissionRequest. Only the description and the
     * primary label, which reads go to settings, differ.
     */
    internal fun notificationSettingsRequest(
        context: Context,
        permissionMode: OSTPermissionMode,
        onSelection: () -> Unit,
        toolBarData: ToolBarData
    ): PermissionScreenData {
        return PermissionScreenData(
            toolBarData = toolBarData,
            icon = when (permissionMode) {
                OSTPermissionMode.IN_APP -> {
                    IconData(resId = R.drawable.ic_walk_stars)
                }

                OSTPermissionMode.BACKGROUND -> {
                    IconData(resId = R.drawable.ic_run_stars)
                }
            },
            title = TextData(
                when (permissionMode) {
                    OSTPermissionMode.IN_APP -> {
                        context.getString(R.string.notifications_permission_explanation_request_title_inapp)
                    }

                    OSTPermissionMode.BACKGROUND -> {
                        context.getString(R.string.notifications_permission_explanation_request_title_background)
                    }
                },
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(
                when (permissionMode) {
                    OSTPermissionMode.IN_APP -> {
                        listOf(
                            StyledSegment(
                                context.getString(R.string.notification_permission_explanation_settings_redirect_description_in_app),
                            )
                        )
                    }

                    OSTPermissionMode.BACKGROUND -> {
                        listOf(
                            StyledSegment(
                                context.getString(R.string.notification_permission_explanation_settings_redirect_description_background),
                            )
                        )
                    }
                }
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.go_to_settings),
                    fontWeight = FontWeight.W700,
                    fontSize = 18.sp
                ),
                onClick = { onSelection() }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), fontWeight = FontWeight.W700, fontSize = 18.sp),
                backgroundColor = Color.Transparent,
                textColor = neutralP3,
                onClick = {  }
            )
        )
    }

    /**
     * Asks the user to lift battery restrictions so the app can run in the background. A null
     * onSecondaryClick leaves the secondary button in place, but a tap has no effect.
     */
    internal fun batteryOptimizationPermissionRequest(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryClick: (() -> Unit)? = null,
        toolBarData: ToolBarData
    ): PermissionScreenData {
        return PermissionScreenData(
            toolBarData = toolBarData,
            icon = IconData(resId = R.drawable.ic_trend_up_stars),
            title = TextData(
                text = context.getString(R.string.get_better_assessments_with_real_life_walks),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(listOf(
                StyledSegment(text = context.getString(R.string.please_allow_the_app_to_run_in_the_background_without_battery_restrictions),
                )
            )),
            primaryButton = BrandButtonData(
                text = TextData(context.getString(R.string.allow), fontWeight = FontWeight.W700, fontSize = 18.sp),
                onClick = { onSelection() }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), fontWeight = FontWeight.W700, fontSize = 18.sp),
                backgroundColor = Color.Transparent,
                textColor = neutralP3,
                onClick = { onSecondaryClick?.invoke() }
            )
        )
    }

    /**
     * Microphone access screen. Unlike the other factories, it is given no toolBarData, and its
     * secondary button calls onSkip instead of a data usage handler. The primary label is larger,
     * at 24sp and W600, than the 18sp W700 labels used on the other screens.
     */
    internal fun soundPermissionData(
        context: Context,
        onSelection: () -> Unit,
        onSkip: () -> Unit
    ): PermissionScreenData {
        // The second instruction segment starts with a space inside its string, so the quoted
        // 'Allow' stays apart from the prompt text before it in the same paragraph.
        return PermissionScreenData(
            icon = IconData(resId = R.drawable.ic_microphone_stars, onClick = {  }),
            title = TextData(
                text = context.getString(R.string.to_perform_this_test_grant_access_to_the_microphone),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(listOf(
                StyledSegment(
                    text = context.getString(R.string.when_prompted_select),
                    color = neutralP2,
                ),
                StyledSegment(
                    text = """ '${context.getString(R.string.allow)}'""",
                    color = neutralP2,
                    weight = FontWeight.W700
                ),

            )),
            primaryButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.allow),
                    fontWeight = FontWeight.W600,
                    fontSize = 24.sp
                ),
                onClick = onSelection
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.skip), fontWeight = FontWeight.W700, fontSize = 18.sp),
                backgroundColor = Color.Transparent,
                textColor = neutralP3,
                onClick = onSkip
            )
        )
    }

}
