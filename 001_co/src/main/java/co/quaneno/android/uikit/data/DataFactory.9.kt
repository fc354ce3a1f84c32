package co.quaneno.android.uikit.data

import android.Manifest
import android.app.Activity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTFootwear
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.permissions.PermissionType
import co.quaneno.android.uikit.features.permissions.PermissionsManager
import co.quaneno.android.uikit.features.permissions.isGranted
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.CustomTagsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.HallwayDistanceDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.PreAssistiveDeviceDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.PreFootwearDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SelectWalkDurationDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundInstructionsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDeniedAlwaysDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.StartRecordDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordEndDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordingDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance.ConditionSetupDestination
import co.quaneno.android.uikit.features.recordFlow.screensData.AnalysisBannerData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.isSixOrTwoMinWalk
import co.quaneno.android.uikit.navigation.MeasurementFlowScreen
import co.quaneno.android.uikit.utils.ResourceProvider
import co.quaneno.android.uikit.utils.UIktDestination
import co.quaneno.android.uikit.utils.VolumeUtil

object DataFactory {

    /**
     * With a null onLearnMore the button is still built, but tapping it does nothing.
     */
    internal fun partialAnalysisBannerData(
        resourceProvider: ResourceProvider,
        onLearnMore: (() -> Unit)? = null,
    ) = AnalysisBannerData(
        title = TextData(
            text = resourceProvider.getString(R.string.partial_analysis_banner_title),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        ),
        message = TextData(
            text = resourceProvider.getString(R.string.partial_analysis_banner_subtitle),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
        infoSheetData =
            partialAnalysisInfoSheetData(resourceProvider),
        actionButtonData =
            OutlineBrandButtonData(
                text = TextData(
                    text = resourceProvider.getString(R.string.partial_analysis_learn_more),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                action = {
                    onLearnMore?.invoke()
                },
            ),
    )

    /**
     * Same layout as the partial banner, including its learn-more button text; only the title,
     * message and info sheet differ.
     */
    internal fun minimalAnalysisBannerData(
        resourceProvider: ResourceProvider,
        onLearnMore: (() -> Unit)? = null,
    ) = AnalysisBannerData(
        title = TextData(
            text = resourceProvider.getString(R.string.minimal_analysis_banner_title),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        ),
        message = TextData(
            text = resourceProvider.getString(R.string.minimal_analysis_banner_subtitle),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
        infoSheetData =
            minimalAnalysisInfoSheetData(resourceProvider),
        actionButtonData =
            OutlineBrandButtonData(
                text = TextData(
                    text = resourceProvider.getString(R.string.partial_analysis_learn_more),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                action = {
                    onLearnMore?.invoke()
                },
            ),
    )

    /**
     * Only the message is set; the other banner fields keep their defaults.
     */
    internal fun noScoreSystemErrorBannerData(
        resourceProvider: ResourceProvider,
    ) = AnalysisBannerData(
        message = TextData(
            text = resourceProvider.getString(R.string.no_score_system_error_text),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
    )

    /**
     * Same shape as the system-error banner, with the server error text.
     */
    internal fun noScoreConnectionErrorBannerData(
        resourceProvider: ResourceProvider,
    ) = AnalysisBannerData(
        message = TextData(
            text = resourceProvider.getString(R.string.no_score_server_error_text),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
    )

    /**
     * Creates the list of [MeasurementFlowScreen]s for the recording flow.
     *
     * Each screen pairs a [UIktDestination] with the destination that follows it
     * in the flow.
     *
     * @param configuration The recording configuration.
     **/
    internal fun createScreens(
        configuration: OSTRecordingConfiguration,
        activity: Activity,
        permissionManager: PermissionsManager,
    ): List<MeasurementFlowScreen> {
        val audioPermDestination = audioPermissionDestination(configuration, activity, permissionManager)
        // With voice-over off the sound instructions are never shown, whatever VolumeUtil reports.
        val showSound = configuration.playVoiceOver &&
            VolumeUtil.shouldShowSoundInstructions(activity.applicationContext)
        // zipWithNext pairs each destination with the one after it, so n destinations give n-1
        // screens and the final RecordEndDestination appears only as a target. Example: five
        // destinations yield four screens. Reordering flowDestinations changes every transition.
        return flowDestinations(configuration, audioPermDestination, showSound).zipWithNext {
            from, to ->
            MeasurementFlowScreen(from, to)
        }
    }

    /**
     * Returns [SoundPermissionDestination], [SoundPermissionDeniedAlwaysDestination], or null
     * depending on the permission state for [android.Manifest.permission.RECORD_AUDIO].
     */
    private fun audioPermissionDestination(
        configuration: OSTRecordingConfiguration,
        activity: Activity,
        permissionManager: PermissionsManager,
    ): UIktDestination? {
        // Only the subtraction dual-task walk gets an audio permission step; every other activity
        // type skips it.
        if (configuration.activityType != OSTActivityType.DUAL_TASK_WALK_SUBTRACT) return null
        // With the permission already granted, no permission screen is added.
        if (PermissionType.RECORD_AUDIO.isGranted(activity)) return null
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial, so the earlier-request check tells the two apart; a user never asked
        // gets SoundPermissionDestination.
        val isDeniedAlways = !activity.shouldShowRequestPermissionRationale(
            Manifest.permission.RECORD_AUDIO,
        ) && permissionManager.hasRequestedPermissionBefore(Manifest.permission.RECORD_AUDIO)
        return if (isDeniedAlways) SoundPermissionDeniedAlwaysDestination
        else SoundPermissionDestination
    }

    /**
     * Returns the ordered list of navigation destinations for the recording flow.
     *
     * @param audioPermissionDestination Optional [SoundPermissionDestination] or
     *   [SoundPermissionDeniedAlwaysDestination] inserted after optional questions
     *   and before [SoundInstructionsDestination].
     * @param showSoundInstructions When true, adds [SoundInstructionsDestination]
     *   before [StartRecordDestination].
     */
    internal fun flowDestinations(
        configuration: OSTRecordingConfiguration,
        audioPermissionDestination: UIktDestination? = null,
        showSoundInstructions: Boolean = false,
    ): List<UIktDestination> {
        val destinations = mutableListOf<UIktDestination>()
        val isStaticBalance = configuration.activityType == OSTActivityType.STATIC_BALANCE

        // Static balance always adds the duration picker right after condition setup, whatever
        // configuration.duration holds.
        if (isStaticBalance) {
            destinations.add(ConditionSetupDestination)
            destinations.add(SelectWalkDurationDestination)
        }
        // For six- and two-minute walks this screen comes before the duration picker.
        if (configuration.activityType.isSixOrTwoMinWalk) {
            destinations.add(HallwayDistanceDestination)
        }
        if (!isStaticBalance) {
            // A null or zero duration counts as unset, so the user must pick one; any other value
            // skips the picker.
            if (configuration.duration == null || configuration.duration == 0) {
                destinations.add(SelectWalkDurationDestination)
            }
        }
        if (configuration.showPreRecordingAssistiveDeviceSelection) {
            destinations.add(PreAssistiveDeviceDestination)
        }
        if (configuration.showPreRecordingFootwearSelection) {
            destinations.add(PreFootwearDestination)
        }
        // Null and empty question lists both skip the custom tags screen.
        if (configuration.preRecordingQuestions?.isNotEmpty() == true) {
            destinations.add(CustomTagsDestination)
        }

        // Single audio permission destination, placed before the sound instructions.
        audioPermissionDestination?.let { destinations.add(it) }

        if (showSoundInstructions) {
            destinations.add(SoundInstructionsDestination)
        }

        // Recording preview + start
        destinations.add(StartRecordDestination)
        destinations.add(RecordingDestination)
        destinations.add(RecordEndDestination)

        return destinations
    }


    // region Results
    private fun walkDurationSelectionResult(onSelection: (Int) -> Unit, it: List<Int>) {
        // first() throws NoSuchElementException on an empty selection, so at least one index is
        // required; any further indices are ignored. The other single-choice helpers below follow
        // the same rule.
        onSelection(it.first())
    }

    private fun selectFootwearSelection(onSelection: (OSTFootwear) -> Unit, it: List<Int>) {
        // The index must lie within buildFootwearList, otherwise this throws
        // IndexOutOfBoundsException.
        onSelection(buildFootwearList()[it.first()])
    }

    private fun selectLevelOfAssistanceSelection(onSelection: (OSTLevelOfAssistance) -> Unit, it: List<Int>) {
        onSelection(
            OSTLevelOfAssistance.fromIndex(
                it.first(),
                buildLevelOfAssistanceList(),
            ),
        )
    }

    private fun selectAssistiveDeviceSelection(onSelection: (OSTAssistiveDevice) -> Unit, it: List<Int>) {
        onSelection(
            OSTAssistiveDevice.fromIndex(
                it.first(),
                buildAssistiveDeviceList(),
            ),
        )
    }

    /**
     * Writes selectedAnswers into tagsData itself and passes that same instance on, so anything
     * else holding it sees the new answers.
     */
    private fun customTagsSelection(onSelection: (OSTRecordingQuestionData) -> Unit, tagsData: OSTRecordingQuestionData, list: List<Int>) {
        // Answers keep the order of tagsValues, not the order of the indices; duplicate or
        // out-of-range indices add nothing. Example: values [a, b, c] with indices [2, 0, 5] give
        // [a, c].
        tagsData.selectedAnswers = tagsData.tagsValues.filterIndexed { index, _ ->
            list.contains(index)
        }
        onSelection(tagsData)
    }

    private fun customQuestionSelection(tagsData: OSTRecordingQuestionData, onSelection: (List<String?>) -> Unit, list: List<Int>) {
        // Same filtering as customTagsSelection, but tagsData is left unchanged and only the
        // filtered values are passed on.
        val selected = tagsData.tagsValues.filterIndexed { index, _ ->
            list.contains(index)
        }
        onSelection(selected)
    }
    // endregion
}
