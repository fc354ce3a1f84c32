/*
 * Runs a permission wizard: reads a mode and an explanation flag from the starting intent, builds
 * the wizard view model from them, and renders a Compose UI that calls back into the activity to
 * request runtime permissions, open app settings or go back. Runtime permission results go to the
 * view model, while the battery-optimization outcome becomes the activity's own result and ends
 * it. A flag the view model sets before leaving for Settings tells onResume to re-check grants.
 * The activity calls finish when the SDK is not in the Identified state, when the view model's
 * exit flow emits true, on back, and after the battery dialog.
 */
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import co.quaneno.android.core.OSTState
import co.quaneno.android.core.OneStep
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.di.PermissionWizardViewModelFactory
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.summary.presentation.OSTMeasurementSummaryActivity.Companion.TAG
import co.quaneno.android.uikit.ui.theme.OneStepUiKitTheme
import kotlinx.coroutines.launch

/**
 * Main activity for the OneStep permission flow. Hosts the permission wizard UI and handles
 * permission requests, battery optimization settings, and system settings navigation.
 */
public class OSTPermissionFlowActivity : ComponentActivity() {
    /**
     * Defaults to true when the extra is absent; lazy so the intent is only read after the
     * activity has received it.
     */
    private val shouldShowExplanationScreen by lazy {
        intent.getBooleanExtra(SHOW_EXPLANATION_SCREEN, true)
    }

    @Suppress("DEPRECATION")
    private val mode by lazy {
        // API 33+ uses the typed overload, older levels cast the untyped result; in both branches
        // a missing or wrongly typed extra falls back to BACKGROUND.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(PERMISSION_MODE, OSTPermissionMode::class.java)
                ?: OSTPermissionMode.BACKGROUND // fallback
        } else {
            intent.getSerializableExtra(PERMISSION_MODE) as? OSTPermissionMode
                ?: OSTPermissionMode.BACKGROUND // fallback
        }
    }

    /**
     * The factory reads both lazy values, so the first access to viewModel forces both intent
     * reads.
     */
    private val viewModel: PermissionWizardViewModel by viewModels {
        PermissionWizardViewModelFactory(shouldShowExplanationScreen = shouldShowExplanationScreen, mode = mode)
    }

    /**
     * Copied from the current permission's state on each request; the battery-optimization branch
     * overwrites it with InFlow.
     */
    private var currentRequestSource: RequestSource = RequestSource.InFlow
    /**
     * Set to true after every launch below; nothing in this class sets it back to false.
     */
    var permissionRequested: Boolean = false

    // Permission launchers
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        Log.d(TAG, "Permission callback: $results")
        // Only the first entry is read, which matches each launch passing a single permission; an
        // empty result map counts as denied.
        val granted = results.values.firstOrNull() ?: false
        viewModel.processPermissionResult(this, granted)
    }

    private val batteryOptimizationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Battery optimization request was processed; report whether the exemption is now active
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The dialog's own result code is ignored and the PowerManager state decides, e.g. if the
        // user declines the exemption the activity returns RESULT_CANCELED.
        if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
            setResult(Activity.RESULT_OK)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        // Ends the whole flow after the battery step, whatever the outcome.
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context so resources resolve in the locale set through OSTTheme.
        super.attachBaseContext(OSTTheme.wrapLocaleContext(newBase))
    }

    override fun onResume() {
        super.onResume()

        // Only check if returning from Settings
        if (viewModel.returningFromSettings.value) {
            // Runs only when markGoingToSettings was called before leaving, so ordinary resumes
            // such as after a permission dialog do not re-check grants.
            viewModel.checkPermissionsAfterSettings(this)
        } else {
            Log.d(TAG, "onResume: Normal resume (not from Settings)")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialized before the view model is first touched by init below.
        UiKitServiceLocator.initialize(applicationContext)

        // Any state other than Identified sets a cancelled result and requests finish.
        if (OneStep.state.value !is OSTState.Identified) {
            Log.d(TAG, "Cannot use OneStep UiKit if OneStep SDK is not initialized")
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        viewModel.init(this)
        setContent {
            val activity = LocalActivity.current
            OneStepUiKitTheme(darkTheme = OSTTheme.darkTheme) {
                OnCreateContent(
                    viewModel = viewModel,
                    activity = activity,
                    onGoToSettings = ::goToSystemSettings,
                    onBackPress = ::onBackPress,
                    onRequestPermissions = ::onRequestPermissions
                )
            }
        }

        // Collects for the activity's lifetime; any true emission finishes the activity.
        lifecycleScope.launch {
            viewModel.shouldExit.collect { shouldExit ->
                if (shouldExit) {
                    finish()
                }
            }
        }
    }

    /**
     * Opens the system app-details settings page for manual permission grants.
     */
    private fun goToSystemSettings() {
        Log.d(TAG, "goToSystemSettings: Sending settings return event")

        // Mark that we're going to Settings
        viewModel.markGoingToSettings()

        // Go to settings
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package scheme with this app's package name opens this app's details page.
            val uri = Uri.fromParts("package", packageName, null)
            data = uri
        }
        startActivity(intent)
    }

    /**
     * Initiates the permission request flow for the currently active permission from the Compose layer.
     */
    private fun onRequestPermissions() {
        // Returns silently when no permission is current or it has no stored state.
        val permission = viewModel.currentPermissionType.value ?: return
        val state = viewModel.permissionStates.value[permission] ?: return
        Log.d(TAG, "onRequestPermissions $permission requestSource=${state.requestSource}")

        currentRequestSource = state.requestSource

        when (permission) {
            PermissionType.ACTIVITY_RECOGNITION -> {
                // Below Q nothing is launched and permissionRequested is left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Log.d(TAG, "Launching ACTIVITY_RECOGNITION permission request")
                    requestPermissionLauncher.launch(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION))
                    permissionRequested = true
                }
            }

            PermissionType.POST_NOTIFICATIONS -> {
                // Below API 33 nothing is launched and permissionRequested is left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Log.d(TAG, "Launching POST_NOTIFICATIONS permission request")
                    requestPermissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                    permissionRequested = true
                }
            }

            PermissionType.BATTERY_OPTIMIZATION -> {
                // Overrides the source copied from the state above.
                currentRequestSource = RequestSource.InFlow
                Log.d(TAG, "Launching BATTERY_OPTIMIZATION request")
                requestBatteryOptimization()
            }

            PermissionType.RECORD_AUDIO -> {
                requestPermissionLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
                permissionRequested = true
            }
        }
    }

    /**
     * Launches a system dialog asking the user to exempt this app from battery optimization
     * (Doze mode).
     */
    @SuppressLint("BatteryLife")
    private fun requestBatteryOptimization() {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            // The package URI names the app the exemption is requested for.
            data = "package:$packageName".toUri()
        }
        batteryOptimizationLauncher.launch(intent)
        // Set right after launching, before the result arrives.
        permissionRequested = true
    }

    private fun onBackPress() {
        // Back always reports cancellation, even if some permissions were granted.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        /**
         * Intent extra keys read by the lazy fields above.
         */
        public const val SHOW_EXPLANATION_SCREEN: String = "SHOW_EXPLANATION_SCREEN"

        public const val PERMISSION_MODE: String = "PERMISSION_MODE"

        /**
         * Builds an intent that starts the permission flow with the given mode.
         */
        public fun buildIntent(
            context: Context,
            mode: OSTPermissionMode = OSTPermissionMode.BACKGROUND,
            shouldShowExplanationScreen: Boolean = true
        ): Intent {
            // The mode is stored as a Serializable extra, which the mode field reads back with a
            // BACKGROUND fallback.
            return Intent(context, OSTPermissionFlowActivity::class.java).apply {
                putExtra(PERMISSION_MODE, mode)
                putExtra(SHOW_EXPLANATION_SCREEN, shouldShowExplanationScreen)
            }
        }
    }
}
