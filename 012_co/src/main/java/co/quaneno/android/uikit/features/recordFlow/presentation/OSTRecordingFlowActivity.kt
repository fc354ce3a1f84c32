/*
 * Runs the recording flow screen. It refuses to start unless the OneStep SDK state is Identified.
 * When needed, it first sends the user through OSTPermissionFlowActivity, then shows
 * RecordFlowFragment in the fragment container. buildIntent packs the configuration and the JSON
 * custom metadata into extras, and those extras become the fragment's arguments. The result
 * launcher must be registered in onCreate before any launch; RESULT_OK continues to the fragment
 * and RESULT_CANCELED finishes the activity.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import co.quaneno.android.core.OSTState
import co.quaneno.android.core.OneStep
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.permissions.OSTPermissionFlowActivity
import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.utils.extractRecordingConfiguration
import co.quaneno.android.uikit.utils.requireActivityRecognitionPermission
import com.google.gson.Gson

class OSTRecordingFlowActivity : AppCompatActivity() {

    companion object {

        const val CONFIGURATION = "CONFIGURATION"

        private const val CUSTOM_METADATA = "CUSTOM_METADATA"

        const val EXTRA_EXIT_REASON = "co.quaneno.android.uikit.EXTRA_EXIT_REASON"
        const val EXIT_REASON_UI_TIMEOUT = "ui_timeout"

        fun buildIntent(
            context: Context,
            config: OSTRecordingConfiguration?,
            customMetadata: Map<String, Any>? = null
        ): Intent {
            // Metadata travels as a JSON string, so its map values must be serializable by Gson; a
            // null map is serialized too, not skipped.
            val customMetadataJSONString = Gson().toJson(customMetadata)
            return Intent(context, OSTRecordingFlowActivity::class.java).apply {
                putExtra(CUSTOM_METADATA, customMetadataJSONString)
                putExtra(CONFIGURATION, config)
            }
        }
    }

    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context makes every resource lookup in this activity use the locale
        // from OSTTheme.
        super.attachBaseContext(OSTTheme.wrapLocaleContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_flow)
        enableEdgeToEdge()
        supportActionBar?.hide()

        // The service locator is initialized before the state check, so it is ready even when the
        // flow is cancelled right away.
        UiKitServiceLocator.initialize(applicationContext)

        // Any state other than Identified cancels with RESULT_CANCELED and returns before the
        // launcher is registered.
        if (OneStep.getState().value !is OSTState.Identified) {
            Log.d(TAG, "Cannot use OneStep UiKit if OneStep SDK is not initialized")
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        // Registration runs on every creation, recreation included, so a permission result that
        // arrives after recreation still reaches this callback. Result codes other than OK or
        // CANCELED are ignored and leave the activity open.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                when (result.resultCode) {
                    Activity.RESULT_OK -> {
                        startRecordingFlow()
                    }

                    Activity.RESULT_CANCELED -> finish()
                }
            }

        // On recreation the restored fragment or pending permission result carries on the flow.
        if (savedInstanceState != null) return

        if (requireActivityRecognitionPermission(context = this)) {
            val config = intent.extras?.extractRecordingConfiguration()
            // The explanation screen defaults to shown when there are no extras or no
            // configuration.
            val showConsent = config?.showPermissionExplanationScreen ?: true
            val permissionIntent = OSTPermissionFlowActivity.buildIntent(
                context = this,
                mode = OSTPermissionMode.IN_APP,
                showExplanation = showConsent
            )
            resultLauncher.launch(permissionIntent)
        } else
            startRecordingFlow()
    }


    @SuppressLint("CommitTransaction")
    private fun startRecordingFlow() {
        val fragment = RecordFlowFragment.newInstance()
        // The fragment receives the same bundle that buildIntent filled, including CONFIGURATION
        // and CUSTOM_METADATA.
        fragment.arguments = intent.extras
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()
    }
}
