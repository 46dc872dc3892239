/*
 * Reads the theme store from the app container. Inside Compose, it turns the store's mode and
 * colour-world id into a Material colour scheme around SeepulsRoot, so any change in the store
 * recomposes with new colours.
 */
package ev.mana.seepuls.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import ev.mana.seepuls.android.ui.SeepulsRoot
import ev.mana.tokens.ManaTheme
import ev.mana.tokens.ManaThemeMode
import ev.mana.tokens.toColorScheme

/** Shows [SeepulsRoot] in the colours of the mode and colour world chosen under "Aussehen". */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeStore = (application as SeepulsApp).container.themeStore
        setContent {
            // Until the store first emits, SYSTEM mode and the signature world id are used.
            val mode by themeStore.mode.collectAsState(initial = ManaThemeMode.SYSTEM)
            val variant by themeStore.variant.collectAsState(initial = themeStore.signatureId)
            val dark = when (mode) {
                ManaThemeMode.LIGHT -> false
                ManaThemeMode.DARK -> true
                // Follows the device setting and recomposes when it changes.
                ManaThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            // An id that no world has falls back to BODENSEE.
            val theme = ManaTheme.byId(variant) ?: ManaTheme.BODENSEE
            MaterialTheme(colorScheme = toColorScheme(theme.palette, dark)) {
                // The Surface paints the scheme's background under the whole screen.
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { SeepulsRoot() }
            }
        }
    }
}
