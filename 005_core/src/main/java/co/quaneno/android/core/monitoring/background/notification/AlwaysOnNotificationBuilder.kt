/*
 * Builds the ongoing, low-priority foreground notification shown while background monitoring runs,
 * filled with today's step count and a walk score. Each buildNotification call first resets and
 * reloads a per-build cache of walk score and steps held in two fields, then picks a rendering
 * path from the global notification config. A native notification that passes validation is
 * returned untouched, and one that fails falls back to the default notification. Every other case
 * goes through buildStandardNotification, whose RemoteViews builders read that cache. The cache
 * must be cleared and loaded before any view is built, so one build should not overlap another on
 * the same instance.
 */
package co.quaneno.android.core.monitoring.background.notification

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
import co.quaneno.android.core.common.models.OSTNotificationSettings
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.common.utils.PendingIntentHelper
import co.quaneno.android.core.monitoring.OSTCustomNotificationConfig
import co.quaneno.android.core.monitoring.OSTDefaultNotificationConfig
import co.quaneno.android.core.monitoring.OSTNativeNotificationConfig
import co.quaneno.android.core.monitoring.OSTNotificationConfig

/**
 * Handles notification building for background activity monitoring.
 *
 * Supports three ways of configuring notifications via [OSTNotificationConfig]:
 *  - [OSTCustomNotificationConfig] → always rendered as a RemoteViews notification
 *  - [OSTDefaultNotificationConfig] → title/text override or the default RemoteViews notification
 *  - [OSTNativeNotificationConfig] → validated and used as-is; falls back to the default
 *    notification if validation fails
 */
class AlwaysOnNotificationBuilder(
    private val context: Context,
    private val dataProvider: NotificationDataProvider,
    private val channelId: String,
    private val preferenceManager: CorePreferences
) {

    /**
     * Per-build cache shared by the load step, resolveWalkScore and hasStepsOrWalkScore; null
     * means not yet loaded in the current build.
     */
    private var currentBuildWalkScore: Float? = null
    /**
     * Steps chosen for the current build; after ensureBuildDataLoaded it is never null, because it
     * falls back to 0.
     */
    private var currentBuildSteps: Int? = null

    companion object {
        /**
         * A fixed request code, so every build targets the same broadcast PendingIntent slot
         * instead of creating a new one.
         */
        private const val NOTIFICATION_DISMISS_REQUEST_CODE = 1002
    }

    /**
     * Ensures all buildNotification() required data is loaded (consolidated method)
     * This eliminates redundant async calls within a single buildNotification()
     */
    private suspend fun ensureBuildDataLoaded(sensorSteps: Int?) {
        // Load walk score if not cached (single async call)
        if (currentBuildWalkScore == null) {
            // Only assigned when the cache is empty, so within one build the provider is asked at
            // most once; the result may still be null.
            currentBuildWalkScore = dataProvider.getWalkScore()
        }

        // Determine steps with Google Fit integration (single async call)
        if (currentBuildSteps == null) {
            // getOrNull turns a failed or missing daily count into null, which drops through to
            // the sensor value below.
            val googleFitSteps = dataProvider.getDailySteps().getOrNull()
            // A positive provider count wins; zero or null falls back. Example: provider 0,
            // sensorSteps 1200 gives 1200; provider 0, sensorSteps null gives 0.
            currentBuildSteps = if (googleFitSteps != null && googleFitSteps > 0) {
                googleFitSteps
            } else {
                sensorSteps ?: 0
            }
        }
    }

    /**
     * Clears cached build data before a new buildNotification() run
     */
    private fun clearBuildCache() {
        // Resetting both fields forces the next ensureBuildDataLoaded to fetch fresh values rather
        // than reuse the previous build's numbers.
        currentBuildWalkScore = null
        currentBuildSteps = null
    }

    /**
     * Resolves the steps goal, preferring the custom config, then the persisted goal.
     * Used only by the OSTCustomNotificationConfig path.
     */
    private fun resolveStepsGoal(config: OSTCustomNotificationConfig?): Int {
        // A config's goal always wins, even if it is 0; the persisted goal and the 8000 default
        // apply only when no config is given.
        if (config != null) return config.stepsGoal
        return preferenceManager.notificationStepsGoal
            ?: 8000
    }

    /**
     * Resolves walk score from in-memory build cache or persisted fallback.
     * A persisted score older than seven days is ignored.
     */
    private fun resolveWalkScore(): Float? {
        // A score loaded in this build takes precedence over anything persisted.
        currentBuildWalkScore?.let { return it }

        // Fallback to persisted score
        val persistedScore = preferenceManager.notificationWalkScore
        // A timestamp of 0 or less counts as "never saved", so a stored score without a time is
        // ignored.
        val timestamp = preferenceManager.notificationWalkScoreTimestamp
        if (persistedScore != null && timestamp > 0) {
            // Age in milliseconds since the score was saved. A timestamp in the future gives a
            // negative age, which passes the check below.
            val age = System.currentTimeMillis() - timestamp
            // Seven days in milliseconds: 7 × 24 × 3600 × 1000. Example: a score saved 8 days ago
            // is about 691,200,000 ms old and is rejected.
            val sevenDaysMs = 604_800_000L
            if (age < sevenDaysMs) {
                return persistedScore
            }
        }
        // No fresh score is available, so the views hide or skip the walk-score section.
        return null
    }

    /**
     * Builds the foreground notification.
     *
     * Flow:
     * 1. If config is [OSTNativeNotificationConfig] → validate → use; on failure fall back
     * 2. If config is [OSTCustomNotificationConfig] → always use RemoteViews (never validated)
     * 3. If config is [OSTDefaultNotificationConfig] → partially overridden RemoteViews
     * 4. Otherwise (null) → standard notification
     */
    suspend fun buildNotification(sensorSteps: Int? = null): Notification {
        // Clearing must come before loading; otherwise the null checks in ensureBuildDataLoaded
        // would keep the last build's values.
        clearBuildCache()
        ensureBuildDataLoaded(sensorSteps)

        // After loading, the cache always holds a value, so the fallback to 0 only guards the
        // nullable type.
        val steps = currentBuildSteps ?: 0
        // The config is read on every build, so a change to the settings takes effect the next
        // time a notification is built.
        val config = OSTNotificationSettings.getBackgroundMonitoringOSTNotificationConfig()

        // Native notifications are the only case that needs validation
        if (config is OSTNativeNotificationConfig) {
            when (val result = NotificationValidator.validate(context, config.notification)) {
                is NotificationValidator.ValidationResult.Valid -> {
                    Log.d("AlwaysOnNotificationBuilder", "Using native notification from OSTNativeNotificationConfig")
                    // A valid native notification is returned as-is, with none of this class's
                    // icon, intents or step data applied.
                    return config.notification
                }

                is NotificationValidator.ValidationResult.Invalid -> {
                    NotificationValidator.logValidationErrors(result.errors)
                    Log.w("AlwaysOnNotificationBuilder", "Falling back to default notification due to validation errors")
                    // The fallback goes to buildDefaultNotification, which uses the stock icon and
                    // sets no DecoratedCustomViewStyle, unlike the standard path.
                    return buildDefaultNotification(steps)
                }
            }
        }

        // Custom, default and null configs all end up here; the native case has already returned
        // above.
        return buildStandardNotification(config, steps)
    }

    // Builds a standard notification

    private fun buildStandardNotification(config: OSTNotificationConfig?, steps: Int): Notification {
        // Only custom and default configs supply an icon; every other case uses the library's
        // activity icon.
        val iconRes = when (config) {
            is OSTCustomNotificationConfig -> config.icon
            is OSTDefaultNotificationConfig -> config.icon
            is OSTNativeNotificationConfig -> {
                Log.e("AlwaysOnNotificationBuilder", "OSTNativeNotificationConfig passed to buildStandardNotification - this is a bug")
                R.drawable.ic_ost_activity
            }

            else -> R.drawable.ic_ost_activity
        }

        // Tapping launches the app, and swiping the notification away sends a broadcast to
        // NotificationDismissReceiver; setOngoing with setAutoCancel(false) keeps the notification
        // in place after a tap.
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentIntent(PendingIntentHelper.createAppLaunchIntent(context))
            .setDeleteIntent(createDeleteIntent())
            .setAutoCancel(false)
            .setOngoing(true)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setSmallIcon(iconRes)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        // Chooses content by config type: a custom config gets its own collapsed and expanded
        // layouts, and the others get text or the default layouts.
        when (config) {
            is OSTCustomNotificationConfig -> {
                // The expanded view shows the step count against the goal with a progress bar,
                // while the collapsed view shows the one-line summary.
                val bigView = buildExpandedView(config, steps)
                val smallView = buildCollapsedView(config, steps)
                builder.setCustomContentView(smallView)
                    .setCustomBigContentView(bigView)
            }

            is OSTDefaultNotificationConfig -> {
                // The title is applied only when the config provides a producer and it returns a
                // non-null value.
                config.title?.invoke()?.let { builder.setContentTitle(it) }
                // setContentText returns the builder, so run only executes when config.text is
                // null. With text, the notification shows plain text; without it, it shows the
                // default custom views.
                config.text?.let { builder.setContentText(it()) } ?: run {
                    builder.setCustomContentView(buildDefaultCollapsedView(steps))
                    // The big view reuses the collapsed layout with its title hidden.
                    builder.setCustomBigContentView(buildDefaultCollapsedView(steps, showTitle = false))
                }
            }

            is OSTNativeNotificationConfig -> {
                Log.e("AlwaysOnNotificationBuilder", "OSTNativeNotificationConfig passed to buildStandardNotification - this is a bug")
                // Same content choice as the null-config branch below.
                if (hasStepsOrWalkScore()) {
                    builder.setCustomContentView(buildDefaultCollapsedView(steps))
                    builder.setCustomBigContentView(buildDefaultCollapsedView(steps, showTitle = false))
                } else {
                    builder.setContentText(context.getString(R.string.notification_default_text))
                }
            }

            else -> {
                // Shows the step and walk-score layout when either value was loaded, and plain
                // default text otherwise.
                if (hasStepsOrWalkScore()) {
                    builder.setCustomContentView(buildDefaultCollapsedView(steps))
                    builder.setCustomBigContentView(buildDefaultCollapsedView(steps, showTitle = false))
                } else {
                    builder.setContentText(context.getString(R.string.notification_default_text))
                }
            }
        }

        // Builds a Notification from the chosen content, intents and flags.
        return builder.build()
    }

    // Builds the default notification

    private fun buildDefaultNotification(steps: Int): Notification {
        // Same intents and flags as the standard path, with a fixed icon and no custom style; used
        // only when native validation fails.
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentIntent(PendingIntentHelper.createAppLaunchIntent(context))
            .setDeleteIntent(createDeleteIntent())
            .setAutoCancel(false)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_ost_activity)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        // The same content rule as the null-config branch in buildStandardNotification.
        if (hasStepsOrWalkScore()) {
            builder.setCustomContentView(buildDefaultCollapsedView(steps))
            builder.setCustomBigContentView(buildDefaultCollapsedView(steps, showTitle = false))
        } else {
            builder.setContentText(context.getString(R.string.notification_default_text))
        }

        return builder.build()
    }

    // RemoteView builders

    private fun buildCollapsedView(config: OSTCustomNotificationConfig, steps: Int): RemoteViews {
        // The title comes from the config's appName rather than the package label used by the
        // default views.
        val rv = RemoteViews(context.packageName, R.layout.notification_background_collapsed)
        rv.setTextViewText(R.id.title, config.appName)

        val walkScore = resolveWalkScore()
        // A count of exactly 0 is treated as "no steps", the same as a missing value.
        val hasSteps = steps != 0
        val hasWalkScore = walkScore != null

        // Configures UI components based on what data is available to display
        when {
            // Each branch sets all five views, so no visibility from the layout's defaults leaks
            // through. summary_dot appears only when both values are shown.
            hasSteps && hasWalkScore -> {
                rv.setViewVisibility(R.id.steps_icon, View.VISIBLE)
                rv.setViewVisibility(R.id.steps_text, View.VISIBLE)
                rv.setViewVisibility(R.id.summary_dot, View.VISIBLE)
                rv.setViewVisibility(R.id.walk_icon, View.VISIBLE)
                rv.setViewVisibility(R.id.walk_score_text, View.VISIBLE)
                rv.setTextViewText(R.id.steps_text, "${context.getString(R.string.steps)}: $steps")
                // toInt truncates, so a score of 73.9 is shown as 73; the !! holds because
                // hasWalkScore was checked.
                rv.setTextViewText(R.id.walk_score_text, "${context.getString(R.string.walk_score)}: ${walkScore!!.toInt()}")
            }

            hasSteps -> {
                rv.setViewVisibility(R.id.steps_icon, View.VISIBLE)
                rv.setViewVisibility(R.id.steps_text, View.VISIBLE)
                rv.setViewVisibility(R.id.summary_dot, View.GONE)
                rv.setViewVisibility(R.id.walk_icon, View.GONE)
                rv.setViewVisibility(R.id.walk_score_text, View.GONE)
                rv.setTextViewText(R.id.steps_text, "${context.getString(R.string.steps)}: $steps")
            }

            hasWalkScore -> {
                rv.setViewVisibility(R.id.steps_icon, View.GONE)
                rv.setViewVisibility(R.id.steps_text, View.GONE)
                rv.setViewVisibility(R.id.summary_dot, View.GONE)
                rv.setViewVisibility(R.id.walk_icon, View.VISIBLE)
                rv.setViewVisibility(R.id.walk_score_text, View.VISIBLE)
                rv.setTextViewText(R.id.walk_score_text, "${context.getString(R.string.walk_score)}: ${walkScore!!.toInt()}")
            }

            else -> {
                rv.setViewVisibility(R.id.steps_icon, View.GONE)
                // steps_text stays visible but shows the default message, so the row is never
                // empty.
                rv.setViewVisibility(R.id.steps_text, View.VISIBLE)
                rv.setViewVisibility(R.id.summary_dot, View.GONE)
                rv.setViewVisibility(R.id.walk_icon, View.GONE)
                rv.setViewVisibility(R.id.walk_score_text, View.GONE)
                rv.setTextViewText(R.id.steps_text, context.getString(R.string.notification_default_text))
            }
        }

        return rv
    }

    private fun buildExpandedView(config: OSTCustomNotificationConfig, steps: Int): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.notification_background_expanded)

        val walkScore = resolveWalkScore()
        // With no fresh score, the whole walk block is hidden rather than showing an empty value.
        if (walkScore == null) {
            val walkBlock = R.id.walk_block

            rv.setViewVisibility(walkBlock, View.GONE)
        } else {
            rv.setTextViewText(R.id.walk_score_value, walkScore.toInt().toString())
        }

        // The raw count is shown even when it exceeds the goal.
        rv.setTextViewText(R.id.steps_value, steps.toString())
        val stepsGoal = resolveStepsGoal(config)
        rv.setTextViewText(R.id.steps_goal, "of $stepsGoal")
        // The progress is capped at the goal. Example: 9500 steps with a goal of 8000 shows "9500
        // of 8000" with a full bar.
        rv.setProgressBar(R.id.steps_progress, stepsGoal, steps.coerceAtMost(stepsGoal), false)

        return rv
    }

    /**
     * Used for both the collapsed and big views on non-custom paths; showTitle false hides the
     * title row in the big view.
     */
    private fun buildDefaultCollapsedView(steps: Int, showTitle: Boolean = true): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.notification_background_collapsed)

        if (showTitle) {
            // getAppName may return an empty string if the package lookup fails.
            rv.setTextViewText(R.id.title, getAppName())
        } else {
            rv.setViewVisibility(R.id.title, View.GONE)
        }

        val walkScore = resolveWalkScore()
        // As in buildCollapsedView, 0 steps counts as no steps, and a stale or missing score
        // counts as no score.
        val hasSteps = steps != 0
        val hasWalkScore = walkScore != null

        // The branch logic matches buildCollapsedView exactly; a change to one should be mirrored
        // in the other.
        when {
            hasSteps && hasWalkScore -> {
                rv.setViewVisibility(R.id.steps_icon, View.VISIBLE)
                rv.setViewVisibility(R.id.steps_text, View.VISIBLE)
                rv.setViewVisibility(R.id.summary_dot, View.VISIBLE)
                rv.setViewVisibility(R.id.walk_icon, View.VISIBLE)
                rv.setViewVisibility(R.id.walk_score_text, View.VISIBLE)
                rv.setTextViewText(R.id.steps_text, "${context.getString(R.string.steps)}: $steps")
                rv.setTextViewText(R.id.walk_score_text, "${context.getString(R.string.walk_score)}: ${walkScore!!.toInt()}")
            }

            hasSteps -> {
                rv.setViewVisibility(R.id.steps_icon, View.VISIBLE)
                rv.setViewVisibility(R.id.steps_text, View.VISIBLE)
                rv.setViewVisibility(R.id.summary_dot, View.GONE)
                rv.setViewVisibility(R.id.walk_icon, View.GONE)
                rv.setViewVisibility(R.id.walk_score_text, View.GONE)
                rv.setTextViewText(R.id.steps_text, "${context.getString(R.string.steps)}: $steps")
            }

            hasWalkScore -> {
                rv.setViewVisibility(R.id.steps_icon, View.GONE)
                rv.setViewVisibility(R.id.steps_text, View.GONE)
                rv.setViewVisibility(R.id.summary_dot, View.GONE)
                rv.setViewVisibility(R.id.walk_icon, View.VISIBLE)
                rv.setViewVisibility(R.id.walk_score_text, View.VISIBLE)
                rv.setTextViewText(R.id.walk_score_text, "${context.getString(R.string.walk_score)}: ${walkScore!!.toInt()}")
            }

            else -> {
                rv.setViewVisibility(R.id.steps_icon, View.GONE)
                rv.setViewVisibility(R.id.steps_text, View.VISIBLE)
                rv.setViewVisibility(R.id.summary_dot, View.GONE)
                rv.setViewVisibility(R.id.walk_icon, View.GONE)
                rv.setViewVisibility(R.id.walk_score_text, View.GONE)
                rv.setTextViewText(R.id.steps_text, context.getString(R.string.notification_default_text))
            }
        }

        return rv
    }

    // Helper methods

    private fun hasStepsOrWalkScore(): Boolean {
        // This checks the cache, not the values passed to the view builders, so it counts as "has
        // data" whenever either field was filled during the current build.
        return currentBuildWalkScore != null || currentBuildSteps != null
    }

    /**
     * Public; returns the package's display label, or an empty string after logging when the
     * package cannot be found.
     */
    fun getAppName(): String {
        val packageManager = context.packageManager
        return try {
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("AlwaysOnNotificationBuilder", "Failed to get app name: ${e.message}")
            ""
        }
    }

    /**
     * A single broadcast PendingIntent that tells NotificationDismissReceiver the notification was
     * dismissed.
     */
    private fun createDeleteIntent(): PendingIntent {
        val intent = Intent(context, NotificationDismissReceiver::class.java)
        // FLAG_IMMUTABLE satisfies the mutability flag that newer Android versions require, and
        // FLAG_UPDATE_CURRENT reuses the existing intent registered under the same request code.
        return PendingIntent.getBroadcast(
            context,
            NOTIFICATION_DISMISS_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }
}
