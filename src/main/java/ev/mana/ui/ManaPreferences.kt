package ev.mana.ui

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile

private val stores = HashMap<String, DataStore<Preferences>>()

/** One DataStore per file name for the whole process, as `preferencesDataStore` gives. */
internal fun manaPreferences(context: Context, name: String): DataStore<Preferences> = synchronized(stores) {
    stores.getOrPut(name) {
        PreferenceDataStoreFactory.create { context.applicationContext.preferencesDataStoreFile(name) }
    }
}
