/*
 * Saves a new named, colored tag through the API, then reloads the tags into userTags once the
 * save returns.
 */
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import planb.ApiClient
import planb.UserTagDto

suspend fun saveNewTag(
    name: String,
    color: String,
    scope: CoroutineScope,
    userTags: MutableState<List<UserTagDto>>,
) {
    ApiClient.api.saveUserTag(UserTagDto(name, color))
    scope.loadTags(userTags)
}
