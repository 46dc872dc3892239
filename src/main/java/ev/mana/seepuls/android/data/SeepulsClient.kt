/*
 * Fetches events and venues from a JSON HTTP API through one shared Ktor client. Each public
 * method sends a GET below the trimmed base URL and asks for JSON. It checks the status with
 * ensureOk, then deserializes the body. Any status outside 2xx becomes a RuntimeException carrying
 * the code and at most 160 characters of the body.
 */
package ev.mana.seepuls.android.data

import ev.mana.core.net.manaHttpClient

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders

/**
 * Client fuer die oeffentliche /api/v1 der Seepuls-API (Events und Venues).
 */
class SeepulsClient(
    apiBaseUrl: String = "https://api.eventcalendar.example",
    private val http: HttpClient = manaHttpClient(OkHttp.create()),
) {
    private val base = apiBaseUrl.trimEnd('/')

    suspend fun listEvents(limit: Int = 100): List<Event> {
        val resp = http.get {
            url("$base/api/v1/events")
            // The limit goes out as a query parameter, for example "?limit=100" with the default.
            parameter("limit", limit)
            header(HttpHeaders.Accept, "application/json")
        }
        // The status is checked before body() so that an error response is never parsed as
        // EventsResponse.
        ensureOk(resp)
        return resp.body<EventsResponse>().events
    }

    suspend fun event(slug: String): Event {
        val resp = http.get {
            url("$base/api/v1/events/$slug")
            header(HttpHeaders.Accept, "application/json")
        }
        ensureOk(resp)
        return resp.body<Event>()
    }

    suspend fun listVenues(limit: Int = 100): List<Venue> {
        val resp = http.get {
            url("$base/api/v1/venues")
            parameter("limit", limit)
            header(HttpHeaders.Accept, "application/json")
        }
        ensureOk(resp)
        return resp.body<VenuesResponse>().venues
    }

    suspend fun venue(slug: String): Venue {
        val resp = http.get {
            url("$base/api/v1/venues/$slug")
            header(HttpHeaders.Accept, "application/json")
        }
        ensureOk(resp)
        return resp.body<Venue>()
    }

    private suspend fun ensureOk(resp: HttpResponse) {
        val code = resp.status.value
        // For example, a 404 falls outside 200..299, so the body is read as text and the message
        // shows its first 160 characters.
        if (code !in 200..299) {
            val body = resp.bodyAsText()
            throw RuntimeException("Seepuls-API HTTP $code: ${body.take(160)}")
        }
    }
}
