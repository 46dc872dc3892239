package ev.mana.seepuls.android.di

import android.content.Context

import androidx.room.Room

import ev.mana.core.auth.AuthClient
import ev.mana.core.me.ManaMeClient
import ev.mana.core.net.AuthenticatedApi
import ev.mana.core.net.manaHttpClient
import ev.mana.core.services.FeedbackClient
import ev.mana.seepuls.android.data.DataStoreTokenStore
import ev.mana.seepuls.android.data.FavoritesDatabase
import ev.mana.seepuls.android.data.FavoritesStore
import ev.mana.seepuls.android.data.FavoritesSyncClient
import ev.mana.seepuls.android.data.SeepulsClient
import ev.mana.seepuls.android.data.SyncStateStore
import ev.mana.seepuls.android.widget.FavoritesWidget
import ev.mana.tokens.ManaTheme
import ev.mana.ui.ManaAvatarImageStore
import ev.mana.ui.ManaOnboardingStore
import ev.mana.ui.ManaThemeStore
import ev.mana.ui.ThemePassClient

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * Composition root. One HTTP client shared by the seepuls API client, the
 * auth client and the favorites sync client.
 */
class AppContainer(context: Context) {

    /**
     * The container outlives any Activity, so it keeps only the application context. Holding the
     * caller's context here could leak an Activity.
     */
    private val appContext = context.applicationContext

    /**
     * A single client means one OkHttp engine and connection pool for every API, auth and sync
     * call below.
     */
    private val http: HttpClient = manaHttpClient(OkHttp.create())

    val client: SeepulsClient = SeepulsClient(SERVER ?: API_URL, http)

    /**
     * Kotlin runs property initializers in declaration order. Every client that takes `auth` must
     * be declared after this line, or it would receive null.
     */
    val auth: AuthClient = AuthClient(http, SERVER ?: AUTH_URL, DataStoreTokenStore(appContext))

    /** Feedback client; versionName supplies the app version. Reuses the
     *  existing `http` + shared [auth]. */
    val feedback: FeedbackClient = FeedbackClient(
        http = http,
        auth = auth,
        appName = "seepuls",
        // Best-effort PackageInfo read — never let a missing/odd package record
        // throw while wiring the container; fall back to null instead.
        appVersion = runCatching {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
        }.getOrNull(),
    )

    /**
     * Reads the signed-in Mana account, using the bearer client via
     * [AuthenticatedApi].
     */
    val manaMe: ManaMeClient = ManaMeClient(AuthenticatedApi(http, auth))

    val avatarStore: ManaAvatarImageStore = ManaAvatarImageStore(http, auth)

    /** Persisted "first run" marker. */
    val onboarding: ManaOnboardingStore = ManaOnboardingStore(
        appContext,
        prefsName = "seepuls-onboarding",
        seenKey = "onboarding_seen",
    )

    /** Favorites sync against the seepuls API. */
    private val syncClient = FavoritesSyncClient(http = http, apiBaseUrl = SERVER ?: API_URL, auth = auth)

    /**
     * The file name is the on-disk identity. Renaming it starts an empty database and leaves
     * existing favorites behind.
     */
    private val db: FavoritesDatabase = Room.databaseBuilder(
        appContext, FavoritesDatabase::class.java, "seepuls-favorites.db",
    ).build()

    val favorites: FavoritesStore =
        FavoritesStore(db.dao(), auth, syncClient, SyncStateStore(appContext))

    /** User-selected Mana theme; seepuls defaults to Bodensee. */
    val themeStore: ManaThemeStore = ManaThemeStore(
        appContext,
        themeStore = "seepuls",
        defaultTheme = ManaTheme.BODENSEE.id,
    )
    val themePass: ThemePassClient = ThemePassClient(http = http, auth = auth)

    // Sync the selected theme with the theme pass on startup.
    init {
        // This init block sits after `themeStore` and `themePass`, so both are initialized when it
        // runs. MainScope is never cancelled here, so the sync may outlive a screen.
        MainScope().launch {
            themeStore.syncThemePass(themePass)
        }
        // The home-screen widget follows every change of the favorites.
        MainScope().launch {
            merge(favorites.events, favorites.venues).collect { FavoritesWidget.refresh(appContext) }
        }
    }

    companion object {
        const val API_URL = "https://api.events-app.example"
        const val AUTH_URL = "https://auth.account-service.example"

        /** Points both services at another server, e.g. the replacement in stubs/. */
        private val SERVER: String? get() = System.getProperty("seepuls.server")
    }
}
