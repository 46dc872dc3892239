/*
 * Keeps the account's sign-in in a TokenStore and mirrors it in status. signIn and the refresh in
 * freshAccessToken both go through post and then adopt, which writes the tokens before it
 * publishes SignedIn. Refreshing runs under a mutex, so callers that arrive together wait and then
 * get the renewed token.
 */
package ev.mana.core.auth

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import java.util.Base64

/**
 * Sign-in against the Mana account service. The tokens live in [tokens]; [status] starts from
 * them, so a stored sign-in survives a restart.
 */
class AuthClient(
    private val http: HttpClient,
    baseUrl: String,
    private val tokens: TokenStore,
) {
    /**
     * Drops every trailing slash, so paths appended with "/auth/v1/" get exactly one separator.
     */
    val baseUrl = baseUrl.trimEnd('/')
    private val refreshLock = Mutex()
    /**
     * Read once at construction, blocking the constructing thread until the store answers;
     * SignedIn needs both a stored e-mail and a refresh token.
     */
    private val _status = MutableStateFlow(
        runBlocking { tokens.email()?.takeIf { tokens.refreshToken() != null } }
            ?.let { AuthStatus.SignedIn(it) } ?: AuthStatus.SignedOut,
    )
    val status: StateFlow<AuthStatus> = _status

    @Serializable
    private class TokenAnswer(
        val accessToken: String? = null,
        val refreshToken: String? = null,
        val email: String? = null,
        val twoFactorRequired: Boolean = false,
        val error: String? = null,
    )

    /**
     * Any thrown error becomes Failed. Only adopt publishes, so Failed and TwoFactorRequired are
     * returned to the caller but never set in status.
     */
    suspend fun signIn(email: String, password: String): AuthStatus = runCatching {
        val answer = post("login", mapOf("email" to email.trim(), "password" to password))
        /**
         * Tokens in a two-factor answer are not stored.
         */
        if (answer.twoFactorRequired) AuthStatus.TwoFactorRequired else adopt(answer)
    }.getOrElse { AuthStatus.Failed(it) }

    suspend fun signOut() {
        tokens.wipe()
        _status.value = AuthStatus.SignedOut
    }

    /**
     * A bearer token that the service still accepts, or null when signed out. A token whose expiry
     * (the `exp` the service wrote into it) has passed is renewed with the refresh token first; a
     * refused renewal signs out.
     */
    suspend fun freshAccessToken(): String? = refreshLock.withLock {
        val token = tokens.accessToken() ?: return null
        // Uses a 30-second margin: at now = 1000 s, exp 1020 fails 1020 > 1030, so the token is
        // renewed. A token without exp counts as 0 and is always renewed.
        if (expiresAt(token) > System.currentTimeMillis() / 1000 + 30) return token
        val refresh = tokens.refreshToken() ?: return null
        // A refused refresh signs out and then rethrows. signOut takes no lock, so calling it
        // while holding refreshLock cannot deadlock.
        runCatching { adopt(post("refresh", mapOf("refreshToken" to refresh))) }
            .onFailure { signOut() }
            .getOrThrow()
        tokens.accessToken()
    }

    private suspend fun post(path: String, body: Map<String, String>): TokenAnswer {
        val resp = http.post("$baseUrl/auth/v1/$path") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        if (!resp.status.isSuccess()) {
            // Uses the service's error text when the body carries one, else the status code and up
            // to 160 characters of the body.
            val error = runCatching { resp.body<TokenAnswer>().error }.getOrNull()
            throw RuntimeException(error ?: "HTTP ${resp.status.value}: ${resp.bodyAsText().take(160)}")
        }
        return resp.body()
    }

    private suspend fun adopt(answer: TokenAnswer): AuthStatus {
        // Both checks run before any write, so an answer without e-mail or access token stores
        // nothing; a null refresh token is written as null.
        val email = checkNotNull(answer.email) { "Antwort ohne Konto" }
        tokens.setAccessToken(checkNotNull(answer.accessToken) { "Antwort ohne Token" })
        tokens.setRefreshToken(answer.refreshToken)
        tokens.setEmail(email)
        return AuthStatus.SignedIn(email).also { _status.value = it }
    }

    /** The `exp` claim (seconds) of a JWT-shaped token; 0 for a token without one. */
    private fun expiresAt(token: String): Long = runCatching {
        // Takes the second dot-separated segment. Fewer segments, bad Base64, a payload that is
        // not JSON, or a missing exp all end in 0.
        val payload = String(Base64.getUrlDecoder().decode(token.split('.')[1]))
        Json.parseToJsonElement(payload).jsonObject.getValue("exp").jsonPrimitive.long
    }.getOrDefault(0)
}
