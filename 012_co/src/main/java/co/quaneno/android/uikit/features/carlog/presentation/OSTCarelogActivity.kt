/*
 * Hosts the car-log screen as an activity that passes its intent extras on to a CarLogFragment.
 * buildIntent packs a background-data flag, an optional recording configuration and an optional
 * close-button flag under the companion's keys. onCreate reads them back under the same keys, so
 * both sides must stay in step. It applies the locale wrapper, initializes the service locator and
 * checks that the SDK state is Identified before it places the fragment in the container.
 */
package co.quaneno.android.uikit.features.carlog.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import co.quaneno.android.core.OSTState
import co.quaneno.android.core.OneStep
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.utils.extractRecordingConfiguration
import java.io.Serializable

class OSTCarelogActivity : AppCompatActivity() {

    companion object {
        /**
         * Falls back to a fixed name only if simpleName yields null.
         */
        val TAG = OSTCarelogActivity::class.java.simpleName ?: "CareLogActivity"

        const val INCLUDE_BACKGROUND_DATA = "include_background_data"
        const val CONFIGURATIONS = "CONFIGURATIONS"
        const val SHOW_CLOSE_BUTTON = "SHOW_CLOSE_BUTTON"

        fun buildIntent(
            context: Context,
            recordingConfiguration: OSTRecordingConfiguration? = null,
            includeBackgroundData: Boolean = true,
            showCloseButton: Boolean? = null
        ): Intent {
            return Intent(context, OSTCarelogActivity::class.java).apply {
                putExtra(INCLUDE_BACKGROUND_DATA, includeBackgroundData)
                putExtra(CONFIGURATIONS, recordingConfiguration)
                // The cast picks the Serializable overload so a null flag can be stored. Reading
                // it later with getBoolean(SHOW_CLOSE_BUTTON, true) turns null into true.
                putExtra(SHOW_CLOSE_BUTTON, showCloseButton as Serializable?)
            }
        }

    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping before super makes the resources of this activity resolve with the locale that
        // OSTTheme applies.
        super.attachBaseContext(OSTTheme.wrapLocaleContext(newBase))
    }

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialization runs before the state check, so it happens even when the activity
        // finishes at once.
        UiKitServiceLocator.initialize(applicationContext)
        setContentView(R.layout.activity_car_log)
        enableEdgeToEdge()
        supportActionBar?.hide()

        // Returning after finish() skips the fragment transaction when the SDK is not Identified.
        if(OneStep.state.value !is OSTState.Identified) {
            Log.d(TAG, "Cannot use OneStep UiKit if OneStep SDK is not initialized")
            finish()
            return
        }

        // getBoolean without a default gives false for a missing key. So the value is true only
        // when there are no extras at all, and false when extras exist without this key.
        val includeBackgroundData = intent.extras?.getBoolean(INCLUDE_BACKGROUND_DATA) ?: true
        val configurations = intent.extras?.extractRecordingConfiguration()

        // This runs on every onCreate, including recreation, so a fresh fragment replaces whatever
        // the container held.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                CarLogFragment.newInstance(includeBackgroundData, configurations, intent.extras?.getBoolean(SHOW_CLOSE_BUTTON, true))
            )
            .commit()
    }
}
