package co.quaneno.android.core.internal.utils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

// HMAC-SHA256 of the distinct ID, keyed by this string, as lowercase hex.
// Returns null when the key is blank.
internal fun String.generateHmac(distinctId: String): String? {
    if (this.isBlank()) return null

    val algorithm = "HmacSHA256"
    val secretKeySpec = SecretKeySpec(this.toByteArray(Charsets.UTF_8), algorithm)

    // A fresh Mac per call means concurrent callers never share state.
    val mac = Mac.getInstance(algorithm)
    mac.init(secretKeySpec)

    val hmacBytes = mac.doFinal(distinctId.toByteArray(Charsets.UTF_8))
    // Each byte becomes two hex digits, so the SHA-256 result is always 64 characters.
    return hmacBytes.joinToString(separator = "") { byte -> "%02x".format(byte) }
}
