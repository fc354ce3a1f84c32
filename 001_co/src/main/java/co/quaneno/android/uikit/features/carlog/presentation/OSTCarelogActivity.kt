package co.quaneno.android.uikit.features.carlog.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import co.quaneno.android.core.OSTPatientScope
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.utils.extractPatientScopeToken
import co.quaneno.android.uikit.utils.extractRecordingConfiguration
import co.quaneno.android.uikit.utils.putPatientScopeToken
import co.quaneno.android.uikit.utils.PatientScopeGate
import co.quaneno.android.uikit.utils.PatientScopeRegistry

class OSTCarelogActivity : AppCompatActivity() {

    private val patientGate = PatientScopeGate()

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the gate check below, which reads oneStepSdk from this locator.
        UiKitServiceLocator.initialize(applicationContext)
        setContentView(R.layout.activity_car_log)
        enableEdgeToEdge()
        supportActionBar?.hide()

        // Without an identified patient or a scope token passed in the intent, the UI kit cannot be used.
        if (!patientGate.onCreate(intent.extractPatientScopeToken(), UiKitServiceLocator.oneStepSdk?.identificationState?.value)) {
            Log.d(TAG, "Cannot use OneStep UiKit: no identified patient and no scope provided")
            // Returning right after finish keeps the fragment from being added for a patient-less
            // launch.
            finish()
            return
        }

        val bundle = intent.extras
        // The true default applies only when the intent has no extras at all; a bundle without
        // this key yields false from getBoolean.
        val showBackgroundLog = bundle?.getBoolean(INCLUDE_BACKGROUND_DATA) ?: true
        val recordingConfiguration = bundle
            ?.extractRecordingConfiguration()
        val fragment = CarLogFragment.newInstance(showBackgroundLog, recordingConfiguration, bundle?.getBoolean(SHOW_CLOSE_BUTTON, true))

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is only being recreated (for example on
        // rotation), so the gate can tell a recreation apart from a final close.
        patientGate.onDestroy(isFinishing)
        super.onDestroy()
    }

    /**
     * The locale is wrapped here rather than in onCreate so that every resource lookup, including
     * the layout inflated in onCreate, already sees the wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(OSTTheme.wrapLocaleContext(newBase))
    }

    companion object {
        val TAG = OSTCarelogActivity::class.java.simpleName ?: "CareLogActivity"
        const val INCLUDE_BACKGROUND_DATA = "include_background_data"
        const val CONFIGURATIONS = "CONFIGURATION"
        const val SHOW_CLOSE_BUTTON = "SHOW_CLOSE_BUTTON"

        /**
         * Creates an intent to launch the CarLog activity with the specified configurations.
         *
         * @param context The context used to create the intent.
         * @param recordingConfiguration Optional configuration for guiding how to perform the recording.
         * @param includeBackgroundData Whether to include background data in the car log.
         * @param showCloseButton Sets whether a close button can be shown in the screen to navigate back.
         * @return An intent to launch the CarLog activity.
         */
        fun buildIntent(
            context: Context,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            includeBackgroundData: Boolean = true,
            showCloseButton: Boolean? = null
        ): Intent =
            Intent(context, OSTCarelogActivity::class.java).apply {
                putExtra(INCLUDE_BACKGROUND_DATA, includeBackgroundData)
                putExtra(CONFIGURATIONS, recordingConfiguration)
                putExtra(SHOW_CLOSE_BUTTON, showCloseButton)
            }

        /**
         * Builds an intent with an explicitly supplied [OSTPatientScope]. The scope is registered in
         * [PatientScopeRegistry] and its token is attached via [putPatientScopeToken].
         */
        fun buildIntent(
            context: Context,
            patientScope: OSTPatientScope,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            includeBackgroundData: Boolean = true,
            showCloseButton: Boolean? = null,
        ): Intent {
            // The scope itself never goes into the extras; only the token returned by the registry
            // travels with the intent.
            val token = PatientScopeRegistry.register(patientScope)
            return buildIntent(
                context = context,
                recordingConfiguration = recordingConfiguration,
                includeBackgroundData = includeBackgroundData,
                showCloseButton = showCloseButton,
            ).also { intent ->
                intent.putPatientScopeToken(token)
            }
        }
    }
}
