/*
 * Shows the summary of one motion measurement and the screens that follow it, all inside a NavHost
 * of its own, with a shared toolbar laid over every route except the summary screen. The view
 * model supplies the summary lists, hallway state and loading flag. Remembered states hold the
 * assistive device, level of assistance, footwear and note; they are seeded from the measurement's
 * metadata and then written by the edit screens and read back by the tagging screen. Tagging and
 * custom-tag results go through updateMetaData, which merges tags, stores them through
 * OneStep.motionLab, leaves the flow and reloads the measurement. generateToolBar decides what the
 * back arrow does on each non-summary route.
 */
package co.quaneno.android.uikit.features.summary.screens

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.components.Toolbar
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPostTaggingData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.configurations.addSelectedAnswers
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
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOptions
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOrigin
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import co.quaneno.android.uikit.features.summary.presentation.SummaryFragment
import co.quaneno.android.uikit.features.summary.presentation.SummaryViewModel
import co.quaneno.android.uikit.features.summary.screens.navigation.CustomQuestionDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.EditAssistiveDeviceDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.EditFootwearDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.EditLevelOfAssistanceDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.SummaryAction
import co.quaneno.android.uikit.features.summary.screens.navigation.SummaryScreenDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.TaggingScreenDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.customQuestionDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.editAssistiveDeviceScreen
import co.quaneno.android.uikit.features.summary.screens.navigation.editFootwearDestination
import co.quaneno.android.uikit.features.summary.screens.navigation.editLevelOfAssistanceScreen
import co.quaneno.android.uikit.features.summary.screens.navigation.summaryScreen
import co.quaneno.android.uikit.features.summary.screens.navigation.taggingScreen
import co.quaneno.android.uikit.features.tagging.models.Footwear
import co.quaneno.android.uikit.utils.UIktDestination
import co.quaneno.android.uikit.utils.enterTransition
import co.quaneno.android.uikit.utils.exitTransition
import co.quaneno.android.uikit.utils.popEnterTransition
import co.quaneno.android.uikit.utils.popExitTransition
import co.quaneno.android.uikit.utils.testTagsAsResourceIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Picks the start screen and the bottom summary action from the origin and the recording
 * configuration. Every callback in the nav graph writes to state remembered here, so the screens
 * share their selections through this composable rather than through navigation arguments.
 */
@Composable
internal fun SummaryMainFlow(
    modifier: Modifier = Modifier,
    summaryViewModel: SummaryViewModel,
    motionMeasurementId: String,
    configuration: OSTRecordingConfiguration? = null,
    origin: OSTSummaryOrigin,
    backAction: () -> Unit
) {
    // These values are read during composition and are also keys of the remembered graph builder
    // below, so a new value produces a new builder that captures it.
    val insightsScreenState: SummaryListState? = summaryViewModel.insightsScreenState.value
    val gaitLabScreenState: SummaryListState? = summaryViewModel.gatLabScreenState.value
    val partialScreenState: SummaryListState? = summaryViewModel.partialScreenState.value
    val motionMeasurement: OSTMotionMeasurement? = summaryViewModel.motionMeasurement.value
    // The MutableState itself is kept, not its value. The toolbar is keyed on its showTrashIcon
    // flag, and the summary screen reads its value when the builder runs.
    val mainParamCardItem: MutableState<MainParamItem?> =
        summaryViewModel.mainParamCardItem
    val coroutineScope = rememberCoroutineScope()

    // Drives the delete confirmation dialog at the end of this composable. The trash icon sets it
    // to true; dismissing or deleting sets it back to false.
    val showDeleteMeasurementConfirmation: MutableState<Boolean> = remember { mutableStateOf(false) }

    val navigator: NavHostController = rememberNavController()
    // The route of the current back stack entry. It is compared against the qualified class names
    // of the destinations; a route with arguments carries more text after the name, which is why
    // the custom question check in generateToolBar uses startsWith.
    val currentRoute = navigator.currentBackStackEntryAsState().value?.destination?.route
    // A back press on the custom tags screen is sent through this flow so that screen can handle
    // it itself. It has no replay or buffer, so an emission made while nobody is collecting is
    // dropped.
    val tagBackRequests = remember { MutableSharedFlow<Unit>() }

    // Data from navigation. Used primarily with taggingScreen
    val assistiveDevice: MutableState<OSTAssistiveDevice?> = remember { mutableStateOf(null) }
    // Seeded in the LaunchedEffect from the measurement metadata. The edit screens overwrite it,
    // and the tagging screen reads it through a getter.
    val levelOfAssistance: MutableState<OSTLevelOfAssistance?> = remember { mutableStateOf(null) }
    val footwear: MutableState<Footwear?> = remember { mutableStateOf(null) }
    // Holds the hallway length, its unit text, the edit value and any edit error; the view model
    // updates it while the hallway screen is edited.
    val hallwayState = summaryViewModel.hallwayState
    // Taken from the configuration only on first composition, so a later configuration does not
    // replace it.
    val postTaggingData: MutableState<OSTPostTaggingData?> =
        remember { mutableStateOf(configuration?.postTaggingData) }
    // Answers picked on the custom question and custom tag screens are added to this list, and
    // onDone reads them back from it.
    val postTaggingQuestions = postTaggingData.value?.questions
    // Each edit navigation stores the tagging screen's current note here before leaving, so
    // getNote can restore it when the user returns.
    val note: MutableState<String?> = remember { mutableStateOf(null) }

    val context = LocalContext.current

    val toolbarText = stringResource(R.string.summary)
    // Rebuilt only when the trash flag changes. The back-arrow lambda keeps the currentRoute it
    // saw when it was built.
    val toolBarData: ToolBarData = remember(
        mainParamCardItem.value?.showTrashIcon
    ) {
        ToolBarData(
            backArrowData = IconData(
                iconId = R.drawable.ic_back_arrow,
                action = {
                    if (currentRoute == CustomTagsDestination::class.qualifiedName){
                        coroutineScope.launch {
                            tagBackRequests.emit(Unit)
                        }
                    }else {
                        backAction()
                    }
                }
            ),
            titleData = TextData(
                text = toolbarText,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400
            ),
            rightIcons = if (mainParamCardItem.value?.showTrashIcon == true) {
                listOf(
                    IconData(
                        iconId = R.drawable.ic_trash,
                        action = {
                            showDeleteMeasurementConfirmation.value = true
                        }
                    )
                )
            } else {
                emptyList()
            }
        )
    }

    // A missing configuration or a missing option counts as a full summary. For example, a null
    // configuration gives true and the flow starts on SummaryScreenDestination; any option other
    // than Full starts on NoSummaryNoticeDestination.
    val fullSummary = remember {
        configuration?.showSummaryScreen == null || configuration.showSummaryScreen == OSTSummaryOptions.Full
    }
    // The label is produced only for six-minute-walk measurements that have a hallway length; in
    // every other case it is null and no label is passed on.
    val hallwayLengthText = hallwayState.value.takeIf { it.isSixMinuteWalk() }?.hallwayLength?.let {
        stringResource(R.string.hallway_length_label, it, hallwayState.value.hallwayUnitText)
    }
    // The warning text is set only while the view model flags a hallway warning.
    val hallwayWarningText = if (hallwayState.value.hallwayWarningActive) {
        stringResource(R.string.hallway_warning_stride_length)
    } else {
        null
    }
    val isImperial = summaryViewModel.isImperialSystem()
    // The allowed hallway length range depends on whether the imperial system is in use. The same
    // bounds drive isValid, the error text and the check in onDone.
    val (hallwayMin, hallwayMax) = hallwayRange(isImperial)
    val hallwayTitle = stringResource(R.string.hallway_length_title)
    // Rebuilt on every composition from the current hallway state. isValid is false when the edit
    // text is not a number, because a null Int is never in a range; for example "" or "12a" both
    // give false.
    val editHallwayState = HallwayDistanceScreenState(
        title = hallwayTitle,
        unit = hallwayState.value.hallwayUnitText,
        value = hallwayState.value.editValue,
        error = hallwayState.value.editError,
        isValid = hallwayState.value.editValue.toIntOrNull() in hallwayMin..hallwayMax,
        isBottomSheetVisible = false,
        recommendedValue = hallwayRecommended(isImperial, motionMeasurement?.type),
        isProgressBarActive = false,
        isCheckClearVisible = true
    )
    val saveResultText = stringResource(R.string.save_result)
    val finishText = stringResource(R.string.finish)
    val continueText = stringResource(R.string.continue_camel_case)
    // The error message is filled with the same bounds and unit that the check in onDone uses.
    val hallwayRangeErrorText = stringResource(
        R.string.hallway_length_error_range,
        hallwayMin,
        hallwayMax,
        hallwayState.value.hallwayUnitText
    )

    // An action button appears only when the summary follows a recording. Partial results take
    // priority and offer saving; otherwise the kind of post-tagging data chooses finish, the
    // custom tags flow or the tagging screen. A null configuration or null post-tagging data gives
    // no action.
    val summaryAction: SummaryAction? = when {
        origin != OSTSummaryOrigin.Recording -> null
        partialScreenState != null -> SummaryAction(
            saveResultText,
            backAction
        )
        configuration?.postTaggingData is OSTPostTaggingData.None -> {
            SummaryAction(
                finishText,
                backAction
            )
        }

        configuration?.postTaggingData is OSTPostTaggingData.OSTPostTaggingQuestionsFlow -> {
            // Remembered per navigator, so the same lambda instance is reused across compositions.
            // This keeps the summaryAction key of the graph builder from changing on every
            // recomposition.
            val openCustomTags = remember(navigator) { { navigator.navigate(CustomTagsDestination) } }
            SummaryAction(continueText, openCustomTags)
        }

        configuration?.postTaggingData is OSTPostTaggingData.OSTPostTaggingScreen -> {
            val openTagging = remember(navigator) { { navigator.navigate(TaggingScreenDestination) } }
            SummaryAction(continueText, openTagging)
        }

        else -> null
    }

    // Runs on first composition and again whenever a different measurement arrives. It clears any
    // partial state, reseeds the tagging selections from the metadata and refreshes the hallway
    // state; when the metadata is missing, each of these selections becomes null.
    LaunchedEffect(motionMeasurement) {
        summaryViewModel.partialScreenState.value = null

        assistiveDevice.value = motionMeasurement?.metadata?.assistiveDevice?.let {
            OSTAssistiveDevice.toAssistiveDevice(it)
        }
        levelOfAssistance.value = motionMeasurement?.metadata?.levelOfAssistance?.let {
            OSTLevelOfAssistance.toLevelOfAssistance(it)
        }
        footwear.value =
            motionMeasurement?.metadata?.tags?.firstOrNull {
                Footwear.isFootwear(
                    it,
                    context
                )
            }
                ?.let {
                    Footwear.toFootwear(it, context)
                }
        note.value = motionMeasurement?.metadata?.note
        summaryViewModel.updateHallwayState()
    }

    // With enabled set to false this handler never runs, so system back presses are not
    // intercepted by this composable.
    BackHandler(enabled = false) {
        if (!navigator.popBackStack()){
            backAction()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .testTagsAsResourceIds(),
        contentAlignment = Alignment.TopStart
    ) {
        // Only one of the two entry screens is used, and it is fixed by fullSummary for the life
        // of the composable.
        val destination: UIktDestination = if (fullSummary) {
            SummaryScreenDestination
        } else {
            NoSummaryNoticeDestination
        }

        // The builder is rebuilt whenever any captured value changes, so the screens always
        // receive the values current at the last rebuild.
        val navHostBuilder: NavGraphBuilder.() -> Unit = remember(
            insightsScreenState,
            gaitLabScreenState,
            partialScreenState,
            toolBarData,
            summaryAction,
            mainParamCardItem,
            summaryViewModel,
            hallwayLengthText,
            hallwayWarningText,
            navigator,
            context,
            motionMeasurementId,
            motionMeasurement,
            coroutineScope,
            backAction,
            postTaggingQuestions,
            configuration,
            tagBackRequests,
            editHallwayState,
            hallwayState,
            hallwayMin,
            hallwayMax,
            hallwayRangeErrorText
        ) {
            {
                // Editing the hallway length first sets the view model's dialog state and then
                // navigates to the hallway screen.
                summaryScreen(
                    insightsScreenState = insightsScreenState,
                    gaitLabScreenState = gaitLabScreenState,
                    partialScreenState = partialScreenState,
                    toolBarData = toolBarData,
                    summaryAction = summaryAction,
                    onClickGraph = null,
                    mainParamCardItem = mainParamCardItem.value,
                    isLoading = summaryViewModel.isLoading.value,
                    hallwayLengthText = hallwayLengthText,
                    hallwayWarningText = hallwayWarningText,
                    onHallwayEditClick = {
                        summaryViewModel.showHallwayEditDialog()
                        navigator.navigate(HallwayDistanceDestination)
                    }
                )
                // The getters read the remembered states when they are called, so a value chosen
                // on an edit screen is seen once the user comes back. getPostSummaryFlow is null
                // unless the post-tagging data is the tagging-screen variant.
                taggingScreen(
                    getAssistiveDevice = { assistiveDevice.value },
                    getLevelOfAssistance = { levelOfAssistance.value },
                    getFootwear = { footwear.value },
                    getPostSummaryFlow = postTaggingData.value as?
                            OSTPostTaggingData.OSTPostTaggingScreen,
                    getNote = { note.value },
                    navigateToEditAssistiveDevice = {
                        note.value = it
                        navigator.navigate(EditAssistiveDeviceDestination)
                    },
                    navigateToEditLevelOfAssistance = {
                        note.value = it
                        navigator.navigate(EditLevelOfAssistanceDestination)
                    },
                    navigateToEditFootwear = {
                        note.value = it
                        navigator.navigate(EditFootwearDestination)
                    },
                    navigateToEditCustomQuestions = { newNote, level3Tag ->
                        note.value = newNote
                        navigator.navigate(CustomQuestionDestination(level3Tag))
                    },
                    onSave = { userInputMetaData ->
                        updateMetaData(
                            context,
                            motionMeasurementId,
                            summaryViewModel,
                            motionMeasurement?.metadata?.tags ?: listOf(),
                            userInputMetaData,
                            coroutineScope,
                            backAction
                        )
                    }
                )

                // Choosing an item stores it and pops back to the tagging screen; the trailing
                // lambda is the cancel path, which also pops.
                editAssistiveDeviceScreen(
                    DataFactory.selectAssistiveDevice(
                        context = context,
                        onSelect = {
                            assistiveDevice.value = it
                            navigator.popBackStack()
                        }
                    )
                ) {
                    navigator.popBackStack()
                }
                editLevelOfAssistanceScreen(
                    DataFactory.selectLevelOfAssistance(
                        context = context,
                        onSelect = {
                            levelOfAssistance.value = it
                            navigator.popBackStack()
                        })
                ) {
                    navigator.popBackStack()
                }
                editFootwearDestination(
                    DataFactory.selectFootwear(
                        context = context,
                        onSelect = {
                            footwear.value = it
                            navigator.popBackStack()
                        }
                    )
                ) {
                    navigator.popBackStack()
                }

                // Adds the selected answer to the shared question list; this does nothing when
                // there are no questions.
                customQuestionDestination(
                    onSave = { itemSelected ->
                        postTaggingQuestions?.addSelectedAnswers(itemSelected)
                        navigator.popBackStack()
                    }
                ) {
                    navigator.popBackStack()
                }
                // The tag list is taken from the configuration, while selections go to
                // postTaggingQuestions, the list remembered from the configuration at first
                // composition.
                customTagsScreen(
                    validationFlowFromEvent = 60,
                    tagsList = configuration?.postTaggingData?.questions,
                    onTagSelected = { tag -> postTaggingQuestions?.addSelectedAnswers(tag) },
                    onRemoveTag = { tag -> postTaggingQuestions?.removeSelectedAnswers(tag) },
                    tagBackRequests = tagBackRequests,
                    onCancel = {
                        navigator.popBackStack()
                    },
                    onDone = {
                        updateMetaData(
                            context,
                            motionMeasurementId,
                            summaryViewModel,
                            motionMeasurement?.metadata?.tags ?: listOf(),
                            OSTUserInputMetaData(
                                tags = postTaggingQuestions?.mapNotNull {
                                    it.selectedAnswers
                                }?.flatten(),
                                levelOfAssistance = levelOfAssistance.value
                            ),
                            coroutineScope,
                            backAction
                        )
                    }
                )
                // Continuing from the notice screen routes on the post-tagging data just as
                // summaryAction does, but without checking the origin. A null value or None leaves
                // the flow.
                noSummaryNoticeScreen {
                    when (configuration?.postTaggingData) {
                        null -> {
                            backAction()
                        }

                        is OSTPostTaggingData.None -> {
                            backAction()
                        }

                        is OSTPostTaggingData.OSTPostTaggingQuestionsFlow -> {
                            navigator.navigate(CustomTagsDestination)
                        }

                        is OSTPostTaggingData.OSTPostTaggingScreen -> {
                            navigator.navigate(TaggingScreenDestination)
                        }
                    }

                }
                // Input is filtered through filterHallwayDigits before the view model stores it.
                hallwayDistanceScreen(
                    state = editHallwayState,
                    onChange = { value ->
                        val filteredValue = filterHallwayDigits(value)
                        summaryViewModel.updateHallwayEditValue(filteredValue)
                    },
                    onDone = {
                        val value = hallwayState.value.editValue.toIntOrNull()
                        if (value != null && value in hallwayMin..hallwayMax) {
                            summaryViewModel.updateSixMinuteWalkCourseLength(
                                motionMeasurementId,
                                value
                            )
                            navigator.popBackStack()
                        } else {
                            summaryViewModel.setHallwayEditError(hallwayRangeErrorText)
                        }
                    },
                    onCancel = {
                        summaryViewModel.hideHallwayEditDialog()
                        navigator.popBackStack()
                    }
                )
            }
        }

        NavHost(
            navController = navigator,
            startDestination = destination,
            modifier = Modifier.fillMaxSize(),
            enterTransition = enterTransition,
            exitTransition = exitTransition,
            popEnterTransition = popEnterTransition,
            popExitTransition = popExitTransition,
            builder = navHostBuilder
        )
        // add toolbar view
        if (currentRoute != SummaryScreenDestination::class.qualifiedName){
            // The summary screen draws its own toolbar with toolBarData, so this overlay only
            // covers the other routes.
            Toolbar(
                toolBarData = generateToolBar(
                    navigator,
                    currentRoute,
                    remember(coroutineScope, tagBackRequests) {
                        {
                            coroutineScope.launch {
                                tagBackRequests.emit(Unit)
                            }
                        }
                    },
                    backAction
                )
            )
        }
    }
    // The dialog is shown only while the trash flag is set; dismissing it just clears the flag.
    if (showDeleteMeasurementConfirmation.value) {
        val onDismiss = remember { { showDeleteMeasurementConfirmation.value = false } }
        BasicAlertDialog(onDismissRequest = onDismiss) {
            // Deleting needs the measurement id. With an id, the delete is requested, the flow is
            // left and the flag is cleared in that order; without one, only a log line is written
            // and the dialog stays open.
            val onDelete: () -> Unit = remember(motionMeasurement, summaryViewModel, backAction) {
                {
                    val id = motionMeasurement?.id
                    if (id != null) {
                        summaryViewModel.deleteMotionMeasurement(id)
                        backAction()
                        showDeleteMeasurementConfirmation.value = false
                    } else {
                        Log.i(SummaryFragment.TAG, "Cannot delete motion measurement, id is null")
                    }
                }
            }
            DeleteMeasurementConfirmationDialog(onDismiss, onDelete)
        }
    }
}

/**
 * Merges the user's tags into the current tags, then stores the result in a coroutine. For
 * example, current [F, x] with F a footwear tag and no new tags gives [x]; new tags [y] give [F,
 * x, y], and duplicates are not removed.
 */
private fun updateMetaData(
    context: Context,
    motionMeasurementId: String,
    summaryViewModel: SummaryViewModel,
    currentTags: List<String>,
    userInputMetaData: OSTUserInputMetaData,
    coroutineScope: CoroutineScope,
    backAction: () -> Unit
) {
    // Null tags count as an empty list, which is the case that drops footwear tags.
    val newTags = userInputMetaData.tags ?: listOf()
    val mutableCurrentTags = currentTags.toMutableList()
    // Without new tags, footwear tags are dropped from the current ones
    if (newTags.isEmpty()) {
        mutableCurrentTags.removeIf { Footwear.isFootwear(it, context) }
    }
    // Only the tags are replaced; every other field of the user's metadata is kept as given.
    val updatedUserInputMetaData = userInputMetaData.copy(tags = mutableCurrentTags + newTags)
    // Launched in the caller's remembered scope, so the store-then-leave sequence stops if the
    // composition that owns that scope leaves first.
    coroutineScope.launch {
        OneStep.motionLab.updateMotionMeasurement(
            motionMeasurementId,
            updatedUserInputMetaData
        )
        // Runs once the update has finished, without waiting for the reload.
        backAction()
        summaryViewModel.updateMotionMeasurement()
    }
}

/**
 * Builds the overlay toolbar for every route except the summary screen. It has a back arrow that
 * acts on the current route and a close icon that always leaves the flow through backAction.
 */
@Composable
private fun generateToolBar(
    navController: NavHostController,
    currentRoute: String?,
    onTagBackPress: () -> Unit,
    backAction: () -> Unit
): ToolBarData {
    // Rebuilt whenever the route changes, so the arrow always acts on the screen currently shown.
    val backArrowAction: () -> Unit = remember(currentRoute, navController, onTagBackPress, backAction) {
        {
            when (currentRoute) {
                EditAssistiveDeviceDestination::class.qualifiedName -> {
                    navController.popBackStack()
                }

                EditLevelOfAssistanceDestination::class.qualifiedName -> {
                    navController.popBackStack()
                }

                TaggingScreenDestination::class.qualifiedName -> {
                    navController.popBackStack()
                }

                EditFootwearDestination::class.qualifiedName -> {
                    navController.popBackStack()
                }

                HallwayDistanceDestination::class.qualifiedName -> navController.popBackStack()

                // Custom tags handles its own back press through the shared flow instead of
                // popping here.
                CustomTagsDestination::class.qualifiedName -> onTagBackPress()

                else -> {
                    // Custom question routes carry the tag argument after the class name, so a
                    // prefix match is used. Any other route, including the notice screen, leaves
                    // the flow.
                    if (currentRoute?.startsWith(CustomQuestionDestination::class.qualifiedName.orEmpty()) == true) {
                        navController.popBackStack()
                    } else {
                        backAction()
                    }
                }
            }
        }
    }
    // No title is set, unlike the summary toolbar. The close icon's action is remembered per
    // backAction.
    return ToolBarData(
        backArrowData = IconData(
            iconId = R.drawable.ic_back_arrow,
            action = backArrowAction
        ),
        rightIcons = listOf(
            IconData(
                iconId = R.drawable.ic_close,
                action = remember(backAction) { { backAction() } }
            )
        )
    )
}
