/*
 * Persists auth tokens, email and guest id as string entries in one preferences DataStore,
 * implementing TokenStore. Each getter suspends to read one snapshot of the stored preferences.
 * Each setter writes through one edit transaction, in which null deletes the key.
 */
package ev.mana.seepuls.android.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import ev.mana.core.auth.TokenStore
import kotlinx.coroutines.flow.first

/**
 * DataStore backing the `TokenStore`.
 */
private val Context.tokenDataStore by preferencesDataStore(name = "mana-auth-tokens")

class DataStoreTokenStore(private val context: Context) : TokenStore {
    private val access = stringPreferencesKey("access_token")
    private val refresh = stringPreferencesKey("refresh_token")
    private val mail = stringPreferencesKey("email")
    private val guest = stringPreferencesKey("guest_id")

    // Takes only the current snapshot via first() instead of observing changes; an absent key
    // yields null.
    private suspend fun get(key: Preferences.Key<String>): String? =
        context.tokenDataStore.data.first()[key]

    // Passing null removes the entry instead of storing a value, so a later get returns null for
    // that key.
    private suspend fun set(key: Preferences.Key<String>, value: String?) {
        context.tokenDataStore.edit { prefs ->
            if (value == null) prefs.remove(key) else prefs[key] = value
        }
    }

    override suspend fun accessToken() = get(access)
    override suspend fun refreshToken() = get(refresh)
    override suspend fun email() = get(mail)
    override suspend fun guestId() = get(guest)
    override suspend fun setAccessToken(value: String?) = set(access, value)
    override suspend fun setRefreshToken(value: String?) = set(refresh, value)
    override suspend fun setEmail(value: String?) = set(mail, value)
    override suspend fun setGuestId(value: String?) = set(guest, value)
    // Clears the access token, refresh token and email in one edit transaction; the guest id is
    // left in place.
    override suspend fun wipe() {
        context.tokenDataStore.edit {
            it.remove(access); it.remove(refresh); it.remove(mail)
        }
    }
}
