/*
 * Adapts the recording activity to the Activity Result API. Input becomes an intent through the
 * activity's plain buildIntent, so no patient scope is registered, and the returned intent's
 * extras become a result object.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class OSTRecordingFlowContract : ActivityResultContract<OSTRecordingFlowInput, OSTRecordingFlowResult>() {
  override fun createIntent(context: Context, input: OSTRecordingFlowInput): Intent {
    return OSTRecordingFlowActivity.buildIntent(
        context = context,
        config = input.configuration,
        customMetadata = input.customMetadata
    )
  }

  /**
   * resultCode is ignored; a cancelled run without a result intent yields both fields null.
   */
  override fun parseResult(resultCode: Int, intent: Intent?): OSTRecordingFlowResult {
    return OSTRecordingFlowResult(
        measurementId = intent?.getStringExtra(OSTRecordingFlowActivity.EXTRA_MEASUREMENT_ID),
        summaryUrl = intent?.getStringExtra(OSTRecordingFlowActivity.EXTRA_SUMMARY_URL)
    )
  }
}
