/*
 * Checks how EventBuckets.grouped sorts events into named buckets relative to a given instant in
 * one time zone. Helper functions place every event at 10:00 on a day counted from a fixed Monday,
 * and the grouping is run against noon of a chosen day.
 */
package ev.mana.seepuls.android

import ev.mana.seepuls.android.data.Event
import ev.mana.seepuls.android.ui.EventBucket
import ev.mana.seepuls.android.ui.EventBuckets
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import org.junit.Assert.assertEquals
import org.junit.Test

class EventBucketsTest {
    private val tz = TimeZone.of("Europe/Berlin")
    private val monday = LocalDate(2026, 12, 14)

    private fun day(offset: Int) = monday.plus(offset, DateTimeUnit.DAY)
    private fun at(date: LocalDate, hour: Int = 12) = LocalDateTime(date, LocalTime(hour, 0)).toInstant(tz)
    private fun event(date: LocalDate, id: String = "$date") = Event(id = id, slug = id, title = id, startsAt = at(date, 10))

    @Test
    fun everyUpcomingEventIsKeptOnEveryWeekdayInBucketOrderAndPastOnesAreLeftOut() {
        for (weekday in 0..6) {
            // The events run from three days before the reference day to three weeks after it, one
            // per day, so every weekday meets today, tomorrow and a weekend.
            val events = (-3..21).map { event(day(weekday + it)) }
            val grouped = EventBuckets.grouped(events, now = at(day(weekday)), tz = tz)
            // Only the three earlier days are dropped, so today's 10:00 event is expected to stay
            // even though the reference time is noon.
            assertEquals(events.drop(3).map { it.id }, grouped.flatMap { it.second }.sortedBy { it.startsAt }.map { it.id })
            // The buckets must come back already in their natural sorted order, not merely in some
            // order.
            assertEquals(grouped.map { it.first }.sorted(), grouped.map { it.first })
            assertEquals(listOf(EventBucket.HEUTE, EventBucket.MORGEN), grouped.take(2).map { it.first })
        }
    }

    @Test
    fun onAFridaySaturdayIsMorgenAndAWeekendEventSharingItsIdIsDropped() {
        val friday = day(4)
        val saturday = event(day(5), id = "a")
        val sundayTwin = event(day(6), id = "a")
        val sunday = event(day(6), id = "b")
        // Saturday and the Sunday twin share the id "a", so only the first of them may appear in
        // the result.
        val grouped = EventBuckets.grouped(listOf(saturday, sundayTwin, sunday), now = at(friday), tz = tz).toMap()
        assertEquals(listOf(saturday), grouped[EventBucket.MORGEN])
        assertEquals(listOf(sunday), grouped[EventBucket.WOCHENENDE])
    }
}
