/*
 * Plays a looping video from a URI inside a Compose layout by hosting a media3 PlayerView, and
 * shows a shimmer placeholder while playback is buffering. The view and its ExoPlayer are created
 * once and shared by three parts: an effect that tracks buffering, the AndroidView host, and a
 * final effect that releases the player.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.instructions

import android.net.Uri
import androidx.annotation.OptIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import co.quaneno.android.uikit.features.summary.components.ShimmerBox

@OptIn(UnstableApi::class)
@Composable
fun VideoPlayer(
    modifier: Modifier,
    videoUri: Uri,
) {
    val context = LocalContext.current

    // Built with no remember keys, so the view and player survive recomposition, and a later
    // videoUri reaches the player only through the update block below.
    val playerView = remember {
        PlayerView(context).apply {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            player = ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(videoUri))
                prepare()
                playWhenReady = true
                repeatMode = Player.REPEAT_MODE_ONE
            }
        }
    }
    // Starts true so the shimmer shows before the player reports its first state.
    val isBuffering = remember { mutableStateOf(true) }

    DisposableEffect(playerView.player) {
        val exoPlayer = playerView.player
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Any state other than buffering, including ready, ended or idle, hides the
                // shimmer.
                isBuffering.value = (state == Player.STATE_BUFFERING)
            }
        }
        exoPlayer?.addListener(listener)
        onDispose { exoPlayer?.removeListener(listener) }
    }

    Box(modifier) {
        AndroidView(
            factory = {
                playerView
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                if (view.player != null) {
                    view.player?.setMediaItem(MediaItem.fromUri(videoUri))
                }
            }
        )

        if (isBuffering.value) {
            // Drawn after the video in the Box, so it sits on top of it.
            ShimmerBox(Modifier.fillMaxWidth().height(200.dp))
        }
    }

    // Releases the player when this composable leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            playerView.player?.release()
        }
    }
}
