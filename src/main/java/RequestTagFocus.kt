/*
 * Asks the tag field for focus, ignoring any exception that call throws.
 */
import androidx.compose.ui.focus.FocusRequester

fun requestTagFocus(tagFocus: FocusRequester) {
    runCatching { tagFocus.requestFocus() }
}
