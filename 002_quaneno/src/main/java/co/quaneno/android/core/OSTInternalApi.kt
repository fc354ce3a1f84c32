package co.quaneno.android.core

import kotlin.RequiresOptIn
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Marks declarations that are **internal OneStep SDK plumbing** — not a supported API for
 * customers.
 *
 * Declarations annotated with this are an implementation detail of the SDK. They may be
 * renamed, changed, or removed in any release without notice, so depending on them risks
 * silently breaking on a version bump. Using one (without an explicit opt-in) is a **compile
 * error**.
 *
 * What this is **not**: an extension point. To integrate with the SDK, always use the
 * **documented public API**, and do not implement internal interfaces to plug into SDK
 * machinery. If something you need appears to require an internal API, ask about a supported
 * path instead of reaching into the internals: needing one usually means a supported API is
 * actually missing.
 */
@RequiresOptIn(
    level = RequiresOptIn.Level.ERROR,
    message = "Internal OneStep SDK plumbing, not a supported API. It may change in any " +
        "release, and it is not an extension point — do not implement it. If you need this, ask " +
        "us: it usually means a supported API is missing.",
)
/**
 * BINARY keeps the annotation in compiled classes, so the opt-in error also applies to callers
 * building against the packaged library, but reflection cannot see it.
 */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.TYPEALIAS,
)
/**
 * Only these targets may carry the marker, so declarations of other kinds cannot be marked.
 */
annotation class OSTInternalApi
