package co.quaneno.android.uikit.features.permissions

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import co.quaneno.android.core.OSTPatientScope
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.di.PermissionWizardViewModelFactory
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.summary.presentation.OSTMeasurementSummaryActivity.Companion.TAG
import co.quaneno.android.uikit.ui.theme.OneStepUiKitTheme
import co.quaneno.android.uikit.utils.PatientScopeGate
import co.quaneno.android.uikit.utils.PatientScopeRegistry
import co.quaneno.android.uikit.utils.extractPatientScopeToken
import co.quaneno.android.uikit.utils.putPatientScopeToken
import kotlinx.coroutines.launch

/**
 * ## Features
 *
 * - Sequentially handles permission requests based on the specified [OSTPermissionMode]. (A background mode is used by default.)
 * - Can check and request background sensor access, notifications, battery optimization, and microphone permissions as part of the flow.
 * - Optionally displays a brief explanation screen for each permission (with a customizable [shouldShowExplanationScreen] flag).
 * - Listens for returns from system settings to detect whether users granted or denied permissions in the system UI.
 */
class OSTPermissionFlowActivity : ComponentActivity() {

    companion object {
        // Permission mode is used to specify which permissions are required.
        const val PERMISSION_MODE = "PERMISSION_MODE"

        // The SHOW_EXPLANATION_SCREEN flag is used to determine whether shall be shown an explanation screen where users can read about the requested permissions.
        const val SHOW_EXPLANATION_SCREEN = "SHOW_EXPLANATION_SCREEN"

        fun buildIntent(
            context: Context,
            mode: OSTPermissionMode = OSTPermissionMode.BACKGROUND,
            shouldShowExplanationScreen: Boolean = true,
        ): Intent = Intent(context, OSTPermissionFlowActivity::class.java).apply {
            // The mode is stored as a Serializable extra and read back with getSerializableExtra
            // in the mode property.
            putExtra(PERMISSION_MODE, mode)
            putExtra(SHOW_EXPLANATION_SCREEN, shouldShowExplanationScreen)
        }

        fun buildIntent(
            context: Context,
            patientScope: OSTPatientScope,
            mode: OSTPermissionMode = OSTPermissionMode.BACKGROUND,
            shouldShowExplanationScreen: Boolean = true,
        ): Intent {
            // The scope is registered first so that only its token travels in the intent. The
            // receiving activity reads it back in onCreate.
            val token = PatientScopeRegistry.register(patientScope)
            return buildIntent(context, mode, shouldShowExplanationScreen)
                .also { it.putPatientScopeToken(token) }
        }
    }

    // Extract the instructions for whether an explanation screen should be displayed for each permission from the received intent.
    private val shouldShowExplanationScreen: Boolean by lazy {
        // If the extra is absent, this defaults to true, matching the buildIntent default.
        intent.getBooleanExtra(SHOW_EXPLANATION_SCREEN, true)
    }

    // Extract the required permission mode, specifying which permissions must be requested, from the received intent.
    private val mode: OSTPermissionMode by lazy {
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the typed overload is used. Below it, the deprecated call plus a safe
            // cast are used instead. A missing or wrongly typed extra falls back to BACKGROUND
            // either way.
            intent.getSerializableExtra(PERMISSION_MODE, OSTPermissionMode::class.java)
                ?: OSTPermissionMode.BACKGROUND
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(PERMISSION_MODE) as? OSTPermissionMode
                ?: OSTPermissionMode.BACKGROUND
        }
    }

    // Initialize the ViewModel responsible for managing permission state and logic.
    // It receives configuration flags indicating whether to show explanation screens
    // and which permission mode is required (e.g., background sensors, notifications, etc.).
    internal val viewModel: PermissionWizardViewModel by viewModels {
        // The lazy mode and shouldShowExplanationScreen values are first read here, when the
        // ViewModel is first accessed. By then the intent is available.
        PermissionWizardViewModelFactory(
            showExplanationScreen = shouldShowExplanationScreen,
            mode = mode
        )
    }

    // Set up a launcher for requesting runtime permissions. The result callback is handled
    // by the ViewModel, which determines the next step in the permission flow.
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result: Map<String, @JvmSuppressWildcards Boolean> ->
            Log.d(TAG, "Permission callback: $result")
            viewModel.processPermissionResult(
                this,
                isGranted = result.values.firstOrNull() == true,
            )
        }

    // Tracks whether a permission request has been launched
    var permissionRequested = false

    // Tracks whether the current permission request originated from an in-flow step or from an out-of-flow event.
    private var currentRequestSource: RequestSource = RequestSource.InFlow

    // Set up a launcher for handling requests to disable battery optimizations. On return, the
    // result is set depending on whether the app is now ignoring battery optimizations, and the
    // Activity is finished.
    private val batteryOptimizationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _: ActivityResult ->
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        // The returned result code is ignored. Whether the exemption was granted is read from
        // PowerManager, and the activity finishes in both cases.
        if (pm.isIgnoringBatteryOptimizations(packageName)) {
            setResult(Activity.RESULT_OK)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    private val patientGate = PatientScopeGate()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(OSTTheme.wrapLocaleContext(newBase))
    }

    override fun onResume() {
        super.onResume()
        // If the ViewModel indicates we're returning from Settings, run the check.
        // Otherwise, just log it for debugging.
        if (viewModel.returningFromSettings.value) {
            // This runs only after goToSystemSettings has set the flag. An ordinary resume leaves
            // the flow where it is.
            viewModel.checkPermissionsAfterSettings(this)
        } else {
            Log.d(TAG, "onResume: Normal resume (not from Settings)")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // This must run before getOneStepSdk() below, which reads from the locator.
        UiKitServiceLocator.initialize(applicationContext)
        // The activity needs either a scope token in the intent or an identified patient on the
        // SDK. If neither is there, it returns RESULT_CANCELED before the ViewModel or UI is set
        // up, and the early return keeps the rest of onCreate from running.
        if (!patientGate.onCreate(intent.extractPatientScopeToken(), UiKitServiceLocator.oneStepSdk?.identificationState?.value)) {
            Log.d(TAG, "Cannot use OneStep UiKit: no identified patient and no scope provided")
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        viewModel.init(this)
        setContent {
            val activity = LocalActivity.current

            OneStepUiKitTheme(OSTTheme.darkTheme) {
                OnCreateContent(this, activity = activity)
            }
        }

        // Observe the ViewModel’s events to handle the Activity exiting after the permission flow is complete.
        // When shouldExit is true, finalize the activity and close it.
        lifecycleScope.launch {
            // This is collected in lifecycleScope, so collection stops when the activity is
            // destroyed.
            viewModel.shouldExit.collect { shouldExit ->
                if (shouldExit) {
                    finish()
                }
            }
        }
    }

    /**
     * Opens the system settings screen for this app.
     *
     * This is invoked when the user needs to manually grant or enable a settings-based
     * permission. The ViewModel is notified so it can later handle the return flow
     * when the user comes back to the app.
     */
    internal fun goToSystemSettings() {
        Log.d(TAG, "goToSystemSettings: Sending settings return event")
        // This is marked before startActivity so that the onResume that follows the return from
        // Settings sees the flag and re-checks the permissions.
        viewModel.markGoingToSettings()
        startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The "package" URI scheme makes the details screen open for this app rather than
                // the generic app list.
                data = Uri.fromParts("package", packageName, null)
            }
        )
    }

    /**
     * Launches the system UI for the currently requested permission.
     *
     * ### Behavior
     * - Reads the current permission type from the ViewModel.
     * - Delegates to the appropriate request flow:
     *   - **Activity Recognition** (`ACTIVITY_RECOGNITION`) for SDK ≥ 29.
     *   - **Notifications** (`POST_NOTIFICATIONS`) for SDK ≥ 33.
     *   - **Battery Optimization** via a dedicated intent launcher.
     *   - **Microphone** (`RECORD_AUDIO`).
     * - Sets `permissionRequested = true` whenever a request is actually launched.
     *
     * This method does not block; it simply initiates the corresponding system prompt.
     * Results are handled by the corresponding activity result launcher.
     */
    internal fun onRequestPermissions() {
        // If there is no current permission or no state for it, nothing is launched.
        val currentPermissionType = viewModel.currentPermissionType.value ?: return
        val currentPermissionState = viewModel.permissionStates.value[currentPermissionType] ?: return
        Log.d(TAG, "onRequestPermissions $currentPermissionType requestSource=${currentPermissionState.requestSource}")
        currentRequestSource = currentPermissionState.requestSource

        when (currentPermissionType) {
            // Below API 29 nothing is launched, so permissionRequested stays false and no
            // permission callback arrives.
            PermissionType.ACTIVITY_RECOGNITION -> {
                // Request the Activity Recognition permission on supported devices (Android 10+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Log.d(TAG, "Launching ACTIVITY_RECOGNITION permission request")
                    requestPermissionLauncher.launch(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION))
                    permissionRequested = true
                }
            }

            // Below API 33 nothing is launched, so permissionRequested stays false and no
            // permission callback arrives.
            PermissionType.POST_NOTIFICATIONS -> {
                // Request notification permission on Android 13+.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Log.d(TAG, "Launching POST_NOTIFICATIONS permission request")
                    requestPermissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                    permissionRequested = true
                }
            }

            PermissionType.BATTERY_OPTIMIZATION -> {
                // The battery optimization request is always treated as an InFlow request.
                currentRequestSource = RequestSource.InFlow
                Log.d(TAG, "Launching BATTERY_OPTIMIZATION request")
                requestBatteryOptimization()
            }

            PermissionType.RECORD_AUDIO -> {
                // Request the microphone permission for recording audio.
                requestPermissionLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
                permissionRequested = true
            }
        }
    }

    // Start the system battery-optimization dialog for this app. The result is returned through
    // batteryOptimizationLauncher, where the flow determines whether the exemption was granted.
    @SuppressLint("BatteryLife")
    private fun requestBatteryOptimization() {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            // The package URI names this app as the one to exempt.
            data = "package:$packageName".toUri()
        }
        batteryOptimizationLauncher.launch(intent)
        permissionRequested = true
    }

    /**
     * Handles user-initiated back navigation from the permissions flow.
     *
     * ### Behavior
     * - Sets [RESULT_CANCELED] so the caller receives a canceled status.
     * - Calls [finish] to immediately close this Activity and return control to the parent UI.
     */
    internal fun onBackPress() {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is destroyed for a configuration change and true
        // after finish(), so the gate can tell the two apart.
        patientGate.onDestroy(isFinishing)
        super.onDestroy()
    }
}
