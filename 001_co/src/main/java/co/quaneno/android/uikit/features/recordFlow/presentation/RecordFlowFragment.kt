/*
 * Hosts the recording flow as a Compose screen inside a fragment and routes its outcome back to
 * the host activity. onCreate closes the activity when the SDK is not ready, and otherwise
 * collects initialization errors and UI timeouts while the fragment is resumed. onCreateView
 * builds the screen list from the recording configuration, picks its first screen as the start
 * destination and hands both to MainContent through Compose state. Permission actions from the UI
 * either launch the system permission request or open app settings, and each result updates
 * screensState or startDestinationState, which recomposes the flow. A finished measurement either
 * opens SummaryFragment or finishes the activity with the measurement id.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import co.quaneno.android.core.OSTIdentificationState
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

/**
 * The fragment owns the screen list and the current start destination, and forwards its start,
 * stop and destroy events to motionRecorderViewModel.
 */
@StabilityInferred(parameters = 0)
class RecordFlowFragment : UiKitFragment() {

    internal val motionRecorderViewModel: MotionRecorderViewModel by viewModels { UiKitViewModelFactory }

    /**
     * screensState and startDestinationState are Compose state, so writing them from the
     * activity-result callbacks recomposes MainContent.
     */
    private val screensState = mutableStateOf<List<MeasurementFlowScreen>>(emptyList())
    private val startDestinationState = mutableStateOf<UIktDestination?>(null)

    /**
     * The configuration is computed once, on first access, because requireContext() only works
     * after the fragment is attached. Without arguments, or when none can be extracted, the
     * default walk configuration is used.
     */
    private val configuration: OSTRecordingConfiguration by lazy {
        arguments?.extractRecordingConfiguration()
            ?: OSTRecordingConfiguration.defaultWalk(requireContext())
    }

    /**
     * This is a getter, so each access reads the service locator's current permissions manager.
     */
    private val permissionManager: PermissionsManager get() = UiKitServiceLocator.permissionsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an active scope or an identified SDK the flow can't run, so close the host activity.
        val hasScope = UiKitServiceLocator.activeScope != null
        val sdk = UiKitServiceLocator.oneStepSdk
        val authState = sdk?.identificationState?.value

        // The check passes if either an active scope exists or the SDK is identified. For example,
        // with no scope and a null SDK, authState is null and the activity finishes as cancelled.
        if (!hasScope && authState !is OSTIdentificationState.Identified) {
            Log.e(TAG, "SDK not identified in Fragment onCreate (authState=$authState)")
            requireActivity().setResult(android.app.Activity.RESULT_CANCELED)
            requireActivity().finish()
            return
        }

        // Collect initialization errors
        lifecycleScope.launch {
            // repeatOnLifecycle starts collecting on each resume and cancels the collection on
            // pause.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                collectInitializationErrors(this@RecordFlowFragment)
            }
        }

        // Collect UI timeouts
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                collectUiTimeoutExit(this@RecordFlowFragment)
            }
        }
    }

    /**
     * Launchers are created in property initializers so that they are registered before the
     * fragment is created, as the Activity Result API requires.
     */
    private val settingsLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) {
        // Returning from settings gives no grant result, so the permission is checked again here.
        // Nothing changes if it is still denied.
        val isGranted =
            permissionManager.checkPermissions(android.Manifest.permission.RECORD_AUDIO)
        if (isGranted) {
            screensState.value =
                DataFactory.createScreens(configuration, requireActivity(), permissionManager)
            // The screens are rebuilt first, so the next destination after the "denied always"
            // screen is looked up in the new list.
            startDestinationState.value =
                SoundPermissionDeniedAlwaysDestination.findNext(
                    screensState.value
                )
        }
    }

    private val requestPermissionLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) {
        // The callback ignores whether the permission was granted and always moves past the
        // sound-permission screen. If that screen is not in the list, the start destination
        // becomes null.
        val soundPermissionScreen = screensState.value
            .firstOrNull { it.screenType == SoundPermissionDestination }
            ?.screenType
        startDestinationState.value = soundPermissionScreen?.let {
            it.findNext(
                screensState.value
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Shared exit path: the result is set to cancelled first, then the flow activity is
        // finished with null id and url.
        val onExit = {
            requireActivity().setResult(android.app.Activity.RESULT_CANCELED)
            val activity = requireActivity()
            if (activity is OSTRecordingFlowActivity) activity.finishWithResult(null, null)
            else activity.finish()
        }

        val config = configuration

        val onMeasurementResult: (OSTMotionMeasurement) -> Unit = { measurement ->
            val showSummary = config.showSummaryScreen
            val shouldUseWebSummary =
                showSummary == OSTSummaryOptions.WEB && !measurement.summaryUrl.isNullOrEmpty()

            if (showSummary != OSTSummaryOptions.None && !shouldUseWebSummary) {
                // The calls are null-safe, so if the fragment is detached nothing happens.
                // commitAllowingStateLoss lets the replace go through even after state is saved.
                activity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    ?.replace(
                        R.id.fragment_container,
                        SummaryFragment.newInstance(
                            measurementId = measurement.id,
                            configuration = config,
                            origin = OSTSummaryOrigin.Recording,
                        )
                    )
                    ?.commitAllowingStateLoss()
            } else {
                val activity = requireActivity()
                if (activity is OSTRecordingFlowActivity)
                    activity.finishWithResult(measurement.id, measurement.summaryUrl)
                else
                    onExit()
            }
        }

        val typeToken = object : TypeToken<Map<String, Any>>() {}.type
        // Gson returns null for a null string, which the fallback at setCustomMetadata turns into
        // an empty map. JSON numbers in the map come back as Double.
        val customMetadata = Gson().fromJson<Map<String, Any>>(
            arguments?.getString(CUSTOM_METADATA),
            typeToken
        )

        screensState.value =
            DataFactory.createScreens(config, requireActivity(), permissionManager)
        // first() throws if createScreens returns an empty list, so the configuration must produce
        // at least one screen.
        startDestinationState.value = screensState.value.first().screenType

        motionRecorderViewModel.setCustomMetadata(customMetadata ?: mapOf())

        // Registering the listener as a lifecycle observer lets it follow the fragment's
        // lifecycle.
        val networkStatusListener = NetworkStatusListener(requireContext()).also {
            lifecycle.addObserver(it)
        }

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view's lifecycle owner is destroyed, not when
            // the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // initial = true means the UI treats the network as connected until the listener
                // emits.
                val isNetworkConnectedState = networkStatusListener.networkStatus
                    .collectAsState(initial = true)

                CompositionLocalProvider(
                    LocalOSTRecordingConfiguration provides config,
                    LocalIsNetworkConnectedState provides isNetworkConnectedState,
                ) {
                    // key restarts MainContent's composition if the configuration or either
                    // launcher instance changes.
                    key(config, settingsLauncher, requestPermissionLauncher) {
                        MainContent(
                            screens = screensState.value,
                            startDestinationState = startDestinationState.value,
                            motionRecorderViewModel = motionRecorderViewModel,
                            onMeasurementResult = onMeasurementResult,
                            onExit = onExit,
                            onPermissionAction = { action ->
                                when (action) {
                                    PermissionAction.AskPermissions -> {
                                        val isGranted =
                                            permissionManager.checkPermissions(android.Manifest.permission.RECORD_AUDIO)
                                        // The request is launched only while RECORD_AUDIO is
                                        // missing. If it is already granted, this action does not
                                        // change the destination.
                                        if (isGranted.not()) {
                                            requestPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                                        }
                                    }

                                    // Unlike onExit, this finishes without setting a result here.
                                    PermissionAction.Exit ->
                                        requireActivity().finish()

                                    PermissionAction.GoToSettings -> {
                                        val intent = Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:${requireContext().packageName}")
                                        )
                                        settingsLauncher.launch(intent)
                                    }

                                    is PermissionAction.Next -> {
                                        // The new destination is written to state, which
                                        // recomposes MainContent with it.
                                        startDestinationState.value = action.destination
                                        requireActivity().supportFragmentManager.beginTransaction().apply {
                                            commit()
                                        }
                                    }

                                }
                            }
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The view model is told the fragment is in the foreground between onStart and onStop.
        motionRecorderViewModel.setForegroundState(true)
    }

    override fun onStop() {
        super.onStop()
        motionRecorderViewModel.setForegroundState(false)
    }

    override fun onDestroy() {
        // Jobs are cleared before super.onDestroy, while the view model is still reachable through
        // the fragment.
        motionRecorderViewModel.clearJobs()
        super.onDestroy()
    }

    companion object {

        private const val TAG = "RecordFlowFragment"
        /**
         * No arguments are set, so this instance uses the default walk configuration and empty
         * custom metadata.
         */
        fun newInstance() = RecordFlowFragment()

        /**
         * Argument key whose value is read in onCreateView as a JSON object string.
         */
        const val CUSTOM_METADATA = "CUSTOM_METADATA"
    }
}
