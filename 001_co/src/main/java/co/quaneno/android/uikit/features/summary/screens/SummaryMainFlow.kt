/*
 * Hosts the navigation graph that follows a motion measurement. It covers the summary screen, the
 * no-summary notice, tagging and its pickers, custom tags and questions, hallway length entry and
 * the manual STS report. Screen state is read from SummaryViewModel on each recomposition. Tagging
 * choices (assistive device, level of assistance, footwear, note) live in remembered state that is
 * seeded from the measurement's metadata. Picker screens write to that state and pop back. Saving
 * goes through updateMetaData, which starts a non-cancellable update and then leaves the flow.
 * Routes other than the summary get an overlaid toolbar whose back and close behaviour depends on
 * the route.
 */
package co.quaneno.android.uikit.features.summary.screens

import android.content.Context
import android.util.Log

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import co.quaneno.android.core.getOr
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.core.motionLab.getMotionLab
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.components.Toolbar
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPostTaggingData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.configurations.addSelectedAnswers
import co.quaneno.android.uikit.features.recordFlow.configurations.effectivePostTaggingData
import co.quaneno.android.uikit.features.recordFlow.configurations.removeSelectedAnswers
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.NoSummaryNoticeDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.noSummaryNoticeScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.CustomTagsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.HallwayDistanceDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.customTagsScreen
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.hallwayDistanceScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.HallwayDistanceScreenState
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.recordFlow.screensData.filterHallwayDigits
import co.quaneno.android.uikit.features.recordFlow.screensData.hallwayRange
import co.quaneno.android.uikit.features.recordFlow.screensData.hallwayRecommended
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOptions
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOrigin
import co.quaneno.android.uikit.features.summary.presentation.SummaryFragment
import co.quaneno.android.uikit.features.summary.presentation.SummaryViewModel
import co.quaneno.android.uikit.features.summary.screens.navigation.CustomQuestionDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.EditAssistiveDeviceDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.EditFootwearDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.EditLevelOfAssistanceDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.StsManualReportDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.SummaryAction
import co.quaneno.android.uikit.features.summary.screens.navigation.SummaryScreenDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.TaggingScreenDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.customQuestionDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.editAssistiveDeviceScreen
import co.quaneno.android.uikit.features.summary.screens.navigation.editFootwearDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.editLevelOfAssistanceScreen
import co.quaneno.android.uikit.features.summary.screens.navigation.stsManualReportScreen
import co.quaneno.android.uikit.features.summary.screens.navigation.summaryScreen
import co.quaneno.android.uikit.features.summary.screens.navigation.taggingScreen
import co.quaneno.android.uikit.features.tagging.models.Footwear
import co.quaneno.android.uikit.features.tagging.models.Footwear.Companion.isFootwear
import co.quaneno.android.uikit.features.tagging.models.Footwear.Companion.toFootwear
import co.quaneno.android.uikit.utils.SafeBackHandler
import co.quaneno.android.uikit.utils.enterTransition
import co.quaneno.android.uikit.utils.exitTransition
import co.quaneno.android.uikit.utils.popEnterTransition
import co.quaneno.android.uikit.utils.popExitTransition
import co.quaneno.android.uikit.utils.testTagsAsResourceIds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * motionMeasurementId is the target for metadata and hallway updates, while deletion uses the
 * loaded measurement's own id. With a null configuration the summary screen starts, because
 * fullSummary is true. For a Recording origin with no partial state it also shows no action
 * button, because a null postTaggingData does not match any `is` branch.
 */
@Composable
fun SummaryMainFlow(
    modifier: Modifier = Modifier,
    summaryViewModel: SummaryViewModel,
    motionMeasurementId: String,
    configuration: OSTRecordingConfiguration? = null,
    origin: OSTSummaryOrigin,
    backAction: () -> Unit,
) {
    val tracker = remember { UiKitServiceLocator.summaryAnalyticsTracker }
    // This label is only passed to the summary-screen analytics call in the measurement effect
    // below.
    val appSection = if (origin == OSTSummaryOrigin.Recording) "activities" else "history"
    val insightsScreenState = summaryViewModel.insightsScreenState.value
    val gaitLabScreenState = summaryViewModel.gatLabScreenState.value
    val partialScreenState = summaryViewModel.partialScreenState.value
    val motionMeasurement = summaryViewModel.motionMeasurement.value
    val mainParamCardItem = summaryViewModel.mainParamCardItem
    val coroutineScope = rememberCoroutineScope()
    // The trash icon sets this flag and the alert dialog at the bottom of the composable clears
    // it.
    val showDeleteMeasurementConfirmation = remember {
        mutableStateOf(false)
    }
    val navigator = rememberNavController()
    val navBackStackEntry by navigator.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // Toolbar back presses on the custom tags route are sent here instead of popping, so that
    // screen decides what back means. Emission is launched in a coroutine because emit suspends.
    // With no replay and no buffer, a value emitted while nothing collects is dropped.
    val tagBackRequests = remember { MutableSharedFlow<Unit>() }
    // These three start as null until the measurement effect fills them, and the tagging screen
    // getters substitute defaults for null.
    val assistiveDevice = remember { mutableStateOf<OSTAssistiveDevice?>(null) }
    val levelOfAssistance = remember { mutableStateOf<OSTLevelOfAssistance?>(null) }
    val footwear = remember { mutableStateOf<Footwear?>(null) }
    val hallwayState = summaryViewModel.hallwayState
    // It is remembered without keys, so it holds the configuration's post-tagging data from the
    // first composition only.
    val postTaggingData = remember {
        mutableStateOf(
            configuration?.let {
                it.effectivePostTaggingData()
            },
        )
    }
    // Each tagging edit callback stores the typed note here before navigating, so getNote can
    // restore it when the tagging screen is shown again.
    val note = remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val toolbarText = stringResource(R.string.summary)
    // The toolbar is rebuilt only when the trash-icon flag changes.
    val toolBarData = remember(mainParamCardItem.value?.showTrashIcon) {
        ToolBarData(
            startIcon = IconData(
                icon = R.drawable.ic_back_arrow,
                onClick = {
                    if (currentRoute == CustomTagsDestination::class.qualifiedName) {
                        coroutineScope.launch {
                            tagBackRequests.emit(Unit)
                        }
                    } else {
                        backAction()
                    }
                },
            ),
            title = TextData(text = toolbarText, fontSize = 16.sp, fontWeight = FontWeight.W400),
            endIcons = if (mainParamCardItem.value?.showTrashIcon == true) {
                // The discard click is tracked only when a measurement is loaded, but the
                // confirmation dialog opens either way.
                listOf(
                    IconData(
                        icon = R.drawable.ic_trash,
                        onClick = {
                            motionMeasurement?.let { tracker.trackDiscardMeasurementClicked(it) }
                            showDeleteMeasurementConfirmation.value = true
                        },
                    ),
                )
            } else {
                emptyList()
            },
        )
    }
    // The custom tags and custom question screens apply answer changes through this list, and
    // onDone reads selectedAnswers from it. When it is null those calls do nothing.
    val postTaggingQuestions = postTaggingData.value?.questions

    // A null configuration, a null option, Full or WEB starts on the summary screen, and any other
    // option starts on the no-summary notice. It is computed once.
    val fullSummary = remember {
        configuration?.showSummaryScreen == null ||
            configuration.showSummaryScreen == OSTSummaryOptions.Full ||
            configuration.showSummaryScreen == OSTSummaryOptions.WEB
    }

    // The label exists only for a six-minute walk with a known length; otherwise the summary
    // screen receives null.
    val hallwayLengthText = if (hallwayState.value.isSixMinuteWalk) {
        hallwayState.value.hallwayLength?.let {
            stringResource(R.string.hallway_length_label, it, hallwayState.value.hallwayUnitText)
        }
    } else {
        null
    }

    val isImperial = summaryViewModel.isImperialSystem()
    // The accepted length range depends on whether the view model reports the imperial system.
    val (hallwayMin, hallwayMax) = hallwayRange(isImperial)
    // This is rebuilt every recomposition from the view model's hallway state. canContinue is true
    // only when editValue parses as an Int inside the range, so "" or "12a" gives false.
    val hallwayState2 = HallwayDistanceScreenState(
        title = stringResource(R.string.hallway_length_title),
        unitText = hallwayState.value.hallwayUnitText,
        inputValue = hallwayState.value.editValue,
        errorText = hallwayState.value.editError,
        canContinue = hallwayState.value.editValue.toIntOrNull()?.let { it in hallwayMin..hallwayMax } == true,
        recommendedValue = hallwayRecommended(isImperial, motionMeasurement?.type),
        fromSummary = true,
        showShortHallwayDialog = hallwayState.value.hallwayWarningActive,
    )
    val saveResultText = stringResource(R.string.save_result)
    val finishText = stringResource(R.string.finish)
    val continueText = stringResource(R.string.continue_camel_case)
    // The range error is formatted with the minimum, the maximum and the unit, and it is shown
    // only after a rejected continue.
    val hallwayRangeErrorText = stringResource(
        R.string.hallway_length_error_range,
        hallwayMin,
        hallwayMax,
        hallwayState.value.hallwayUnitText,
    )
    // The first matching branch wins. A non-Recording origin gets no button even when partial
    // state exists. Partial state gets "save result", which simply leaves. After that, the
    // configured post-tagging type chooses between finishing, the custom tags flow and the tagging
    // screen.
    val action = when {
        origin != OSTSummaryOrigin.Recording -> {
            null
        }

        partialScreenState != null -> {
            SummaryAction(saveResultText, backAction)
        }

        configuration?.postTaggingData is OSTPostTaggingData.None -> {
            SummaryAction(finishText, backAction)
        }

        configuration?.postTaggingData is OSTPostTaggingData.OSTPostTaggingQuestionsFlow -> {
            SummaryAction(continueText) { navigator.navigate(CustomTagsDestination) }
        }

        configuration?.postTaggingData is OSTPostTaggingData.OSTPostTaggingScreen -> {
            SummaryAction(continueText) { navigator.navigate(TaggingScreenDestination) }
        }

        else -> {
            null
        }
    }
    // This runs whenever the loaded measurement changes. It clears the partial state and resets
    // the local tagging edits from the stored metadata. Footwear is taken from the first tag for
    // which isFootwear is true and converted. It then refreshes the hallway state and tracks the
    // screen view.
    LaunchedEffect(motionMeasurement) {
        summaryViewModel.partialScreenState.value = null
        assistiveDevice.value =
            motionMeasurement?.metadata?.assistiveDevice?.let { OSTAssistiveDevice.toAssistiveDevice(it) }
        levelOfAssistance.value =
            motionMeasurement?.metadata?.levelOfAssistance?.let { OSTLevelOfAssistance.toLevelOfAssistance(it) }
        footwear.value =
            motionMeasurement?.metadata?.tags?.firstNotNullOfOrNull { if (it.isFootwear(context)) it else null }
                ?.let { it.toFootwear(context) }
        note.value = motionMeasurement?.metadata?.note
        summaryViewModel.updateHallwayState()
        motionMeasurement?.let { tracker.trackActivitySummaryScreen(it, appSection) }
    }
    // Collection restarts only if a different view model instance is passed in. Each event is
    // handled by EditStsRequestCollector bound to this navigator.
    LaunchedEffect(summaryViewModel) {
        summaryViewModel.events.collect(EditStsRequestCollector(navigator))
    }
    // The inner back stack is popped first, and backAction runs only when popBackStack reports
    // that nothing was popped.
    val onBackAction = remember(navigator, backAction) {
        {
            if (!navigator.popBackStack()) {
                backAction()
            }
        }
    }
    // System back uses the same pop-then-exit rule as onBackAction.
    SafeBackHandler(
        onBack = onBackAction,
    )
    Box(
        modifier = modifier
            .fillMaxSize()
            .testTagsAsResourceIds(),
        contentAlignment = Alignment.TopStart,
    ) {
        NavHost(
            navController = navigator,
            startDestination = if (fullSummary) SummaryScreenDestination else NoSummaryNoticeDestination,
            modifier = Modifier.fillMaxSize(),
            enterTransition = enterTransition,
            exitTransition = exitTransition,
            popEnterTransition = popEnterTransition,
            popExitTransition = popExitTransition,
        ) {
            // For a hallway edit, the view model's edit state is prepared before navigating, so
            // the distance screen opens with the current values.
            summaryScreen(
                insightsScreenState = insightsScreenState,
                gaitLabScreenState = gaitLabScreenState,
                partialScreenState = partialScreenState,
                toolBarData = toolBarData,
                action = action,
                mainParamItem = mainParamCardItem.value,
                isLoading = summaryViewModel.isLoading.value,
                hallwayLengthText = hallwayLengthText,
                onHallwayEdit = {
                    summaryViewModel.showHallwayEditDialog()
                    navigator.navigate(HallwayDistanceDestination)
                },
                onGaitTabSelected = {
                    motionMeasurement?.let {
                        tracker.trackActivitySummaryTabClicked(it, "gait_data")
                    }
                    summaryViewModel.onGaitDataTabSelected()
                },
                onEditSts = summaryViewModel::onEditSts,
            )
            // A successful manual report pops back and reloads the measurement so the summary
            // shows it. A failure exits the whole flow through backAction.
            stsManualReportScreen(
                onSubmitted = {
                    navigator.popBackStack()
                    summaryViewModel.reloadMeasurement()
                },
                onClose = { navigator.popBackStack() },
                onExitOnFailure = backAction,
            )
            // The getters fall back to NONE, INDEPENDENT, NONE and empty strings while metadata is
            // absent. postTaggingData is passed only when it is the OSTPostTaggingScreen variant,
            // and null otherwise. Saving merges the measurement's current tags with the user input
            // through updateMetaData.
            taggingScreen(
                getAssistiveDevice = { assistiveDevice.value ?: OSTAssistiveDevice.NONE },
                getLevelOfAssistance = { levelOfAssistance.value ?: OSTLevelOfAssistance.INDEPENDENT },
                getFootwear = { footwear.value ?: Footwear.NONE },
                getPerceptionUuid = { motionMeasurement?.id ?: "" },
                postTaggingData = postTaggingData.value as? OSTPostTaggingData.OSTPostTaggingScreen,
                getNote = { note.value ?: "" },
                activity = motionMeasurement?.type,
                onEditAssistiveDeviceClicked = {
                    note.value = it
                    navigator.navigate(EditAssistiveDeviceDestination)
                },
                onEditLevelOfAssistanceClicked = {
                    note.value = it
                    navigator.navigate(EditLevelOfAssistanceDestination)
                },
                onEditFootwearClicked = {
                    note.value = it
                    navigator.navigate(EditFootwearDestination)
                },
                onGoToQuestionsClicked = { newNote, question ->
                    note.value = newNote
                    navigator.navigate(CustomQuestionDestination(question))
                },
                action = { userInputMetaData ->
                    updateMetaData(
                        context,
                        motionMeasurementId,
                        summaryViewModel,
                        motionMeasurement?.metadata?.tags ?: emptyList(),
                        userInputMetaData,
                        coroutineScope,
                        backAction,
                    )
                },
            )
            // The picker screens below share one pattern: a selection writes the remembered value
            // and pops, and the tagging screen reads it back through its getters.
            editAssistiveDeviceScreen(
                screenData = DataFactory.selectAssistiveDevice(
                    context = context,
                    onSelection = { assistiveDevice.value = it; navigator.popBackStack() },
                ),
                onBackPress = { navigator.popBackStack() },
            )
            editLevelOfAssistanceScreen(
                screenData = DataFactory.selectLevelOfAssistance(
                    context = context,
                    onSelection = { levelOfAssistance.value = it; navigator.popBackStack() },
                ),
                onBackPress = { navigator.popBackStack() },
            )
            editFootwearDestination(
                screenData = DataFactory.selectFootwear(
                    context = context,
                    onSelection = { footwear.value = it; navigator.popBackStack() },
                ),
                onBackPress = { navigator.popBackStack() },
            )
            // The chosen answers are added to the current post-tagging questions, and nothing is
            // added when there are none.
            customQuestionDestination(
                onItemSelected = {
                    postTaggingQuestions?.addSelectedAnswers(it)
                    navigator.popBackStack()
                },
                onBackPress = { navigator.popBackStack() },
            )
            // Toolbar back presses arrive through tagBackRequests. onDone saves only the flattened
            // selected answers as tags and the current level of assistance. For example, questions
            // with answers [a, b] and null give the tags [a, b].
            customTagsScreen(
                60,
                configuration?.postTaggingData?.questions,
                activity = { motionMeasurement?.type },
                tagSource = "post_measurement",
                onAddTags = { tagsToAdd -> postTaggingQuestions?.addSelectedAnswers(tagsToAdd) },
                onRemoveTags = { tagsToRemove -> postTaggingQuestions?.removeSelectedAnswers(tagsToRemove) },
                onToolbarBackRequest = tagBackRequests,
                onBack = { navigator.popBackStack() },
                onDone = {
                    updateMetaData(
                        context,
                        motionMeasurementId,
                        summaryViewModel,
                        motionMeasurement?.metadata?.tags ?: emptyList(),
                        OSTUserInputMetaData(
                            tags = postTaggingQuestions?.flatMap { it.selectedAnswers ?: emptyList() },
                            levelOfAssistance = levelOfAssistance.value,
                        ),
                        coroutineScope,
                        backAction,
                    )
                },
            )
            // This mirrors the action branches for the notice screen. Null or None leaves the
            // flow, and any other post-tagging type does nothing.
            noSummaryNoticeScreen(
                onPrimaryAction = {
                    if (configuration?.postTaggingData == null || configuration.postTaggingData is OSTPostTaggingData.None) {
                        backAction()
                    } else if (configuration.postTaggingData is OSTPostTaggingData.OSTPostTaggingQuestionsFlow) {
                        navigator.navigate(CustomTagsDestination)
                    } else if (configuration.postTaggingData is OSTPostTaggingData.OSTPostTaggingScreen) {
                        navigator.navigate(TaggingScreenDestination)
                    }
                },
            )
            // Typed input passes through filterHallwayDigits before it is stored. Continue checks
            // the range again; a null parse is not in the range, so value!! is reached only with a
            // number. An in-range length is saved for motionMeasurementId and the screen pops;
            // otherwise the range error is set and the screen stays.
            hallwayDistanceScreen(
                state = hallwayState2,
                onValueChange = {
                    summaryViewModel.updateHallwayEditValue(it.filterHallwayDigits())
                },
                onContinue = {
                    val value = hallwayState.value.editValue.toIntOrNull()
                    if (value in hallwayMin..hallwayMax) {
                        summaryViewModel.updateSixMinuteWalkCourseLength(
                            motionMeasurementId,
                            value!!,
                        )
                        navigator.popBackStack()
                    } else {
                        summaryViewModel.setHallwayEditError(hallwayRangeErrorText)
                    }
                },
                onContinueWithoutLength = {
                    summaryViewModel.hideHallwayEditDialog()
                    navigator.popBackStack()
                },
            )
        }

        // The summary screen has its own toolbar, so every other route, including the no-summary
        // notice start destination, gets this overlaid one.
        if (currentRoute != SummaryScreenDestination::class.qualifiedName) {
            Toolbar(
                toolbarData = navigator.generateToolBar(
                    currentRoute = currentRoute,
                    onTagBackPress = {
                        coroutineScope.launch {
                            tagBackRequests.emit(Unit)
                        }
                    },
                    onBack = backAction,
                ),
            )
        }
    }
    // Deletion needs a loaded measurement. It tracks the deletion, deletes by the measurement's
    // id, leaves the flow and then hides the dialog. Without a measurement it only logs, and the
    // dialog stays open.
    if (showDeleteMeasurementConfirmation.value) {
        BasicAlertDialog(
            onDismissRequest = { showDeleteMeasurementConfirmation.value = false },
        ) {
            DeleteMeasurementConfirmationDialog(
                onDismissClicked = { showDeleteMeasurementConfirmation.value = false },
                onDeleteClicked = {
                    if (motionMeasurement != null) {
                        tracker.trackMeasurementDeleted(motionMeasurement)
                        summaryViewModel.deleteMotionMeasurement(motionMeasurement.id)
                        backAction()
                        showDeleteMeasurementConfirmation.value = false
                    } else {
                        Log.i(SummaryFragment.TAG, "Cannot delete motion measurement, id is null")
                    }
                },
            )
        }
    }
}

/**
 * Footwear tags are dropped from the current tags and the new tags are appended, with no
 * de-duplication. For example, current ["indoor", "boots"] (where isFootwear is true for "boots")
 * and new ["x"] give ["indoor", "x"]. UNDISPATCHED starts the coroutine at once on the calling
 * thread. NonCancellable lets the update and the refresh finish even if backAction below disposes
 * the composition and cancels coroutineScope.
 */
private fun updateMetaData(
    context: Context,
    motionMeasurementId: String,
    summaryViewModel: SummaryViewModel,
    currentTags: List<String>,
    userInputMetaData: OSTUserInputMetaData,
    coroutineScope: CoroutineScope,
    backAction: () -> Unit,
) {
    val newTags = userInputMetaData.tags ?: emptyList()
    val updatedTags = (
        currentTags.filter { tag -> !tag.isFootwear(context) } +
            newTags
        )
    // Uses the active scope's motion lab, falling back to the SDK's motion lab.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
        withContext(NonCancellable) {
            val lab = UiKitServiceLocator.activeScope?.getMotionLab()
                ?: UiKitServiceLocator.oneStepSdk?.getMotionLab()?.getOr(null)
            val stat = lab?.updateMotionMeasurement(motionMeasurementId) {
                from(userInputMetaData)
                tags = updatedTags
            }
            // A null result, such as when neither source provides a motion lab, is only logged.
            // The view model refresh still runs.
            if (stat == null) {
                Log.d(
                    SummaryFragment.TAG,
                    "OneStep handle or MotionLab is null, cannot update motion measurement metadata",
                )
            }
            summaryViewModel.updateMotionMeasurement()
        }
    }
    // The flow is left without waiting for the update to finish.
    backAction()
}

/**
 * Builds the overlay toolbar for the current route. Back on the manual STS report, the picker
 * screens, tagging and hallway distance pops one entry. Back on custom tags is forwarded to that
 * screen. Any other route, such as the no-summary notice or a custom question, leaves the whole
 * flow. Close pops only on the STS report and otherwise leaves the flow.
 */
@Composable
private fun NavHostController.generateToolBar(
    currentRoute: String?,
    onTagBackPress: () -> Unit,
    onBack: () -> Unit,
): ToolBarData {
    // The STS report is matched by prefix because its route can carry arguments after the class
    // name. A null qualified name never matches.
    val stsManualReportRoute = StsManualReportDestination::class.qualifiedName
    val isStsManualReport = stsManualReportRoute != null && currentRoute?.startsWith(stsManualReportRoute) == true
    val onBackRequest: () -> Unit = remember(this, currentRoute, isStsManualReport, onBack, onTagBackPress) {
        {
            when {
                isStsManualReport -> {
                    popBackStack()
                }

                currentRoute == EditAssistiveDeviceDestination::class.qualifiedName ||
                    currentRoute == EditLevelOfAssistanceDestination::class.qualifiedName ||
                    currentRoute == TaggingScreenDestination::class.qualifiedName ||
                    currentRoute == EditFootwearDestination::class.qualifiedName ||
                    currentRoute == HallwayDistanceDestination::class.qualifiedName -> {
                    popBackStack()
                }

                currentRoute == CustomTagsDestination::class.qualifiedName -> {
                    onTagBackPress()
                }

                else -> {
                    onBack()
                }
            }
        }
    }
    val onCloseRequest: () -> Unit = remember(this, isStsManualReport, onBack) {
        {
            if (isStsManualReport) {
                popBackStack()
            } else {
                onBack()
            }
        }
    }
    return ToolBarData(
        startIcon = IconData(
            icon = R.drawable.ic_back_arrow,
            onClick = onBackRequest,
        ),
        endIcons = listOf(
            IconData(
                icon = R.drawable.ic_close,
                testTag = "summary_close",
                onClick = onCloseRequest,
            ),
        ),
    )
}
