package co.quaneno.android.uikit.features.summary.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

import co.quaneno.android.core.OSTPatientScope
import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOrigin
import co.quaneno.android.uikit.utils.JsonSerialization
import co.quaneno.android.uikit.utils.PatientScopeGate
import co.quaneno.android.uikit.utils.PatientScopeRegistry
import co.quaneno.android.uikit.utils.extractPatientScopeToken
import co.quaneno.android.uikit.utils.extractRecordingConfiguration
import co.quaneno.android.uikit.utils.putPatientScopeToken

/**
 * Hosts SummaryFragment for a motion measurement given by ID or JSON, or for a daily background
 * measurement. It finishes with RESULT_CANCELED when there is no patient scope or no usable input.
 */
class OSTMeasurementSummaryActivity : AppCompatActivity() {
    private val patientGate = PatientScopeGate()

    /**
     * The locale wrapper is applied here, not in onCreate, so every resource lookup by this
     * activity goes through the wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(OSTTheme.wrapLocaleContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Initialize UI Kit services
        UiKitServiceLocator.initialize(applicationContext)

        setContentView(R.layout.activity_summary)

        // The token is only present when the Intent came from a patientScope overload of
        // buildIntent. Without it, the gate is given the SDK's current identification state, which
        // is null when the SDK is absent.
        val activityToken = intent.extractPatientScopeToken()
        val identificationState = UiKitServiceLocator.oneStepSdk?.identificationState?.value
        if (!patientGate.onCreate(activityToken, identificationState)) {
            Log.d(TAG, "Cannot use OneStep UiKit: no identified patient and no scope provided")
            // Returning here prevents any fragment from being added for an activity that is
            // already finishing.
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        // Get data from Bundle
        val bundle = intent.extras
        // If several extras are present, the first non-empty one wins: daily background JSON, then
        // motion JSON, then ID. An empty string counts as missing.
        val dailyBackgroundMeasurementJson = bundle?.getString(DAILY_BACKGROUND_MEASUREMENT_JSON)
        val measurementJson = bundle?.getString(MOTION_MEASUREMENT_JSON)
        val measurementId = bundle?.getString(MOTION_MEASUREMENT_ID)
        val configuration = bundle?.extractRecordingConfiguration()
        // getInt returns 0 when the key is absent or stored as null, so a missing origin still
        // reaches toSummaryOrigin as 0.
        val origin = bundle?.getInt(ORIGIN)?.let { OSTSummaryOrigin.toSummaryOrigin(it) }

        // Prepare fragment based on input type
        val summaryFragment = when {
            // Daily background measurement JSON provided
            !dailyBackgroundMeasurementJson.isNullOrEmpty() -> {
                val dailyBackgroundMeasurement = JsonSerialization.deserializeDailyBackgroundMeasurement(dailyBackgroundMeasurementJson)
                // A null result is treated as unreadable JSON. The activity cancels instead of
                // falling through to the motion JSON or ID branches.
                if (dailyBackgroundMeasurement != null) {
                    SummaryFragment.newInstance(dailyBackgroundMeasurement, configuration, origin)
                } else {
                    Log.e(TAG, "Failed to deserialize daily background measurement")
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    // This return leaves onCreate itself, not just the when, so no transaction is
                    // committed.
                    return
                }
            }
            // Measurement JSON provided
            !measurementJson.isNullOrEmpty() -> {
                val motionMeasurement = JsonSerialization.deserializeMotionMeasurement(measurementJson)
                if (motionMeasurement != null) {
                    SummaryFragment.newInstance(motionMeasurement, configuration, origin)
                } else {
                    Log.e(TAG, "Failed to deserialize motion measurement")
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }
            }
            // Measurement ID provided
            !measurementId.isNullOrEmpty() -> {
                SummaryFragment.newInstance(measurementId, configuration, origin)
            }
            else -> {
                Log.e(TAG, "Motion measurement id/object or daily background measurement is required")
                setResult(Activity.RESULT_CANCELED)
                finish()
                return
            }
        }

        // Show the summary fragment
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, summaryFragment)
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is destroyed to be recreated, for example on
        // rotation, and true when it is leaving for good. The gate receives that distinction.
        patientGate.onDestroy(isFinishing)
        super.onDestroy()
    }

    companion object {
        val TAG = OSTMeasurementSummaryActivity::class.java.simpleName ?: "SummeryActivity"

        // Intent extra keys
        const val MOTION_MEASUREMENT_ID = "motionMeasurementId"
        const val MOTION_MEASUREMENT_JSON = "motionMeasurementJson"
        const val DAILY_BACKGROUND_MEASUREMENT_JSON = "dailyBackgroundMeasurementJson"
        const val ORIGIN = "origin"

        /**
         * Create an Intent to start OSTMeasurementSummaryActivity with a motion measurement ID.
         * Use this when you have stored the measurement ID reference.
         *
         * @param context Context used to build the Intent
         * @param motionMeasurementId Motion measurement ID
         * @param recordingConfiguration Optional recording configuration override
         * @param origin Entry source used to determine back navigation behavior
         * @return Intent to start OSTMeasurementSummaryActivity
         */
        fun buildIntent(
            context: Context,
            motionMeasurementId: String,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): Intent {
            return Intent(context, OSTMeasurementSummaryActivity::class.java).apply {
                putExtra(MOTION_MEASUREMENT_ID, motionMeasurementId)
                // This raw key is the same in all three base builders and is read back through
                // extractRecordingConfiguration.
                putExtra("CONFIGURATION", recordingConfiguration)
                // The origin travels as an enum ordinal, so reordering OSTSummaryOrigin entries
                // changes how existing Intents are read.
                putExtra(ORIGIN, origin?.ordinal)
            }
        }

        /**
         * Create an Intent to start OSTMeasurementSummaryActivity with an OSTMotionMeasurement object.
         * The object is serialized to JSON for passing through Intent extras.
         *
         * Use this when you have the measurement object in memory and want to display it
         * immediately without fetching from the repository.
         *
         * @param context Context used to build the Intent
         * @param motionMeasurement Motion measurement object to display
         * @param recordingConfiguration Optional recording configuration override
         * @param origin Entry source used to determine back navigation behavior
         * @return Intent to start OSTMeasurementSummaryActivity
         */
        fun buildIntent(
            context: Context,
            motionMeasurement: OSTMotionMeasurement,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): Intent {
            return Intent(context, OSTMeasurementSummaryActivity::class.java).apply {
                val json = JsonSerialization.serializeMotionMeasurement(motionMeasurement)
                // This is a rough estimate of the string's in-memory size. For example, 60,000
                // characters count as 120,000 bytes and trigger the warning. The extra is still
                // added either way.
                val sizeBytes = json.length * 2 // UTF-16 characters = 2 bytes each
                if (sizeBytes > 100_000) {
                    Log.w(TAG, "Measurement object is large (${sizeBytes} bytes). Consider using ID-based approach.")
                }
                putExtra(MOTION_MEASUREMENT_JSON, json)
                putExtra("CONFIGURATION", recordingConfiguration)
                putExtra(ORIGIN, origin?.ordinal)
            }
        }

        /**
         * Create an Intent to start OSTMeasurementSummaryActivity with a daily background measurement object.
         * The object is serialized to JSON for passing through Intent extras.
         *
         * @param context Context used to build the Intent
         * @param dailyBackgroundMeasurement Daily background measurement object to display
         * @param recordingConfiguration Optional recording configuration override
         * @param origin Entry source used to determine back navigation behavior
         * @return Intent to start OSTMeasurementSummaryActivity
         */
        fun buildIntent(
            context: Context,
            dailyBackgroundMeasurement: OSTDailyBackgroundMeasurement,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): Intent {
            return Intent(context, OSTMeasurementSummaryActivity::class.java).apply {
                val json = JsonSerialization.serializeDailyBackgroundMeasurement(dailyBackgroundMeasurement)
                putExtra(DAILY_BACKGROUND_MEASUREMENT_JSON, json)
                putExtra("CONFIGURATION", recordingConfiguration)
                putExtra(ORIGIN, origin?.ordinal)
            }
        }

        /**
         * Create an Intent to start OSTMeasurementSummaryActivity with an [OSTPatientScope].
         * Use when the SDK has not been initialised with an identified patient.
         */
        fun buildIntent(
            context: Context,
            patientScope: OSTPatientScope,
            motionMeasurementId: String,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): Intent {
            // The scope stays in PatientScopeRegistry and only the returned token goes into the
            // Intent. onCreate reads the token back and hands it to the gate.
            val token = PatientScopeRegistry.register(patientScope)
            return buildIntent(context, motionMeasurementId, recordingConfiguration, origin).apply {
                putPatientScopeToken(token)
            }
        }

        /**
         * Create an Intent to start OSTMeasurementSummaryActivity with an [OSTPatientScope] and an
         * [OSTMotionMeasurement] object.
         */
        fun buildIntent(
            context: Context,
            patientScope: OSTPatientScope,
            motionMeasurement: OSTMotionMeasurement,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): Intent {
            val token = PatientScopeRegistry.register(patientScope)
            return buildIntent(context, motionMeasurement, recordingConfiguration, origin).apply {
                putPatientScopeToken(token)
            }
        }

        /**
         * Create an Intent to start OSTMeasurementSummaryActivity with an [OSTPatientScope] and an
         * [OSTDailyBackgroundMeasurement] object.
         */
        fun buildIntent(
            context: Context,
            patientScope: OSTPatientScope,
            dailyBackgroundMeasurement: OSTDailyBackgroundMeasurement,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): Intent {
            val token = PatientScopeRegistry.register(patientScope)
            return buildIntent(context, dailyBackgroundMeasurement, recordingConfiguration, origin).apply {
                putPatientScopeToken(token)
            }
        }
    }
}
