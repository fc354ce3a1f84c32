/*
 * Hosts the recording flow. At creation it checks the patient scope, then either runs a permission
 * activity first or shows RecordFlowFragment straight away, and the fragment receives every intent
 * extra. The permission activity's result decides whether the flow starts or the activity
 * finishes. finishWithResult returns the measurement id and summary URL to the caller. The
 * companion builds launching intents and can register a patient scope whose token travels in the
 * extras.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import co.quaneno.android.core.OSTPatientScope
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.permissions.OSTPermissionFlowActivity
import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.utils.PatientScopeGate
import co.quaneno.android.uikit.utils.PatientScopeRegistry
import co.quaneno.android.uikit.utils.extractPatientScopeToken
import co.quaneno.android.uikit.utils.extractRecordingConfiguration
import co.quaneno.android.uikit.utils.putPatientScopeToken
import co.quaneno.android.uikit.utils.requireActivityRecognitionPermission
import com.google.gson.Gson

class OSTRecordingFlowActivity : AppCompatActivity() {
  /**
   * Passes the incoming context through OSTTheme.wrapLocaleContext before the activity attaches to
   * it.
   */
  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(OSTTheme.wrapLocaleContext(newBase))
  }

  /**
   * Assigned in onCreate only after the scope check passes; if the check fails, the activity
   * finishes without ever touching it.
   */
  private lateinit var resultLauncher: ActivityResultLauncher<Intent>
  /**
   * The same instance receives both the onCreate and onDestroy calls, so it sees this activity's
   * whole lifecycle.
   */
  private val patientGate = PatientScopeGate()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_record_flow)


    enableEdgeToEdge()
    if (supportActionBar != null) {
      supportActionBar?.hide()
    }

    // Runs before oneStepSdk is read in the next statement; a null SDK or state is passed to the
    // gate as null.
    UiKitServiceLocator.initialize(applicationContext)

    // Takes the token from the intent, which the plain buildIntent never adds, and the SDK's
    // current identification state. A false result ends the activity with RESULT_CANCELED before
    // any flow UI appears.
    val scopeOk = patientGate.onCreate(
        intent.extractPatientScopeToken(),
        UiKitServiceLocator.oneStepSdk?.identificationState?.value
    )
    if (!scopeOk) {
      Log.d("OSTRecordingFlowActivity", "Cannot use OneStep UiKit: no identified patient and no scope provided")
      setResult(RESULT_CANCELED)
      finish()
      return
    }

    // Registered on every creation, including recreation, so a pending permission result is still
    // delivered afterwards.
    resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      when (result.resultCode) {
        Activity.RESULT_OK -> {
          startRecordingFlow()
        }
        Activity.RESULT_CANCELED -> finish()
      }
    }

    // After recreation, the restored fragment or the pending permission result carries the flow on.
    if (savedInstanceState != null) return

    // When this returns true, the fragment is shown only from the result callback above; otherwise
    // it is shown at once.
    if (requireActivityRecognitionPermission(this)) {
      val configuration = intent.extras?.let { it.extractRecordingConfiguration() }
      // The explanation screen defaults to shown when there are no extras or no configuration, for
      // example an intent built with config = null.
      val showRationale = configuration?.showPermissionExplanationScreen ?: true
      resultLauncher.launch(
          OSTPermissionFlowActivity.buildIntent(
              context = this,
              mode = OSTPermissionMode.IN_APP,
              shouldShowExplanationScreen = showRationale
          )
      )
    } else {
      startRecordingFlow()
    }
  }

  override fun onDestroy() {
    // isFinishing is false when the activity is destroyed only to be recreated, so the gate can
    // tell a configuration change from a real exit.
    patientGate.onDestroy(isFinishing)
    super.onDestroy()
  }

  /**
   * Null arguments are left out of the result intent, so OSTRecordingFlowContract.parseResult
   * reads them back as null.
   */
  fun finishWithResult(measurementId: String?, summaryUrl: String?) {
    val resultIntent = Intent().apply {
      measurementId?.let { putExtra(EXTRA_MEASUREMENT_ID, it) }
      summaryUrl?.let { putExtra(EXTRA_SUMMARY_URL, it) }
    }
    setResult(RESULT_OK, resultIntent)
    finish()
  }

  companion object {
    /**
     * Private key, but its value still reaches the fragment because startRecordingFlow hands over
     * all intent extras.
     */
    private const val CUSTOM_METADATA = "CUSTOM_METADATA"
    const val CONFIGURATION = "CONFIGURATION"
    const val EXTRA_MEASUREMENT_ID = "co.quaneno.android.uikit.EXTRA_MEASUREMENT_ID"
    const val EXTRA_SUMMARY_URL = "co.quaneno.android.uikit.EXTRA_SUMMARY_URL"

    const val EXTRA_EXIT_REASON = "co.quaneno.android.uikit.EXTRA_EXIT_REASON"
    const val EXIT_REASON_UI_TIMEOUT = "ui_timeout"

    fun buildIntent(
        context: Context,
        config: OSTRecordingConfiguration?,
        customMetadata: Map<String, Any>? = null
    ): Intent {
      return Intent(context, OSTRecordingFlowActivity::class.java).apply {
        // Gson serializes a null map as the JSON text null, so this extra is always present.
        putExtra(CUSTOM_METADATA, Gson().toJson(customMetadata))
        putExtra(CONFIGURATION, config)
      }
    }

    /**
     * Patient-scoped overload.
     * Registers [patientScope] in [PatientScopeRegistry] and passes its token via intent.
     */
    fun buildIntent(
        context: Context,
        patientScope: OSTPatientScope,
        config: OSTRecordingConfiguration?,
        customMetadata: Map<String, Any>? = null
    ): Intent {
      // The scope is registered when the intent is built, even if the returned intent is never
      // launched.
      val token = PatientScopeRegistry.register(patientScope)
      return buildIntent(context, config, customMetadata).apply {
        putPatientScopeToken(token)
      }
    }
  }

  @SuppressLint("CommitTransaction")
  private fun startRecordingFlow() {
    val fragment = RecordFlowFragment.newInstance()

    // The fragment gets the activity's intent extras unchanged as its arguments, including
    // configuration, metadata and any patient token.
    fragment.arguments = intent.extras

    // replace swaps out any fragment already in the container. commitAllowingStateLoss lets this
    // run from the result callback even after state was saved, at the risk of losing the commit if
    // the process is then killed.
    supportFragmentManager
        .beginTransaction()
        .replace(R.id.fragment_container, fragment)
        .commitAllowingStateLoss()
  }
}
