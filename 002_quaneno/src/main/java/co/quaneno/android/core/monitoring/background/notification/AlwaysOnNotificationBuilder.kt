package co.quaneno.android.core.monitoring.background.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import co.quaneno.android.core.R
import co.quaneno.android.core.common.models.OSTNotificationSettings
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.common.utils.OSTLocaleProvider
import co.quaneno.android.core.common.utils.PendingIntentHelper
import co.quaneno.android.core.monitoring.NotificationConfigType
import co.quaneno.android.core.monitoring.OSTCustomNotificationConfig
import co.quaneno.android.core.monitoring.OSTDefaultNotificationConfig
import co.quaneno.android.core.monitoring.OSTNativeNotificationConfig
import co.quaneno.android.core.monitoring.OSTNotificationConfig

/**
 * Builds the always-on notification for background step tracking.
 *
 * ## Build Data Cache
 * When [buildNotification] is called, data is cached during the build to ensure consistency.
 * Multiple [createDefaultCollapsedView] calls during a single build use
 * the same walk score and steps value.
 */
class AlwaysOnNotificationBuilder(
    private val context: Context,
    private val dataProvider: NotificationDataProvider,
    private val channelId: String,
    private val preferenceManager: CorePreferences
) {

    // Build data cache - cached during buildNotification() for consistency
    private var currentBuildWalkScore: Float? = null
    private var currentBuildSteps: Int? = null

    /**
     * Returns a locale-wrapped context for string resource resolution.
     */
    private val localizedContext: Context
        get() = OSTLocaleProvider.wrapLocaleContext(context)

    /**
     * Ensures build data is loaded into cache for consistency during the build.
     * Called at the start of [buildNotification].
     */
    private suspend fun ensureBuildDataLoaded(sensorSteps: Int?) {
        // A null from getWalkScore leaves the field null, so resolveWalkScore then falls back to
        // the persisted score.
        if (currentBuildWalkScore == null) {
            currentBuildWalkScore = dataProvider.getWalkScore()
        }
        // Google Fit steps have priority over sensor steps
        // getOrNull() returns Int?, need to check for null and positive value
        if (currentBuildSteps == null) {
            val googleFitSteps = dataProvider.getDailySteps().getOrNull()
            // Google Fit steps win only when positive. A failed result, null or 0 falls back to
            // sensorSteps, then to 0. Example: Fit 0 and sensor 1200 gives 1200.
            currentBuildSteps = if (googleFitSteps != null && googleFitSteps > 0) {
                googleFitSteps
            } else {
                sensorSteps ?: 0
            }
        }
    }

    /** Clears the build data cache. */
    private fun clearBuildCache() {
        currentBuildWalkScore = null
        currentBuildSteps = null
    }

    /**
     * Resolves the steps goal for display in the expanded view.
     * Uses the config's goal or falls back to the persisted goal, then to 8000.
     */
    private fun resolveStepsGoal(config: OSTCustomNotificationConfig?): Int {
        // The config goal wins, then the persisted goal, then 8000. Example: no config and nothing
        // persisted gives 8000.
        return config?.stepsGoal
            ?: preferenceManager.notificationStepsGoal
            ?: 8000
    }

    /**
     * Resolves the Walk Score for display.
     *
     * @return Walk Score value, or null if unavailable or stale (>7 days)
     */
    private fun resolveWalkScore(): Float? {
        // Prefer the build cache, fall back to persisted storage
        val cachedWalkScore = currentBuildWalkScore
        // A score from the current build wins over the persisted one, and no age check is applied
        // to it.
        if (cachedWalkScore != null) return cachedWalkScore

        val savedWalkScore = preferenceManager.notificationWalkScore
        val savedTimestamp = preferenceManager.notificationWalkScoreTimestamp

        // A timestamp of 0 or less counts as "no score saved", even when a score value exists.
        if (savedWalkScore != null && savedTimestamp > 0L) {
            // Check staleness - return null if >7 days old
            val ageMs = System.currentTimeMillis() - savedTimestamp
            // 7 days in ms: 7 * 24 * 60 * 60 * 1000 = 604800000.
            val sevenDaysMs = 604800000L
            // The comparison is strict, so a score exactly 7 days old is already hidden. A
            // timestamp in the future gives a negative age and is shown.
            if (ageMs < sevenDaysMs) {
                return savedWalkScore
            }
            // Walk Score is stale (>7 days) - don't display it
            return null
        }

        return null
    }
    /**
     * Builds the notification instance.
     *
     * ## Host-Owned Notifications
     * When the host app provides an [OSTNativeNotificationConfig], its notification is used
     * directly if it passes validation; otherwise a minimal host-owned fallback is posted.
     *
     * ## Standard Notifications
     * For Default/Custom configs, the SDK builds a decorated custom-view notification with
     * walk score and steps information.
     * The icon is resolved from the config, falling back to the resolver's fallback icon.
     *
     * ## Build Data Caching
     * Walk score and steps are loaded once at the start of this method
     * and cached for the duration of the build. This ensures consistency
     * when [createDefaultCollapsedView] is called multiple times.
     */
    suspend fun buildNotification(sensorSteps: Int? = null): Notification {
        // The host-owned check runs before any provider call, so native or fallback notifications
        // never fetch the walk score or steps.
        buildHostOwnedNotificationOrNull()?.let { return it }

        // Ensure build data is loaded and cached for consistency
        clearBuildCache()
        // The cache is cleared first because ensureBuildDataLoaded only fills fields that are
        // null. Without the clear, every later build would reuse the walk score and steps from the
        // first build.
        ensureBuildDataLoaded(sensorSteps)

        // Settings are read again after the host-owned check. A config that turned native in
        // between reaches the native branch of buildStandardNotification.
        val config = OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig
        val stepsToDisplay = currentBuildSteps ?: 0

        return buildStandardNotification(config, stepsToDisplay)
    }

    /**
     * Returns a host-owned notification when the SDK must use the notification provided by the host app,
     * or a host-owned fallback when that notification is invalid or the host config is missing.
     * Returns null when the SDK builds the notification itself.
     */
    fun buildHostOwnedNotificationOrNull(): Notification? {
        val config = OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig
        return if (config is OSTNativeNotificationConfig) {
            if (isValidHostNotification(config.notification)) {
                config.notification
            } else {
                buildHostOwnedFallback()
            }
        } else if (config == null && hostOwnsNotificationByPreference()) {
            buildHostOwnedFallback()
        } else {
            null
        }
    }

    /**
     * True when the persisted config type is NATIVE (or unrecognized) while the in-memory
     * settings are currently empty.
     */
    private fun hostOwnsNotificationByPreference(): Boolean {
        // If no type is persisted, the SDK builds the notification itself.
        val rawType = preferenceManager.notificationConfigTypeRaw ?: return false
        val type = NotificationConfigType.fromKey(rawType)
        // An unrecognized persisted key is treated as host-owned rather than letting the SDK draw
        // its own layout.
        return type == null || type == NotificationConfigType.NATIVE
    }

    /** Cached validation of the last host notification (keyed by reference identity) to avoid per-post overhead. */
    @Volatile
    private var lastValidated: Pair<Notification, Boolean>? = null

    /** Cached host-owned fallback. Built at most once per builder. */
    @Volatile
    private var cachedFallback: Notification? = null

    /**
     * Clears the host-notification validation cache and the cached fallback so a new
     * notification is re-validated.
     */
    fun invalidateValidationCache() {
        // Clearing both lets a replacement host notification be validated, and lets the fallback
        // be rebuilt with current preferences.
        lastValidated = null
        cachedFallback = null
    }

    private fun isValidHostNotification(notification: Notification): Boolean {
        // The cache key is reference identity (===), and only the most recent notification is
        // kept. A host that mutates and reposts the same instance is not validated again until
        // invalidateValidationCache runs.
        lastValidated?.let { (cached, valid) ->
            if (cached === notification) return valid
        }
        val result = NotificationValidator.validate(context, notification)
        val valid = when (result) {
            is NotificationValidator.ValidationResult.Valid -> true
            is NotificationValidator.ValidationResult.Invalid -> {
                NotificationValidator.logValidationErrors(result.errors)
                Log.w("AlwaysOnNotificationBuilder", "Host notification failed validation - posting host-owned fallback")
                false
            }
        }
        // Both outcomes are cached, so an invalid notification logs its errors once per instance,
        // not on every post.
        lastValidated = notification to valid
        return valid
    }

    private fun buildHostOwnedFallback(): Notification {
        // The fallback is built once and then reused. Changes to the dismissible flag, icon name
        // or app name are ignored until invalidateValidationCache clears it. There is no lock, so
        // concurrent first calls may each build one, and the last write is kept.
        cachedFallback?.let { return it }
        return buildHostOwnedFallbackNow().also { cachedFallback = it }
    }

    /** Minimal notification for a foreground service whose intended notification is currently invalid. */
    private fun buildHostOwnedFallbackNow(): Notification {
        // The fallback has no custom views or style. Its only text is the app name, which is empty
        // when the name cannot be resolved.
        return NotificationCompat.Builder(context, channelId)
            .setContentIntent(PendingIntentHelper.createAppLaunchIntent(context))
            .setDeleteIntent(createDeleteIntent())
            .setAutoCancel(false)
            .setOngoing(!isDismissible)
            .setSmallIcon(NotificationIconResolver.resolvePersisted(context, preferenceManager.notificationIconName))
            .setContentTitle(getAppName())
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    /**
     * Builds a standard (non-native) notification with walk score and steps.
     */
    private fun buildStandardNotification(
        config: OSTNotificationConfig?,
        stepsToDisplay: Int
    ): Notification {
        // A Custom or Default config supplies its own icon. A missing or native config uses the
        // fallback icon.
        val iconResId = when (config) {
            is OSTCustomNotificationConfig -> NotificationIconResolver.resolve(context, config.icon)
            is OSTDefaultNotificationConfig -> NotificationIconResolver.resolve(context, config.icon)
            is OSTNativeNotificationConfig -> {
                Log.e("AlwaysOnNotificationBuilder", "Host-owned config reached buildStandardNotification - this is a bug")
                NotificationIconResolver.fallbackIcon
            }
            null -> NotificationIconResolver.fallbackIcon
        }

        val deleteIntent = createDeleteIntent()
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentIntent(PendingIntentHelper.createAppLaunchIntent(context))
            .setDeleteIntent(deleteIntent)
            .setAutoCancel(false)
            .setOngoing(!isDismissible)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setSmallIcon(iconResId)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        when (config) {
            is OSTCustomNotificationConfig -> {
                builder.setCustomContentView(createCollapsedView(config, stepsToDisplay))
                builder.setCustomBigContentView(createExpandedView(config, stepsToDisplay))
            }
            is OSTDefaultNotificationConfig -> {
                config.title?.invoke()?.let { builder.setContentTitle(it) }
                // The run block runs only when text is null, because setContentText returns the
                // builder. A Default config with text uses plain title and text with no custom
                // views. Without text, it gets the step and walk score views.
                config.text?.let { builder.setContentText(it.invoke()) } ?: run {
                    builder.setCustomContentView(createDefaultCollapsedView(stepsToDisplay))
                    // The expanded slot reuses the collapsed layout with the title hidden.
                    builder.setCustomBigContentView(createDefaultCollapsedView(stepsToDisplay, showTitle = false))
                }
            }
            is OSTNativeNotificationConfig -> {
                Log.e("AlwaysOnNotificationBuilder", "Host-owned config reached buildStandardNotification - this is a bug")
                builder.setCustomContentView(createDefaultCollapsedView(stepsToDisplay))
                builder.setCustomBigContentView(createDefaultCollapsedView(stepsToDisplay, showTitle = false))
            }
            null -> {
                builder.setCustomContentView(createDefaultCollapsedView(stepsToDisplay))
                builder.setCustomBigContentView(createDefaultCollapsedView(stepsToDisplay, showTitle = false))
            }
        }

        return builder.build()
    }

    /**
     * Creates the custom collapsed notification view for SDK-owned layouts.
     * Shows walk score and steps on second line.
     *
     * Handles all state combinations:
     * - steps=0, score=null -> show default text only
     * - steps>0, score=null -> show steps only
     * - steps=0, score=X -> show walk score only
     * - steps>0, score=X -> show both
     */
    private fun createCollapsedView(
        config: OSTCustomNotificationConfig,
        stepsToDisplay: Int
    ): RemoteViews {
        val lc = localizedContext
        val collapsedView = RemoteViews(context.packageName, R.layout.notification_background_collapsed)
        collapsedView.setTextViewText(R.id.title, config.appName)

        // Use cached walk score from build start
        val walkScore = resolveWalkScore()

        // Any non-zero count, negative included, counts as having steps. Only exactly 0 shows the
        // default text.
        val hasSteps = stepsToDisplay != 0
        val hasWalkScore = walkScore != null

        if (hasSteps && hasWalkScore) {
            collapsedView.setViewVisibility(R.id.steps_icon, View.VISIBLE)
            collapsedView.setViewVisibility(R.id.steps_text, View.VISIBLE)
            collapsedView.setViewVisibility(R.id.summary_dot, View.VISIBLE)
            collapsedView.setViewVisibility(R.id.walk_icon, View.VISIBLE)
            collapsedView.setViewVisibility(R.id.walk_score_text, View.VISIBLE)
            collapsedView.setTextViewText(R.id.steps_text, lc.getString(R.string.steps) + ": $stepsToDisplay")
            // walkScore is non-null in this branch. toInt truncates, so 72.9 shows as 72.
            collapsedView.setTextViewText(R.id.walk_score_text, "${lc.getString(R.string.walk_score)}: ${walkScore!!.toInt()}")
        } else if (hasSteps) {
            collapsedView.setViewVisibility(R.id.steps_icon, View.VISIBLE)
            collapsedView.setViewVisibility(R.id.steps_text, View.VISIBLE)
            collapsedView.setViewVisibility(R.id.summary_dot, View.GONE)
            collapsedView.setViewVisibility(R.id.walk_icon, View.GONE)
            collapsedView.setViewVisibility(R.id.walk_score_text, View.GONE)
            collapsedView.setTextViewText(R.id.steps_text, lc.getString(R.string.steps) + ": $stepsToDisplay")
        } else if (hasWalkScore) {
            collapsedView.setViewVisibility(R.id.steps_icon, View.GONE)
            collapsedView.setViewVisibility(R.id.steps_text, View.GONE)
            collapsedView.setViewVisibility(R.id.summary_dot, View.GONE)
            collapsedView.setViewVisibility(R.id.walk_icon, View.VISIBLE)
            collapsedView.setViewVisibility(R.id.walk_score_text, View.VISIBLE)
            collapsedView.setTextViewText(R.id.walk_score_text, "${lc.getString(R.string.walk_score)}: ${walkScore!!.toInt()}")
        } else {
            collapsedView.setViewVisibility(R.id.steps_icon, View.GONE)
            // Show default text instead of blank
            collapsedView.setViewVisibility(R.id.steps_text, View.VISIBLE)
            collapsedView.setViewVisibility(R.id.summary_dot, View.GONE)
            collapsedView.setViewVisibility(R.id.walk_icon, View.GONE)
            collapsedView.setViewVisibility(R.id.walk_score_text, View.GONE)
            collapsedView.setTextViewText(R.id.steps_text, lc.getString(R.string.notification_default_text))
        }

        return collapsedView
    }

    /**
     * Creates the expanded notification view showing walk score, steps and steps goal progress.
     */
    private fun createExpandedView(
        config: OSTCustomNotificationConfig,
        stepsToDisplay: Int
    ): RemoteViews {
        val lc = localizedContext
        val expandedView = RemoteViews(context.packageName, R.layout.notification_background_expanded)

        // Use cached walk score from build start
        val walkScore = resolveWalkScore()

        // Show/hide walk score block and set value
        if (walkScore == null) {
            // Only the hidden case sets visibility. When a score exists, the walk block keeps the
            // layout's own visibility.
            expandedView.setViewVisibility(R.id.walk_block, View.GONE)
        } else {
            expandedView.setTextViewText(R.id.walk_score_value, walkScore.toInt().toString())
        }

        expandedView.setTextViewText(R.id.steps_value, stepsToDisplay.toString())
        val progressBarMax = resolveStepsGoal(config)
        expandedView.setTextViewText(
            R.id.steps_goal,
            lc.getString(R.string.notification_steps_goal_of, progressBarMax)
        )

        // Progress is capped at the goal. Example: goal 8000 with 9500 steps gives a full bar,
        // while steps_value still shows 9500.
        expandedView.setProgressBar(R.id.steps_progress, progressBarMax, stepsToDisplay.coerceAtMost(progressBarMax), false)

        return expandedView
    }

    /**
     * Creates the default notification view.
     *
     * Handles all state combinations:
     * - steps=0, score=null -> show default text only
     * - steps>0, score=null -> show steps only
     * - steps=0, score=X -> show walk score only
     * - steps>0, score=X -> show both
     */
    private fun createDefaultCollapsedView(stepsToDisplay: Int, showTitle: Boolean = true): RemoteViews {
        val lc = localizedContext
        val defaultView = RemoteViews(context.packageName, R.layout.notification_background_collapsed)
        if (showTitle) {
            defaultView.setTextViewText(R.id.title, getAppName())
        } else {
            defaultView.setViewVisibility(R.id.title, View.GONE)
        }

        // Use cached walk score from build start
        val walkScore = resolveWalkScore()

        val hasSteps = stepsToDisplay != 0
        val hasWalkScore = walkScore != null

        if (hasSteps && hasWalkScore) {
            // Show both steps and walk score
            defaultView.setViewVisibility(R.id.steps_icon, View.VISIBLE)
            defaultView.setViewVisibility(R.id.steps_text, View.VISIBLE)
            defaultView.setViewVisibility(R.id.summary_dot, View.VISIBLE)
            defaultView.setViewVisibility(R.id.walk_icon, View.VISIBLE)
            defaultView.setViewVisibility(R.id.walk_score_text, View.VISIBLE)
            defaultView.setTextViewText(R.id.steps_text, lc.getString(R.string.steps) + ": $stepsToDisplay")
            defaultView.setTextViewText(R.id.walk_score_text, "${lc.getString(R.string.walk_score)}: ${walkScore!!.toInt()}")
        } else if (hasSteps) {
            // Show steps only (no walk score yet)
            defaultView.setViewVisibility(R.id.steps_icon, View.VISIBLE)
            defaultView.setViewVisibility(R.id.steps_text, View.VISIBLE)
            defaultView.setViewVisibility(R.id.summary_dot, View.GONE)
            defaultView.setViewVisibility(R.id.walk_icon, View.GONE)
            defaultView.setViewVisibility(R.id.walk_score_text, View.GONE)
            defaultView.setTextViewText(R.id.steps_text, lc.getString(R.string.steps) + ": $stepsToDisplay")
        } else if (hasWalkScore) {
            // Show walk score only
            defaultView.setViewVisibility(R.id.steps_icon, View.GONE)
            defaultView.setViewVisibility(R.id.steps_text, View.GONE)
            defaultView.setViewVisibility(R.id.summary_dot, View.GONE)
            defaultView.setViewVisibility(R.id.walk_icon, View.VISIBLE)
            defaultView.setViewVisibility(R.id.walk_score_text, View.VISIBLE)
            defaultView.setTextViewText(R.id.walk_score_text, "${lc.getString(R.string.walk_score)}: ${walkScore!!.toInt()}")
        } else {
            // Show default text instead of blank
            defaultView.setViewVisibility(R.id.steps_icon, View.GONE)
            defaultView.setViewVisibility(R.id.steps_text, View.VISIBLE)
            defaultView.setViewVisibility(R.id.summary_dot, View.GONE)
            defaultView.setViewVisibility(R.id.walk_icon, View.GONE)
            defaultView.setViewVisibility(R.id.walk_score_text, View.GONE)
            defaultView.setTextViewText(R.id.steps_text, lc.getString(R.string.notification_default_text))
        }

        return defaultView
    }

    /**
     * Gets the application name, or an empty string if it cannot be resolved.
     */
    fun getAppName(): String {
        val pm: PackageManager = context.packageManager
        val appInfo: ApplicationInfo = try {
            pm.getApplicationInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("AlwaysOnNotificationBuilder", "Failed to get app name: ${e.message}")
            // Callers get an empty title instead of an exception when the package lookup fails.
            return ""
        }
        return pm.getApplicationLabel(appInfo).toString()
    }

    // Live preference read on every build.
    private val isDismissible: Boolean
        get() = preferenceManager.notificationDismissible

    private fun createDeleteIntent(): PendingIntent {
        val intent = Intent(context, OSTNotificationDismissReceiver::class.java)
        // The fixed request code together with FLAG_UPDATE_CURRENT means every build reuses one
        // dismiss PendingIntent rather than adding new ones.
        return PendingIntent.getBroadcast(
            context, NOTIFICATION_DISMISS_REQUEST_CODE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        private const val NOTIFICATION_DISMISS_REQUEST_CODE: Int = 1002
    }
}
