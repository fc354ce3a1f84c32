/*
 * Pairs a GreenSystem with an optional unit and thresholds; greenSystem has no default, so callers
 * must pass it, even as null.
 */
package co.quaneno.android.core.internal.data.domain

data class GreenSystemNorms(val unit: String? = null,
                            val greenSystem: GreenSystem?,
                            val above: Float? = null,
                            val below: Float? = null,
                            val inside: List<Float?>? = null,
                            val outside: List<Float?>? = null)
