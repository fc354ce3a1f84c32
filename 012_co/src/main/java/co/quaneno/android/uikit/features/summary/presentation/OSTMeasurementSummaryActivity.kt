/*
 * Opens a summary screen for one measurement, passed in one of three forms: daily background
 * measurement JSON, motion measurement JSON or motion measurement id. Each companion buildIntent
 * overload puts one form into the intent, together with an optional recording configuration and
 * the origin as an enum ordinal. onCreate reads these extras back with the same keys. It requires
 * the OneStep state to be Identified, then takes the first non-empty form in a fixed priority and
 * places a SummaryFragment in R.id.fragment_container. Every failure path sets RESULT_CANCELED and
 * finishes.
 */
package co.quaneno.android.uikit.features.summary.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import co.quaneno.android.core.OSTState.Identified
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOrigin
import co.quaneno.android.uikit.utils.extractRecordingConfiguration
import co.quaneno.android.uikit.utils.JsonSerialization

/**
 * Activity for displaying a measurement summary.
 *
 * This activity reads a daily background measurement JSON, a motion measurement JSON
 * or a motion measurement id from the intent extras, creates a SummaryFragment, and displays it.
 *
 * If deserialization fails or no input is given, the activity logs an error message and exits.
 *
 * Use one of the `buildIntent` functions to create the intent that starts this activity.
 */
class OSTMeasurementSummaryActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // The context returned by OSTTheme.wrapLocaleContext replaces newBase, so every resource
        // lookup made through this activity goes through the wrapped context.
        super.attachBaseContext(OSTTheme.wrapLocaleContext(newBase))
    }

    public companion object {
        /**
         * Log tag used by the builders and by onCreate; the elvis fallback is used only if
         * simpleName yields null.
         */
        val TAG: String = OSTMeasurementSummaryActivity::class.java.simpleName ?: "SummeryActivity"
        /**
         * onCreate reads the extras with these same constants, so a key changed here must match on
         * both the writing and the reading side.
         */
        const val MOTION_MEASUREMENT_ID = "motionMeasurementId"
        const val MOTION_MEASUREMENT_JSON = "motionMeasurementJson"
        const val DAILY_BACKGROUND_MEASUREMENT_JSON = "dailyBackgroundMeasurementJson"
        const val ORIGIN = "origin"

        /**
         * Only the id string travels in the intent, so the size of the extras does not grow with
         * the measurement; onCreate passes the id to SummaryFragment unchanged.
         */
        public fun buildIntent(
            context: Context,
            motionMeasurementId: String,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): Intent {
            val intent = Intent(context, OSTMeasurementSummaryActivity::class.java)
            intent.putExtra(MOTION_MEASUREMENT_ID, motionMeasurementId)
            // The configuration is stored under a literal key that is not among the companion
            // constants; onCreate reads it back through extractRecordingConfiguration.
            intent.putExtra("CONFIGURATION", recordingConfiguration)
            // Stores the Int ordinal instead of the enum, and onCreate maps it back with
            // OSTSummaryOrigin.toSummaryOrigin. A null origin yields a null extra, which
            // onCreate's as? Int cast turns back into null.
            intent.putExtra(ORIGIN, origin?.ordinal)
            return intent
        }

        public fun buildIntent(
            context: Context,
            motionMeasurement: OSTMotionMeasurement,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): Intent {
            val intent = Intent(context, OSTMeasurementSummaryActivity::class.java)
            val motionMeasurementJson = JsonSerialization.serializeMotionMeasurement(motionMeasurement)

            // Rough byte size, assuming two bytes per UTF-16 char. For example, a 60,000-char JSON
            // gives 120,000, which is above 100,000 and logs the warning, but the intent is still
            // built with the full JSON.
            val estimatedSize = motionMeasurementJson.length * 2
            if (estimatedSize > 100000) {
                Log.w(TAG, "Measurement object is large (${estimatedSize} bytes). Consider using ID-based approach.")
            }

            intent.putExtra(MOTION_MEASUREMENT_JSON, motionMeasurementJson)
            intent.putExtra("CONFIGURATION", recordingConfiguration)
            intent.putExtra(ORIGIN, origin?.ordinal)
            return intent
        }

        public fun buildIntent(
            context: Context,
            dailyBackgroundMeasurement: OSTDailyBackgroundMeasurement,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            origin: OSTSummaryOrigin? = null
        ): Intent {
            val intent = Intent(context, OSTMeasurementSummaryActivity::class.java)
            // Unlike the motion-measurement overload, this one logs nothing about the size of the
            // serialized JSON.
            val dailyBackgroundMeasurementJson = JsonSerialization.serializeDailyBackgroundMeasurement(dailyBackgroundMeasurement)
            intent.putExtra(DAILY_BACKGROUND_MEASUREMENT_JSON, dailyBackgroundMeasurementJson)
            intent.putExtra("CONFIGURATION", recordingConfiguration)
            intent.putExtra(ORIGIN, origin?.ordinal)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // This runs before the OneStep check, so it happens even when the activity finishes right
        // after.
        UiKitServiceLocator.initialize(applicationContext)

        setContentView(R.layout.activity_summary)

        // Read the inputs from the intent extras
        val motionMeasurementJson = intent.extras?.getString(MOTION_MEASUREMENT_JSON)
        val motionMeasurementId = intent.extras?.getString(MOTION_MEASUREMENT_ID)
        val dailyBackgroundMeasurementJson = intent.extras?.getString(DAILY_BACKGROUND_MEASUREMENT_JSON)
        val recordingConfiguration = intent.extras?.extractRecordingConfiguration()
        // get returns Any?, and as? Int gives null when the extra is absent or not an Int, which
        // leaves the origin optional.
        val origin = intent.extras?.get(ORIGIN) as? Int

        // The extras are read before this check but are not used if it fails; each exit calls
        // setResult, then finish, then returns so the rest of onCreate does not run.
        if (OneStep.state.value !is Identified) {
            Log.d(TAG, "Cannot use OneStep UiKit if OneStep SDK is not initialized")
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        // Deserialize the measurement result
        if ((!dailyBackgroundMeasurementJson.isNullOrEmpty())) {
            // The branches are checked in priority order: daily JSON first, then motion JSON, then
            // id. If an intent carries more than one form, only the first non-empty one is shown.
            val dailyBackgroundMeasurement = JsonSerialization.deserializeDailyBackgroundMeasurement(dailyBackgroundMeasurementJson)
            // A null result from the deserializer is the only failure signal checked here.
            if (dailyBackgroundMeasurement == null) {
                Log.e(TAG, "Failed to deserialize daily background measurement")
                setResult(RESULT_CANCELED)
                finish()
                return
            }

            // Create SummaryFragment with the deserialized data
            val summaryFragment = SummaryFragment.newInstance(dailyBackgroundMeasurement, recordingConfiguration, origin?.let { OSTSummaryOrigin.toSummaryOrigin(it) })

            // Load the fragment
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, summaryFragment)
                .addToBackStack(null)
                .commit()
        } else if ((!motionMeasurementJson.isNullOrEmpty())) {
            // Reached only when the daily JSON extra is null or empty.
            val motionMeasurement = JsonSerialization.deserializeMotionMeasurement(motionMeasurementJson)
            if (motionMeasurement == null) {
                Log.e(TAG, "Failed to deserialize motion measurement")
                setResult(RESULT_CANCELED)
                finish()
                return
            }

            // Create SummaryFragment with the deserialized data
            val summaryFragment = SummaryFragment.newInstance(motionMeasurement, recordingConfiguration, origin?.let { OSTSummaryOrigin.toSummaryOrigin(it) })

            // Load the fragment
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, summaryFragment)
                .addToBackStack(null)
                .commit()
        } else if ((!motionMeasurementId.isNullOrEmpty())) {
            // No deserialization is needed here; the id string goes to SummaryFragment as is.
            val summaryFragment = SummaryFragment.newInstance(motionMeasurementId, recordingConfiguration, origin?.let { OSTSummaryOrigin.toSummaryOrigin(it) })
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, summaryFragment)
                .addToBackStack(null)
                .commit()
        } else {
            // Reached when all three inputs are null or empty strings.
            Log.e(TAG, "Motion measurement id/object or daily background measurement is required")
            setResult(RESULT_CANCELED)
            finish()
            return
        }
    }
}
