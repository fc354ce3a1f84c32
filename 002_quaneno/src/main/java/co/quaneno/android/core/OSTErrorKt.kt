/*
 * Builds an OSTErrorImpl of the receiver type with the given message.
 */
package co.quaneno.android.core

fun OSTError.Type.toError(message: String): OSTError = OSTErrorImpl(this, message)
