package co.quaneno.android.uikit.features.summary.models

/** What follows a recording: the kit's summary (Full, or MINIMAL), the measurement's web summary, or None. */
enum class OSTSummaryOptions { None, WEB, MINIMAL, Full }

/** Where a summary was opened from; travels through intents as its ordinal. */
enum class OSTSummaryOrigin {
    Recording,
    CareLog;

    companion object {
        fun toSummaryOrigin(ordinal: Int): OSTSummaryOrigin = entries.getOrElse(ordinal) { CareLog }
    }
}
