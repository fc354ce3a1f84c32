/*
 * Plays a video from a Uri in a loop, starting on its own, by hosting a media3 PlayerView inside
 * Compose. The view is remembered once per composition and holds the ExoPlayer. A keyed effect
 * releases that player when the Uri changes or the composable leaves, then builds a new one
 * whenever the view has none.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.instructions

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

@Composable
fun VideoPlayer(
    modifier: Modifier,
    videoUri: Uri
) {
    val context = LocalContext.current
    // No key is passed to remember, so this first player is built only with the Uri seen on first
    // composition.
    val player = remember {
        PlayerView(context).apply {
            val exoPlayer =
                ExoPlayer.Builder(context).build().apply {
                    setMediaItem(MediaItem.fromUri(videoUri))
                    prepare()
                    playWhenReady = true
                    repeatMode = Player.REPEAT_MODE_ALL
                }
            player = exoPlayer
        }
    }
    AndroidView(factory = { player },
        modifier = modifier,
        update = { view ->
            view.player?.setMediaItem(MediaItem.fromUri(videoUri))
        })

    // When videoUri changes, the previous onDispose runs first and clears player.player, so the
    // null check builds a player for the new Uri.
    DisposableEffect(key1 = videoUri) {
        if (player.player == null) {
            player.player = ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(videoUri))
                prepare()
                playWhenReady = true
                repeatMode = Player.REPEAT_MODE_ALL
            }
        }
        // Captured here so that onDispose stops and releases exactly this player, even if the
        // view's player is replaced later.
        val exoPlayer = player.player
        onDispose {
            exoPlayer?.stop()
            exoPlayer?.release()
            player.player = null
        }
    }
}
