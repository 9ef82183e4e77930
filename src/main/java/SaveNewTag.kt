import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import planb.ApiClient
import planb.UserTagDto

suspend fun saveNewTag(
    nm: String,
    col: String,
    scope: CoroutineScope,
    userTags: MutableState<List<UserTagDto>>,
) {
    ApiClient.api.saveUserTag(UserTagDto(nm, col))
    scope.loadTags(userTags)
}
