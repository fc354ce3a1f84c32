/*
 * Marks dragging as started; the drag start offset is ignored.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

suspend fun setDraggingOnDragStart(isDragging: MutableState<Boolean>, offset: Offset) {
    isDragging.value = true
}
