/*
 * Reorders the active tags when one tag chip is dragged onto another. On drag start it marks the
 * tag as dragging and sets the finger position, and each drag event moves the finger and the
 * visual offset by the same delta. On release, the chip rectangle under the finger is the drop
 * target, the dragged tag moves to that index, and the new order is saved in a coroutine. Ending
 * and cancelling both clear the dragging state and offset.
 */
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import planb.UserTagDto

suspend fun PointerInputScope.detectTagDrag(
    tag: UserTagDto,
    tagChipRects: HashMap<String, Rect>,
    draggingTag: MutableState<String?>,
    tagDragFinger: MutableState<Offset>,
    tagDragOffset: MutableState<Offset>,
    activeTags: List<Pair<UserTagDto, Double>>,
    scope: CoroutineScope,
    userTags: MutableState<List<UserTagDto>>,
) {
    detectDragGestures(
        onDragStart = { offset ->
            draggingTag.value = tag.name
            val start = tagChipRects[tag.name]?.topLeft ?: Offset.Zero
            tagDragFinger.value = start + offset
            tagDragOffset.value = Offset.Zero
        },
        onDragEnd = {
            val src = draggingTag.value
            // The chip under the finger, other than the dragged one, is the drop target.
            val destination = tagChipRects.entries.firstOrNull { (name, rect) ->
                name != src && rect.contains(tagDragFinger.value)
            }?.key
            if (src != null && destination != null) {
                val order = activeTags.map { it.first.name }.toMutableList()
                val fi = order.indexOf(src)
                val ti = order.indexOf(destination)
                // A name missing from activeTags gives -1 and skips the reorder.
                if (fi >= 0 && ti >= 0 && fi != ti) {
                    order.removeAt(fi)
                    // With order [A, B, C], dragging A onto C removes A to give [B, C], then
                    // inserts it at 2, giving [B, C, A].
                    order.add(ti, src)
                    scope.launch { saveTagOrder(order, userTags) }
                }
            }
            draggingTag.value = null
            tagDragOffset.value = Offset.Zero
        },
        onDragCancel = {
            draggingTag.value = null
            tagDragOffset.value = Offset.Zero
        },
        onDrag = { change, delta ->
            change.consume()
            tagDragOffset.value += delta
            tagDragFinger.value += delta
        },
    )
}
