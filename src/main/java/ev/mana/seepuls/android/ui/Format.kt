/*
 * Renders an instant as a compact weekday, date and time string in the device's current default
 * time zone.
 */
package ev.mana.seepuls.android.ui

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

private val WEEKDAYS = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")

fun formatEventTime(instant: Instant): String {
    val local = instant.toLocalDateTime(TimeZone.currentSystemDefault())
    // DayOfWeek ordinals run Monday 0 to Sunday 6, matching the WEEKDAYS order.
    val weekday = WEEKDAYS[local.dayOfWeek.ordinal]
    val day = local.dayOfMonth.toString().padStart(2, '0')
    val month = local.monthNumber.toString().padStart(2, '0')
    val hour = local.hour.toString().padStart(2, '0')
    val minute = local.minute.toString().padStart(2, '0')
    return "$weekday $day.$month. · $hour:$minute"
}
