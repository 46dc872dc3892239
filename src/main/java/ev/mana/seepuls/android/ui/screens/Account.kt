/*
 * Builds the account area of the app as four screens: an account overview with settings rows, a
 * sign-in/sign-out screen, a feedback screen and an about screen. Each screen takes shared
 * services from appContainer() and observes auth.status as Compose state, so the UI recomposes
 * whenever the sign-in state changes. Navigation stays with the caller: the screens only invoke
 * the passed-in lambdas. Sign-in runs in a coroutine tied to the composition, and a successful
 * sign-in is followed by a favorites sync with the server.
 */
package ev.mana.seepuls.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthStatus
import ev.mana.seepuls.android.mana.ManaTransparencySection
import ev.mana.ui.ManaAccountScreen
import ev.mana.ui.ManaFeedbackForm
import ev.mana.ui.ManaSettingsNavRow
import ev.mana.ui.ManaSettingsRowDivider
import ev.mana.ui.ManaSettingsSection
import ev.mana.ui.ManaSettingsSectionSpacer
import ev.mana.ui.ManaTopBar
import kotlinx.coroutines.launch

/** Konto-Übersicht: ManaAccountScreen mit den Einstellungen als Inhalt. */
@Composable
fun AccountScreen(
    onBack: () -> Unit = {},
    onProfile: () -> Unit = {},
    onManage: () -> Unit = {},
    onTheme: () -> Unit = {},
    onFeedback: () -> Unit = {},
    onAbout: () -> Unit = {},
) {
    val container = appContainer()
    // collectAsState() without an initial value requires a StateFlow, so the current status is
    // available on the first composition.
    val status by container.auth.status.collectAsState()
    // Only SignedIn counts as signed in, so states such as Failed or TwoFactorRequired show the
    // sign-in subtitle.
    val signedIn = status is AuthStatus.SignedIn
    // The trailing lambda is the screen's content slot. Both onSignIn and the Konto row lead to
    // onManage.
    ManaAccountScreen(
        mana = container.auth,
        avatars = container.avatarStore,
        onProfilePress = onProfile,
        onSignIn = onManage,
        onBack = onBack,
    ) {
        ManaSettingsSectionSpacer()
        ManaSettingsSection(icon = Icons.Filled.Person, heading = "Einstellungen") {
            // The row always opens the manage screen. Only the subtitle text depends on signedIn.
            ManaSettingsNavRow(
                icon = Icons.Filled.Person,
                title = "Konto",
                onClick = onManage,
                subtitle = if (signedIn) "Abmelden" else "Anmelden für geräteübergreifenden Abgleich",
            )
            // Dividers sit only between rows, so none follows the last row.
            ManaSettingsRowDivider()
            ManaSettingsNavRow(
                icon = Icons.Filled.Palette,
                title = "Aussehen",
                onClick = onTheme,
                subtitle = "Modus & Farbwelt",
            )
            ManaSettingsRowDivider()
            ManaSettingsNavRow(
                icon = Icons.Filled.Feedback,
                title = "Feedback",
                onClick = onFeedback,
                subtitle = "Lob, Wünsche, Fehler melden",
            )
            ManaSettingsRowDivider()
            ManaSettingsNavRow(
                icon = Icons.Filled.Info,
                title = "Über seepuls",
                onClick = onAbout,
            )
        }
    }
}

/** Anmeldung für den Favoriten-Abgleich. */
@Composable
fun AccountManageScreen(onBack: () -> Unit) {
    val container = appContainer()
    val auth = container.auth
    val favorites = container.favorites
    // Coroutines started from button clicks outlive recompositions but are cancelled when the
    // screen leaves the composition.
    val scope = rememberCoroutineScope()
    val status by auth.status.collectAsState()

    // Form fields, busy flag and message live only in this composable's remembered state. They
    // start empty each time the screen enters the composition.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // A null value hides the message block at the bottom. Sign-in and sign-out results fill it.
    var message by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title = "Konto", onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            // Binding the status to s lets the SignedIn branch smart-cast and read s.email. Every
            // other status shows the login form.
            when (val s = status) {
                is AuthStatus.SignedIn -> {
                    Text("Angemeldet als ${s.email}", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Deine Merkliste & gefolgten Orte werden geräteübergreifend abgeglichen.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(16.dp))
                    // Signing out leaves the favorites untouched. The resulting status change
                    // swaps the view back to the form, and the message stays visible below it.
                    OutlinedButton(onClick = {
                        scope.launch { auth.signOut(); message = "Abgemeldet." }
                    }) { Text("Abmelden") }
                }
                else -> {
                    Text(
                        "Ohne Login bleibt deine Merkliste nur auf diesem Gerät. Anmelden gleicht sie " +
                            "geräteübergreifend ab. Schon in einer anderen mana-App eingeloggt? Seepuls " +
                            "erkennt dich automatisch.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(16.dp))
                    OutlinedTextField(
                        value = email, onValueChange = { email = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("E-Mail") },
                        singleLine = true,
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = password, onValueChange = { password = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Passwort") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    Spacer(Modifier.height(12.dp))
                    Button(
                        onClick = {
                            scope.launch {
                                // Setting busy disables the button for the duration of the call,
                                // so repeated taps cannot start overlapping sign-ins. Clearing
                                // message removes the previous result.
                                busy = true
                                message = null
                                // signIn returns an AuthStatus that selects the outcome. For
                                // example, SignedIn runs syncWithServer first and only then sets
                                // the success text. Failed shows the error's message, and
                                // TwoFactorRequired shows a fixed notice.
                                when (val r = auth.signIn(email, password)) {
                                    is AuthStatus.SignedIn -> {
                                        favorites.syncWithServer()
                                        message = "Angemeldet — Favoriten abgeglichen."
                                    }
                                    is AuthStatus.Failed -> message = "Fehlgeschlagen: ${r.error.message}"
                                    is AuthStatus.TwoFactorRequired ->
                                        message = "2FA nötig (noch nicht unterstützt)."
                                    else -> Unit
                                }
                                // Re-enables the button after whichever branch ran, including the
                                // silent else case.
                                busy = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy,
                    ) { Text(if (busy) "…" else "Anmelden") }
                }
            }
            // The message sits outside the when, so it survives a switch between the signed-in and
            // signed-out views.
            message?.let {
                Spacer(Modifier.height(16.dp))
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    val container = appContainer()
    // Here auth holds the observed status value, not the auth service itself.
    val auth by container.auth.status.collectAsState()
    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title = "Feedback", onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            // onDone reuses onBack, so finishing the form returns to the previous screen.
            // isSignedIn is re-evaluated whenever the status changes.
            ManaFeedbackForm(
                client = container.feedback,
                isSignedIn = auth is AuthStatus.SignedIn,
                onDone = onBack,
            )
        }
    }
}

@Composable
fun AboutScreen(onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title = "Über seepuls", onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            ManaTransparencySection()
            // Adds bottom space after the transparency section inside the scrolling column.
            Spacer(Modifier.height(24.dp))
        }
    }
}
