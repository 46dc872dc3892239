package ev.mana.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.core.services.FeedbackClient
import kotlinx.coroutines.launch

/** Feedback text and its send button; an empty text is not sent, a sent one calls [onDone]. */
@Composable
fun ManaFeedbackForm(client: FeedbackClient, isSignedIn: Boolean, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var text by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var sent by remember { mutableStateOf(false) }
    // Closing is an effect of the sent state, so it runs in the composition, not on the sending thread.
    if (sent) LaunchedEffect(Unit) { onDone() }
    OutlinedTextField(
        value = text, onValueChange = { text = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Dein Feedback") },
        minLines = 4,
    )
    Spacer(Modifier.height(8.dp))
    Text(
        if (isSignedIn) "Wird mit deinem Konto gesendet." else "Wird ohne Konto gesendet.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    Spacer(Modifier.height(12.dp))
    Button(
        onClick = {
            if (text.isBlank()) {
                message = "Bitte schreib zuerst etwas."
                return@Button
            }
            scope.launch {
                busy = true
                message = null
                runCatching { client.send(text.trim()) }
                    .onSuccess { sent = true }
                    .onFailure { message = "Fehlgeschlagen: ${it.message}" }
                busy = false
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy,
    ) { Text(if (busy) "…" else "Senden") }
    message?.let {
        Spacer(Modifier.height(12.dp))
        Text(it, color = MaterialTheme.colorScheme.error)
    }
}
