/*
 * Describes where audio comes from: a raw resource id or a URL string.
 */
package co.quaneno.android.uikit.features.audio

sealed class AudioSource {

    data class RawResource(val resId: Int) : AudioSource()

    data class Url(val url: String) : AudioSource()
}
