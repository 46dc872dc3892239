package ev.mana.ui

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import ev.mana.core.auth.AuthClient
import ev.mana.tokens.ManaTheme
import ev.mana.tokens.ManaThemeMode
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.Serializable

/**
 * The chosen mode and colour world ([ManaTheme.id]); [signatureId] is the app's own world, used
 * until another is chosen and whenever the chosen one needs a theme pass that is not held.
 */
class ManaThemeStore(context: Context, themeStore: String, defaultTheme: String) {
    internal val store = manaPreferences(context, "$themeStore-theme")
    val MODE = stringPreferencesKey("mode")
    val VARIANT = stringPreferencesKey("variant")
    val signatureId = defaultTheme
    private val pass = MutableStateFlow(false)

    /** Whether the last [syncThemePass] found the theme pass. */
    val passHeld: StateFlow<Boolean> = pass

    val mode: Flow<ManaThemeMode> = flow { store.data.collect(ManaThemeModeCollector(this@ManaThemeStore, this)) }
    val variant: Flow<String> = flow { store.data.collect(ManaThemeVariantCollector(this@ManaThemeStore, this)) }

    suspend fun setMode(mode: ManaThemeMode) {
        store.edit { it[MODE] = mode.name }
    }

    /** A colour world that needs the theme pass is only taken while the pass is held. */
    suspend fun setVariant(id: String) {
        if (ManaTheme.byId(id)?.requiresPass == true && !pass.value) return
        store.edit { it[VARIANT] = id }
    }

    /** Asks [client] for the pass; a stored world that needs it falls back to [signatureId] without. */
    suspend fun syncThemePass(client: ThemePassClient) {
        pass.value = client.hasPass()
        val theme = ManaTheme.byId(variant.first())
        if (theme == null || theme.requiresPass && !pass.value) store.edit { it[VARIANT] = signatureId }
    }
}

/** Asks the Mana account service whether the signed-in account holds the theme pass. */
class ThemePassClient(private val http: HttpClient, private val auth: AuthClient) {
    @Serializable
    private class Answer(val active: Boolean = false)

    /** Signed out, refused or unreachable all count as no pass. */
    suspend fun hasPass(): Boolean = runCatching {
        val token = auth.freshAccessToken() ?: return false
        val resp = http.get("${auth.baseUrl}/auth/v1/theme-pass") { bearerAuth(token) }
        resp.status.isSuccess() && resp.body<Answer>().active
    }.getOrDefault(false)
}
