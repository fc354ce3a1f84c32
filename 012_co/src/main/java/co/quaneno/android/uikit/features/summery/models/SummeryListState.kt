/*
 * Each summary section, insights or gait lab, is in its own state: loading, holding items, or
 * failed with a message.
 */
package co.quaneno.android.uikit.features.summery.models

sealed interface SummeryListState {

    sealed class Insights : SummeryListState {
        data class Success(val insightItems: List<SummeryScreenItem>) : Insights()
        /**
         * Loading carries no data, so it is a singleton object.
         */
        data object Loading : Insights()
        data class Error(val message: String) : Insights()
    }

    sealed class GaitLab : SummeryListState {
        data class Success(val gaitLabItems: List<SummeryScreenItem>) : GaitLab()
        data object Loading : GaitLab()
        data class Error(val message: String) : GaitLab()
    }
}
