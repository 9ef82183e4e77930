/*
 * Wraps a reload of habit subscriptions, usage history, charges and stats as a no-argument
 * function, usable wherever a plain callback is expected.
 */
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import planb.DimensionChargeDto
import planb.StatsDto

class ReloadAction(
    private val scope: CoroutineScope,
    private val habitSubs: MutableState<Map<String, Map<String, String>>>,
    private val usageHistory: MutableState<Map<String, Map<String, Int>>>,
    private val charges: MutableState<Map<String, DimensionChargeDto>>,
    private val stats: MutableState<StatsDto?>
) : () -> Unit {
    override fun invoke() {
        // Each call runs the reload in the scope captured at construction.
        scope.reload(habitSubs, usageHistory, charges, stats)
    }
}
