package co.quaneno.android.uikit.features.recordFlow.configurations

import android.content.Context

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

fun OSTRecordingConfiguration.effectiveTitle(context: Context): String {
    val override = sanitizedTitleOverride()
    // Without a usable override, the activity type's display name is used.
    return override ?: context.getString(activityType.displayName)
}

fun OSTRecordingConfiguration.effectivePostTaggingData(): OSTPostTaggingData {
    val config = postTaggingData

    // Any variant other than a screen is returned unchanged.
    val screen = when (config) {
        is OSTPostTaggingData.OSTPostTaggingScreen -> config
        else -> return postTaggingData
    }

    // A pre-recording assistive device selection turns off the matching post-recording tag. The
    // footwear flag below works the same way, and other tags keep their configured values.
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

fun OSTRecordingConfiguration.defaultInstructions(context: Context): OSTMeasurementInstructionsData {
    // This when has no else, so a new activity type must be mapped here before it compiles. STAIRS
    // reuses the walk instructions, and both knee ROM types share romExtInstructions.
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

fun OSTRecordingConfiguration.sanitizedTitleOverride(): String? {
    val raw = title ?: return null
    val trimmed = raw.trim()
    // Blank or whitespace-only titles count as no override.
    if (trimmed.isEmpty()) return null

    // Custom naming only for generic activities
    return if (activityType == OSTActivityType.GENERIC_RECORDING) {
        // Keeps at most 30 characters after trimming, so a 45-character title keeps only its first
        // 30.
        trimmed.take(30)
    } else {
        null
    }
}
