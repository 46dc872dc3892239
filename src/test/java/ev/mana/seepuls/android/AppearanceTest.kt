package ev.mana.seepuls.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.datastore.preferences.core.edit
import com.sun.net.httpserver.HttpServer
import ev.mana.core.auth.AuthClient
import ev.mana.core.net.manaHttpClient
import ev.mana.seepuls.android.data.DataStoreTokenStore
import ev.mana.tokens.ManaTheme
import ev.mana.tokens.ManaThemeMode
import ev.mana.ui.ManaThemeStore
import ev.mana.ui.ThemePassClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.net.InetSocketAddress

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppearanceTest : AppTest() {
    private val store get() = app.container.themeStore

    @Test
    fun modeAndColourWorldColourTheAppAndAreKeptButALockedWorldIsNotTaken() {
        launch().use { scenario ->
            click("Konto")
            click("Aussehen")
            click("Dunkel")
            click("Wald")
            click("Abendrot · mit Theme-Pass")
            compose.waitUntil { runBlocking { store.mode.first() == ManaThemeMode.DARK && store.variant.first() == "wald" } }
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(screen))
                assertEquals(ManaTheme.WALD.palette.dark.background.toArgb(), screen.getPixel(2, 600))
            }
        }
        val restarted = ManaThemeStore(app, "seepuls", ManaTheme.BODENSEE.id)
        assertEquals("wald", runBlocking { restarted.variant.first() })
        assertEquals(ManaThemeMode.DARK, runBlocking { restarted.mode.first() })
    }

    @Test
    fun aWorldThatNeedsThePassIsOnlyKeptWhileThePassIsHeld() = runBlocking {
        store.setVariant("abendrot")
        assertEquals("bodensee", store.variant.first())
        // A pass service of the test's own that says the account holds the pass.
        val passService = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/auth/v1/theme-pass") { exchange ->
                val body = """{"active":true}""".toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val tokens = DataStoreTokenStore(app)
        tokens.setAccessToken(token(exp = 4_102_444_800))
        val passAuth = AuthClient(manaHttpClient(OkHttp.create()), "http://127.0.0.1:${passService.address.port}", tokens)
        store.syncThemePass(ThemePassClient(manaHttpClient(OkHttp.create()), passAuth))
        passService.stop(0)
        store.setVariant("abendrot")
        assertEquals("abendrot", store.variant.first())
        store.syncThemePass(app.container.themePass)
        assertEquals("bodensee", store.variant.first())
        store.setVariant("wald")
        store.syncThemePass(app.container.themePass)
        assertEquals("wald", store.variant.first())
        store.store.edit { it[store.MODE] = "NEON" }
        assertEquals(ManaThemeMode.SYSTEM, store.mode.first())
    }
}
