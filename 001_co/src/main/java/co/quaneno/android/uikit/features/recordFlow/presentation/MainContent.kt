package co.quaneno.android.uikit.features.recordFlow.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.screens.MainFlowScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.navigation.MeasurementFlowScreen
import co.quaneno.android.uikit.ui.theme.OneStepUiKitTheme
import co.quaneno.android.uikit.utils.UIktDestination

/** The configuration the recording flow runs with. */
val LocalOSTRecordingConfiguration = staticCompositionLocalOf<OSTRecordingConfiguration> {
    error("No recording configuration provided")
}

/** Whether the device is online, as the flow's host watches it. */
val LocalIsNetworkConnectedState = staticCompositionLocalOf<State<Boolean>> { mutableStateOf(true) }

/** What the flow asks its host to do about the microphone permission, or where to go next. */
sealed class PermissionAction {
    data object AskPermissions : PermissionAction()
    data object Exit : PermissionAction()
    data object GoToSettings : PermissionAction()
    data class Next(val destination: UIktDestination?) : PermissionAction()
}

/** The recording flow's screens in the kit's theme, starting at [startDestinationState]. */
@Composable
fun MainContent(
    screens: List<MeasurementFlowScreen>,
    startDestinationState: UIktDestination?,
    motionRecorderViewModel: MotionRecorderViewModel,
    onMeasurementResult: (OSTMotionMeasurement) -> Unit,
    onExit: () -> Unit,
    onPermissionAction: (PermissionAction) -> Unit,
) {
    OneStepUiKitTheme {
        MainFlowScreen(
            viewModel = motionRecorderViewModel,
            networkStatus = LocalIsNetworkConnectedState.current,
            startDestination = startDestinationState,
            flowScreens = screens,
            configuration = LocalOSTRecordingConfiguration.current,
            onExit = onExit,
            onMeasurementResult = onMeasurementResult,
            onAskMicrophonePermission = { onPermissionAction(PermissionAction.AskPermissions) },
            onGoToSettings = { onPermissionAction(PermissionAction.GoToSettings) },
        )
    }
}
