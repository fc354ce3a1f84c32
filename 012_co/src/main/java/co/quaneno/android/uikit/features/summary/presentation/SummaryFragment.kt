/*
 * Shows the summary of one recording as a Compose screen hosted in a fragment. Callers build it
 * through a newInstance factory, which puts either a measurement id or a JSON-serialized
 * measurement into the arguments, along with an optional recording configuration and an origin
 * ordinal. onCreateView reads those arguments and hands the chosen measurement to
 * SummaryViewModel, which builds the summary items. It then returns a ComposeView whose scaffold
 * reads summaryViewModel, motionMeasurementId and origin back from this fragment. Closing the
 * screen goes through onDismissListener when one is set.
 */
package co.quaneno.android.uikit.features.summary.presentation

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.UiKitFragment
import co.quaneno.android.uikit.di.UiKitViewModelFactory
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOrigin
import co.quaneno.android.uikit.utils.JsonSerialization
import co.quaneno.android.uikit.utils.extractRecordingConfiguration

class SummaryFragment : UiKitFragment() {
    /**
     * Scoped to this fragment and created by UiKitViewModelFactory, so it outlives view
     * recreation, while onCreateView still feeds it items each time the view is built.
     */
    internal val summaryViewModel: SummaryViewModel by viewModels { UiKitViewModelFactory }
    /**
     * Set in onCreateView from the arguments; it is cleared for a daily background measurement and
     * takes the id of a deserialized motion measurement.
     */
    internal lateinit var motionMeasurementId: String
    internal lateinit var origin: OSTSummaryOrigin

    var onDismissListener: OnDismissListener? = null
    /**
     * Adapts a plain lambda into an OnDismissListener and replaces any listener set before; the
     * summary's back action calls it instead of finishing the activity.
     */
    fun setOnDismissListener(onDismiss: () -> Unit) {
        onDismissListener = object : OnDismissListener {
            override fun onDismiss() {
                onDismiss()
            }
        }
    }

    companion object {
        val TAG = SummaryFragment::class.java.simpleName

        private const val MOTION_MEASUREMENT_JSON = "motionMeasurementJson"
        private const val DAILY_BACKGROUND_MEASUREMENT_JSON = "dailyBackgroundMeasurementJson"

        fun newInstance(
            measurementId: String,
            configuration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): SummaryFragment {
            val fragment = SummaryFragment()
            val args = Bundle()
            args.putString("motionMeasurementId", measurementId)
            args.putParcelable("CONFIGURATION", configuration)
            // The origin is stored as its enum ordinal and defaults to CareLog, so reordering
            // OSTSummaryOrigin entries changes how saved arguments are read back.
            args.putInt("origin", origin?.ordinal ?: OSTSummaryOrigin.CareLog.ordinal)
            fragment.arguments = args

            return fragment
        }

        fun newInstance(
            measurement: OSTMotionMeasurement,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): SummaryFragment {
            val fragment = SummaryFragment()
            val args = Bundle()
            // The measurement travels as a JSON string; onCreateView turns it back with
            // deserializeMotionMeasurement.
            val jsonString = JsonSerialization.serializeMotionMeasurement(measurement)
            args.putString(MOTION_MEASUREMENT_JSON, jsonString)
            args.putParcelable("CONFIGURATION", recordingConfiguration)
            args.putInt("origin", origin?.ordinal ?: OSTSummaryOrigin.CareLog.ordinal)
            fragment.arguments = args

            return fragment
        }

        fun newInstance(
            dailyBackgroundMeasurement: OSTDailyBackgroundMeasurement,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): SummaryFragment {
            val fragment = SummaryFragment()
            val args = Bundle()
            val jsonString = JsonSerialization.serializeDailyBackgroundMeasurement(dailyBackgroundMeasurement)
            args.putString(DAILY_BACKGROUND_MEASUREMENT_JSON, jsonString)
            args.putParcelable("CONFIGURATION", recordingConfiguration)
            args.putInt("origin", origin?.ordinal ?: OSTSummaryOrigin.CareLog.ordinal)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Sources are checked in a fixed order: daily background JSON, then motion measurement
        // JSON, then the plain id, and only the first non-empty one is used. With no arguments
        // nothing here runs, and the lateinit fields stay unset.
        arguments?.let {
            val dailyBackgroundMeasurementJson = it.getString(DAILY_BACKGROUND_MEASUREMENT_JSON, "")
            val motionMeasurementJson = it.getString(MOTION_MEASUREMENT_JSON, "")
            motionMeasurementId = it.getString("motionMeasurementId", "")
            origin = OSTSummaryOrigin.toSummaryOrigin(it.getInt("origin"))

            if (dailyBackgroundMeasurementJson.isNotEmpty()) {
                val dailyBackgroundMeasurement = JsonSerialization.deserializeDailyBackgroundMeasurement(dailyBackgroundMeasurementJson)
                if (dailyBackgroundMeasurement != null) {
                    // A daily background summary has no motion measurement id, so any id from the
                    // arguments is cleared.
                    motionMeasurementId = ""
                    summaryViewModel.createSummaryItems(dailyBackgroundMeasurement)
                } else {
                    Log.e(TAG, "Failed to deserialize daily background measurement")
                    // After a failed deserialization the screen backs out, but the ComposeView
                    // below is still built and returned.
                    requireActivity().onBackPressed()
                }
            } else if (motionMeasurementJson.isNotEmpty()) {
                val measurement = JsonSerialization.deserializeMotionMeasurement(motionMeasurementJson)
                if (measurement != null) {
                    motionMeasurementId = measurement.id
                    summaryViewModel.createSummaryItems(measurement)
                } else {
                    Log.e(TAG, "Failed to deserialize motion measurement")
                    requireActivity().onBackPressed()
                }
            } else if (motionMeasurementId.isNotEmpty()) {
                summaryViewModel.createSummaryItems(motionMeasurementId)
            } else {
                Log.e(TAG, "Motion measurement id/object or daily background measurement is required")
                requireActivity().onBackPressed()
            }
        }
        val configuration = arguments?.extractRecordingConfiguration()

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view tree lifecycle is destroyed, so it
            // follows the view rather than window attachment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // this is the ComposeView, which SummaryScaffoldBody uses as a key when
                // remembering the back action.
                SummaryScaffold(this@SummaryFragment, configuration, this)
            }
        }
    }
}
