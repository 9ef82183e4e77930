import androidx.compose.ui.focus.FocusRequester

private fun requestTagFocus(tagFocus: FocusRequester) {
    // Any exception from requestFocus is swallowed, so focusing is best-effort.
    runCatching { tagFocus.requestFocus() }
}
