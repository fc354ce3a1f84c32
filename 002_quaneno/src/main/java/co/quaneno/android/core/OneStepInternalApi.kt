package co.quaneno.android.core

/**
 * Opt-in annotation for advanced OneStep SDK API, such as consumer-issued auth and multi-patient (clinician) contexts.
 */
@RequiresOptIn(
    message = "Advanced OneStep SDK API. Required for consumer-issued auth and multi-patient (clinician) contexts. " +
        "Opt in only if you need either.",
    level = RequiresOptIn.Level.ERROR
)
/**
 * Only functions and properties can carry this marker, not classes.
 */
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
)
/**
 * Kept in class files, so callers in other modules must opt in.
 */
@Retention(AnnotationRetention.BINARY)
public annotation class OneStepInternalApi
