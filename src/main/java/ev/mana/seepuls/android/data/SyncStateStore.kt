/*
 * Remembers which account's favorites were last merged, as a single string key in the sync-state
 * DataStore. Reads take one snapshot of the stored data, and writes either store the value or
 * clear the key.
 */
package ev.mana.seepuls.android.data

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.first

/**
 * DataStore fuer Sync-Bookkeeping: merkt sich das Konto, dessen Favoriten zuletzt gemergt wurden.
 */
class SyncStateStore(private val context: Context) {

    private val lastMerged = stringPreferencesKey("favorites_last_merged_account")

    suspend fun lastMergedAccount(): String? =
        context.syncStateDataStore.data.first()[lastMerged]

    /**
     * Passing null removes the key, so a later lastMergedAccount() returns null.
     */
    suspend fun setLastMergedAccount(value: String?) {
        context.syncStateDataStore.edit { prefs ->
            if (value == null) prefs.remove(lastMerged) else prefs[lastMerged] = value
        }
    }
}
