package co.quaneno.android.core.monitoring.background.notification

import android.content.Context
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import androidx.core.content.res.ResourcesCompat
import co.quaneno.android.core.R
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "NotificationIconResolver"

/**
 * Resolves the foreground-service notification's small icon to a **loadable** drawable, falling
 * back to an SDK default when the supplied/persisted resource can't be resolved.
 *
 * A drawable resource ID may no longer point to a loadable drawable (for example a stale ID after
 * an app update). [resolve] loads the drawable with `ResourcesCompat.getDrawable` at resolve time,
 * so such an icon degrades to [fallbackIcon] instead of failing when the notification is built.
 */
internal object NotificationIconResolver {

    /**
     * SDK default icon used when the requested one cannot be loaded.
     */
    @DrawableRes
    val fallbackIcon: Int = R.drawable.ic_ost_activity

    /**
     * Cache keyed by the requested ID, so each ID is probed (and a failure logged) only once.
     */
    private val resolutionCache = ConcurrentHashMap<Int, Int>()

    @VisibleForTesting
    fun clearCache() {
        // Later resolve calls probe, and log, again.
        resolutionCache.clear()
    }

    /**
     * Returns [iconRes] when it resolves to a loadable drawable in [context]; otherwise logs a
     * warning and returns [fallbackIcon]. A `null` or `0` ID returns [fallbackIcon].
     */
    @DrawableRes
    fun resolve(context: Context, @DrawableRes iconRes: Int?): Int {
        // Zero is never a valid resource ID, so it and null skip both the probe and the cache.
        if (iconRes == null || iconRes == 0) return fallbackIcon
        // Concurrent first calls for one ID may each probe; the stored result then serves every
        // later call, whatever the context or theme.
        return resolutionCache.getOrPut(iconRes) { loadTestAndLog(context, iconRes) }
    }

    @DrawableRes
    private fun loadTestAndLog(context: Context, @DrawableRes iconRes: Int): Int = when {
        isLoadable(context, iconRes) -> iconRes
        else -> {
            ("Notification icon 0x${Integer.toHexString(iconRes)} does not resolve to a loadable " +
                "drawable (stale resource ID after an app update?) — falling back to the " +
                "SDK default").let { Log.w(TAG, it) }
            // The fallback is what gets cached for this ID, so later calls skip the probe and the
            // warning.
            iconRes.let { fallbackIcon }
        }
    }

    /**
     * `true` when [iconRes] is non-zero and `ResourcesCompat.getDrawable` loads it without throwing.
     */
    fun isLoadable(context: Context, @DrawableRes iconRes: Int): Boolean = when (iconRes) {
        0 -> false
        else -> try {
            // A null drawable counts as unloadable, the same as a thrown exception.
            ResourcesCompat.getDrawable(context.resources, iconRes, context.theme) != null
        } catch (_: Exception) {
            false // Resources.NotFoundException / Resources.Theme.ThemeException
        }
    }

    /**
     * Package-qualified name (`"package:type/entry"`) for [iconRes], or `null` when it can't be
     * resolved.
     */
    fun entryName(context: Context, @DrawableRes iconRes: Int): String? = try {
        context.resources.getResourceName(iconRes)
    } catch (_: Exception) {
        null
    }

    /**
     * Looks up a package-qualified [name] against the current resources; returns `null` when it
     * doesn't resolve.
     */
    @DrawableRes
    fun idForName(context: Context, name: String): Int? = try {
        // With no type given, the name must carry its type, as entryName's form does;
        // getIdentifier returns 0 when nothing matches.
        context.resources
            .getIdentifier(name, null, context.packageName)
            .takeIf { it != 0 }
    } catch (_: Exception) {
        null
    }

    /**
     * Restore an icon from a persisted [persistedName].
     *
     * Looks it up via [idForName] and [resolve]s it, which also catches a name that resolves but no
     * longer loads. Returns [fallbackIcon] when nothing resolves at all.
     */
    @DrawableRes
    fun resolvePersisted(context: Context, persistedName: String?): Int = when {
        // Routing through resolve applies the load check and the cache, so a name that now maps to
        // an unloadable ID yields fallbackIcon.
        persistedName != null -> idForName(context, persistedName)
            ?.let { resolve(context, it) } ?: fallbackIcon
        else -> fallbackIcon
    }
}
