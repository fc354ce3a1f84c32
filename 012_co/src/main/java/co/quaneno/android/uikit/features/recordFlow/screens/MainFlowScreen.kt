/*
 * Runs the whole recording flow as one Compose screen: a toolbar sits over a navigation host whose
 * destinations go from pre-record steps (walk duration, hallway distance, sound, tags) through
 * recording to error and post-summary screens. Most forward moves ask findNext for the screen
 * after the current one in flowScreens and use a fixed destination when it returns null. A route
 * publisher passes each new route to adjustToolBar, which sets toolbar visibility, title and back
 * button on the shared MotionRecorderViewModel. Bottom sheets and dialogs for instructions,
 * reconnecting, short hallways and exit confirmation sit above the host, each driven by its own
 * boolean state. Error screens restart through navigateToStart, which clears the back stack.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import co.quaneno.android.core.motionLab.OSTAnalyserError
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.ResultHandler
import co.quaneno.android.uikit.features.recordFlow.components.Toolbar
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.configurations.defaultInstructions
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorConnectivityDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorCurvyDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorGeneralDestination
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
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.connectivityErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.curvyErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.generalErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.romPositionErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.romShortErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.romStaticErrorScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.serverIssueError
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
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.EmptyAnalysisWithStepsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.NoSummaryNoticeDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.emptyAnalysisWithStepsScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.noSummaryNoticeScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.CustomTagsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.HallwayDistanceDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SelectWalkDurationDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.ShortHallwayLengthDialog
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundInstructionsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.StartRecordDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.customTagsScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.hallwayDistanceScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.selectWalkDurationScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.soundInstructionsScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.soundPermissionScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.startRecordScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordingDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.recordingScreen
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.InstructionsContent
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOptions
import co.quaneno.android.uikit.navigation.MeasurementFlowScreen
import co.quaneno.android.uikit.navigation.findNext
import co.quaneno.android.uikit.ui.components.BottomSheet
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.NavigationRoutePublisher
import co.quaneno.android.uikit.utils.NetworkStatusListener
import co.quaneno.android.uikit.utils.UIktDestination
import co.quaneno.android.uikit.utils.enterTransition
import co.quaneno.android.uikit.utils.exitTransition
import co.quaneno.android.uikit.utils.popEnterTransition
import co.quaneno.android.uikit.utils.popExitTransition
import co.quaneno.android.uikit.utils.testTagsAsResourceIds
import co.quaneno.android.uikit.utils.toUiKitNavigation

import java.util.Date

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

const val TAG = "MainFlowScreen"
const val SOUND_INSTRUCTIONS_SCREEN = "Sound instructions screen"
const val SOUND_PERMISSIONS_SCREEN = "Sound permissions screen"

/**
 * Entry composable for the flow. The view model holds toolbar, measurement and hallway state.
 * startDestination picks the first screen, and StartRecordDestination is used when it is null.
 * flowScreens is the ordered list findNext walks through. The callbacks leave the flow, deliver a
 * finished measurement and handle microphone permission. onMeasurementResult is handed to
 * ResultHandler unchanged.
 */
@ExperimentalMaterial3Api
@Composable
internal fun MainFlowScreen(
    modifier: Modifier = Modifier,
    viewModel: MotionRecorderViewModel,
    networkStatusListener: NetworkStatusListener,
    startDestination: UIktDestination?,
    flowScreens: List<MeasurementFlowScreen>?,
    configuration: OSTRecordingConfiguration,
    onExit: () -> Unit,
    onMeasurementResult: (OSTMotionMeasurement) -> Int,
    onAskMicrophonePermission: () -> Unit,
    onGoToSettings: () -> Unit,
) {
    // Kept for building the default instructions when the configuration carries none.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // One sheet state is shared by the instructions sheet and the reconnecting sheet, so hiding it
    // from the recording callbacks closes whichever of the two is open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Collected as state so that, when an analysis error arrives, ResultHandler receives the
    // connectivity value current at that moment.
    val connectionStatus by networkStatusListener.networkStatus.collectAsState()
    val showToolbar = viewModel.showToolbar
    val toolBarData = viewModel.toolbarData
    val measurementResult = viewModel.motionMeasurement
    val hallwayState = viewModel.hallwayDistanceState.value
    // Flags kept with rememberSaveable survive configuration changes, so an open sheet or the exit
    // dialog comes back after the activity is recreated.
    val showConnectingSheet = rememberSaveable { mutableStateOf(false) }
    val showInstructionsSheet = rememberSaveable { mutableStateOf(false) }

    val showExitConfirm = rememberSaveable { mutableStateOf(false) }

    // Page index inside the custom tags screen. The tags screen shares this state; the index is
    // set when that screen continues and reset to 0 when it goes back.
    val currentScreen = remember { mutableIntStateOf(0) }
    // Seeded once from the back stack and then kept current by onRouteChanged. The back button
    // reads it at click time, which is why it is state and not a captured value.
    var currentRoute by remember { mutableStateOf(navBackStackEntry?.destination?.route) }
    // Carries back presses to the tags screen. Built with no replay and no buffer, so an emit made
    // while nothing collects is dropped.
    val observerOfTagsAdded = remember { MutableSharedFlow<Unit>() }

    // Remembered so every error screen gets the same lambda across recompositions. Tags are
    // cleared after navigating, so a restarted flow begins with no tags.
    val onStartScreen: () -> Unit =
        remember(navController, startDestination, viewModel) {
            {
                navigateToStart(navController, startDestination, viewModel)
                viewModel.clearTags()
            }
        }

    // Only routes that map to a UIktDestination change the toolbar; every route, including
    // unmapped ones, updates currentRoute.
    val onRouteChanged: (String?) -> Unit =
        remember(viewModel) {
            { newRoute ->
                currentRoute = newRoute
                newRoute?.toUiKitNavigation()?.let { adjustToolBar(it, viewModel) }
            }
        }
    NavigationRoutePublisher(navController = navController, onRouteChanged = onRouteChanged)

    // Keyed on Unit, so it runs once when the screen enters composition; a later change to the
    // configuration argument is not pushed to the view model from here.
    LaunchedEffect(Unit) {
        viewModel.setConfiguration(configuration)
        // The toolbar data is built once, so the back action must work out the current route when
        // it is clicked and not when it is created.
        viewModel.setToolBarData(
            ToolBarData(
                leadingIcon =
                    IconData(
                        icon = R.drawable.ic_back_arrow,
                        onClick = {
                            // On the tags screen, back is handed to the tags screen itself
                            if (currentRoute == CustomTagsDestination::class.qualifiedName) {
                                // emit is a suspend call, so it is launched in the composition's
                                // scope instead of being made directly from the click handler.
                                coroutineScope.launch {
                                    observerOfTagsAdded.emit(Unit)
                                }
                            } else {
                                // Outside the tags screen, back cancels the view model's running
                                // jobs and then pops. When popBackStack returns false there was
                                // nothing to pop, and the flow is left through onExit.
                                viewModel.clearJobs()
                                if (!navController.popBackStack()) {
                                    onExit()
                                }
                            }
                        },
                    ),
                trailingIcons =
                    listOf(
                        IconData(
                            icon = R.drawable.ic_close,
                            onClick = {
                                viewModel.clearJobs()
                                onExit()
                            },
                        ),
                    ),
            ),
        )
        // Once the toolbar data is set, the toolbar is shown with a back button and the tag set is
        // emptied before any pre-record screen adds tags.
        viewModel.showToolbar(true)
        viewModel.showBackButton(true)
        viewModel.clearTags()
    }
    // The toolbar is anchored at the top centre of this Box. The NavHost is pushed down 65 dp, so
    // its screens start below the toolbar.
    Box(
        modifier =
            Modifier
                .testTagsAsResourceIds()
                .fillMaxSize()
                .background(LocalPalette.current.neutral.m3)
                .then(modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        MainFlowToolBar(Modifier.align(Alignment.TopCenter), showToolbar.value, toolBarData.value)
        // The graph start is the same destination navigateToStart falls back to, so popping to the
        // graph start and then navigating there leaves a single entry.
        NavHost(
            navController = navController,
            startDestination = startDestination ?: StartRecordDestination,
            modifier =
                Modifier
                    .padding(top = 65.dp)
                    .fillMaxSize(),
            enterTransition = enterTransition,
            exitTransition = exitTransition,
            popEnterTransition = popEnterTransition,
            popExitTransition = popExitTransition,
        ) {
            // The server issue screen offers only a return to the start.
            serverIssueError(onStartScreen)
            // Each activity-specific error screen (curvy, short, static, non-repetitive, position,
            // general) gets the same two actions: open the instructions sheet, or restart through
            // onStartScreen, which clears the back stack and the tags.
            curvyErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            walkShortErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            tugShortErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            stsShortErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            romShortErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            walkStaticErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            tugStaticErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )

            stsStaticErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            romStaticErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            generalErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            walkNonRepetitiveErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            walkPositionErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            tugPositionErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            romPositionErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            stsPositionErrorScreen(
                showInstructions = { showInstructionsSheet.value = true },
                goToStart = onStartScreen,
            )
            // A timeout screen offers only leaving the flow.
            timeOutErrorScreen(onExit = onExit)
            // Reconnecting opens the connecting sheet before asking the view model to reconnect.
            // The recording callbacks below clear the flag again, as does dismissing the sheet.
            connectivityErrorScreen(
                onExit = onExit,
                reconnect = {
                    coroutineScope.launch {
                        showConnectingSheet.value = true
                        viewModel.reconnect()
                    }
                },
            )

            // The chosen duration is stored on the view model before moving on; recordingLimit
            // gives the range the picker offers.
            selectWalkDurationScreen(
                recordingRange = viewModel.recordingLimit,
                onContinue = {
                    viewModel.setWalkDuration(it)
                    navController.navigate(findNext(SelectWalkDurationDestination, flowScreens) ?: StartRecordDestination)
                },
            )
            // Text changes go straight to the view model, which owns the hallway state read above.
            hallwayDistanceScreen(
                state = hallwayState,
                onTextChanged = viewModel::onHallwayDistanceChanged,
                onContinue = {
                    if (viewModel.onHallwayContinue()) {
                        navController.navigate(findNext(HallwayDistanceDestination, flowScreens) ?: StartRecordDestination)
                    }
                },
                onSkip = {
                    viewModel.onHallwaySkip()
                    navController.navigate(findNext(HallwayDistanceDestination, flowScreens) ?: StartRecordDestination)
                },
            )
            // The sound instructions step only advances; no back or skip action is wired here.
            soundInstructionsScreen(
                onContinue = {
                    navController.navigate(findNext(SoundInstructionsDestination, flowScreens) ?: StartRecordDestination)
                },
            )

            // Permission requests and the jump to settings are handed to the caller; this screen
            // only advances through findNext.
            soundPermissionScreen(
                onContinue = {
                    navController.navigate(findNext(SoundPermissionDestination, flowScreens) ?: StartRecordDestination)
                },
                onAskMicrophonePermission = onAskMicrophonePermission,
                onGoToSettings = onGoToSettings,
            )

            // Tags are added and removed on the view model as answers change, and back presses
            // arrive through observerOfTagsAdded. onBack resets the page index to 0 and pops;
            // onContinue stores the index it is given and then advances.
            customTagsScreen(
                questions = configuration.preRecordingQuestions,
                addTag = { viewModel.addTags(it) },
                removeTag = { viewModel.removeTags(it) },
                observerOfTagAdding = observerOfTagsAdded,
                currentScreen = currentScreen,
                onBack = {
                    currentScreen.intValue = 0
                    navController.popBackStack()
                },
                onContinue = {
                    currentScreen.intValue = it
                    navController.navigate(findNext(CustomTagsDestination, flowScreens) ?: StartRecordDestination)
                },
            )

            // Unlike the pre-record steps, starting a recording falls back to RecordingDestination
            // when findNext returns null. The instructions sheet is opened from a coroutine, and
            // back simply pops.
            startRecordScreen(
                playAudio = { viewModel.playAudio(it) },
                onStartRecord = { navController.navigate(findNext(StartRecordDestination, flowScreens) ?: RecordingDestination) },
                showInstructions = {
                    coroutineScope.launch {
                        showInstructionsSheet.value = true
                    }
                },
                onBack = { navController.popBackStack() },
            )
            // Both result callbacks hide the shared sheet and clear the connecting flag in a
            // coroutine, because hide() suspends. They then route the outcome without waiting for
            // the sheet to finish hiding. Exit from the recording only opens the confirmation
            // dialog.
            recordingScreen(
                viewModel = viewModel,
                onFinishJob = { measurementResult: OSTMotionMeasurement ->
                    coroutineScope.launch {
                        sheetState.hide()
                        showConnectingSheet.value = false
                    }
                    ResultHandler.handleMeasurementResult(
                        result = measurementResult,
                        navigate = navController::navigate,
                        onMeasurementResult = onMeasurementResult,
                    )
                },
                onAnalyseError = { error, activityType ->
                    coroutineScope.launch {
                        sheetState.hide()
                        showConnectingSheet.value = false
                    }
                    val showShortEmptyNotice =
                        (error is OSTAnalyserError.Timeout) &&
                            (configuration.showSummaryScreen == OSTSummaryOptions.MINIMAL)

                    if (showShortEmptyNotice) {
                        // A timeout when the summary option is MINIMAL goes to the no-summary
                        // notice instead of an error screen. Any other error, or a timeout with
                        // another summary option, goes to ResultHandler with the connection status
                        // and the current route.
                        navController.navigate(NoSummaryNoticeDestination)
                    } else {
                        ResultHandler.onAnalyseError(
                            analyserError = error,
                            activityType = activityType,
                            isConnected = connectionStatus,
                            currentScreen = navController.currentBackStackEntry?.destination?.route,
                            navigate = navController::navigate,
                        )
                    }
                },
                onExit = { showExitConfirm.value = true },
            )
            // Uses the current time when the view model holds no measurement, and passes a null
            // step count through as is.
            emptyAnalysisWithStepsScreen(
                dateTaken = measurementResult.value?.timestamp ?: Date(),
                stepsCount = measurementResult.value?.metadata?.steps,
                onDoneClick = onExit,
            )
            // Both post-summary screens end the flow through onExit instead of returning to the
            // start.
            noSummaryNoticeScreen(onDone = onExit)
        }

        // While the instructions sheet is shown, stopAudio runs on each composition of this block,
        // so audio started from the start screen does not keep playing under it.
        if (showInstructionsSheet.value) {
            viewModel.stopAudio()
            // Keying remember on the state object keeps the dismiss lambda stable; dismissing sets
            // the flag back to false.
            BottomSheet(sheetState, remember(showInstructionsSheet) { { showInstructionsSheet.value = false } }) {
                // Instructions given in the configuration win; otherwise defaults are built from
                // the context.
                InstructionsContent(configuration.instructions ?: configuration.defaultInstructions(context))
            }
        }
        // Shown while the flag set by the reconnect action is true. Its dismiss lambda clears the
        // same flag.
        if (showConnectingSheet.value) {
            BottomSheet(
                sheetState,
                remember(showConnectingSheet) { { showConnectingSheet.value = false } },
                null,
            ) { ConnectingSheetContent() }
        }
        // The dialog takes its values from hallwayState. Starting the test moves past the hallway
        // step only when onShortHallwayStartTest returns true, with the same findNext fallback as
        // the hallway screen.
        if (hallwayState.showShortHallwayDialog) {
            BasicAlertDialog(
                onDismissRequest = viewModel::dismissShortHallwayDialog,
            ) {
                ShortHallwayLengthDialog(
                    picked = hallwayState.recommendedValue,
                    unit = hallwayState.unitText,
                    suppressShortHallwayWarning = hallwayState.suppressShortHallwayWarning,
                    setShortHallwayValue = remember(viewModel) { viewModel::setShortHallwayValue },
                    setDoNotRemind = remember(viewModel) { viewModel::setDoNotRemindShortHallway },
                    onStartTest = remember(viewModel, navController, flowScreens) {
                        {
                            if (viewModel.onShortHallwayStartTest()) {
                                navController.navigate(
                                    findNext(HallwayDistanceDestination, flowScreens) ?: StartRecordDestination,
                                )
                            }
                        }
                    },
                    dismiss = remember(viewModel) { viewModel::dismissShortHallwayDialog },
                )
            }
        }
        if (showExitConfirm.value) {
            // The primary colour is read from the theme's colour flow so both dialog buttons use
            // it.
            val primary = OSTTheme.colorScheme.collectAsState().value.primary
            AlertDialog(
                onDismissRequest = remember(showExitConfirm) { { showExitConfirm.value = false } },
                title = {
                    OSText(
                        text = stringResource(R.string.exit_alert_message),
                        textAlign = TextAlign.Center,
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick =
                            remember(showExitConfirm, viewModel, navController, onExit) {
                                {
                                    // Confirming closes the dialog, shows the toolbar again,
                                    // cancels the view model's jobs and pops the current screen;
                                    // if nothing can be popped, the flow exits.
                                    showExitConfirm.value = false
                                    viewModel.showToolbar(true)
                                    viewModel.clearJobs()
                                    if (!navController.popBackStack()) onExit()
                                }
                            },
                    ) {
                        OSText(
                            text = stringResource(R.string.exit),
                            color = primary,
                        )
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = { showExitConfirm.value = false },
                    ) {
                        OSText(
                            text = stringResource(R.string.cancel),
                            color = primary,
                        )
                    }
                },
            )
        }
    }
}

/**
 * Body of the reconnecting sheet: a 200 dp tall panel, inset from the system bars, with a centred
 * message above a progress spinner.
 */
@Composable
private fun ConnectingSheetContent() {
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(200.dp)
                .safeDrawingPadding()
                .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            Modifier.fillMaxSize(),
            Arrangement.Center,
            Alignment.CenterHorizontally,
        ) {
            OSText(
                text = stringResource(R.string.trying_to_reconnect),
                fontSize = 24.sp,
            )
            Spacer(modifier = Modifier.height(20.dp))
            CircularProgressIndicator(color = LocalPalette.current.primary.p3)
        }
    }
}

/**
 * Slides and fades the toolbar in or out as showToolbar changes, and renders the given ToolBarData
 * unchanged.
 */
@Composable
private fun MainFlowToolBar(
    modifier: Modifier = Modifier,
    showToolbar: Boolean,
    toolbar: ToolBarData,
) {
    AnimatedVisibility(
        visible = showToolbar,
        enter = slideInVertically() + fadeIn(),
        exit = slideOutVertically() + fadeOut(),
        modifier = modifier,
    ) {
        Toolbar(toolBarData = toolbar)
    }
}

/**
 * Sets the toolbar title and back button for a destination; every branch shows the toolbar. Error
 * destinations get no title and no back button, so they are left through the screen's own actions.
 * The empty-analysis screen gets the summary title. The start screen takes its title from the
 * configured activity type's display name. Anything else, including null, gets no title and a back
 * button.
 */
private fun adjustToolBar(
    destination: UIktDestination?,
    viewModel: MotionRecorderViewModel,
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
        ErrorWalkNonRepetitiveDestination,
        ErrorGeneralDestination,
        ErrorConnectivityDestination,
    -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitle(titleRes = null)
            viewModel.showBackButton(false)
        }

        EmptyAnalysisWithStepsDestination -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitle(titleRes = R.string.summary)
            viewModel.showBackButton(true)
        }

        StartRecordDestination -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitle(viewModel.configuration.value.activityType.displayName)
            viewModel.showBackButton(true)
        }
        else -> {
            viewModel.showToolbar(true)
            viewModel.setToolBarTitle(titleRes = null)
            viewModel.showBackButton(true)
        }
    }
}

/**
 * Restarts the flow. It cancels the view model's jobs and sets the toolbar for the start
 * destination directly, as well as through the route publisher. It then navigates with popUpTo on
 * the graph start. For example, with a null startDestination, a stack of StartRecord, Recording,
 * ErrorWalkShort becomes StartRecord alone.
 */
private fun navigateToStart(
    navController: NavHostController,
    startDestination: UIktDestination?,
    viewModel: MotionRecorderViewModel,
) {
    viewModel.clearJobs()
    // Same fallback as the NavHost's start destination, so the pop and the navigate refer to the
    // same screen.
    val destination = startDestination ?: StartRecordDestination
    adjustToolBar(destination, viewModel)
    navController.navigate(destination) {
        // inclusive also removes the graph start entry itself, so the following navigate adds the
        // only entry left; launchSingleTop keeps a second copy from stacking on top.
        popUpTo(navController.graph.startDestinationId) { inclusive = true }
        launchSingleTop = true
    }
}
