/*
 * Parses date strings with SimpleDateFormat in the default locale and time zone; unparseable input
 * throws ParseException to the caller.
 */
package com.lorvaria.joyfulwalk.include.util

import java.text.SimpleDateFormat
import java.util.Date

object DateFormatUtil {

    fun convertDate(dateString: String): String {
        // hh is the 12-hour field; the time is dropped, so only day, month and year reach the
        // output.
        val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val date = sdf.parse(dateString)
        return SimpleDateFormat("dd/MM/yyyy").format(date)
    }

    fun getDateWithPattern(pattern: String, dateString: String): Date {
        val sdf = SimpleDateFormat(pattern)
        return sdf.parse(dateString)
    }
}
