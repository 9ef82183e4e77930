/*
 * Packages a task drop as a no-argument function, forwarding the captured drop zones, tasks,
 * delivery handler, user tags and week days to dropTask on each call. inboxZone is held as an
 * array, so later writes to its elements are seen when it runs.
 */
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect
import planb.TaskDto
import planb.UserTagDto
import java.time.LocalDate

private class DropTaskAction(
    private val inboxZone: Array<Rect?>,
    private val dayZones: SnapshotStateMap<Int, Rect>,
    private val tasks: List<TaskDto>,
    private val taskDelivery: TaskDelivery,
    private val userTags: MutableState<List<UserTagDto>>,
    private val weekDays: List<LocalDate>
) : () -> Unit {
    override fun invoke() =
        dropTask(inboxZone, dayZones, tasks, taskDelivery, userTags, weekDays)
}
