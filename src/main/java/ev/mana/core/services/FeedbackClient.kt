/*
 * Sends one POST per call: it asks AuthClient for a token, attaches the token when there is one,
 * and throws on any non-2xx answer.
 */
package ev.mana.core.services

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/** Sends feedback to the Mana account service, with the account's token when signed in. */
class FeedbackClient(
    private val http: HttpClient,
    private val auth: AuthClient,
    private val appName: String,
    private val appVersion: String?,
) {
    suspend fun send(text: String) {
        // If there is no token, or getting one throws (including a refresh that signed out), the
        // feedback is sent without a token.
        val token = runCatching { auth.freshAccessToken() }.getOrNull()
        val resp = http.post("${auth.baseUrl}/auth/v1/feedback") {
            token?.let { bearerAuth(it) }
            contentType(ContentType.Application.Json)
            // A null version goes out as an empty string.
            setBody(mapOf("app" to appName, "version" to (appVersion ?: ""), "text" to text))
        }
        // The message carries the status code and at most 160 characters of the body.
        if (!resp.status.isSuccess()) {
            throw RuntimeException("Feedback HTTP ${resp.status.value}: ${resp.bodyAsText().take(160)}")
        }
    }
}
