/*
 * Runs the walk-recording flow in a portrait, edge-to-edge activity that will not start unless the
 * OneStep SDK is initialized. onCreate binds the shared Koin application to the app context. It
 * then either sends the user to the permission wizard and finishes, or adds the record flow
 * fragment with the launch intent's extras as its arguments. buildIntent in the companion packs
 * those extras, and onDestroy stops the global Koin context.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import co.quaneno.android.core.external.OneStep
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.KoinInstance
import co.quaneno.android.uikit.features.permissions.PermissionWizardActivity
import co.quaneno.android.uikit.features.recordFlow.configurations.WalkRecordConfiguration
import co.quaneno.android.uikit.utils.requireActivityRecognitionPermission
import com.google.gson.Gson
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.stopKoin

class RecordWalkFlowActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_record_flow)
        enableEdgeToEdge()
        supportActionBar?.hide()

        // Checked before Koin is bound, so a missing SDK fails at once with an exception rather
        // than later inside the flow.
        if (!OneStep.isInitialized()) {
            throw IllegalStateException("Cannot use OneStep UiKit if OneStep SDK is not initialized")
        }

        KoinInstance.koinApp.androidContext(this.applicationContext)

        val firstFragment = RecordFlowFragment.newInstance()
        // CONFIGURATION and CUSTOM_METADATA reach the fragment unchanged.
        firstFragment.arguments = intent.extras
        // Without the activity recognition permission, go to the permission wizard; otherwise show the record flow
        if(requireActivityRecognitionPermission(this)) {
            startActivity(PermissionWizardActivity.buildIntent(this))
            finish()
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, firstFragment)
                .commit()
        }
    }

    override fun onDestroy() {
        // Runs on every destroy, including after finish() on the permission-wizard path.
        stopKoin()
        super.onDestroy()
    }

    companion object {
        private val TAG = RecordWalkFlowActivity::class.java.simpleName
        const val CONFIGURATION = "CONFIGURATION"
        const val CUSTOM_METADATA = "CUSTOM_METADATA"
        fun buildIntent(
            context: Context,
            walkRecordConfiguration: WalkRecordConfiguration,
            customMetadata: Map<String, Any>? = null
        ): Intent {
            val intent = Intent(context, RecordWalkFlowActivity::class.java)
            // Gson turns a null map into the string "null", so this extra is always present as a
            // string.
            intent.putExtra(CUSTOM_METADATA, Gson().toJson(customMetadata))
            intent.putExtra(CONFIGURATION, walkRecordConfiguration)
            return intent
        }
    }
}
