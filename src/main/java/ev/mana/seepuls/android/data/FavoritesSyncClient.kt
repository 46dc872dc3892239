/*
 * Wraps a favorites sync REST API in suspend calls that read the remote set, upsert one event or
 * venue, delete one entry by kind and slug, and merge local lists into the server set. Each call
 * first gets a fresh access token from the auth client and sends it as a Bearer header. Every
 * response passes through ensureOk before any body is decoded, so a non-2xx status becomes an
 * exception rather than a parse error.
 */
package ev.mana.seepuls.android.data

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonArray

/**
 * Client для GET / POST / DELETE / merge у `/api/v1/me/favorites` + `/merge`.
 *
 * Все запросы отправляют заголовок "Bearer <token>".
 */
class FavoritesSyncClient(
    private val http: HttpClient,
    apiBaseUrl: String = "https://api.sync-service.example",
    private val auth: AuthClient,
) {
    private val base = apiBaseUrl.trimEnd('/')
    /**
     * This instance only encodes request bodies; encodeDefaults writes default-valued properties
     * and explicitNulls = false drops null ones, while responses are decoded by the HttpClient's
     * own body handling.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    /** GET /api/v1/me/favorites → single payload. */
    suspend fun pull(): RemoteFavorites {
        val token = auth.freshAccessToken()
        val resp = http.get("$base/api/v1/me/favorites") {
            header(HttpHeaders.Authorization, "Bearer $token")
            header(HttpHeaders.Accept, "application/json")
        }
        ensureOk(resp)
        return resp.body<RemoteFavorites>()
    }

    /** POST /api/v1/me/favorites. Body — single event. */
    suspend fun upsertEvent(e: EventFavoriteWire) {
        upsert(json.encodeToString(EventFavoriteWire.serializer(), e))
    }

    /** POST /api/v1/me/favorites. Body — single venue. */
    suspend fun upsertVenue(v: VenueFavoriteWire) {
        upsert(json.encodeToString(VenueFavoriteWire.serializer(), v))
    }

    /**
     * Shared by both upsert overloads, which pass an already-encoded JSON string that is sent with
     * the JSON content type.
     */
    private suspend fun upsert(bodyJson: String) {
        val token = auth.freshAccessToken()
        val resp = http.post("$base/api/v1/me/favorites") {
            header(HttpHeaders.Authorization, "Bearer $token")
            setBody(TextContent(bodyJson, ContentType.Application.Json))
        }
        ensureOk(resp)
    }

    /** DELETE /api/v1/me/favorites/{kind}/{slug}. */
    suspend fun remove(kind: String, slug: String) {
        val token = auth.freshAccessToken()
        // SECURITY: URL-encode slug чтобы спецсимволы/`..` не повредили путь.
        val encoded = slug.encodeURLPathPart()
        val resp = http.delete("$base/api/v1/me/favorites/$kind/$encoded") {
            header(HttpHeaders.Authorization, "Bearer $token")
        }
        ensureOk(resp)
    }

    /**
     * POST /api/v1/me/favorites/merge — отсылаем локальные события и места
     * одним массивом `favorites`, ответ содержит актуальный set.
     */
    suspend fun merge(
        events: List<EventFavoriteWire>,
        venues: List<VenueFavoriteWire>,
    ): RemoteFavorites {
        val token = auth.freshAccessToken()
        // Events are added before venues into one flat array, with no grouping by kind.
        val favoritesArr = buildJsonArray {
            events.forEach { add(json.encodeToJsonElement(EventFavoriteWire.serializer(), it)) }
            venues.forEach { add(json.encodeToJsonElement(VenueFavoriteWire.serializer(), it)) }
        }
        // The array's toString yields JSON, so one event gives {"favorites":[{...}]} and two empty
        // lists give {"favorites":[]}.
        val bodyJson = """{"favorites":$favoritesArr}"""
        val resp = http.post("$base/api/v1/me/favorites/merge") {
            header(HttpHeaders.Authorization, "Bearer $token")
            setBody(TextContent(bodyJson, ContentType.Application.Json))
        }
        ensureOk(resp)
        return resp.body<RemoteFavorites>()
    }

    private suspend fun ensureOk(resp: HttpResponse) {
        // Any status outside 200..299, such as 304 or 404, throws, and the message keeps at most
        // 160 characters of the response body.
        if (resp.status.value !in 200..299) {
            val body = resp.bodyAsText()
            throw RuntimeException("Favoriten-Sync HTTP ${resp.status.value}: ${body.take(160)}")
        }
    }
}
