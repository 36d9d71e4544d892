/*
 * Turns weekly opening hours into a time-ordered list of open and close instants, then answers
 * questions from that list: time left until closing, the current and today's hours as text, and
 * the earliest valid order time. The constructor fills the list starting from the day before
 * today. getNextTimeStamp is the shared lookup, and when a query passes the last stamp it appends
 * another round of days, so the list only grows. Stamps are added in open/close pairs, and the
 * methods that step to a neighbouring index rely on that pairing.
 */
package com.midarex.foodak2020.utils

import com.midarex.foodak2020.models.brand.OpeningHours
import com.midarex.foodak2020.models.brand.WeekDay
import com.midarex.foodak2020.utils.extensions.formatted
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.MutableDateTime

class OpeningHoursManager(
    private val openingHours: List<OpeningHours>?
) {

    /**
     * Each open stamp is followed by its close; only addTimeStamps appends to this list.
     */
    private val timeStamps = arrayListOf<OpeningHoursTimeStamp>()

    init {
        addTimeStamps(DateTime.now().dayOfWeek)
    }

    /**
     * Appends one round of shifts starting at the entry for todaysDay, which uses Joda numbering
     * (1 = Monday, 7 = Sunday). Each time is chained after the previous stamp, so the list stays
     * in time order.
     */
    private fun addTimeStamps(todaysDay: Int) {
        val sortedOpeningHours = openingHours
            ?.sortedBy { it.day }
            ?.toMutableList() ?: mutableListOf()

        if(sortedOpeningHours.isNotEmpty()) {
            // Start from the day before today on the first pass, otherwise from the requested day
            var i = sortedOpeningHours
                .indexOf(
                    sortedOpeningHours
                        .firstOrNull {
                            // Starting a day early lets an overnight shift that opened yesterday
                            // and is still open now be included. On a Monday the start wraps to
                            // the last entry after sorting.
                            if(timeStamps.isEmpty()) {
                                if(todaysDay <= 1) {
                                    it == sortedOpeningHours.last()
                                } else it.day.value == todaysDay - 1
                            } else {
                                 it.day.value == todaysDay
                            }
                        }
                )

            // Runs size + 1 times, so the starting entry comes round once more at the end.
            for (j in 0..sortedOpeningHours.size) {
                if (i == sortedOpeningHours.size) {
                    i = 0
                }

                val opHours = sortedOpeningHours[i]

                i ++

                if(opHours.dayOff) continue

                // Counts how many rounds of this day are already stored, since each round adds 2
                // stamps (4 with a second shift). For example, a one-shift day stored once has 2
                // stamps, which gives 1 week.
                val addWeeksValue = timeStamps
                    .count { it.day == opHours.day }
                    .let { if(opHours.secondFrom != null && opHours.secondTo != null) it / 4 else it / 2 }

                // Built after the last stored stamp, or from the current time when the list is
                // empty. close1, open2 and close2 each follow the stamp built just before them.
                val open1 = setDateTime(
                    getCorrectTime(opHours.from),
                    opHours.day,
                    timeStamps.lastOrNull()?.dateTime,
                    addWeeksValue,
                    true
                )

                val close1 = setDateTime(
                    getCorrectTime(opHours.to),
                    opHours.day,
                    open1,
                    0,
                    false
                )

                if (opHours.secondFrom != null && opHours.secondTo != null) {
                    val open2 = setDateTime(
                        getCorrectTime(opHours.secondFrom),
                        opHours.day,
                        close1,
                        0,
                        true
                    )

                    val close2 = setDateTime(
                        getCorrectTime(opHours.secondTo),
                        opHours.day,
                        open2,
                        0,
                        false
                    )
                    
                    // A shift is stored only when both of its times parse, which keeps the stamps
                    // in pairs.
                    if (open1 != null && close1 != null) {
                        timeStamps.add(OpeningHoursTimeStamp(true, open1, opHours.day))
                        timeStamps.add(OpeningHoursTimeStamp(false, close1, opHours.day))
                    }
                    
                    if (open2 != null && close2 != null) {
                        timeStamps.add(OpeningHoursTimeStamp(true, open2, opHours.day))
                        timeStamps.add(OpeningHoursTimeStamp(false, close2, opHours.day))
                    }

                } else {
                    if (open1 != null && close1 != null) {
                        timeStamps.add(OpeningHoursTimeStamp(true, open1, opHours.day))
                        timeStamps.add(OpeningHoursTimeStamp(false, close1, opHours.day))
                    }
                }
            }
        }
    }

    /**
     * Gives positive minutes while open and negative minutes since the last close while closed. It
     * gives 0 whenever the lookup throws.
     */
    fun getTimeTillClose() : Int {
        return try {
            val endTime = findCurrentEndTime()
            val currentTime = DateTime.now()

            val duration = Duration(currentTime, endTime)
            duration.standardMinutes.toInt()
        } catch (e : Exception) {
            0
        }
    }

    /**
     * While closed, the next stamp is an open, so this steps back to the close before it. If that
     * open is the first stamp, index -1 throws.
     */
    private fun findCurrentEndTime() : DateTime {
        var openingHoursStamp = getNextTimeStamp()

        return if(openingHoursStamp.isOpen) {
            openingHoursStamp = timeStamps[timeStamps.indexOf(openingHoursStamp) - 1]
            openingHoursStamp.dateTime
        } else {
            openingHoursStamp.dateTime
        }
    }

    /**
     * Finds the first stamp strictly after dateTime. If none exists, it appends a round starting
     * the day after the last stamp's day (Sunday wraps to Monday) and searches again.
     */
    fun getNextTimeStamp(dateTime : DateTime = DateTime.now()) : OpeningHoursTimeStamp {
        var nextTimeStamp = timeStamps
            .firstOrNull {
                it.dateTime.isAfter(dateTime)
            }

        when {
            nextTimeStamp == null && timeStamps.isNotEmpty() -> {
                addTimeStamps(
                    if(timeStamps.last().day == WeekDay.SUNDAY) WeekDay.MONDAY.value else timeStamps.last().day.value + 1
                )
                nextTimeStamp = getNextTimeStamp(dateTime)
            }
            // With no stamps at all, returns a closed stamp at the start of today; this stamp is
            // not in the list.
            nextTimeStamp == null -> {
                nextTimeStamp = OpeningHoursTimeStamp(
                    false,
                    MutableDateTime(DateTime.now()).apply {
                        secondOfDay = 0
                    }.toDateTime(),
                    WeekDay.fromInt(DateTime.now().dayOfWeek)
                )
            }
        }

        return nextTimeStamp!!
    }

    fun getOpeningHoursString() : String {
        val nextTimeStamp = getNextTimeStamp()
        
        // OpeningHoursTimeStamp has no equals, so indexOf matches by identity, and the synthetic
        // stamp gives -1 and therefore "-".
        return if(timeStamps.indexOf(nextTimeStamp) >= 0) {
            val timeStampIndex = timeStamps.indexOf(nextTimeStamp)

            // Because stamps come in pairs, an open stamp has its close at the next index and a
            // close has its open at the previous one.
            val open = if(nextTimeStamp.isOpen) {
                nextTimeStamp.dateTime
            } else {
                timeStamps[timeStampIndex - 1].dateTime
            }

            val close = if(nextTimeStamp.isOpen) {
                timeStamps[timeStampIndex + 1].dateTime
            } else {
                nextTimeStamp.dateTime
            }

            "${open.formatted("h:mm aa")} - ${close.formatted("h:mm aa")}"
        } else "-"
    }

    fun getOpeningHoursForFullDayString() : String {
        val dateTime = DateTime.now()
        val currentDay = WeekDay.fromInt(dateTime.dayOfWeek)

        val todaysTimeStamps = getOpeningHoursTimeStamps(
            currentDay, dateTime
        )

        return  when (todaysTimeStamps.size) {
            2 -> {
                "${todaysTimeStamps[0].dateTime.formatted("h:mm aa")} - " +
                        "${todaysTimeStamps[1].dateTime.formatted("h:mm aa")}"
            }
            4 -> {
                "${todaysTimeStamps[0].dateTime.formatted("h:mm aa")} - " +
                        "${todaysTimeStamps[1].dateTime.formatted("h:mm aa")} & " +
                        "${todaysTimeStamps[2].dateTime.formatted("h:mm aa")} - " +
                        "${todaysTimeStamps[3].dateTime.formatted("h:mm aa")}"
            }
            else -> "-"
        }
    }

    /**
     * For example, with a preparation time of 30 at 10:00 and hours of 11:00-22:00, the minimum
     * time is 10:30 and its next stamp is the 11:00 open, so 11:00 is returned. At 12:00 the next
     * stamp is the 22:00 close, so 12:30 is returned.
     */
    fun getMinimumDateTime(preparationTime : Long) : DateTime {
        val minimumDateTimeMutable = DateTime.now().toMutableDateTime()
        minimumDateTimeMutable.addMinutes(preparationTime.toInt())

        val minimumDateTime = minimumDateTimeMutable.toDateTime()
        val nextTimeStamp = getNextTimeStamp(minimumDateTime)

        return if(!nextTimeStamp.isOpen) {
            minimumDateTimeMutable.toDateTime()
        } else nextTimeStamp.dateTime
    }

    /**
     * True when dateTime is at or after the minimum (the added millisecond lets equal times pass)
     * and lies inside an open period. This method never extends the list, so a time past the last
     * stamp gives false.
     */
    fun checkIfTimeIsInRange(dateTime: DateTime, minimumDateTime: DateTime) : Boolean {
        val nextTimeStamp = timeStamps
            .firstOrNull {
                it.dateTime.isAfter(dateTime)
            }

        return dateTime.plus(1).isAfter(minimumDateTime) && nextTimeStamp != null && !nextTimeStamp.isOpen
    }

    /**
     * Allowing one day of month either side keeps a close that rolled past midnight. For example,
     * on the 14th, matching stamps dated from the 13th to the 15th pass, while the same weekday a
     * week later does not.
     */
    fun getOpeningHoursTimeStamps(weekDay: WeekDay, dateTime : DateTime): List<OpeningHoursTimeStamp> {
        return timeStamps
            .filter {
                if(dateTime.dayOfMonth == it.dateTime.dayOfMonth
                    || dateTime.dayOfMonth == it.dateTime.dayOfMonth + 1
                    || dateTime.dayOfMonth == it.dateTime.dayOfMonth - 1) {
                    it.day == weekDay
                } else false
            }
    }

    /**
     * Builds one stamp from an "H.M" string and the shift's weekday, placing it after dateTime
     * when one is given. An empty string gives null.
     */
    private fun setDateTime(
        stringTimeStamp: String,
        day: WeekDay,
        dateTime: DateTime? = null,
        addWeeksValue: Int,
        isOpen: Boolean
    ) : DateTime? {
        if(stringTimeStamp.isNotEmpty()) {
            val mutableDateTime =
                try {
                    // The first stamp is based on the current time in the Asia/Qatar zone; each
                    // later stamp inherits the zone of the stamp it follows.
                    MutableDateTime(dateTime ?: DateTime.now().withZone(DateTimeZone.forID("Asia/Qatar")))
                } catch (e: Exception) {
                    MutableDateTime(DateTime.now())
                }.apply {
                        hourOfDay = stringTimeStamp.split(".")[0].toInt()
                        minuteOfHour = stringTimeStamp.split(".")[1].toInt()
                    }

            when {
                addWeeksValue != 0 -> mutableDateTime.addWeeks(addWeeksValue)
                dateTime != null -> {
                    // The dayOfWeek setter below stays inside the Monday-to-Sunday week, so a
                    // weekday earlier than the base first needs a week added.
                    if (day.value < mutableDateTime.dayOfWeek) {
                        mutableDateTime.addWeeks(1)
                    }
                }
            }

            when {
                // On a Monday with no previous stamp, Sunday means yesterday; setting dayOfWeek to
                // 7 would jump six days ahead instead.
                dateTime == null && mutableDateTime.dayOfWeek == WeekDay.MONDAY.value
                        && day == WeekDay.SUNDAY -> {
                    mutableDateTime.addDays(-1)
                }
                else -> mutableDateTime.dayOfWeek = day.value
            }

            mutableDateTime.apply {
                secondOfMinute = 0
                millisOfSecond = 0
            }

            // An opening at midnight is moved one millisecond forward
            if(isOpen && mutableDateTime.hourOfDay == 0) {
                // Together with the minus-one-millisecond check below, this lets a midnight
                // opening sit exactly on a preceding midnight close without being pushed a day.
                mutableDateTime.addMillis(1)
            }

            // Keep each time stamp after the previous one
            while (dateTime != null && mutableDateTime.toDateTime().minusMillis(1).isBefore(dateTime)) {
                // For example, with an open of 18:00 and a close of 02:00, the close first lands
                // at 02:00 on the same day, which is before the open, so it moves to the next day.
                mutableDateTime.addDays(1)
            }

            return mutableDateTime.toDateTime()
        } else {
            return null
        }
    }

    // The part after the dot is in hundredths of an hour; convert it to minutes
    private fun getCorrectTime(stringTimeStamp: String?): String {
        // For example, "9.50" gives "9.30" and "17.75" gives "17.45". Null or a string without a
        // dot gives "", which makes setDateTime return null.
        return if (stringTimeStamp != null && stringTimeStamp.contains(".")) {
            val hours = stringTimeStamp.split(".")[0]
            val minutes = stringTimeStamp.split(".")[1].toInt() * 60 / 100
            "$hours.$minutes"
        } else ""
    }

    /**
     * The day field is the opening-hours day, which differs from the date's weekday for a close
     * after midnight.
     */
    inner class OpeningHoursTimeStamp (
        val isOpen: Boolean,
        val dateTime: DateTime,
        val day : WeekDay
    )
}
