/*
 * Describes what a recording flow should record and show, and works out the values the flow
 * actually uses from that description. The Parcelable configuration carries defaults for every
 * optional step, and the sealed prepare and post-tagging types choose the get-ready and tagging
 * variants. The extension functions derive the effective values. The title comes from the trimmed
 * override, and only generic recordings may use it. The tagging screen drops tags already asked
 * before recording. Instructions fall back to those of the activity type. The answer helpers
 * change each question's selectedAnswers in place, so every holder of those question objects sees
 * the change.
 */
package co.quaneno.android.uikit.features.recordFlow.configurations

import android.content.Context
import android.os.Parcelable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.balanceTestInstructions
import co.quaneno.android.uikit.data.dualTaskInstructions
import co.quaneno.android.uikit.data.genericRecordingInstructions
import co.quaneno.android.uikit.data.romExtInstructions
import co.quaneno.android.uikit.data.sixMinWalkInstructions
import co.quaneno.android.uikit.data.staticBalanceInstructions
import co.quaneno.android.uikit.data.stsInstructions
import co.quaneno.android.uikit.data.tugInstructions
import co.quaneno.android.uikit.data.twoMinWalkInstructions
import co.quaneno.android.uikit.data.walkInstructions
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTMeasurementInstructionsData
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOptions
import kotlinx.parcelize.Parcelize

/**
 * What the recording flow records and which screens it shows. [duration] is in seconds (-1: no limit); with no
 * duration the user picks one. With no [instructions], the activity type's own are shown.
 */
@Parcelize
data class OSTRecordingConfiguration(
    val activityType: OSTActivityType,
    val title: String? = null,
    val duration: Int? = null,
    val isCountingDown: Boolean = true,
    val playVoiceOver: Boolean = true,
    val instructions: OSTMeasurementInstructionsData? = null,
    val prepareScreenData: OSTPrepareData? = OSTPrepareData.Duration(OSTPrepareDuration.TEN_SECONDS),
    val showSummaryScreen: OSTSummaryOptions = OSTSummaryOptions.Full,
    val postTaggingData: OSTPostTaggingData = OSTPostTaggingData.None,
    val preRecordingQuestions: List<OSTRecordingQuestionData>? = null,
    val showPermissionExplanationScreen: Boolean = true,
    val showPreRecordingAssistiveDeviceSelection: Boolean = false,
    val showPreRecordingFootwearSelection: Boolean = false,
    val readyForAnalysisUiAssist: Boolean = false,
    val balance: OSTBalance? = null,
    val hallwayLengthMeters: Float? = null,
) : Parcelable {
    companion object {
        /** A one-minute walk with the walk instructions, a ten-second countdown and voice-overs. */
        fun defaultWalk(context: Context) = OSTRecordingConfiguration(
            activityType = OSTActivityType.WALK,
            duration = 60,
            instructions = walkInstructions(context),
        )
    }
}

/** What the get-ready screen does before recording starts: count down, or speak [ttsSpeechText]. */
sealed class OSTPrepareData : Parcelable {
    @Parcelize
    data class Duration(val prepareDuration: OSTPrepareDuration) : OSTPrepareData()

    @Parcelize
    data class Tts(val ttsSpeechText: String, val showInstructions: Boolean = false) : OSTPrepareData()
}

/**
 * Each entry keeps its count as a numeric string matching its name, for example TEN_SECONDS holds
 * "10" and NONE holds "0".
 */
enum class OSTPrepareDuration(val duration: String) {
    NONE("0"),
    FIVE_SECONDS("5"),
    TEN_SECONDS("10"),
}

/** The tagging offered after a measurement: none, the configured questions, or the tagging screen. */
sealed class OSTPostTaggingData : Parcelable {
    /**
     * Defaults to null for None. The questions flow always overrides it with a non-null list, and
     * the tagging screen overrides it with an optional list.
     */
    open val questions: List<OSTRecordingQuestionData>? get() = null

    @Parcelize
    data object None : OSTPostTaggingData()

    @Parcelize
    data class OSTPostTaggingQuestionsFlow(override val questions: List<OSTRecordingQuestionData>) : OSTPostTaggingData()

    @Parcelize
    data class OSTPostTaggingScreen(
        val assistiveDeviceTag: Boolean = true,
        val footwearTag: Boolean = true,
        val levelOfAssistanceTag: Boolean = true,
        override val questions: List<OSTRecordingQuestionData>? = null,
        val note: Boolean = true,
    ) : OSTPostTaggingData()
}

/** Marks each answer in [answers] as selected on the questions that offer it. */
fun List<OSTRecordingQuestionData>.addSelectedAnswers(answers: List<String>) = forEach { question ->
    val added = answers.filter { it in question.tagsValues }
    // The list is only written when at least one answer is among the question's tagsValues, so a
    // question with no matches keeps a null selection rather than gaining an empty list. With
    // selected ["a"] and answers ["a","b"], both offered, the result is ["a","b"]; distinct stops
    // a repeated answer from being added twice.
    if (added.isNotEmpty()) question.selectedAnswers = ((question.selectedAnswers ?: emptyList()) + added).distinct()
}

/**
 * This filters every question without checking tagsValues. A null selection stays null, and
 * removing the last answer leaves an empty list, not null.
 */
fun List<OSTRecordingQuestionData>.removeSelectedAnswers(answers: List<String>) = forEach { question ->
    question.selectedAnswers = question.selectedAnswers?.filterNot { it in answers }
}

/**
 * The sanitized override wins; otherwise the title is the activity type's display-name string
 * resource.
 */
fun OSTRecordingConfiguration.effectiveTitle(context: Context): String {
    val override = sanitizedTitleOverride()
    return override ?: context.getString(activityType.displayName)
}

/**
 * Only the tagging-screen variant is adjusted. When assistive device or footwear selection is
 * shown before recording, that tag is switched off on the tagging screen. The copy keeps level of
 * assistance, questions and note as configured.
 */
fun OSTRecordingConfiguration.effectivePostTaggingData(): OSTPostTaggingData {
    val config = postTaggingData

    // Any other variant leaves the function early through this return, unchanged.
    val screen = when (config) {
        is OSTPostTaggingData.OSTPostTaggingScreen -> config
        else -> return postTaggingData
    }

    val effectiveAssistive = if (showPreRecordingAssistiveDeviceSelection) {
        false
    } else {
        screen.assistiveDeviceTag
    }

    val effectiveFootwear = if (showPreRecordingFootwearSelection) {
        false
    } else {
        screen.footwearTag
    }

    return screen.copy(
        assistiveDeviceTag = effectiveAssistive,
        footwearTag = effectiveFootwear,
    )
}

/**
 * The when is exhaustive over the activity types, so a new type needs its own branch here. Both
 * knee range-of-motion types share the extension instructions, and stairs reuses the walk
 * instructions.
 */
fun OSTRecordingConfiguration.defaultInstructions(context: Context): OSTMeasurementInstructionsData {
    return when (activityType) {
        OSTActivityType.WALK -> walkInstructions(context)
        OSTActivityType.STS -> stsInstructions(context)
        OSTActivityType.TUG -> tugInstructions(context)
        OSTActivityType.ROM_KNEE_FLEX -> romExtInstructions(context)
        OSTActivityType.ROM_KNEE_EXT -> romExtInstructions(context)
        OSTActivityType.BALANCE_TEST -> balanceTestInstructions(context)
        OSTActivityType.DUAL_TASK_WALK_SUBTRACT -> dualTaskInstructions(context)
        OSTActivityType.SIX_MINUTE_WALK -> sixMinWalkInstructions(context)
        OSTActivityType.TWO_MINUTE_WALK -> twoMinWalkInstructions(context)
        OSTActivityType.STAIRS -> walkInstructions(context)
        OSTActivityType.STATIC_BALANCE -> staticBalanceInstructions(context)
        OSTActivityType.GENERIC_RECORDING -> genericRecordingInstructions(context)
    }
}

/**
 * Returns null for a missing or blank title, and for every activity type other than generic
 * recording, even when a title is set. For a generic recording, "  Morning test  " becomes
 * "Morning test".
 */
fun OSTRecordingConfiguration.sanitizedTitleOverride(): String? {
    val raw = title ?: return null
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return null

    // Custom naming only for generic activities
    return if (activityType == OSTActivityType.GENERIC_RECORDING) {
        // Keeps at most the first 30 characters; a shorter title passes through whole.
        trimmed.take(30)
    } else {
        null
    }
}
