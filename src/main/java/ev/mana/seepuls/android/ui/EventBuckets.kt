package ev.mana.seepuls.android.ui

import ev.mana.seepuls.android.data.Event

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

object EventBuckets {

    /** Group and order [events] by bucket relative to [now] (defaults to the system clock). */
    fun grouped(
        events: List<Event>,
        now: Instant = Clock.System.now(),
        tz: TimeZone = TimeZone.currentSystemDefault(),
    ): List<Pair<EventBucket, List<Event>>> {
        val ranges = bucketRanges(now, tz)
        val horizonStart = ranges.getValue(EventBucket.HEUTE).first

        val map = LinkedHashMap<EventBucket, MutableList<Event>>()
        for (e in events) {
            if (e.startsAt < horizonStart) continue // skip events before Heute
            // The first matching range wins, so on a Friday the Saturday events land in MORGEN,
            // not WOCHENENDE. Events between dayAfter and satStart fall through to SPAETER.
            for (b in EventBucket.entries) {
                val (start, end) = ranges.getValue(b)
                if (e.startsAt >= start && e.startsAt < end) {
                    map.getOrPut(b) { mutableListOf() }.add(e)
                    break
                }
            }
        }

        // Drop events from Wochenende whose ids already appear in Morgen.
        val morgen = map[EventBucket.MORGEN]
        val wochenende = map[EventBucket.WOCHENENDE]
        // Each event lands in only one bucket, so this removes only distinct events that share an
        // id with a MORGEN event.
        if (!morgen.isNullOrEmpty() && !wochenende.isNullOrEmpty()) {
            val morgenIds = morgen.map { it.id }.toSet()
            map[EventBucket.WOCHENENDE] = wochenende.filterNot { morgenIds.contains(it.id) }.toMutableList()
        }

        // Empty buckets are omitted, and lists are copied to read-only ones.
        return EventBucket.entries.mapNotNull { b -> map[b]?.takeIf { it.isNotEmpty() }?.let { b to it.toList() } }
    }

    private fun bucketRanges(now: Instant, tz: TimeZone): Map<EventBucket, Pair<Instant, Instant>> {
        val todayStart = now.toLocalDateTime(tz).date.atStartOfDayIn(tz)
        // Adding calendar days in tz keeps boundaries at local midnight across DST changes.
        val tomorrowStart = todayStart.plus(1, DateTimeUnit.DAY, tz)
        val dayAfter = tomorrowStart.plus(1, DateTimeUnit.DAY, tz)

        val dow = todayStart.toLocalDateTime(tz).date.dayOfWeek.isoDayNumber % 7 // Sun=0, Mon=1 … Sat=6
        // Days until the next Saturday, never 0: Monday gives 5, Friday 1, Saturday 7, Sunday 6.
        val daysToSat = if (dow == 6) 7 else (13 - dow) % 7
        val satStart = todayStart.plus(daysToSat, DateTimeUnit.DAY, tz)
        val monStart = satStart.plus(2, DateTimeUnit.DAY, tz)
        val nextMonStart = monStart.plus(7, DateTimeUnit.DAY, tz)

        return mapOf(
            EventBucket.HEUTE to (todayStart to tomorrowStart),
            EventBucket.MORGEN to (tomorrowStart to dayAfter),
            EventBucket.WOCHENENDE to (satStart to monStart),
            EventBucket.NAECHSTE_WOCHE to (monStart to nextMonStart),
            EventBucket.SPAETER to (dayAfter to Instant.DISTANT_FUTURE),
        )
    }
}
