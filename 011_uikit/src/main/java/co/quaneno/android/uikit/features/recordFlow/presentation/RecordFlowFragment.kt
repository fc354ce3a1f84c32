/*
 * Hosts the recording flow as a Compose screen inside a fragment, reading a walk configuration and
 * optional JSON metadata from the arguments and handing them with the injected recorder view model
 * to MainFlowScreen. Exiting the flow finishes the activity, while a finished measurement replaces
 * this fragment with a summary in fragment_container. Recorder jobs are cleared when the fragment
 * is destroyed.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.UiKitFragment
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.di.OneStepUiKitKoinComponent
import co.quaneno.android.uikit.features.recordFlow.configurations.WalkRecordConfiguration
import co.quaneno.android.uikit.features.recordFlow.screens.MainFlowScreen
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.summery.models.SummeryOrigin
import co.quaneno.android.uikit.features.summery.presentation.SummeryFragment
import co.quaneno.android.uikit.ui.theme.OneStepUiKitTheme
import co.quaneno.android.uikit.utils.NetworkStatusListener
import co.quaneno.android.uikit.utils.ResourceProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.koin.core.component.inject

class RecordFlowFragment : UiKitFragment(), OneStepUiKitKoinComponent {

    /**
     * Resolved lazily through Koin, so onCreateView and onDestroy work on the same instance.
     */
    private val motionRecorderViewModel: MotionRecorderViewModel by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val resourceProvider: ResourceProvider by inject()

        val onExit = {
            requireActivity().finish()
        }

        // The safe calls make a result that arrives after detachment do nothing; no back stack
        // entry is added, so back does not return to recording.
        val onMeasurementResult = { motionMeasurement: OSTMotionMeasurement ->
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right
                )
                ?.replace(
                    R.id.fragment_container,
                    SummeryFragment.newInstance(motionMeasurement.id, SummeryOrigin.Recording)
                )
                ?.commit()
        }

        // Missing arguments or a missing "CONFIGURATION" entry fall back to the default
        // configuration.
        val configuration = arguments?.getParcelable<WalkRecordConfiguration>("CONFIGURATION") ?: WalkRecordConfiguration.default()
        val customMetadataJson = arguments?.getString(CUSTOM_METADATA)
        // A null metadata string makes Gson return null, which becomes an empty map.
        val customMetadata = Gson().fromJson<Map<String, Any>?>(customMetadataJson, object : TypeToken<Map<String, Any>>() {}.type) ?: emptyMap()
        val screens = DataFactory.createScreens(configuration, requireContext())
        // first() throws if the configuration produces no screens, so at least one screen is
        // required.
        val startDestination = screens.first().getScreenType()
        // Metadata is handed over before the composition starts.
        motionRecorderViewModel.setCustomMetadata(customMetadata)
        // Added as an observer of the fragment lifecycle, which then drives the listener's
        // lifecycle callbacks.
        val networkStatusListener = NetworkStatusListener(requireContext()).also(lifecycle::addObserver)
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle owner is destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                OneStepUiKitTheme {
                    MainFlowScreen(
                        motionRecorderViewModel,
                        networkStatusListener,
                        startDestination,
                        screens,
                        resourceProvider,
                        configuration,
                        onExit,
                        onMeasurementResult
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        motionRecorderViewModel.clearJobs()
        super.onDestroy()
    }

    companion object {
        private val TAG = RecordFlowFragment::class.java.simpleName
        private const val CUSTOM_METADATA = "CUSTOM_METADATA"

        /**
         * Sets no arguments, so the default configuration and empty metadata apply.
         */
        fun newInstance() =
            RecordFlowFragment()
    }
}
