/*
 * The caller supplies the engine. AuthenticatedApi only pairs the client with an AuthClient and
 * adds no behaviour of its own.
 */
package ev.mana.core.net

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/** The shared HTTP client of the Mana apps: JSON bodies, unknown fields ignored. */
fun manaHttpClient(engine: HttpClientEngine): HttpClient = HttpClient(engine) {
    // Response fields that no model declares are skipped instead of failing decoding.
    install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
}

/** The shared client together with the account whose bearer token its calls carry. */
class AuthenticatedApi(val http: HttpClient, val auth: AuthClient)
