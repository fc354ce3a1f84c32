package co.quaneno.android.uikit.features.summary.models

/** The insights and gait lab tabs each carry their own state; Partial replaces both for a partial result. */
sealed interface SummaryListState {

    sealed interface Insights : SummaryListState {
        data class Success(val items: List<SummaryScreenItem>) : Insights
        data object Loading : Insights
        data class Error(val data: EmptyStateData) : Insights
    }

    sealed interface GaitLab : SummaryListState {
        data class Success(val items: List<SummaryScreenItem>) : GaitLab
        data object Loading : GaitLab
        data class Error(val data: EmptyStateData) : GaitLab
    }

    sealed interface Partial : SummaryListState {
        data class Success(
            val title: String,
            val subtitle: String,
            val steps: Int? = null,
            val durationText: String? = null,
        ) : Partial
    }
}
