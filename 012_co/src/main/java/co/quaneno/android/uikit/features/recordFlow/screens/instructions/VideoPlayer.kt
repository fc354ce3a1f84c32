package co.quaneno.android.uikit.features.recordFlow.screens.instructions

import android.net.Uri
import androidx.annotation.OptIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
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

/**
 * Plays videoUri on a loop in a PlayerView and shows a shimmer placeholder while the player
 * reports buffering; the player lives as long as this composable and is released when it leaves
 * composition.
 */
@OptIn(UnstableApi::class)
@Composable
fun VideoPlayer(modifier: Modifier, videoUri: Uri) {
    val context = LocalContext.current

    // Initialize PlayerView/Player
    val playerView = remember {
        PlayerView(context).apply {
            // Zoom fills the view and crops the video to keep its aspect ratio.
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            // Built once inside remember with no keys, so a later videoUri does not rebuild the
            // player; it reaches it only through the AndroidView update block.
            val exoPlayer = ExoPlayer.Builder(context)
                .build()
                .apply {
                    setMediaItem(MediaItem.fromUri(videoUri))
                    prepare()
                    // Playback starts on its own once prepare has loaded enough, and
                    // REPEAT_MODE_ONE restarts the same item when it ends.
                    playWhenReady = true
                    repeatMode = Player.REPEAT_MODE_ONE
                }
            player = exoPlayer
        }
    }

    // State for showing/hiding buffering shimmer
    var isBuffering by remember { mutableStateOf(true) }

    // Track player state changes
    val player = playerView.player
    // Keyed on the player, which stays the same because playerView is remembered, so the listener
    // is added once and removed on dispose.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Any state other than BUFFERING hides the shimmer, e.g. READY after loading;
                // since isBuffering starts true, the shimmer shows until that first change.
                isBuffering = state == Player.STATE_BUFFERING
            }
        }
        player?.addListener(listener)
        onDispose {
            player?.removeListener(listener)
        }
    }

    // Layout with AndroidView and optional Shimmer overlay
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // update runs after factory and on recomposition, setting the current videoUri as the
        // media item.
        AndroidView(
            factory = { playerView },
            modifier = Modifier.fillMaxSize(),
            update = { it.player?.setMediaItem(MediaItem.fromUri(videoUri)) }
        )

        // Show shimmer while buffering
        if (isBuffering) {
            // Fixed at 200dp high in the top-left corner, not the box's full size.
            ShimmerBox(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
            )
        }
    }

    // Release the player when the composable is disposed
    DisposableEffect(playerView) {
        onDispose {
            playerView.player?.apply {
                stop()
                release()
            }
            // Leaves the view holding no reference to the released player.
            playerView.player = null
        }
    }
}
