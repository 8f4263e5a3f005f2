/*
 * Formats a duration in milliseconds as mm:ss, or hh:mm:ss once it reaches an hour, padding each
 * part to two digits.
 */
package com.torberix.musicdownloader.utils

object AppUtils {

    @JvmStatic
    fun convertDuration(duration: Long): String {
        // For example, 3725000 ms is 3725 s, giving 5 s, 2 min and 1 h, so "01:02:05"; 125000 ms
        // gives "02:05".
        var s = duration/ 1000
        val second = s % 60
        s /= 60
        val minute = s % 60
        s /= 60
        val hour = s
        var strSecond = if (second < 10) "0$second" else "" + second
        var strMinute = if (minute < 10) "0$minute" else "" + minute
        var strHour = if (hour < 10) "0$hour" else "" + hour
        return if (hour == 0L) {
            strMinute + ":" + strSecond
        } else {
            "$strHour:$strMinute:$strSecond"
        }
    }
}
