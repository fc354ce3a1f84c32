/*
 * Hosts a Compose car log screen inside a fragment and links it to CareLogViewModel. Arguments
 * written by newInstance are read in onCreate and pushed into the view model before any UI exists.
 * onCreateView renders the view model's state flows. onResume refreshes the data and the
 * activity-recognition permission each time the fragment returns to the foreground. Navigation
 * goes one way: the screen calls view model methods, the view model emits NavigationCommand
 * values, and onViewCreated collects them while the view is at least STARTED and turns each into
 * an activity launch.
 */
package co.quaneno.android.uikit.features.carlog.presentation

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.fragment.compose.content
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.UiKitFragment
import co.quaneno.android.uikit.di.UiKitViewModelFactory
import co.quaneno.android.uikit.features.carlog.models.NavigationCommand
import co.quaneno.android.uikit.features.carlog.screens.CarLogScreen
import co.quaneno.android.uikit.features.permissions.OSTPermissionFlowActivity
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.presentation.OSTRecordingFlowActivity
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOrigin
import co.quaneno.android.uikit.features.summary.presentation.OSTMeasurementSummaryActivity
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.OneStepUiKitTheme
import co.quaneno.android.uikit.utils.requireActivityRecognitionPermission
import co.quaneno.android.uikit.utils.testTagsAsResourceIds
import kotlinx.coroutines.launch

/**
 * Entry point fragment for the OST Car Log feature.
 *
 * The Compose UI is hosted via [androidx.fragment.compose.content] (extension from
 * `androidx.fragment:fragment-compose`).
 * Navigation is driven by [NavigationCommand] values coming from [CareLogViewModel];
 * this class translates those commands into concrete intents.
 */
class CarLogFragment : UiKitFragment() {

  /**
   * Scoped to this fragment through viewModels, so the instance outlives configuration changes,
   * while onCreate re-applies the argument values on each recreation.
   */
  internal val careLogViewModel: CareLogViewModel by viewModels { UiKitViewModelFactory }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let { args ->
      val includeBackgroundData = args.getBoolean("include_background_data")
      // Defaults to true when the key is absent, matching newInstance, which stores true unless
      // the close button is explicitly disabled.
      val showCloseButton = args.getBoolean("SHOW_CLOSE_BUTTON", true)
      // API 33 added the typed getParcelable overload, so older releases fall back to the
      // deprecated untyped call. Either branch can yield null, which is passed straight to
      // setConfiguration.
      val recordingConfiguration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        args.getParcelable("CONFIGURATIONS", OSTRecordingConfiguration::class.java)
      } else {
        @Suppress("DEPRECATION")
        args.getParcelable<OSTRecordingConfiguration>("CONFIGURATIONS")
      }

      careLogViewModel.showCloseButton(showCloseButton)
      careLogViewModel.includeBackgroundData(includeBackgroundData)
      careLogViewModel.setConfiguration(recordingConfiguration)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): ComposeView = content {
    val darkTheme = OSTTheme.darkTheme

    OneStepUiKitTheme(darkTheme) {
      Scaffold { paddingValues ->
        LaunchedEffect(Unit) {
          // LaunchedEffect keyed on Unit runs once when this composition is entered, not on every
          // recomposition, so the back action that finishes the host activity is registered only
          // once.
          careLogViewModel.setupToolBar(onBackClick = { requireActivity().finish() })
        }

        val inAppState = careLogViewModel.inAppState.collectAsStateWithLifecycle()

        val background = careLogViewModel.backgroundScreenState.collectAsStateWithLifecycle()

        val toolBarState = careLogViewModel.toolbarState

        // Runs on each recomposition of this scope, because the palette's primary p3 colour can
        // only be read inside composition.
        careLogViewModel.setPrimaryColor(LocalPalette.current.primary.p3)

        CarLogScreen(
          modifier = Modifier
            .testTagsAsResourceIds()
            .padding(paddingValues),
          carLogScreenState = inAppState.value,
          backgroundScreenState = background.value,
          toolBarData = toolBarState.value,
          onClickItem = { careLogViewModel.goToSummary(it) },
        )
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    viewLifecycleOwner.lifecycleScope.launch {
      // Collection stops when the view falls below STARTED and restarts on return, so commands are
      // not handled while stopped. Being tied to viewLifecycleOwner, it ends when the view is
      // destroyed.
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        careLogViewModel.navigationCommand.collect { handleNavigationCommand(it) }
      }
    }
  }

  /**
   * Turns a [NavigationCommand] into the matching activity launch.
   */
  internal fun handleNavigationCommand(navCommand: NavigationCommand) {
    when (navCommand) {
      is NavigationCommand.ToRecordingFlow -> {
        val intent =
          OSTRecordingFlowActivity.buildIntent(requireContext(), navCommand.recordingConfiguration)
        startActivity(intent)
      }

      // Matched without "is", so this command is a single object that carries no data.
      NavigationCommand.ToPermissionFlow -> {
        val intent = Intent(requireContext(), OSTPermissionFlowActivity::class.java)
        startActivity(intent)
      }

      is NavigationCommand.ToSummary -> {
        // The configuration is read from the view model at launch time rather than carried in the
        // command itself.
        val intent =
          OSTMeasurementSummaryActivity.buildIntent(
            requireContext(),
            navCommand.motionMeasurementId,
            careLogViewModel.recordingConfiguration,
            origin = OSTSummaryOrigin.CareLog,
          )
        startActivity(intent)
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so the list, background data and permission state are re-read after
    // coming back from any of the launched activities.
    careLogViewModel.fetchCareLog()
    careLogViewModel.fetchBackground()
    val isPermitted = requireActivityRecognitionPermission(requireContext())
    careLogViewModel.setPermissionState(isPermitted)
  }

  companion object {
    val TAG: String = CarLogFragment::class.java.simpleName

    fun newInstance(
      includeBackgroundData: Boolean,
      recordingConfiguration: OSTRecordingConfiguration? = null,
      showCloseButton: Boolean? = null,
    ) = CarLogFragment().apply {
      arguments = Bundle().apply {
        putBoolean("include_background_data", includeBackgroundData)
        // Null and true both store true, and only an explicit false hides the button; for example,
        // newInstance(false) stores true here.
        putBoolean("SHOW_CLOSE_BUTTON", showCloseButton != false)
        // A null configuration is stored as null and read back as null in onCreate.
        putParcelable("CONFIGURATIONS", recordingConfiguration)
      }
    }
  }
}
