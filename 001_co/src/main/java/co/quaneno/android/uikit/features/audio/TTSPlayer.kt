/*
 * Contract for a text-to-speech player: toggle, speak localized text, stop, query state, and
 * completion callback.
 */
package co.quaneno.android.uikit.features.audio

import java.util.Locale

interface TTSPlayer {
    fun enable(enable: Boolean)
    fun speak(text: String, locale: Locale)
    fun stopCurrentSpeech()
    fun isSpeaking(): Boolean
    fun setOnDoneListener(callback: (() -> Unit)?)
}
