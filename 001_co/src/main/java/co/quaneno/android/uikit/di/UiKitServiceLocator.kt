/*
 * Holds the UI kit's shared objects in one process-wide place. Core-owned objects (the SDK handle,
 * the preferences and the measurement repository) are looked up again from OneStep or Koin on
 * every read. Kit-owned objects live in a Services bundle tied to the application context; each is
 * built on first use. initialize must run before any kit-owned getter is read, or checkNotNull
 * throws IllegalStateException. activeScope is set separately and is read by view models to choose
 * a patient.
 */
package co.quaneno.android.uikit.di

import android.content.Context
import co.quaneno.android.core.OSTPatientScope
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.uikit.OSTUIKitImpl
import co.quaneno.android.uikit.external.OSTUIKitAnalyticsHandler
import co.quaneno.android.uikit.features.audio.AudioPlayer
import co.quaneno.android.uikit.features.audio.MediaPlayerAudioPlayer
import co.quaneno.android.uikit.features.audio.TTSPlayer
import co.quaneno.android.uikit.features.audio.TTSPlayerImpl
import co.quaneno.android.uikit.features.permissions.PermissionsManager
import co.quaneno.android.uikit.features.permissions.PermissionsManagerImpl
import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.summary.analytics.SummaryAnalyticsTracker
import co.quaneno.android.uikit.internal.analytics.UIKitAnalyticsImpl
import co.quaneno.android.uikit.utils.ResourceProvider
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * What the kit's screens and view models are built from. The SDK handle and the core's preferences and repository come
 * from the core; the rest is made once per application context, which [initialize] sets.
 */
object UiKitServiceLocator {
    /**
     * Null until initialize runs; replaced only when a different application context arrives.
     */
    private var services: Services? = null

    /** The patient scope an activity was started for (clinician mode); null in the one-patient mode. */
    @Volatile
    var activeScope: OSTPatientScope? = null

    fun initialize(context: Context) {
        // Only the application context is kept, so the bundle does not hold on to an activity.
        val app = context.applicationContext
        // Compares by identity. Repeated calls with the same application context keep the existing
        // bundle and the players it has already built; a different context gets a fresh bundle.
        if (services?.context !== app) services = Services(app)
    }

    /**
     * Throws IllegalStateException with this message when read before initialize.
     */
    private val current: Services get() = checkNotNull(services) { "UiKitServiceLocator.initialize was not called" }

    /**
     * Looked up again on each read; null whenever getInstance returns anything other than Success.
     */
    val oneStepSdk: OneStep? get() = (OneStep.getInstance() as? OSTResult.Success)?.data

    /**
     * Resolves PreferenceManager from Koin on each read and hands it out as CorePreferences.
     */
    val corePreferences: CorePreferences get() = KoinInstance.koin.get<PreferenceManager>()

    val measurementRepository: MotionMeasurementRepository get() = KoinInstance.koin.get()

    /**
     * Each of these getters goes through current, so each one throws if initialize has not run.
     */
    val resourceProvider: ResourceProvider get() = current.resourceProvider
    val audioPlayer: AudioPlayer get() = current.audioPlayer
    val ttsPlayer: TTSPlayer get() = current.ttsPlayer
    val permissionsManager: PermissionsManager get() = current.permissionsManager
    val analyticsHandler: OSTUIKitAnalyticsHandler get() = current.analyticsHandler
    val recordFlowAnalyticsTracker: RecordFlowAnalyticsTracker get() = current.recordFlowAnalyticsTracker
    val summaryAnalyticsTracker: SummaryAnalyticsTracker get() = current.summaryAnalyticsTracker

    /**
     * Each member is built on its first read and then kept for as long as this bundle lives.
     */
    private class Services(val context: Context) {
        val resourceProvider by lazy { ResourceProvider(context) }
        val audioPlayer: AudioPlayer by lazy { MediaPlayerAudioPlayer(context) }
        val ttsPlayer: TTSPlayer by lazy { TTSPlayerImpl(context) }
        /**
         * Reads the outer corePreferences from Koin at the moment the manager is first built.
         */
        val permissionsManager: PermissionsManager by lazy { PermissionsManagerImpl(context, corePreferences) }

        // Events go to the handle's uiEvents (getUIKit()); with no SDK handle there is no one to hear them.
        val analyticsHandler: OSTUIKitAnalyticsHandler by lazy {
            // The choice of flow is fixed on first use. An SDK handle that appears later is not
            // picked up by this bundle.
            val events = oneStepSdk?.let { OSTUIKitImpl.getInstance(it) as OSTUIKitImpl }?.uiEvents ?: MutableSharedFlow()
            UIKitAnalyticsImpl(events, corePreferences)
        }
        /**
         * Both trackers share the single analyticsHandler of this bundle.
         */
        val recordFlowAnalyticsTracker by lazy { RecordFlowAnalyticsTracker(analyticsHandler) }
        val summaryAnalyticsTracker by lazy { SummaryAnalyticsTracker(analyticsHandler) }
    }
}
