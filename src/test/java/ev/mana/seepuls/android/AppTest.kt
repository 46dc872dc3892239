package ev.mana.seepuls.android

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ev.mana.seepuls.android.data.DataStoreTokenStore
import ev.mana.seepuls.android.data.SyncStateStore
import ev.mana.ui.manaPreferences
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL
import java.util.Base64

/**
 * Runs the app under Robolectric against a fresh replacement server from stubs/ (one per test),
 * with the process-wide stores emptied as on a new install.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var stub: Process
    lateinit var server: String
    val app: SeepulsApp get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startStub() {
        stub = ProcessBuilder("python3", "../stubs/server.py", "0").redirectErrorStream(true).start()
        server = stub.inputStream.bufferedReader().readLine().substringAfter("listening on ")
        System.setProperty("seepuls.server", server)
        runBlocking {
            DataStoreTokenStore(app).wipe()
            SyncStateStore(app).setLastMergedAccount(null)
            for (name in listOf("seepuls-onboarding", "seepuls-theme")) manaPreferences(app, name).edit { it.clear() }
        }
    }

    @After
    fun stopStub() {
        stub.destroy()
    }

    fun stopServer() {
        stub.destroy()
        stub.waitFor()
    }

    /** Starts MainActivity; the onboarding is marked as seen unless [firstStart]. */
    fun launch(firstStart: Boolean = false): ActivityScenario<MainActivity> {
        if (!firstStart) runBlocking { app.container.onboarding.markSeen() }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Waits until a node shows [text] (or is described by it) and returns the first such node. */
    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        val matcher = hasText(text, substring) or hasContentDescription(text)
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(matcher).onFirst()
    }

    fun click(text: String) {
        waitFor(text).performClick()
    }

    fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    /** What the replacement server answers to a GET on [path]. */
    fun get(path: String) = URL(server + path).readText()

    /** A token shaped like the service's, expiring at [exp] (seconds). */
    fun token(exp: Long) = "x." + Base64.getUrlEncoder().encodeToString("""{"exp":$exp}""".toByteArray()) + ".x"
}
