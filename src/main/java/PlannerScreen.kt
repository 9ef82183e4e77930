/*
 * Desktop Compose screen for a planner backed by a REST service. It loads tags, habit
 * subscriptions, usage history, per-tag charges and stats into state holders and shows them, lets
 * the user drag tag chips to reorder them, and adds tags from two text fields. Each fetch runs on
 * the screen's coroutine scope and writes into its own MutableState, so the UI recomposes when a
 * reply lands.
 */
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.text.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.*
import androidx.compose.ui.geometry.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.*
import androidx.compose.ui.unit.*
import androidx.compose.ui.window.*
import kotlinx.coroutines.*
import planb.*

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Plan B") { PlannerScreen() }
}

@Composable
fun PlannerScreen() {
    val scope = rememberCoroutineScope()
    val habitSubs = remember { mutableStateOf(mapOf<String, Map<String, String>>()) }
    val usageHistory = remember { mutableStateOf(mapOf<String, Map<String, Int>>()) }
    val charges = remember { mutableStateOf(mapOf<String, DimensionChargeDto>()) }
    val stats = remember { mutableStateOf<StatsDto?>(null) }
    val userTags = remember { mutableStateOf(listOf<UserTagDto>()) }
    // Plain HashMap, not state: chip bounds are rewritten on each layout pass without causing
    // recomposition, keyed by tag name for the drag handler.
    val tagChipRects = remember { HashMap<String, Rect>() }
    val draggingTag = remember { mutableStateOf<String?>(null) }
    val tagDragFinger = remember { mutableStateOf(Offset.Zero) }
    val tagDragOffset = remember { mutableStateOf(Offset.Zero) }
    val tagFocus = remember { FocusRequester() }
    var name by remember { mutableStateOf("") }
    var color by remember { mutableStateOf("#88CCFF") }
    var error by remember { mutableStateOf("") }
    val reload = remember { ReloadAction(scope, habitSubs, usageHistory, charges, stats) }
    // Each tag is paired with its charge, or 0.0 when charges has no entry for its name, so a tag
    // "play" without a charge shows as "play 0.0".
    val activeTags = userTags.value.map { it to (charges.value[it.name]?.charge ?: 0.0) }
    // Keyed on Unit, so the first loads and the focus request run once when the screen enters
    // composition, not on each recomposition.
    LaunchedEffect(Unit) {
        reload()
        scope.loadTags(userTags)
        requestTagFocus(tagFocus)
    }
    val field = Modifier.background(Color.LightGray).padding(4.dp)
    Column(Modifier.padding(8.dp)) {
        BasicText("Reload", field.clickable(onClick = reload))
        BasicText("Stats: ${stats.value}\nHabits: ${habitSubs.value}\nUsage: ${usageHistory.value}")
        Row {
            for ((tag, charge) in activeTags) {
                BasicText(
                    "${tag.name} $charge",
                    Modifier.padding(4.dp)
                        .onGloballyPositioned { tagChipRects[tag.name] = it.boundsInRoot() }
                        .offset { if (draggingTag.value == tag.name) tagDragOffset.value.round() else IntOffset.Zero }
                        .background(Color(("FF" + tag.color.drop(1)).toLongOrNull(16) ?: 0xFFCCCCCC))
                        // Keyed on activeTags too, so that no chip drags with an old order.
                        .pointerInput(tag, activeTags) {
                            detectTagDrag(tag, tagChipRects, draggingTag, tagDragFinger, tagDragOffset, activeTags, scope, userTags)
                        }
                        .padding(8.dp),
                )
            }
        }
        BasicTextField(name, { name = it }, field.focusRequester(tagFocus))
        BasicTextField(color, { color = it }, field)
        // On success error is cleared to ""; any exception from saveNewTag is shown as its string.
        BasicText("Add tag", field.clickable { scope.launch { error = runCatching { saveNewTag(name, color, scope, userTags) }.fold({ "" }, { "$it" }) } })
        BasicText(error)
    }
}

fun CoroutineScope.loadTags(userTags: MutableState<List<UserTagDto>>) {
    // A failed request is swallowed and leaves the previous tag list in place.
    launch { runCatching { userTags.value = ApiClient.api.tags() } }
}

fun CoroutineScope.reload(
    habitSubs: MutableState<Map<String, Map<String, String>>>,
    usageHistory: MutableState<Map<String, Map<String, Int>>>,
    charges: MutableState<Map<String, DimensionChargeDto>>,
    stats: MutableState<StatsDto?>,
) {
    // The four requests run as separate coroutines, so a failure leaves only its own state
    // unchanged.
    launch { runCatching { habitSubs.value = ApiClient.api.habitSubs() } }
    launch { runCatching { usageHistory.value = ApiClient.api.usageHistory() } }
    launch { runCatching { charges.value = ApiClient.api.charges() } }
    launch { runCatching { stats.value = ApiClient.api.stats() } }
}

suspend fun saveTagOrder(order: List<String>, userTags: MutableState<List<UserTagDto>>) {
    // Each tag gets its index as its order, sent one request at a time; the first failure stops
    // the rest, and the tags are reloaded either way.
    runCatching { order.forEachIndexed { i, name -> ApiClient.api.saveTagPlace(name, mapOf("order" to i)) } }
    // coroutineScope waits for the reload launched inside it to finish before this function
    // returns.
    coroutineScope { loadTags(userTags) }
}
