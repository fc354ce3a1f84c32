/*
 * Draws a liquid-fill progress indicator: a filled shape whose top edge is a sine wave sitting at
 * the height given by percent. The amplitude animates over 600ms between 24dp and 0, reaching 0
 * when isFlat is set or percent reaches 100. The phase loops only while the wave is not flat and
 * still has some amplitude, and the Canvas samples the wave along the width to build one closed
 * path.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp

import kotlin.math.sin

/*
 * Water Fill Wave — 液态进度可视化（Canvas 实现）
 *
 * 目标
 * - 使用画布绘制水位与波浪曲线；
 * - 在 isFlat 或 100% 时振幅降为 0，切换为静水态（无相位动画）；
 * - 提供平滑的振幅渐变动画和持续的相位动画。
 *
 * 设计要点
 * - 绘制采用 Canvas {} 的 DrawScope；
 * - 使用 Path 构建波浪曲线；
 * - 振幅通过 animateFloatAsState 以 tween 平滑过渡；
 * - 相位使用 InfiniteTransition 持续动画，产生波浪运动视觉效果。
 */

@Composable
fun WaterFillWave(
    modifier: Modifier = Modifier,
    percent: Float,        // 0..100 进度
    color: Color,          // 当前填充颜色
    isFlat: Boolean = false // 为 true 时使用静水
) {
    // 波浪振幅目标值（isFlat 或 percent>=100 时为 0）
    val amplitudeDp = 24.dp
    val amplitudeTarget = if (isFlat || percent >= 100f) 0f else amplitudeDp.value

    // 平滑振幅动画（淡入/淡出波浪）
    val animatedAmplitudeDp by animateFloatAsState(
        targetValue = amplitudeTarget,
        animationSpec = tween(durationMillis = 600), // 过渡时长 600ms
        label = "waveAmplitude"
    )

    // 波浪相位动画：使用 InfiniteTransition 持续推进，形成运动波浪
    val phase by if (!isFlat && animatedAmplitudeDp > 0f) {
        // Phase runs from 0 to 2π every 2000ms at a steady rate; because sine repeats every 2π,
        // the restart at 0 leaves no visible jump.
        val infiniteTransition = rememberInfiniteTransition(label = "wavePhase")
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 2 * Math.PI.toFloat(), // 完整周期
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 2000, easing = LinearEasing) // 波浪速度
            ),
            label = "phase"
        )
    } else {
        remember { mutableFloatStateOf(0f) } // isFlat 或振幅为 0 时无动画
    }

    Canvas(modifier = modifier) {
        // 归一化进度到 [0f,1f]，避免越界
        val p = percent.coerceIn(0f, 100f) / 100f

        val w = size.width
        val h = size.height
        // Also keeps wavelength above zero for the division below.
        if (w == 0f || h == 0f) return@Canvas

        // 水位线 y（由上至下）
        val waterLevel = h * (1f - p)

        // 波浪参数（使用动画振幅与相位）
        val amplitude = animatedAmplitudeDp.dp.toPx()
        // Fits 1.5 wave cycles across the width.
        val wavelength = w / 1.5f
        val stepPx = 8.dp.toPx()

        // 生成波浪 Path
        val wavePath = Path().apply {
            moveTo(0f, waterLevel)
            var x = 0f
            // Samples every 8dp, and the last sample may fall short of w: with w=100px and a 24px
            // step, sampling stops at x=96, and the lineTo below then drops straight to the
            // bottom-right corner.
            while (x <= w) {
                // Y grows downward, so positive sine values push the curve below the water level.
                val y = (waterLevel + amplitude * sin(2.0 * Math.PI * x / wavelength + phase)).toFloat()
                lineTo(x, y)
                x += stepPx
            }
            lineTo(w, h)
            lineTo(0f, h)
            close()
        }
        drawPath(path = wavePath, color = color)
    }
}
