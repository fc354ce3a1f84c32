/*
 * Runs a measurement-recording flow inside a Compose view. The screen list is built from the
 * recording configuration, and its first screen becomes the start destination. Both are passed,
 * with the view model and two permission launchers, to RecorderScreen. The view model's
 * initialization-error and UI-timeout events cancel and finish the host activity, while lifecycle
 * callbacks pass foreground state to the view model and clear its jobs. Permission and settings
 * results rebuild the screens or move the start destination forward with findNext.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import co.quaneno.android.core.OSTState
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.UiKitFragment
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.di.UiKitViewModelFactory
import co.quaneno.android.uikit.features.permissions.PermissionsManager
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDeniedAlwaysDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOptions
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOrigin
import co.quaneno.android.uikit.features.summary.presentation.SummaryFragment
import co.quaneno.android.uikit.navigation.MeasurementFlowScreen
import co.quaneno.android.uikit.navigation.findNext
import co.quaneno.android.uikit.utils.NetworkStatusListener
import co.quaneno.android.uikit.utils.UIktDestination
import co.quaneno.android.uikit.utils.extractRecordingConfiguration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class RecordFlowFragment : UiKitFragment() {
    private val motionRecorderViewModel: MotionRecorderViewModel by viewModels { UiKitViewModelFactory }
    /**
     * Held as Compose state so that changes made by the permission callbacks recompose
     * RecorderScreen.
     */
    private val screensState = mutableStateOf<List<MeasurementFlowScreen>>(emptyList())
    private val startDestinationState = mutableStateOf<UIktDestination?>(null)
    /**
     * Resolved on first access from the fragment arguments, falling back to defaultWalk. The
     * fallback calls requireContext, so this must not be read before the fragment is attached.
     */
    private val configuration: OSTRecordingConfiguration by lazy {
        arguments?.extractRecordingConfiguration()
            ?: OSTRecordingConfiguration.defaultWalk(requireContext())
    }
    /**
     * Both launchers are registered during construction, because the Activity Result API requires
     * registration before the fragment reaches STARTED.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onSettingsResult)
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), ::onRequestPermissionResult)
    /**
     * Read from the service locator on every access rather than cached.
     */
    private val permissionManager: PermissionsManager
        get() = UiKitServiceLocator.permissionsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Guard against an SDK that is not in the Identified state: the activity ends with
        // RESULT_CANCELED, and the return skips registering the event collectors below.
        if (OneStep.state.value !is OSTState.Identified) {
            Log.e(TAG, "SDK not initialized in Fragment onCreate")
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
            return
        }

        lifecycleScope.launch {
            // Collects only while the fragment is RESUMED, and restarts collection each time it
            // resumes.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                motionRecorderViewModel.onInitializationError.collect {
                    requireActivity().setResult(Activity.RESULT_CANCELED)
                    requireActivity().finish()
                }
            }
        }

        // Leaves the flow with a timeout exit reason when the UI times out
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                motionRecorderViewModel.onUiTimeout.collect {
                    requireActivity().setResult(
                        Activity.RESULT_CANCELED,
                        Intent().putExtra("co.quaneno.android.uikit.EXTRA_EXIT_REASON", "ui_timeout")
                    )
                    requireActivity().finish()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Shared by the user-exit callback and the no-summary branch of onMeasurementResult.
        val onExit = {
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
        
        // Returns the transaction id from commitAllowingStateLoss when a summary is shown. It
        // returns null when the flow exits, or when the activity is gone and the safe-call chain
        // stops.
        val onMeasurementResult: (OSTMotionMeasurement) -> Int? = { motionMeasurement ->
            if (configuration.showSummaryScreen == OSTSummaryOptions.None) {
                onExit()
                null
            } else {
                // Replaces this fragment in fragment_container with a summary for the measurement
                // id. Allowing state loss lets the swap happen even after the activity state has
                // been saved.
                activity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    ?.replace(
                        R.id.fragment_container,
                        SummaryFragment.newInstance(
                            motionMeasurementId = motionMeasurement.id,
                            recordingConfiguration = configuration,
                            summaryOrigin = OSTSummaryOrigin.Recording
                        )
                    )
                    ?.commitAllowingStateLoss()
            }
        }

        // Parses the JSON string stored under CUSTOM_METADATA. Gson returns null for a missing
        // string, which the emptyMap fallback below covers. Gson also turns JSON numbers in this
        // untyped map into Double.
        val customMetadata = Gson().fromJson<Map<String, Any>>(
            arguments?.getString(CUSTOM_METADATA),
            object : TypeToken<Map<String, Any>>() {}.type
        )

        // first() throws if createScreens returns an empty list, so the configuration must always
        // yield at least one screen.
        screensState.value = DataFactory.createScreens(configuration, requireActivity(), permissionManager)
        startDestinationState.value = screensState.value.first().screenType
        motionRecorderViewModel.setCustomMetadata(customMetadata ?: emptyMap())

        // The listener observes the fragment lifecycle and is also handed to the composable.
        val networkStatusListener = NetworkStatusListener(requireContext())
        lifecycle.addObserver(networkStatusListener)

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, not when the
            // ComposeView is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Remembers the same state object, so reading value during composition subscribes
                // to the updates made by onSettingsResult and onRequestPermissionResult.
                val startDestination =
                    remember { startDestinationState }

                RecorderScreen(
                    startDestination = startDestination.value,
                    viewModel = motionRecorderViewModel,
                    networkStatusListener = networkStatusListener,
                    measurementFlowScreens = screensState.value,
                    configuration = configuration,
                    onUserExit = onExit,
                    onMeasurementResult = onMeasurementResult,
                    settingsLauncher = settingsLauncher,
                    requestPermissionLauncher = requestPermissionLauncher
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Marks the recorder as in the foreground while the fragment is started; onStop clears the
        // flag.
        motionRecorderViewModel.setForegroundState(true)
    }

    override fun onStop() {
        super.onStop()
        motionRecorderViewModel.setForegroundState(false)
    }

    override fun onDestroy() {
        // Cancels the view model's jobs before the fragment is torn down.
        motionRecorderViewModel.clearJobs()
        super.onDestroy()
    }

    private fun onSettingsResult(result: ActivityResult) {
        // On return from system settings, RECORD_AUDIO is checked again. Only when it is granted
        // are the screens rebuilt and the start moved past the denied-always screen. Otherwise
        // both states stay as they were.
        if (permissionManager.checkPermissions(Manifest.permission.RECORD_AUDIO)) {
            screensState.value = DataFactory.createScreens(configuration, requireActivity(), permissionManager)
            startDestinationState.value =
                findNext(SoundPermissionDeniedAlwaysDestination, screensState.value)
        }
    }

    /**
     * Moves the start destination to the screen after the sound-permission screen, or sets it to
     * null when that screen is not in the list. The choice does not depend on isGranted.
     */
    private fun onRequestPermissionResult(isGranted: Boolean) {
        startDestinationState.value =
            screensState.value.find { it.screenType == SoundPermissionDestination }?.screenType?.let {
                findNext(
                    it,
                    screensState.value
                )
            }
    }

    companion object {
        private const val TAG = "RecordFlowFragment"
        /**
         * Argument key holding the custom metadata as a JSON string.
         */
        const val CUSTOM_METADATA = "CUSTOM_METADATA"
        
        /**
         * Sets no arguments, so configuration falls back to defaultWalk and the custom metadata to
         * an empty map.
         */
        fun newInstance(): RecordFlowFragment {
            return RecordFlowFragment()
        }
    }
}
