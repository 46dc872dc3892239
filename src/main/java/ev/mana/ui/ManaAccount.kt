/*
 * Provides account UI built on AuthClient. The avatar store fetches the image with a bearer token,
 * and the avatar button observes status and reloads the picture whenever the signed-in e-mail
 * changes. The account screen shows either that button with the e-mail or a sign-in prompt, above
 * the app's own content.
 */
package ev.mana.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.http.isSuccess

/** Loads the signed-in account's avatar from the Mana account service. */
class ManaAvatarImageStore(private val http: HttpClient, private val auth: AuthClient) {
    /** Null when signed out, when the account has none, or when it can't be loaded. */
    suspend fun avatar(): ImageBitmap? = runCatching {
        // This return leaves avatar() itself, since runCatching is inline. A refused refresh
        // throws and signs out, and the exception is caught as null.
        val token = auth.freshAccessToken() ?: return null
        val resp = http.get("${auth.baseUrl}/auth/v1/me/avatar") { bearerAuth(token) }
        // Any non-2xx answer means no avatar.
        if (!resp.status.isSuccess()) return null
        // Each call downloads the bytes again; nothing is cached.
        val bytes = resp.body<ByteArray>()
        // decodeByteArray gives null for bytes that are not an image.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    }.getOrNull()
}

/** Round account button: the avatar, else the e-mail's initial, else a person icon when signed out. */
@Composable
fun ManaAccountAvatarButton(
    auth: AuthClient,
    avatarStore: ManaAvatarImageStore,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
) {
    val status by auth.status.collectAsState()
    // Non-null only while SignedIn, so every other status shows the person icon.
    val email = (status as? AuthStatus.SignedIn)?.email
    // Keyed on the e-mail. Signing out reruns the producer and clears the image, and switching
    // accounts keeps the old picture until the new one loads.
    val avatar by produceState<ImageBitmap?>(null, email) { value = email?.let { avatarStore.avatar() } }
    // A circle filled with primary; accessibility services announce the whole button as "Konto".
    Surface(
        modifier = modifier.size(size).semantics { contentDescription = "Konto" },
        shape = CircleShape,
        color = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
    ) {
        Box(Modifier.clickable(onClick = onClick), contentAlignment = Alignment.Center) {
            val image = avatar
            // Shows the image first, then the e-mail's first letter upper-cased ("x@…" shows "X"),
            // then the icon.
            when {
                image != null -> Image(image, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                email != null -> Text(email.take(1).uppercase(), style = MaterialTheme.typography.titleMedium)
                else -> Icon(Icons.Filled.Person, contentDescription = null)
            }
        }
    }
}

/** The account page: who is signed in, or a sign-in prompt, then the app's [content]. */
@Composable
fun ManaAccountScreen(
    mana: AuthClient,
    avatars: ManaAvatarImageStore,
    onProfilePress: () -> Unit,
    onSignIn: () -> Unit,
    onBack: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // Recomposes on each status change, switching between the two headers.
    val status by mana.status.collectAsState()
    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title = "Mein Konto", onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            // Failed and TwoFactorRequired fall into the signed-out branch together with
            // SignedOut.
            when (val s = status) {
                is AuthStatus.SignedIn -> Row(
                    Modifier.clickable(onClick = onProfilePress),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both the row and the avatar call onProfilePress, so a tap anywhere on the
                    // header does the same thing.
                    ManaAccountAvatarButton(mana, avatars, onProfilePress, size = 56.dp)
                    Spacer(Modifier.width(16.dp))
                    Column {
                        Text(s.email, style = MaterialTheme.typography.titleMedium)
                        Text("Mana-Konto", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                else -> {
                    Text("Nicht angemeldet", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Mit einem Mana-Konto hast du deine Favoriten auf allen Geräten.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(12.dp))
                    // Sign-in happens elsewhere; this button only calls onSignIn.
                    Button(onClick = onSignIn) { Text("Zur Anmeldung") }
                }
            }
            // The app's content follows either header, inside the same scrolling column.
            content()
        }
    }
}
