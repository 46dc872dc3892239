package ev.mana.seepuls.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus
import ev.mana.core.net.manaHttpClient
import ev.mana.seepuls.android.data.DataStoreTokenStore
import ev.mana.seepuls.android.data.FavoritesSyncClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : AppTest() {
    private fun openAccount() {
        waitFor("Was läuft")
        click("Konto")
        waitFor("Nicht angemeldet")
    }

    @Test
    fun accountRowsReachTheirScreensAndAboutListsTheCredits() {
        launch().use {
            openAccount()
            for ((row, shows) in listOf("Konto" to "Passwort", "Aussehen" to "Farbwelt", "Feedback" to "Dein Feedback")) {
                click(row)
                waitFor(shows)
                click("Zurück")
                waitFor("Nicht angemeldet")
            }
            click("Über seepuls")
            waitFor("Bibliotheken")
            waitFor("ODbL · https://www.openstreetmap.org/copyright")
        }
    }

    @Test
    fun signInRefusesAWrongPasswordReportsASecondFactorAndSignsInUntilSignOut() {
        launch().use {
            openAccount()
            click("Konto")
            fun signIn(email: String, password: String) {
                compose.onNode(hasSetTextAction() and hasText("E-Mail")).performTextReplacement(email)
                compose.onNode(hasSetTextAction() and hasText("Passwort")).performTextReplacement(password)
                click("Anmelden")
            }
            signIn("test@seepuls.test", "falsch")
            waitFor("Fehlgeschlagen: E-Mail oder Passwort falsch")
            signIn("zweifaktor@seepuls.test", "seepuls-test")
            waitFor("2FA nötig (noch nicht unterstützt).")
            signIn("test@seepuls.test", "seepuls-test")
            waitFor("Angemeldet — Favoriten abgeglichen.")
            waitFor("Angemeldet als test@seepuls.test")
            // A restart builds the client anew on the stored tokens.
            val restarted = AuthClient(manaHttpClient(OkHttp.create()), server, DataStoreTokenStore(app))
            assertEquals(AuthStatus.SignedIn("test@seepuls.test"), restarted.status.value)
            click("Abmelden")
            waitFor("Abgemeldet.")
            assertNull(runBlocking { DataStoreTokenStore(app).accessToken() })
            assertEquals(AuthStatus.SignedOut, app.container.auth.status.value)
        }
    }

    @Test
    fun anExpiredTokenIsRenewedAndARefusedRenewalSignsOut() = runBlocking {
        val auth = app.container.auth
        val tokens = DataStoreTokenStore(app)
        auth.signIn("test@seepuls.test", "seepuls-test")
        tokens.setAccessToken(token(exp = 1))
        assertNotEquals(token(exp = 1), auth.freshAccessToken())
        FavoritesSyncClient(manaHttpClient(OkHttp.create()), server, auth).pull()
        tokens.setAccessToken(token(exp = 1))
        tokens.setRefreshToken("abgelaufen")
        assertTrue(runCatching { auth.freshAccessToken() }.isFailure)
        assertEquals(AuthStatus.SignedOut, auth.status.value)
        assertNull(tokens.refreshToken())
    }

    @Test
    fun feedbackRefusesAnEmptyTextAndSendsOneWithTheAppNameAndVersion() {
        launch().use {
            openAccount()
            click("Feedback")
            click("Senden")
            waitFor("Bitte schreib zuerst etwas.")
            assertEquals("[]", get("/auth/v1/feedback"))
            compose.onNode(hasSetTextAction()).performTextInput("Mehr Konzerte in Lindau!")
            click("Senden")
            waitFor("Nicht angemeldet")
            val sent = get("/auth/v1/feedback")
            assertTrue(sent, """"app": "seepuls", "version": "1.0", "text": "Mehr Konzerte in Lindau!"""" in sent)
        }
    }
}
