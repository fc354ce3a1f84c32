/*
 * Walks the user through granting the runtime permissions the app needs and closes itself once the
 * key permission is held. onResume checks activity recognition on Q and later, or fine location
 * below Q, and passes the result to the view model. onCreate collects isPermissionGranted: true
 * finishes the activity, and false sets Compose content that switches between a request screen and
 * a settings screen based on shouldShowRationale. The request screen's button launches a
 * multi-permission request whose callback reports grant and rationale state back to the view
 * model. The back and close icons both leave through onAskLater.
 */
package co.quaneno.android.uikit.features.permissions

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.utils.ResourceProvider
import kotlinx.coroutines.launch

class PermissionWizardActivity : ComponentActivity() {

  companion object {
    /**
     * Callers start the wizard through this intent; it carries no extras.
     */
    fun buildIntent(context: Context) = Intent(context, PermissionWizardActivity::class.java)
  }

  /**
   * Scoped to this activity by viewModels(), so the grant and rationale state survive
   * configuration changes.
   */
  private val viewModel: PermissionWizardViewModel by viewModels()

  /**
   * Registered as a property initializer so registration happens before the activity reaches
   * STARTED, which registerForActivityResult requires.
   */
  private val requestPermissionLauncher = registerForActivityResult(
    ActivityResultContracts.RequestMultiplePermissions()
  ) { permissions ->
    val allPermissionsGranted = permissions.entries.all { it.value }
    // The result counts as granted only if every requested entry is true, so one denied permission
    // such as notifications marks the whole request as not granted.
    viewModel.setPermissionResult(allPermissionsGranted)
    val arp = Manifest.permission.ACTIVITY_RECOGNITION
    // Switches to the settings screen when the system would show a rationale, or when activity
    // recognition is missing or denied in the result. Below Q that permission is never requested,
    // so permissions[arp] is null, the check is true, and every request there ends on the settings
    // screen.
    viewModel.showRationale(shouldShowRequestPermissionRationale(arp) || permissions[arp] != true)
  }

  override fun onResume() {
    super.onResume()
    // Rechecks on every resume, so returning from app settings with the permission on closes the
    // wizard. Below Q the location permission, the only runtime one requested there, is checked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      viewModel.setPermissionResult(
        checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) ==
            PackageManager.PERMISSION_GRANTED
      )
    } else {
      viewModel.setPermissionResult(
        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
      )
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    lifecycleScope.launch {
      // Each false value collected calls setContent again, replacing the whole Compose tree.
      viewModel.isPermissionGranted.collect { granted ->
        if (granted) {
          finish()
        } else {
          setContent {
            val shouldShowRationale by viewModel.shouldShowRationale.collectAsState()
            // Both screen changes use the same 300 ms FastOutSlowInEasing slide. The entering
            // screen starts one full width to the left (-it), and the leaving screen ends one full
            // width to the right (it).
            AnimatedContent(
              targetState = shouldShowRationale,
              transitionSpec = {
                slideIntoContainer(
                  towards = AnimatedContentTransitionScope.SlideDirection.Right,
                  animationSpec = tween(300, easing = FastOutSlowInEasing)
                ) { -it } togetherWith slideOutOfContainer(
                  towards = AnimatedContentTransitionScope.SlideDirection.Left,
                  animationSpec = tween(300, easing = FastOutSlowInEasing)
                ) { it }
              }
            ) { showRationale ->
              // Once the permission was denied, the user is sent to the app settings instead
              if (showRationale) {
                PermissionRequestScreen(
                  DataFactory.permissionSettingsRequest(
                    ResourceProvider(this@PermissionWizardActivity),
                    onGoToSettings = {
                      startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                          // The package URI makes the settings app open this app's details page
                          // rather than a general list.
                          data = Uri.fromParts("package", packageName, null)
                        }
                      )
                    },
                    ToolBarData(
                      IconData(
                        image = R.drawable.ic_back_arrow,
                        onClick = { onAskLater() }
                      ),
                      rightIcons = listOf(
                        IconData(
                          image = R.drawable.ic_x,
                          onClick = { onAskLater() }
                        )
                      )
                    )
                  ) {}
                )
              } else {
                PermissionRequestScreen(
                  DataFactory.physicalPermissionRequest(
                    ResourceProvider(this@PermissionWizardActivity),
                    onRequestPermission = { onRequestPermissions() },
                    ToolBarData(
                      IconData(
                        image = R.drawable.ic_back_arrow,
                        onClick = { onAskLater() }
                      ),
                      rightIcons = listOf(
                        IconData(
                          image = R.drawable.ic_x,
                          onClick = { onAskLater() }
                        )
                      )
                    )
                  ) {}
                )
              }
            }
          }
        }
      }
    }
  }

  /**
   * Builds the request list by API level, because each permission only exists as a runtime
   * permission from a certain release onward.
   */
  private fun onRequestPermissions() {
    val requiredPermissions = mutableListOf<String>()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      requiredPermissions.add(Manifest.permission.ACTIVITY_RECOGNITION)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      requiredPermissions.add(Manifest.permission.FOREGROUND_SERVICE)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // On API 33 and later, notifications are requested only while they are off, so users who
      // already allow them are not asked again.
      val isNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
      if (!isNotificationsEnabled) {
        requiredPermissions.add(Manifest.permission.POST_NOTIFICATIONS)
      }
    }
    requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
    requiredPermissions.add("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")

    if (requiredPermissions.isNotEmpty()) {
      requestPermissionLauncher.launch(requiredPermissions.toTypedArray())
    }
  }

  /**
   * Finishes without updating the view model, so the wizard's state is not saved and it has to be
   * launched again to ask.
   */
  private fun onAskLater() {
    finish()
  }
}
