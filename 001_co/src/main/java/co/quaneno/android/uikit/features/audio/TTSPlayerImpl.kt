/*
 * Wraps the platform TextToSpeech engine, whose setup finishes asynchronously. Until the setup
 * callback runs, speak keeps only the latest request in pending; the callback then sets
 * initialized and ready and replays that request. After a failed setup, speak calls the done
 * listener at once, so callers waiting for completion do not wait forever. Each utterance flushes
 * whatever is still being spoken.
 */
package co.quaneno.android.uikit.features.audio

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale
import java.util.UUID

/**
 * [TTSPlayer] over the platform's TextToSpeech; text asked for before the engine is ready is spoken once it is. Without a
 * working engine nothing is spoken and the done listener is told so at once.
 */
class TTSPlayerImpl(context: Context) : TTSPlayer {
    private var enabled = true
    /**
     * True once the engine's setup callback has run, whether it succeeded or not. ready is true
     * only on success.
     */
    private var initialized = false
    private var ready = false
    /**
     * Holds a single request. A second call before setup finishes replaces the first.
     */
    private var pending: Pair<String, Locale>? = null
    private var onDone: (() -> Unit)? = null

    private val tts: TextToSpeech = TextToSpeech(context.applicationContext) { status ->
        initialized = true
        ready = status == TextToSpeech.SUCCESS
        // Replays through speak. If setup failed, that call reports done instead of speaking.
        pending?.let { (text, locale) -> pending = null; speak(text, locale) }
    }.apply {
        setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) = Unit
            // Normal completion and errors both end in the same done callback.
            override fun onDone(utteranceId: String?) { onDone?.invoke() }
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) { onDone?.invoke() }
        })
    }

    override fun enable(enable: Boolean) {
        enabled = enable
        if (!enable) stopCurrentSpeech()
    }

    override fun speak(text: String, locale: Locale) {
        if (!enabled) return
        if (!ready) {
            // A failed engine reports done immediately; an engine still starting keeps the text
            // for the setup callback.
            if (initialized) onDone?.invoke() else pending = text to locale
            return
        }
        tts.language = locale
        // QUEUE_FLUSH drops anything still speaking, and every call gets a new random utterance
        // id.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
    }

    override fun stopCurrentSpeech() {
        pending = null
        // A pending request is dropped too. The engine is stopped only once it is ready.
        if (ready) tts.stop()
    }

    override fun isSpeaking(): Boolean = ready && tts.isSpeaking

    override fun setOnDoneListener(callback: (() -> Unit)?) {
        onDone = callback
    }
}
