/*
 * Builds the ongoing, low-priority notification shown during background monitoring.
 * buildNotification clears a per-build cache, reloads walk score and daily steps from the data
 * provider, then branches on the global notification config. A native notification is validated
 * and returned as is, or replaced by buildDefaultNotification if invalid. Custom, default and
 * absent configs go through buildStandardNotification, which fills RemoteViews layouts. The two
 * cache fields are shared state read by the view builders and hasStepsOrWalkScore, so they only
 * hold this build's data after ensureBuildDataLoaded has run.
 */
package co.quaneno.android.core.internal.background.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import co.quaneno.android.core.R
import co.quaneno.android.core.external.models.OSTNotificationSettings
import co.quaneno.android.core.external.models.sdkOut.OSTCustomNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTDefaultNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTNativeNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTNotificationConfig
import co.quaneno.android.core.internal.utils.CorePreferences
import co.quaneno.android.core.internal.utils.PendingIntentHelper
import co.quaneno.android.core.internal.utils.toStringOrDefault

private const val TAG = "BackgroundNotificationBuilder"

internal class BackgroundNotificationBuilder(
    private val context: Context,
    private val dataProvider: NotificationDataProvider,
    private val channelId: String,
    private val preferenceManager: CorePreferences
) {

    companion object {
        /**
         * A fixed request code makes every build reuse the same dismiss PendingIntent rather than
         * adding a new one each time.
         */
        private const val NOTIFICATION_DISMISS_REQUEST_CODE = 1002
    }

    /**
     * Per-build cache, where null means not loaded yet; cleared and refilled at the start of each
     * buildNotification call.
     */
    private var currentBuildWalkScore: Float? = null
    private var currentBuildSteps: Int? = null

    /**
     * Fetches each value only while its field is null, so clearBuildCache must run first to force
     * fresh data. A failed daily-steps result is stored as 0, not null.
     */
    private suspend fun ensureBuildDataLoaded() {
        if (currentBuildWalkScore == null) {
            currentBuildWalkScore = dataProvider.getWalkScore()
        }
        if (currentBuildSteps == null) {
            currentBuildSteps = dataProvider.getDailySteps().getOrNull() ?: 0
        }
    }

    private fun clearBuildCache() {
        currentBuildWalkScore = null
        currentBuildSteps = null
    }

    /**
     * Resolves the steps goal with priority:
     * OSTCustomNotificationConfig > stored notification steps goal > default (8000)
     */
    private fun resolveStepsGoal(config: OSTCustomNotificationConfig?): Int {
        config?.stepsGoal?.let { return it }
        preferenceManager.notificationStepsGoal?.let { return it }
        // Example: config stepsGoal null and stored goal 10000 gives 10000; both null gives 8000.
        return 8000
    }

    /**
     * Resolves the walk score from the build cache, or falls back to the persisted
     * notification walk score if it's not older than 7 days.
     */
    private fun resolveWalkScore(): Float? {
        currentBuildWalkScore?.let { return it }

        val stored = preferenceManager.notificationWalkScore
        val timestamp = preferenceManager.notificationWalkScoreTimestamp
        // 604,800,000 ms. A stored score written 3 days ago is returned, one written 8 days ago
        // gives null, and a timestamp of 0 or less is treated as never stored.
        val sevenDaysMs = 7L * 24 * 60 * 60 * 1000

        return if (stored != null && timestamp > 0 &&
            (System.currentTimeMillis() - timestamp) < sevenDaysMs
        ) {
            stored
        } else {
            null
        }
    }

    suspend fun buildNotification(
        isRecording: Boolean,
        steps: Int
    ): Notification {
        // Without this reset, values cached by an earlier build would be reused and the
        // notification would show stale steps and score.
        clearBuildCache()
        ensureBuildDataLoaded()
        val config = OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig

        if (config is OSTNativeNotificationConfig) {
            // Validate the native notification before using it
            return when (val validationResult = NotificationValidator.validate(context, config.notification)) {
                is NotificationValidator.ValidationResult.Valid -> {
                    Log.d(TAG, "Using native notification from OSTNativeNotificationConfig")
                    config.notification
                }
                is NotificationValidator.ValidationResult.Invalid -> {
                    NotificationValidator.logValidationErrors(validationResult.errors)
                    Log.w(TAG, "Falling back to default notification due to validation errors")
                    // The fallback uses the caller's steps argument for its views, while its
                    // has-data check still reads the cache.
                    buildDefaultNotification(isRecording, steps)
                }
            }
        }

        // Reached only for custom, default or null configs.
        return buildStandardNotification(config, isRecording)
    }

    private fun buildStandardNotification(
        config: OSTNotificationConfig?,
        isRecording: Boolean
    ): Notification {
        // The native branch exists only to make the when exhaustive; buildNotification returns
        // before calling this with a native config.
        val icon = when (config) {
            is OSTCustomNotificationConfig -> config.icon
            is OSTDefaultNotificationConfig -> config.icon
            is OSTNativeNotificationConfig -> {
                Log.e(TAG, "OSTNativeNotificationConfig passed to buildStandardNotification - this is a bug")
                R.drawable.ic_ost_activity
            }
            null -> R.drawable.ic_ost_activity
        }

        val deleteIntent = createDeleteIntent()

        // Ongoing with auto-cancel off keeps the notification in place when tapped.
        // DecoratedCustomViewStyle puts the custom views under the system header.
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentIntent(PendingIntentHelper.createAppLaunchIntent(context))
            .setDeleteIntent(deleteIntent)
            .setAutoCancel(false)
            .setOngoing(true)
            .setStyle(
                NotificationCompat.DecoratedCustomViewStyle()
            )
            .setSmallIcon(icon)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        when (config) {
            is OSTCustomNotificationConfig -> {
                // Uses the cached steps loaded for this build, not a value from the caller.
                val safeSteps = currentBuildSteps ?: 0
                val bigView = buildExpandedView(config, safeSteps)
                val smallView = buildCollapsedView(config, safeSteps)
                builder
                    .setCustomContentView(smallView)
                    .setCustomBigContentView(bigView)
            }

            is OSTDefaultNotificationConfig -> {
                // The title lambda is evaluated once and only applied when it returns non-null.
                config.title?.invoke()?.let { builder.setContentTitle(it) }
                // When text is supplied, the notification is plain text and returns here without
                // any custom views.
                config.text?.let {
                    builder.setContentText(it())
                    return builder.build()
                }
                val safeSteps = currentBuildSteps ?: 0
                val smallView = buildDefaultCollapsedView(safeSteps)
                // The expanded view reuses the collapsed layout with its title hidden, since the
                // decorated header already shows the app.
                val bigView = buildDefaultCollapsedView(safeSteps, false)
                builder
                    .setCustomContentView(smallView)
                    .setCustomBigContentView(bigView)
            }

            is OSTNativeNotificationConfig -> {
                Log.e(TAG, "OSTNativeNotificationConfig passed to buildStandardNotification - this is a bug")
                // Same fallback as the null case below: custom views when either cached value is
                // set, otherwise the default text string.
                if (hasStepsOrWalkScore()) {
                    val safeSteps = currentBuildSteps ?: 0
                    val smallView = buildDefaultCollapsedView(safeSteps)
                    val bigView = buildDefaultCollapsedView(safeSteps, false)
                    builder
                        .setCustomContentView(smallView)
                        .setCustomBigContentView(bigView)
                } else {
                    builder.setContentText(context.getString(R.string.notification_default_text))
                }
            }

            null -> {
                if (hasStepsOrWalkScore()) {
                    val safeSteps = currentBuildSteps ?: 0
                    val smallView = buildDefaultCollapsedView(safeSteps)
                    val bigView = buildDefaultCollapsedView(safeSteps, false)
                    builder
                        .setCustomContentView(smallView)
                        .setCustomBigContentView(bigView)
                } else {
                    builder.setContentText(context.getString(R.string.notification_default_text))
                }
            }
        }
        return builder.build()
    }

    /**
     * Unlike buildStandardNotification, no DecoratedCustomViewStyle is set, so custom views here
     * get no system header decoration.
     */
    private fun buildDefaultNotification(isRecording: Boolean, steps: Int): Notification {
        val deleteIntent = createDeleteIntent()

        val builder = NotificationCompat.Builder(context, channelId)
            .setContentIntent(PendingIntentHelper.createAppLaunchIntent(context))
            .setDeleteIntent(deleteIntent)
            .setAutoCancel(false)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_ost_activity)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        if (hasStepsOrWalkScore()) {
            val smallView = buildDefaultCollapsedView(steps)
            val bigView = buildDefaultCollapsedView(steps, false)

            builder
                .setCustomContentView(smallView)
                .setCustomBigContentView(bigView)
        } else {
            builder.setContentText(context.getString(R.string.notification_default_text))
        }

        return builder.build()
    }

    private fun buildCollapsedView(
        config: OSTCustomNotificationConfig,
        steps: Int
    ): RemoteViews {
        return RemoteViews(
            context.packageName,
            R.layout.notification_background_collapsed
        ).apply {
            val stepsText = "${context.getString(R.string.steps)}: ${steps.toStringOrDefault("N/A")}"
            // Can fall back to a persisted score under seven days old, unlike
            // buildDefaultCollapsedView, which reads only the cache.
            val resolvedWalkScore = resolveWalkScore()
            val scoreText =
                resolvedWalkScore?.let { "${context.getString(R.string.walk_score)}: ${it.toInt()}" }

            setTextViewText(R.id.steps_text, stepsText)
            setTextViewText(R.id.walk_score_text, scoreText)
            setTextViewText(R.id.title, config.appName)
        }
    }

    private fun buildExpandedView(
        config: OSTCustomNotificationConfig,
        steps: Int
    ): RemoteViews {
        return RemoteViews(
            context.packageName,
            R.layout.notification_background_expanded
        ).apply {
            val resolvedWalkScore = resolveWalkScore()
            // Hides the whole walk block when neither the cache nor a recent stored score is
            // available.
            if (resolvedWalkScore == null) {
                setViewVisibility(R.id.walk_block, View.GONE)
            } else {
                setTextViewText(R.id.walk_score_value, resolvedWalkScore.toInt().toString())
            }

            setTextViewText(R.id.steps_value, steps.toString())

            val resolvedGoal = resolveStepsGoal(config)
            // Shown under the steps value, e.g. "of 8000" when no goal is configured or stored.
            setTextViewText(R.id.steps_goal, "of $resolvedGoal")

            // The bar is capped at the goal: 9500 steps against a goal of 8000 gives a full bar,
            // while steps_value still reads 9500.
            val progress = steps.coerceAtMost(resolvedGoal)
            setProgressBar(R.id.steps_progress, resolvedGoal, progress, false)
        }
    }

    /**
     * Drives every non-custom layout. It picks one of four visibility sets based on whether steps
     * is non-zero and whether a cached score exists.
     */
    private fun buildDefaultCollapsedView(
        steps: Int,
        showTitle: Boolean = true
    ): RemoteViews =
        RemoteViews(context.packageName, R.layout.notification_background_collapsed)
            .apply {
                if (showTitle) {
                    setTextViewText(R.id.title, appName)
                } else {
                    setViewVisibility(R.id.title, View.GONE)
                }

                // Reads only the cached score, so a persisted score from resolveWalkScore is never
                // shown in this layout.
                val score = currentBuildWalkScore
                // Zero counts as no steps, so a failed steps fetch, which was cached as 0, looks
                // the same as a day with no steps.
                val hasSteps = steps != 0
                val hasScore = score != null

                when {
                    // Both present: steps and score are shown side by side, separated by the
                    // summary dot.
                    hasSteps && hasScore -> {
                        setViewVisibility(R.id.steps_icon, View.VISIBLE)
                        setViewVisibility(R.id.steps_text, View.VISIBLE)
                        setViewVisibility(R.id.summary_dot, View.VISIBLE)
                        setViewVisibility(R.id.walk_icon, View.VISIBLE)
                        setViewVisibility(R.id.walk_score_text, View.VISIBLE)

                        setTextViewText(R.id.steps_text, "${context.getString(R.string.steps)}: $steps")
                        setTextViewText(R.id.walk_score_text,
                            "${context.getString(R.string.walk_score)}: ${score!!.toInt()}")
                    }

                    // Steps only: the dot and every walk-score view are hidden.
                    hasSteps -> {
                        setViewVisibility(R.id.steps_icon, View.VISIBLE)
                        setViewVisibility(R.id.steps_text, View.VISIBLE)

                        setViewVisibility(R.id.summary_dot, View.GONE)
                        setViewVisibility(R.id.walk_icon, View.GONE)
                        setViewVisibility(R.id.walk_score_text, View.GONE)

                        setTextViewText(R.id.steps_text, "${context.getString(R.string.steps)}: $steps")
                    }

                    // Score only: the steps icon and dot are hidden and the walk score text is
                    // filled in.
                    hasScore -> {
                        setViewVisibility(R.id.steps_icon, View.GONE)
                        setViewVisibility(R.id.steps_text, View.VISIBLE)

                        setViewVisibility(R.id.summary_dot, View.GONE)

                        setViewVisibility(R.id.walk_icon, View.VISIBLE)
                        setViewVisibility(R.id.walk_score_text, View.VISIBLE)

                        setTextViewText(R.id.walk_score_text,
                            "${context.getString(R.string.walk_score)}: ${score!!.toInt()}")
                    }

                    else -> {
                        setViewVisibility(R.id.steps_icon, View.GONE)
                        setViewVisibility(R.id.steps_text, View.VISIBLE)

                        setViewVisibility(R.id.summary_dot, View.GONE)
                        setViewVisibility(R.id.walk_icon, View.GONE)
                        setViewVisibility(R.id.walk_score_text, View.GONE)

                        setTextViewText(R.id.steps_text, context.getString(R.string.notification_default_text))
                    }
                }
            }

    /**
     * True when either cache field is set; decides between custom views and the plain default
     * text.
     */
    private fun hasStepsOrWalkScore(): Boolean {
        return currentBuildWalkScore != null || currentBuildSteps != null
    }


    /**
     * Looked up on each read from the package manager; gives an empty string if the app's own
     * package cannot be found.
     */
    val appName: String
        get() = try {
            with(context.packageManager) {
                val applicationInfo = getApplicationInfo(context.packageName, 0)
                applicationInfo.let { getApplicationLabel(it) }
            }.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Failed to get app name: ${e.message}")
            ""
        }

    /**
     * Sends a broadcast to NotificationDismissReceiver when the user swipes the notification away.
     * FLAG_UPDATE_CURRENT refreshes the existing intent for this request code, and FLAG_IMMUTABLE
     * declares the mutability that newer Android versions require.
     */
    private fun createDeleteIntent(): PendingIntent {
        val intent = Intent(context, NotificationDismissReceiver::class.java)
        return PendingIntent.getBroadcast(
            context,
            NOTIFICATION_DISMISS_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
