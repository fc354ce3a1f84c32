/*
 * Runs the whole measurement recording flow as one composable screen, built around a shared
 * MotionRecorderViewModel. The screen has a toolbar, a NavHost of pre-record, recording, error and
 * post-summary destinations, and three overlays: an instructions bottom sheet, a short-hallway
 * dialog and an exit dialog. On first composition the configuration and toolbar click handlers are
 * pushed into the view model. After that, every route change goes through routePublisher, which
 * records the route and calls adjustToolBar so the toolbar's title and back button follow the
 * visible destination. Pre-record screens step forward with findNext over flowScreens, and
 * recording results or analyser errors are routed through ResultHandler. navigateToStart resets
 * the back stack to the start destination, and the static balance branch collects saved conditions
 * before handing back a final measurement.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAnalyserError
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.platform.SdkFlags
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.ResultHandler
import co.quaneno.android.uikit.features.recordFlow.components.Toolbar
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTBalance
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.configurations.defaultInstructions
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorConnectivityDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorCurvyDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorGeneralDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorGenericRecordingShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticBalanceShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticStsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticTugDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticWalkDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStsPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStsShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorTimeOutDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorTugPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorTugShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorWalkNonRepetitiveDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorWalkPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorWalkShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.LocalRecordErrorSink
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.connectivityErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.curvyErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.generalErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.genericRecordingShortErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.romPositionErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.romShortErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.romStaticErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.serverIssueError
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.staticBalanceShortErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.stsPositionErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.stsShortErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.stsStaticErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.timeOutErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.tugPositionErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.tugShortErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.tugStaticErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.walkNonRepetitiveErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.walkPositionErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.walkShortErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.walkStaticErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.genericRecording.GenericRecordingNotesDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.genericRecording.genericRecordingNotesScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.EmptyAnalysisWithStepsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.NoSummaryNoticeDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.emptyAnalysisWithStepsScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.noSummaryNoticeScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.CustomTagsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.HallwayDistanceDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.PreAssistiveDeviceDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.PreFootwearDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SelectWalkDurationDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.ShortHallwayLengthDialog
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundInstructionsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.StartRecordDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.customTagsScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.hallwayDistanceScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.preAssistiveDeviceScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.preFootwearScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.selectWalkDurationScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.soundInstructionsScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.soundPermissionScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.startRecordScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordingDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.recordingScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance.ConditionSetupDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance.RecordingSavedDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance.conditionSetupScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance.recordingSavedScreen
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.InstructionsContent
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOptions
import co.quaneno.android.uikit.features.summary.screens.navigation.StsManualReportDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.stsManualReportScreen
import co.quaneno.android.uikit.features.tagging.models.Footwear
import co.quaneno.android.uikit.navigation.MeasurementFlowScreen
import co.quaneno.android.uikit.navigation.findNext
import co.quaneno.android.uikit.ui.components.BottomSheet
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.NavigationRoutePublisher
import co.quaneno.android.uikit.utils.UIktDestination
import co.quaneno.android.uikit.utils.enterTransition
import co.quaneno.android.uikit.utils.exitTransition
import co.quaneno.android.uikit.utils.popEnterTransition
import co.quaneno.android.uikit.utils.popExitTransition
import co.quaneno.android.uikit.utils.testTagsAsResourceIds
import co.quaneno.android.uikit.utils.toUiKitNavigation

import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Entry point of the recording flow. startDestination may be null, in which case
 * StartRecordDestination is used both by the NavHost and by navigateToStart, so "back to start"
 * always lands on the same screen. flowScreens is passed to findNext to choose the step after each
 * pre-record screen. When findNext yields null the code falls back to StartRecordDestination, or
 * to RecordingDestination after the start screen. networkStatus is read only when an analyser
 * error arrives, not observed continuously.
 */
@ExperimentalMaterial3Api
@Composable
fun MainFlowScreen(
    modifier: Modifier = Modifier,
    viewModel: MotionRecorderViewModel,
    networkStatus: State<Boolean>,
    startDestination: UIktDestination?,
    flowScreens: List<MeasurementFlowScreen>?,
    configuration: OSTRecordingConfiguration,
    onExit: () -> Unit,
    onMeasurementResult: (OSTMotionMeasurement) -> Unit,
    onAskMicrophonePermission: () -> Unit,
    onGoToSettings: () -> Unit
) {
    // The context is used only to build default instructions when the configuration supplies none.
    val context = LocalContext.current
    // The tracker is read from the service locator once and kept for as long as this composition
    // lives, so every analytics call below goes to the same instance.
    val tracker = remember { UiKitServiceLocator.recordFlowAnalyticsTracker }
    // Derived from the view model's configuration state, so readers see the current activity type.
    // The recording callbacks and the instructions tracking read it when they run, not when the
    // lambdas were created.
    val activityType by remember { derivedStateOf { viewModel.configuration.value.activityType } }
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // skipPartiallyExpanded makes the instructions sheet either fully open or hidden. The same
    // state is hidden whenever a recording finishes or fails, so the sheet never stays over the
    // next screen.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val showToolbar by viewModel.showToolbar
    val toolbarData by viewModel.toolbarData
    val motionMeasurement by viewModel.motionMeasurement
    // A plain snapshot of the hallway state taken during composition. It is re-read on each
    // recomposition and feeds both the hallway screen and the short-hallway dialog below.
    val hallwayState = viewModel.hallwayDistanceState.value
    // Saveable, so an open instructions sheet survives configuration changes such as rotation.
    var showInstructionsSheet by rememberSaveable { mutableStateOf(false) }
    // Label of the screen the instructions were opened from, sent to analytics. Its default
    // matches the start screen's label, and error screens set "measurement_error" instead.
    var instructionsPriorScreen by rememberSaveable { mutableStateOf("measurement_start") }
    // Remembered without keys, because it only writes the two saveable states above. The prior
    // screen is set before the sheet flag, so the effect that fires when the flag turns true
    // tracks the right label.
    val openInstructions: (String) -> Unit = remember {
        { prior ->
            instructionsPriorScreen = prior
            showInstructionsSheet = true
        }
    }
    // Raised by the recording screen's exit request and cleared by either button or by dismissing
    // the dialog.
    var showExitDialog by rememberSaveable { mutableStateOf(false) }
    // Shared holder for the custom tags screen's question index, kept outside that screen so it
    // survives navigation. It is set to the finished index on done and reset to 0 when the user
    // backs out of the tags screen.
    val currentScreenIndex = remember { mutableIntStateOf(0) }
    // Starts from the back stack entry seen at first composition. After that only routePublisher
    // writes it, and the toolbar click handlers read it when clicked.
    var currentRoute by remember { mutableStateOf(navBackStackEntry?.destination?.route) }
    // Channel for toolbar back presses that the custom tags screen handles itself instead of
    // popping the stack. With no replay, an emission made while nothing is collecting is not kept.
    val tagBackEvents = remember { MutableSharedFlow<Unit>() }

    // Rebuilt only if navController, startDestination or viewModel change. navigateToStart clears
    // jobs and resets the stack first, then the tags collected for the previous attempt are
    // dropped.
    val onExitToStart: () -> Unit = remember(navController, startDestination, viewModel) {
        {
            navigateToStart(navController, startDestination, viewModel)
            viewModel.clearTags()
        }
    }

    // Static balance ends with the last saved condition's summary, or exits when there is none
    val finishFlow: () -> Unit = remember(viewModel, onMeasurementResult, onExit) {
        {
            // Three outcomes follow. With no saved condition the flow just exits. With a saved
            // condition whose summaryUrl is null or "", it logs and exits. Only a saved condition
            // with a non-empty URL is delivered through onMeasurementResult.
            val lastResult = viewModel.getLastSavedBalanceMeasurement()
            val summaryUrl = lastResult?.summaryUrl
            if (lastResult == null || summaryUrl.isNullOrEmpty()) {
                if (lastResult != null) {
                    // The log carries the measurement id and session UUID, so the saved condition
                    // that lacked a summary can be traced.
                    Log.e(TAG, "Static Balance fallback summaryUrl missing (measurementId=${lastResult.id}, sessionUuid=${viewModel.sessionUuid})")
                }
                // View model jobs are cleared before control returns through onExit, the same
                // order the toolbar close button uses.
                viewModel.clearJobs()
                onExit()
            } else {
                onMeasurementResult(lastResult)
            }
        }
    }

    // Duration offered to manual entry. It prefers the analysed measurement's metadata seconds and
    // otherwise rounds the live elapsed time with roundToInt, so 12.4 becomes 12 and 12.5 becomes
    // 13.
    val getDurationSecondsForManualEntry: () -> Int = remember(viewModel) {
        {
            viewModel.motionMeasurement.value?.metadata?.seconds
                ?: viewModel.currentElapsedSeconds().roundToInt()
        }
    }

    // Step count offered to manual entry. It prefers the analysed measurement's metadata and
    // otherwise converts the live stepCount value with toInt.
    val getStepsForManualEntry: () -> Int = remember(viewModel) {
        {
            viewModel.motionMeasurement.value?.metadata?.steps ?: viewModel.stepCount.value.toInt()
        }
    }

    // Yields null until a measurement exists, so error screens must handle a missing id.
    val getPerceptionMeasurementIdForManualEntry: () -> String? = remember(viewModel) {
        {
            viewModel.motionMeasurement.value?.id
        }
    }

    // Called on each route change. A null route only clears currentRoute and leaves the toolbar as
    // it was. A route that maps to a UIkit destination goes to adjustToolBar. Otherwise, a route
    // that begins with StsManualReportDestination's qualified name gets a visible toolbar with no
    // title and a back button. A prefix check is used because that route carries arguments after
    // the class name.
    val routePublisher: (String?) -> Unit = remember(viewModel) {
        { route ->
            currentRoute = route
            if (route != null) {
                val destination = route.toUiKitNavigation()
                if (destination != null) {
                    adjustToolBar(destination, viewModel)
                } else {
                    val manualReportRoute = StsManualReportDestination::class.qualifiedName
                    if (manualReportRoute != null && route.startsWith(manualReportRoute)) {
                        viewModel.showToolbar(true)
                        viewModel.setToolBarTitle(null)
                        viewModel.showBackButton(true)
                    }
                }
            }
        }
    }
    // Passes navController and routePublisher in as the onRouteChanged callback. After first
    // composition routePublisher is the only writer of currentRoute.
    co.quaneno.android.uikit.utils.NavigationRoutePublisher(navController, onRouteChanged = routePublisher)

    // Keyed on Unit, so it runs once each time this screen enters composition. The toolbar
    // handlers read currentRoute and view model state at click time. The back icon reports the
    // screen name lowercased with its suffix kept, for example "customtagsdestination". The close
    // icon strips "Destination" and keeps the case, for example "CustomTags".
    LaunchedEffect(Unit) {
        viewModel.setConfiguration(configuration)
        viewModel.setToolBarData(
            ToolBarData(
                startIcon = IconData(
                    icon = R.drawable.ic_back_arrow,
                    onClick = {
                        val screenName = currentRoute?.substringAfterLast('.')?.lowercase(Locale.ROOT).orEmpty()
                        tracker.trackBackClicked(
                            screenName = screenName,
                            activityType = viewModel.configuration.value.activityType
                        )
                        if (currentRoute == CustomTagsDestination::class.qualifiedName) {
                            // On the custom tags screen, back is forwarded through tagBackEvents
                            // to that screen, and neither the stack nor the jobs are touched. emit
                            // suspends, hence the coroutine.
                            scope.launch { tagBackEvents.emit(Unit) }
                        } else {
                            // Elsewhere, jobs are cleared before popping.
                            viewModel.clearJobs()
                            // popBackStack returns false when there is nothing left to pop, for
                            // example on the start destination, and then the whole flow exits.
                            if (navController.popBackStack().not()) {
                                onExit()
                            }
                        }
                    }
                ),
                endIcons = listOf(
                    IconData(
                        icon = R.drawable.ic_close,
                        onClick = {
                            val screenName = currentRoute
                                ?.substringAfterLast('.')
                                ?.removeSuffix("Destination")
                                .orEmpty()
                            val errorState = viewModel.currentError.value
                            tracker.trackExitClicked(
                                screenName = screenName,
                                activityType = viewModel.configuration.value.activityType,
                                errorCode = errorState?.code,
                                errorTitle = errorState?.title
                            )
                            viewModel.clearJobs()
                            onExit()
                        }
                    )
                )
            )
        )
        // Applied after the toolbar data is set, so the toolbar first appears with both icons.
        // Clearing tags starts every flow entry with an empty tag list.
        viewModel.showToolbar(true)
        viewModel.showBackButton(true)
        viewModel.clearTags()
    }

    // The toolbar and the NavHost share this Box. Overlays composed later in the block draw above
    // both.
    Box(
        modifier = Modifier
            .testTagsAsResourceIds()
            .fillMaxSize()
            .background(color = LocalPalette.current.neutral.m3)
            .then(modifier),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn at the top centre. The NavHost below is padded 65dp from the top, so destination
        // content starts under the toolbar area.
        MainFlowToolBar(
            modifier = Modifier.align(Alignment.TopCenter),
            showToolbar = showToolbar,
            toolbar = toolbarData
        )

        // Error screens report through this sink. A non-null code becomes a RecordError with its
        // title. A null code skips the let and clears the current error. The close button later
        // reads that error for analytics.
        val recordErrorSink: (String?, String?) -> Unit = remember(viewModel) {
            { code, title ->
                viewModel.setCurrentError(code?.let { MotionRecorderViewModel.RecordError(it, title) })
            }
        }

        // Makes the error sink available to every destination built inside the NavHost.
        CompositionLocalProvider(LocalRecordErrorSink provides recordErrorSink) {
            // Uses the same fallback start as navigateToStart.
            NavHost(
                navController = navController,
                startDestination = startDestination ?: StartRecordDestination,
                modifier = Modifier
                    .padding(top = 65.dp)
                    .fillMaxSize(),
                enterTransition = enterTransition,
                exitTransition = exitTransition,
                popEnterTransition = popEnterTransition,
                popExitTransition = popExitTransition
            ) {
                // Exists only when the manual STS report flag is on, and is null otherwise. The
                // short, static and position STS error screens receive it. It tracks the click
                // with the "error" source, then opens the manual report only if a measurement id
                // exists. Without an id, only the tracking happens.
                val onEnterStsResultsManually: (() -> Unit)? = if (SdkFlags.stsManualReportEnabled) {
                    {
                        tracker.trackEnterResultsManuallyClicked(
                            viewModel.configuration.value.activityType,
                            "error"
                        )
                        val uuid = viewModel.motionMeasurement.value?.id
                        if (uuid != null) {
                            navController.navigate(StsManualReportDestination(uuid, null))
                        }
                    }
                } else {
                    null
                }

                // Every error destination except timeout and connectivity gets onExitToStart,
                // which returns to the start destination. The server issue, curvy, static walk,
                // general, non-repetitive walk, walk position and static balance short screens
                // also get finishFlow.
                serverIssueError(
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    finishFlow
                )
                // Instructions opened from error screens are tracked with the "measurement_error"
                // label, so analytics can tell them apart from opens on the start screen.
                curvyErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    finishFlow
                )
                // Positional arguments: instructions opener, return to start, activity type, then
                // the three manual-entry getters.
                walkShortErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                tugShortErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                // The manual entry callback is the last argument and may be null when the flag is
                // off.
                stsShortErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    onEnterStsResultsManually
                )
                romShortErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                // The static walk error additionally lets the user finish a static balance session
                // through finishFlow.
                walkStaticErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    finishFlow
                )
                tugStaticErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                stsStaticErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    onEnterStsResultsManually
                )
                romStaticErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                // The general error gets finishFlow as well, like the other screens that can occur
                // during static balance.
                generalErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    finishFlow
                )
                walkNonRepetitiveErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    finishFlow
                )
                // Walk position takes the instructions opener first, like the walk screens above
                // it.
                walkPositionErrorScreen(
                    { openInstructions("measurement_error") },
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    finishFlow
                )
                // Tug, ROM and STS position screens take onExitToStart first and the instructions
                // opener second. Keep this order when editing, or the two actions swap.
                tugPositionErrorScreen(
                    onExitToStart,
                    { openInstructions("measurement_error") },
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                romPositionErrorScreen(
                    onExitToStart,
                    { openInstructions("measurement_error") },
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                stsPositionErrorScreen(
                    onExitToStart,
                    { openInstructions("measurement_error") },
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    onEnterStsResultsManually
                )
                // No instructions opener here. The second argument is finishFlow, so a too-short
                // balance recording can still end the session.
                staticBalanceShortErrorScreen(
                    onExitToStart,
                    finishFlow,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                // Timeout leaves the whole flow through onExit rather than returning to the start
                // destination.
                timeOutErrorScreen(
                    onExit,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                // Connectivity also leaves through onExit, passed in both the first and the last
                // position.
                connectivityErrorScreen(
                    onExit,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry,
                    onExit
                )
                // A missing recordingLimit is shown as "0". On confirmation the duration is stored
                // first. If a balance condition is current, it is tracked with the configured
                // duration (0 when null) and the condition's 1-based number: with 2 conditions
                // saved, it reports 3.
                selectWalkDurationScreen(
                    viewModel.recordingLimit ?: "0",
                    { viewModel.configuration.value.activityType },
                    { duration ->
                        viewModel.setWalkDuration(duration)
                        viewModel.getCurrentBalanceCondition()?.let { condition ->
                            tracker.trackStaticBalanceConditionConfirmed(
                                condition,
                                viewModel.configuration.value.duration ?: 0,
                                viewModel.balanceConditionCount() + 1,
                                viewModel.sessionUuid
                            )
                        }
                        // Moves to the step after duration selection, or to the start screen when
                        // findNext gives none.
                        navController.navigate(
                            SelectWalkDurationDestination.findNext(flowScreens) ?: StartRecordDestination
                        )
                    }
                )
                // Continue advances only when onHallwayContinue returns true and otherwise stays
                // on the hallway screen. Skip always advances after telling the view model.
                hallwayDistanceScreen(
                    hallwayState,
                    viewModel::onHallwayInputChanged,
                    {
                        if (viewModel.onHallwayContinue()) {
                            navController.navigate(
                                HallwayDistanceDestination.findNext(flowScreens) ?: StartRecordDestination
                            )
                        }
                    },
                    {
                        viewModel.onHallwaySkip()
                        navController.navigate(
                            HallwayDistanceDestination.findNext(flowScreens) ?: StartRecordDestination
                        )
                    }
                )
                // Advances unconditionally to the next configured step.
                soundInstructionsScreen(
                    { viewModel.configuration.value.activityType },
                    {
                        navController.navigate(
                            SoundInstructionsDestination.findNext(flowScreens) ?: StartRecordDestination
                        )
                    }
                )
                // The first callback advances, and the other two hand microphone permission
                // requests and the settings jump to the host.
                soundPermissionScreen(
                    {
                        navController.navigate(
                            SoundPermissionDestination.findNext(flowScreens) ?: StartRecordDestination
                        )
                    },
                    { onAskMicrophonePermission() },
                    { onGoToSettings() }
                )
                // The chosen device is stored before navigating, so later screens and the
                // recording see it.
                preAssistiveDeviceScreen(
                    activity = { viewModel.configuration.value.activityType },
                    onDeviceSelected = { device ->
                        viewModel.setAssistiveDevice(device)
                        navController.navigate(
                            PreAssistiveDeviceDestination.findNext(flowScreens) ?: StartRecordDestination
                        )
                    },
                    onBackPress = { navController.popBackStack() }
                )
                // Footwear becomes a tag only when it is not NONE, and the tag text is the display
                // name rather than the enum value.
                preFootwearScreen(
                    activity = { viewModel.configuration.value.activityType },
                    onFootwearSelected = { footwear, displayName ->
                        if (footwear != Footwear.NONE) {
                            viewModel.addTags(listOf(displayName))
                        }
                        navController.navigate(
                            PreFootwearDestination.findNext(flowScreens) ?: StartRecordDestination
                        )
                    },
                    onBackPress = { navController.popBackStack() }
                )
                // Questions come from the configuration passed in, not the view model's copy. The
                // shared index lets the screen resume where it stopped, and toolbar back presses
                // reach it through tagBackEvents.
                customTagsScreen(
                    preRecordingQuestions = configuration.preRecordingQuestions,
                    activity = { viewModel.configuration.value.activityType },
                    onAddTags = { viewModel.addTags(it) },
                    onRemoveTags = { viewModel.removeTags(it) },
                    onToolbarBackRequest = tagBackEvents,
                    currentIndex = currentScreenIndex,
                    onBack = {
                        currentScreenIndex.intValue = 0
                        navController.popBackStack()
                    },
                    onDone = { currentIndex ->
                        currentScreenIndex.intValue = currentIndex
                        navController.navigate(
                            CustomTagsDestination.findNext(flowScreens) ?: StartRecordDestination
                        )
                    }
                )
                // Falls back to a default OSTBalance when the configuration has none. The first
                // callback tracks the setup screen with the 1-based number of the condition being
                // set up. The second stores the condition, then advances.
                conditionSetupScreen(
                    configuration.balance ?: OSTBalance(),
                    {
                        tracker.trackStaticBalanceConditionSetupScreen(
                            viewModel.balanceConditionCount() + 1,
                            viewModel.sessionUuid
                        )
                    },
                    { condition ->
                        viewModel.setBalanceCondition(condition)
                        navController.navigate(
                            ConditionSetupDestination.findNext(flowScreens) ?: StartRecordDestination
                        )
                    }
                )
                // The title line is "" when no condition is current. Seconds fall back from
                // metadata, to configured duration, to 0. Adding a condition tracks the saved
                // count and returns to start with tags cleared. Finishing delivers the last saved
                // measurement or, with none, pops back. Unlike finishFlow, it does not check
                // summaryUrl.
                recordingSavedScreen(
                    { viewModel.getCurrentBalanceCondition()?.displayLine() ?: "" },
                    {
                        viewModel.motionMeasurement.value?.metadata?.seconds
                            ?: viewModel.configuration.value.duration
                            ?: 0
                    },
                    {
                        tracker.trackStaticBalanceAddCondition(
                            viewModel.balanceConditionCount(),
                            viewModel.sessionUuid
                        )
                        onExitToStart()
                    },
                    {
                        tracker.trackStaticBalanceFinished(
                            viewModel.balanceConditionCount(),
                            viewModel.sessionUuid
                        )
                        val lastResult = viewModel.getLastSavedBalanceMeasurement()
                        if (lastResult != null) {
                            onMeasurementResult(lastResult)
                        } else {
                            navController.popBackStack()
                        }
                    }
                )
                // Starting notifies the view model before navigating, and the fallback after the
                // start screen is RecordingDestination, not the start screen itself. Instructions
                // opened here use the "measurement_start" label.
                startRecordScreen(
                    { viewModel.playAudio(it) },
                    { viewModel.configuration.value.activityType },
                    {
                        viewModel.onStartMeasurementClicked()
                        navController.navigate(
                            StartRecordDestination.findNext(flowScreens) ?: RecordingDestination
                        )
                    },
                    {
                        scope.launch { openInstructions("measurement_start") }
                    },
                    { navController.popBackStack() }
                )
                // Both callbacks first hide the instructions sheet. A generic recording skips
                // ResultHandler and goes to the notes screen. Static balance wraps the result so
                // each condition is stored and the saved screen shown. Other activities pass
                // onMeasurementResult straight through. ResultHandler gets both a navigate
                // callback and that result callback.
                recordingScreen(
                    viewModel,
                    { measurement ->
                        scope.launch { bottomSheetState.hide() }
                        if (activityType == OSTActivityType.GENERIC_RECORDING) {
                            navController.navigate(GenericRecordingNotesDestination)
                        } else {
                            // Static balance conditions are saved and collected before the final result
                            val onResult: (OSTMotionMeasurement) -> Unit =
                                if (activityType == OSTActivityType.STATIC_BALANCE) {
                                    { saved ->
                                        viewModel.onBalanceConditionSaved(saved)
                                        navController.navigate(RecordingSavedDestination)
                                    }
                                } else {
                                    onMeasurementResult
                                }
                            ResultHandler.handleMeasurementResult(
                                measurement,
                                { navController.navigate(it) },
                                onResult
                            )
                        }
                    },
                    { analyserError, errorActivityType ->
                        scope.launch { bottomSheetState.hide() }
                        // A timeout with MINIMAL summary options shows the no-summary notice. Any
                        // other error goes to ResultHandler with the network status read at this
                        // moment and the current route. The last callback raises the exit dialog.
                        if (analyserError is OSTAnalyserError.Timeout &&
                            configuration.showSummaryScreen == OSTSummaryOptions.MINIMAL
                        ) {
                            navController.navigate(NoSummaryNoticeDestination)
                        } else {
                            ResultHandler.onAnalyseError(
                                analyserError,
                                errorActivityType,
                                networkStatus.value,
                                navController.currentBackStackEntry?.destination?.route,
                                { navController.navigate(it) }
                            )
                        }
                    },
                    { showExitDialog = true }
                )
                // Completion loads the measurement by UUID from the repository in a coroutine. It
                // delivers the measurement when found and exits the flow when the lookup returns
                // null.
                stsManualReportScreen(
                    { uuid ->
                        scope.launch {
                            // The repository is fetched from the service locator at call time, not
                            // remembered like the tracker.
                            val measurement = UiKitServiceLocator.measurementRepository.getById(uuid)
                            if (measurement != null) {
                                onMeasurementResult(measurement)
                            } else {
                                onExit()
                            }
                        }
                    },
                    { navController.popBackStack() },
                    onExit,
                    false
                )
                // When no measurement is loaded, the timestamp falls back to the current time and
                // steps stay null.
                emptyAnalysisWithStepsScreen(
                    motionMeasurement?.timestamp ?: Date(),
                    motionMeasurement?.metadata?.steps,
                    { viewModel.configuration.value.activityType },
                    onExit
                )
                genericRecordingShortErrorScreen(
                    onExitToStart,
                    { viewModel.configuration.value.activityType },
                    getDurationSecondsForManualEntry,
                    getStepsForManualEntry,
                    getPerceptionMeasurementIdForManualEntry
                )
                // Shows the same duration as the manual-entry getter. Saving the note stores it in
                // the view model and returns to the previous destination.
                genericRecordingNotesScreen(
                    {
                        viewModel.motionMeasurement.value?.metadata?.seconds
                            ?: viewModel.currentElapsedSeconds().roundToInt()
                    },
                    {
                        viewModel.updateGenericRecordingNote(it)
                        navController.popBackStack()
                    }
                )
                // The notice's only action leaves the flow.
                noSummaryNoticeScreen(onExit)
            }
        }

        // Keyed on the sheet flag, so each open, including a reopen after closing, is tracked once
        // with the prior-screen label.
        LaunchedEffect(showInstructionsSheet) {
            if (showInstructionsSheet) {
                tracker.trackMeasurementInstructionsScreen(activityType, instructionsPriorScreen)
            }
        }

        if (showInstructionsSheet) {
            // Runs on each composition while the sheet is open, so instruction audio is stopped
            // whenever the sheet shows.
            viewModel.stopAudio()

            // Dismissing clears the flag, which removes the sheet from composition. Instructions
            // come from the configuration, or from defaults built with the context.
            BottomSheet(
                sheetState = bottomSheetState,
                onDismissRequest = { showInstructionsSheet = false },
                content = {
                    val effectiveInstructions = configuration.instructions
                        ?: configuration.defaultInstructions(context)
                    InstructionsContent(
                        instructionsData = effectiveInstructions,
                        balanceCondition = viewModel.getCurrentBalanceCondition().takeIf {
                            // The current balance condition is passed only for static balance.
                            // Other activities get null.
                            activityType == OSTActivityType.STATIC_BALANCE
                        }
                    )
                }
            )
        }

        // Driven entirely by the view model's hallway state. Starting the test advances past the
        // hallway step only when onShortHallwayStartTest returns true. Editing and dismissing stay
        // on the current screen.
        if (hallwayState.showShortHallwayDialog) {
            BasicAlertDialog(onDismissRequest = { viewModel.dismissShortHallwayDialog() }) {
                ShortHallwayLengthDialog(
                    recommendedValue = hallwayState.recommendedValue,
                    unitText = hallwayState.unitText,
                    dontShowAgainChecked = hallwayState.suppressShortHallwayWarning,
                    onDontShowAgainChange = viewModel::onSuppressShortHallwayWarningChanged,
                    onDismissClicked = viewModel::dismissShortHallwayDialog,
                    onStartTestClicked = {
                        if (viewModel.onShortHallwayStartTest()) {
                            navController.navigate(
                                HallwayDistanceDestination.findNext(flowScreens)
                                    ?: StartRecordDestination
                            )
                        }
                    },
                    onEditHallwayClicked = viewModel::onShortHallwayEditClicked
                )
            }
        }

        // Confirming hides the dialog, re-shows the toolbar, clears jobs and pops one destination.
        // When nothing can be popped, the flow exits. Cancel or dismissing only hides the dialog.
        if (showExitDialog) {
            // Button colour follows the theme's current primary colour, collected as state so
            // theme changes recompose it.
            val exitDialogColor = OSTTheme.colorScheme.collectAsState().value.primary
            AlertDialog(
                onDismissRequest = { showExitDialog = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showExitDialog = false
                            viewModel.showToolbar(true)
                            viewModel.clearJobs()
                            if (navController.popBackStack().not()) {
                                onExit()
                            }
                        }
                    ) { Text(text = stringResource(R.string.exit), color = exitDialogColor) }
                },
                dismissButton = {
                    TextButton(onClick = { showExitDialog = false }) {
                        Text(text = stringResource(R.string.cancel), color = exitDialogColor)
                    }
                },
                title = { Text(text = stringResource(R.string.exit_measurement_title)) }
            )
        }
    }
}

/**
 * Slides and fades the toolbar in and out as showToolbar changes, keeping its data bound while
 * hidden.
 */
@Composable
private fun MainFlowToolBar(
    modifier: Modifier = Modifier,
    showToolbar: Boolean,
    toolbar: ToolBarData
) {
    AnimatedVisibility(
        modifier = modifier,
        visible = showToolbar,
        enter = slideInVertically() + fadeIn(),
        exit = slideOutVertically() + fadeOut()
    ) {
        Toolbar(toolbarData = toolbar)
    }
}

/**
 * Every branch shows the toolbar. Only the title and the back button differ. Error destinations
 * get no title and no back button. The empty-analysis summary uses the summary title with back.
 * Start and condition setup take the title from configuration with back. Generic notes take the
 * configuration title without back. Recording saved has neither. Any other destination, including
 * null, gets no title with back.
 */
private fun adjustToolBar(
    destination: UIktDestination?,
    viewModel: MotionRecorderViewModel
) {
    when (destination) {
        ErrorGeneralDestination,
        ErrorTimeOutDestination,
        ErrorCurvyDestination,
        ErrorStaticWalkDestination,
        ErrorStaticStsDestination,
        ErrorStaticTugDestination,
        ErrorWalkPositionDestination,
        ErrorTugPositionDestination,
        ErrorStsPositionDestination,
        ErrorWalkShortDestination,
        ErrorTugShortDestination,
        ErrorStsShortDestination,
        ErrorStaticBalanceShortDestination,
        ErrorGenericRecordingShortDestination,
        ErrorWalkNonRepetitiveDestination,
        ErrorGeneralDestination,
        ErrorConnectivityDestination -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitle(null)
            viewModel.showBackButton(false)
        }
        EmptyAnalysisWithStepsDestination -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitle(R.string.summary)
            viewModel.showBackButton(true)
        }
        StartRecordDestination -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitleFromConfiguration()
            viewModel.showBackButton(true)
        }
        ConditionSetupDestination -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitleFromConfiguration()
            viewModel.showBackButton(true)
        }
        GenericRecordingNotesDestination -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitleFromConfiguration()
            viewModel.showBackButton(false)
        }
        RecordingSavedDestination -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitle(null)
            viewModel.showBackButton(false)
        }
        else -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitle(null)
            viewModel.showBackButton(true)
        }
    }
}

/**
 * Clears jobs and sets the toolbar for the start screen before navigating, so the toolbar is right
 * even before the route callback fires. popUpTo the graph's start, inclusive, empties the stack
 * before pushing the start. A stack of Start, Recording, ErrorWalkShort ends as Start alone.
 * launchSingleTop keeps a second copy off the top.
 */
private fun navigateToStart(
    navController: NavHostController,
    startDestination: UIktDestination?,
    viewModel: MotionRecorderViewModel
) {
    viewModel.clearJobs()
    val resolvedStart = startDestination ?: StartRecordDestination
    adjustToolBar(resolvedStart, viewModel)
    navController.navigate(resolvedStart) {
        popUpTo(navController.graph.startDestinationId) { inclusive = true }
        launchSingleTop = true
    }
}

/**
 * Log tag used when the static balance summary URL is missing.
 */
const val TAG = "MainFlowScreen"
const val SOUND_INSTRUCTIONS_SCREEN = "Sound instructions screen"
const val SOUND_PERMISSIONS_SCREEN = "Sound permissions screen"
