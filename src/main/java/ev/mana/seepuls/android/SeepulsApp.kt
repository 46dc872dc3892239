/*
 * Holds the lazily built AppContainer that screens reach through the application. It also sets
 * osmdroid's user agent and paths in onCreate, which runs before any activity.
 */
package ev.mana.seepuls.android

import android.app.Application
import ev.mana.seepuls.android.di.AppContainer
import org.osmdroid.config.Configuration
import java.io.File

/** Also configures WorkManager, through which Glance updates the home-screen widget. */
class SeepulsApp : Application(), androidx.work.Configuration.Provider {
    /** Built on first use, so a setting such as `seepuls.server` made after start-up still counts. */
    val container: AppContainer by lazy { AppContainer(this) }

    /**
     * Returns a default configuration, which WorkManager reads through this Provider.
     */
    override fun getWorkManagerConfiguration() = androidx.work.Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // osmdroid asks for a user agent and keeps its tiles in this app's cache.
        Configuration.getInstance().apply {
            userAgentValue = packageName
            // Tiles sit in a folder under the base path, and both are under cacheDir, which the
            // system may clear.
            osmdroidBasePath = File(cacheDir, "osmdroid")
            osmdroidTileCache = File(cacheDir, "osmdroid/tiles")
        }
    }
}
