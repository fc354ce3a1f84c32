/*
 * Hosts the summary screen. It reads a motion measurement id and an origin code from the launching
 * intent, turns the code into a SummeryOrigin and places a SummeryFragment built from both into
 * fragment_container. Without an id it logs an error and closes.
 */
package co.quaneno.android.uikit.features.summery.presentation

import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.summery.models.SummeryOrigin

class SummeryActivity : AppCompatActivity() {
    companion object {
        val TAG = SummeryActivity::class.java.simpleName ?: "SummeryActivity"
        /**
         * Extra keys the launcher must use: the id is read as a String and the origin as an Int.
         */
        const val MOTION_MEASUREMENT_ID = "motionMeasurementId"
        const val ORIGIN = "origin"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summery)
        enableEdgeToEdge()

        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }

        val b = intent.extras
        val motionMeasurementId = b?.getString(MOTION_MEASUREMENT_ID)
        // Bundle.getInt yields 0 for a missing key, so the origin is null only when the intent has
        // no extras at all.
        val summeryOriginType = b?.getInt(ORIGIN)
        if (motionMeasurementId != null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    SummeryFragment.newInstance(
                        motionMeasurementId,
                        summeryOriginType?.let { SummeryOrigin.toSummeryOrigin(it) })
                )
                .commit()
        } else {
            Log.e(TAG, "Motion measurement id is empty")

            finish()
        }

    }
}
