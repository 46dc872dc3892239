/*
 * Exposes one preferences DataStore file, "seepuls-sync-state", on any Context.
 */
package ev.mana.seepuls.android.data

import android.content.Context

import androidx.datastore.preferences.preferencesDataStore

internal val Context.syncStateDataStore by preferencesDataStore(name = "seepuls-sync-state")
