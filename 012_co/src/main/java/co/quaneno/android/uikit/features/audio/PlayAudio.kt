/*
 * Plays an AudioSource from a composable, keeping one MediaPlayer for as long as the composable
 * stays in the composition. Changing the source or the loop flag resets the player and prepares it
 * asynchronously, and the prepared callback starts playback if play is true at that moment.
 * Changing play starts or pauses a prepared player, and leaving the composition stops and releases
 * it.
 */
package co.quaneno.android.uikit.features.audio

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

@Composable
fun PlayAudio(
    audioSource: AudioSource,
    play: Boolean,
    loop: Boolean = false
) {
    val context = LocalContext.current
    val mediaPlayer = remember { MediaPlayer() }
    mediaPlayer.setAudioAttributes(
        AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .build()
    )

    var isPrepared by remember { mutableStateOf(false) }
    // Lets the prepared callback read the latest play value rather than the value captured when
    // the effect started.
    val currentPlay by rememberUpdatedState(play)

    LaunchedEffect(audioSource, loop) {
        // Reset returns the player to its idle state so a new data source can be set, and
        // isPrepared stays false until preparation finishes.
        mediaPlayer.reset()
        isPrepared = false
        mediaPlayer.isLooping = loop

        when (audioSource) {
            is AudioSource.RawResource -> {
                val afd = context.resources.openRawResourceFd(audioSource.resId)
                mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
            }

            is AudioSource.Url -> {
                val uri = Uri.parse(audioSource.url)
                mediaPlayer.setDataSource(context, uri)
            }
        }

        mediaPlayer.prepareAsync()
        mediaPlayer.setOnPreparedListener {
            isPrepared = true

            // Starts only if play is currently true.
            if (currentPlay) {
                it.start()
            }
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }

            mediaPlayer.release()
        }
    }

    LaunchedEffect(play) {
        // Only a prepared player is started here; while preparation is still running, the prepared
        // callback does the starting instead.
        if (play && isPrepared) {
            mediaPlayer.start()
        } else if (!play && mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
    }
}
