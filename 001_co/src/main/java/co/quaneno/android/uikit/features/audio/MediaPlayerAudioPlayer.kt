/*
 * Plays raw-resource clips with at most one MediaPlayer, held in player. Each new clip first
 * releases the previous player. Completion and failure both release the current one, and the
 * enabled flag gates all playback.
 */
package co.quaneno.android.uikit.features.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import androidx.annotation.RawRes

/** [AudioPlayer] over a MediaPlayer per clip; a new clip stops the one playing. Disabled, it plays nothing. */
class MediaPlayerAudioPlayer(private val context: Context) : AudioPlayer {
    private var enabled = true
    /**
     * Null whenever no clip is loaded. Every exit path below goes through stopCurrentAudio, which
     * releases and clears it.
     */
    private var player: MediaPlayer? = null

    /**
     * isPlaying can throw on a player in a bad state; such a throw reads as false.
     */
    override val isPlaying: Boolean get() = runCatching { player?.isPlaying == true }.getOrDefault(false)

    override fun enable(enable: Boolean) {
        enabled = enable
        // Disabling also cuts off a clip that is already playing.
        if (!enable) stopCurrentAudio()
    }

    override fun playAudio(@RawRes resId: Int) {
        if (!enabled) return
        stopCurrentAudio()
        try {
            val mp = MediaPlayer()
            // Stored before setup, so a failure in setDataSource or prepare is cleaned up by
            // stopCurrentAudio in the catch block.
            player = mp
            mp.apply {
                setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_MEDIA).build(),
                )
                context.resources.openRawResourceFd(resId).use { setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                // The identity check stops a late completion from an older player from releasing a
                // newer one.
                setOnCompletionListener { if (player === it) stopCurrentAudio() }
                // prepare is synchronous and blocks the calling thread until the clip is ready.
                prepare()
                start()
            }
        } catch (e: Exception) {
            Log.w("MediaPlayerAudioPlayer", "cannot play $resId: ${e.message}")
            stopCurrentAudio()
        }
    }

    override fun stopCurrentAudio() {
        // stop throws on a player that never started, so it is wrapped. release runs in every
        // case.
        player?.let { runCatching { it.stop() }; it.release() }
        player = null
    }
}
