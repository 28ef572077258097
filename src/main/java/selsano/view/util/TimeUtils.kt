/*
 * Shifts Calendar's Sunday-first days: Monday (2+5)%7 = 0, Sunday (1+5)%7 = 6.
 */
package selsano.view.util

import java.util.Calendar

object TimeUtils {

    /** Today's index in the weekly TV guide, whose days run Monday (0) to Sunday (6). */
    fun getCurrentDayIndex(): Int = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
}
