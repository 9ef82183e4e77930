/*
 * UI tests that start json-server on a free port over a temporary copy of stubs/planb.json, point
 * the client at it, drive PlannerScreen and check results on screen and through the API.
 */
import androidx.compose.ui.test.*
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.*
import planb.*

@OptIn(ExperimentalTestApi::class)
class PlannerScreenTest {
    companion object {
        /**
         * Port 0 picks a free port; the socket closes so the server can bind it.
         */
        val port = ServerSocket(0).use { it.localPort }
        /**
         * Tests write to a copy, so the stub file stays unchanged.
         */
        val db = File("stubs/planb.json").copyTo(File.createTempFile("planb", ".json"), true)
        /**
         * --id name makes each tag's name its id, which PATCH tags/{name} relies on.
         */
        val server = ProcessBuilder("npx", "--yes", "json-server@0.17.4", "-q", "--id", "name", "--port", "$port", "$db")
            .start()

        init {
            System.setProperty("planb.api", "http://localhost:$port/")
            // Polls up to 300 times, 200 ms apart, until the server answers; this must follow the
            // property, since tags() first touches ApiClient.
            for (i in 1..300) if (runCatching { tags() }.isFailure) Thread.sleep(200) else break
        }

        @AfterClass @JvmStatic
        fun stop() = server.descendants().forEach { it.destroy() }

        fun tags() = runBlocking { ApiClient.api.tags() }
    }

    fun ComposeUiTest.open() {
        setContent { PlannerScreen() }
        // The screen counts as loaded once the "play 0.0" chip appears.
        waitUntilExactlyOneExists(hasText("play 0.0"), 9000)
    }

    fun ComposeUiTest.drag(chip: String, onto: String) {
        val (from, to) = listOf(chip, onto).map { onNodeWithText(it, true).fetchSemanticsNode().boundsInRoot.center }
        // Swipes by the distance between the two centers, ending over the target.
        onNodeWithText(chip, true).performTouchInput { swipe(center, center + to - from) }
    }

    @Test
    fun dragSavesTheOrder() = runComposeUiTest {
        open()
        drag("home", "Add tag")
        drag("work", "home")
        waitUntil(timeoutMillis = 9000) { tags().map { it.name }.take(3) == listOf("home", "work", "play") }
    }

    @Test
    fun addTagShowsItsChip() = runComposeUiTest {
        open()
        onAllNodes(hasSetTextAction())[0].performTextInput("gym")
        onNodeWithText("Add tag").performClick()
        waitUntilExactlyOneExists(hasText("gym 0.0"), 9000)
        Assert.assertTrue(UserTagDto("gym", "#88CCFF") in tags())
        onNodeWithText("Add tag").performClick()
        // Adding the same name again fails, and the error text shows the HTTP status.
        waitUntilExactlyOneExists(hasText("HTTP 500", true), 9000)
    }

    @Test
    fun reloadShowsTheStats() = runComposeUiTest {
        open()
        // Patches stats with form-encoded done=7; after Reload the stats text shows it.
        ProcessBuilder("curl", "-XPATCH", "-d", "done=7", "localhost:$port/stats").start().waitFor()
        onNodeWithText("Reload").performClick()
        waitUntilExactlyOneExists(hasText("done=7", true), 9000)
    }
}
